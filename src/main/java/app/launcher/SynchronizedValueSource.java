/*
 * Decorator that makes every get and set on a wrapped ValueHolder run under one lock, the wrapper
 * itself.
 */
package app.launcher;

public class SynchronizedValueSource<T extends SelfBound<T>> implements ValueHolder<T> {
    private final ValueHolder<T> delegate;
    private final Object lock;

    public SynchronizedValueSource(ValueHolder<T> valueSource) {
        this.delegate = valueSource;
        // Locking on this means outside code synchronizing on the same instance also excludes
        // these reads and writes.
        this.lock = this;
    }

    @Override
    public T getValue() {
        T value;
        synchronized (this.lock) {
            value = this.delegate.getValue();
        }
        return value;
    }

    @Override
    public void setValue(T value) {
        synchronized (this.lock) {
            this.delegate.setValue(value);
        }
    }

}
