package app.launcher;

/**
 * An object that a {@link ValueSource} can keep: the pool chains its free objects through
 * getNext/setNext, so it needs no list of its own, and the cancelled flag marks an object that
 * already sits in the pool, so a second release of it is caught.
 */
public interface SelfBound<T> {
    T getNext();

    void setNext(T next);

    boolean isCancelled();

    void setCancelled(boolean cancelled);
}
