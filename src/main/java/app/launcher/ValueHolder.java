/*
 * A generic get and set pair for a value whose type is bounded by SelfBound of itself; it has no
 * implementation.
 */
package app.launcher;

public abstract interface ValueHolder<T extends SelfBound<T>>
{
    public abstract T getValue();

    public abstract void setValue(T value);
}
