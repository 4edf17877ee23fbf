package app.launcher;

/**
 * T is bound to itself, so get and set exchange the implementing type.
 */
public abstract interface ValueHolder<T extends SelfBound<T>>
{
    public abstract T get();

    public abstract void set(T value);
}
