package app.launcher;

/**
 * Makes the objects of a {@link ValueSource} and hears when one leaves or comes back to it, so
 * that the owner can clear an object's state before it is reused.
 */
public interface ValueFactory<T extends SelfBound<T>> {
    T create();

    void onAcquired(T value);

    void onReleased(T value);
}
