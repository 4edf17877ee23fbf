package app.launcher;

abstract class StateAction {
    private final ClientState state;

    protected StateAction(ClientState state) {
        this.state = state;
    }

    public final void runIfCurrent(ClientConnectionManager manager) {
        manager.lock.lock();
        try {
            // Compares by identity, so an action queued for a state that has since been replaced,
            // even by another instance of the same class, does nothing.
            if (manager.state == this.state) {
                doRun();
            }
        } finally {
            manager.lock.unlock();
        }
    }

    /**
     * Called only while the manager's lock is held and its state is still the captured one.
     */
    protected abstract void doRun();
}
