package app.launcher;

import app.launcher.cbk;

/**
 * Fixed-size queue. A null slot means free; null elements are rejected.
 */
public final class BoundedSpscQueue<E> extends PaddedSpscQueue<E> {

	public BoundedSpscQueue(int capacity) {
		super(capacity);
	}

	public boolean offer(final E e) {
		if (null == e) {
			throw new NullPointerException("null elements not allowed");
		}
		// local load of field to avoid repeated loads after volatile reads
		final E[] buffer = this.buffer;
		final long currProducerIndex = producerIndex;
		final long offset = elementOffset(currProducerIndex);
		// An occupied slot means the queue is full, so offer returns false instead of waiting.
		if (loadElement(buffer, offset) != null) {
			return false;
		}
		storeElement(buffer, offset, e);
		// The index advances only after the element is stored.
		cbk.eN.putOrderedLong(this, producerIndexOffset, currProducerIndex + 1);
		return true;
	}

	public E poll() {
		final long currentConsumerIndex = consumerIndex;
		final long offset = elementOffset(currentConsumerIndex);// LoadLoad
		final E[] buffer = this.buffer;
		// If we can't see the next available element we can't poll
		E e = loadElement(buffer, offset);
		if (null == e) {
			return null;
		}
		// The slot is cleared before the index advances, freeing it for the producer.
		storeElement(buffer, offset, null);
		cbk.eN.putOrderedLong(this, consumerIndexOffset, currentConsumerIndex + 1);
		return e;
	}

	public E peek() {
		// Returns null when the queue is empty.
		return elementAt(elementOffset(consumerIndex));
	}

	public int size() {
		// It is possible for a thread to be interrupted or reschedule between the read of the producer and
		// consumer indices, therefore protection is required to ensure size is within valid range. In the
		// event of concurrent polls/offers to this method the size is OVER estimated as we read consumer
		// index BEFORE the producer index.
		long after = getConsumerIndex();
		while (true) {
			final long before = after;
			final long currentProducerIndex = getProducerIndex();
			after = getConsumerIndex();
			if (before == after) {
				return (int) (currentProducerIndex - after);
			}
		}
	}

	public boolean isEmpty() {
		return (getProducerIndex() == getConsumerIndex());
	}

	private long getProducerIndex() {
		return cbk.eN.getLongVolatile(this, producerIndexOffset);
	}

	private long getConsumerIndex() {
		return cbk.eN.getLongVolatile(this, consumerIndexOffset);
	}
}
