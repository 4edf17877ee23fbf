package app.launcher;

abstract interface ResultListener
{
    /**
     * Receives the outcome as the context manager's ResultHolder.
     */
    public abstract void onResult(ResultHolder result);
}
