/*
 * Callback that receives the listener when one is set, or is told when none is.
 */
package app.launcher;

public interface Notifier<L> {
    void onValue(L listener);

    void onEmpty();
}
