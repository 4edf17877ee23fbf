package app.launcher;

/**
 * A pool of at most limit free objects, kept as a chain through their own next links so that
 * taking and giving back allocates nothing. Not thread-safe: wrap it in a
 * {@link SynchronizedValueSource} when several threads share it.
 */
public class ValueSource<T extends SelfBound<T>> implements ValueHolder<T> {
    private static final TaggedLogger.Tag LOG = TaggedLogger.forTag("ValueSource");

    private final ValueFactory<T> factory;
    private final int limit;
    private T root;
    private int count;

    public ValueSource(final ValueFactory<T> factory, final int limit) {
        if (limit <= 0) {
            throw new IllegalArgumentException("The pool limit must be > 0");
        }
        this.factory = factory;
        this.limit = limit;
    }

    /**
     * Takes the newest free object, or makes one when the pool is empty.
     */
    @Override
    public T getValue() {
        T value;
        if (root != null) {
            value = root;
            root = value.getNext();
            count--;
        } else {
            value = factory.create();
        }
        if (value != null) {
            value.setNext(null);
            value.setCancelled(false);
            factory.onAcquired(value);
        }
        return value;
    }

    /**
     * Keeps the object while the pool has room; past the limit it is left to the garbage
     * collector. The factory hears of the release either way, but not of a second release of
     * an object already in the pool.
     */
    @Override
    public void setValue(final T value) {
        if (value.isCancelled()) {
            LOG.warn("Element is already in pool: %s", value);
            return;
        }
        if (count < limit) {
            count++;
            value.setNext(root);
            value.setCancelled(true);
            root = value;
        }
        factory.onReleased(value);
    }
}
