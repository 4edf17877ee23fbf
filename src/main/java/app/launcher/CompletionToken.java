package app.launcher;

/** Waits for one step to end; signalDone ends the wait whatever the step's outcome. */
interface CompletionToken {
    void signalDone();
}
