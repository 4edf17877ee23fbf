/*
 * Base type for actions whose one contract is a no-argument execute call.
 */
package app.launcher;

public abstract class BaseAction {
    public abstract void execute();
}
