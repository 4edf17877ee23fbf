package app.launcher;

/**
 * Keeps the consumer's index on a cache line of its own, apart from the fields of subclasses.
 */
abstract class PaddedSpscQueue<E> extends ConsumerIndexedQueue<E> {
	long p40, p41, p42, p43, p44, p45, p46, p47;

	public PaddedSpscQueue(int capacity) {
		super(capacity);
	}
}
