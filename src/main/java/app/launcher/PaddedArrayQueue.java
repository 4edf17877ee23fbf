package app.launcher;

import rx.internal.util.unsafe.UnsafeAccess;

/**
 * The producer's index of the single-producer queue, kept on cache lines of its own by the longs
 * around it, so that the consumer's writes do not slow the producer down.
 */
abstract class PaddedArrayQueue<E> extends LookAheadQueue<E> {
	/**
	 * Found by field name once, for the ordered stores of the producer.
	 */
	protected static final long producerIndexOffset;

	static {
		producerIndexOffset = UnsafeAccess.addressOf(PaddedArrayQueue.class, "producerIndex");
	}

	long p10, p11, p12, p13, p14, p15, p16, p17;
	protected long producerIndex;
	long p20, p21, p22, p23, p24, p25, p26, p27;

	public PaddedArrayQueue(int capacity) {
		super(capacity);
	}
}
