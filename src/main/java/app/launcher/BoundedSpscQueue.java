package app.launcher;

import rx.internal.util.unsafe.UnsafeAccess;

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
		final long offset = calcElementOffset(currProducerIndex);
		// An occupied slot means the queue is full, so offer returns false instead of waiting.
		if (lvElement(buffer, offset) != null) {
			return false;
		}
		soElement(buffer, offset, e);
		// The index advances only after the element is stored.
		UnsafeAccess.UNSAFE.putOrderedLong(this, producerIndexOffset, currProducerIndex + 1);
		return true;
	}

	public E poll() {
		final long currentConsumerIndex = consumerIndex;
		final long offset = calcElementOffset(currentConsumerIndex);// LoadLoad
		final E[] buffer = this.buffer;
		// If we can't see the next available element we can't poll
		E e = lvElement(buffer, offset);
		if (null == e) {
			return null;
		}
		// The slot is cleared before the index advances, freeing it for the producer.
		soElement(buffer, offset, null);
		UnsafeAccess.UNSAFE.putOrderedLong(this, consumerIndexOffset, currentConsumerIndex + 1);
		return e;
	}

	public E peek() {
		// Returns null when the queue is empty.
		return lvElement(calcElementOffset(consumerIndex));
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
		return UnsafeAccess.UNSAFE.getLongVolatile(this, producerIndexOffset);
	}

	private long getConsumerIndex() {
		return UnsafeAccess.UNSAFE.getLongVolatile(this, consumerIndexOffset);
	}
}
