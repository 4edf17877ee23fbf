package app.launcher;

abstract interface ResultListener
{
    /**
     * Receives the outcome as a ResultHolder.Result.
     */
    public abstract void onResult(ResultHolder.Result result);
}
