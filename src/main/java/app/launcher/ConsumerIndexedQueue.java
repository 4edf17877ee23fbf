package app.launcher;

import app.launcher.cbk;

abstract class ConsumerIndexedQueue<E> extends PaddedArrayQueue<E> {
	protected static final long consumerIndexOffset;

	static {
		// Found by field name once; renaming consumerIndex breaks this lookup.
		consumerIndexOffset = cbk.eN(ConsumerIndexedQueue.class, "consumerIndex");
	}

	protected long consumerIndex;

	public ConsumerIndexedQueue(int capacity) {
		super(capacity);
	}
}
