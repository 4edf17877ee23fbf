/*
 * Unbounded queue for one producer thread and one consumer thread, built from fixed-size chunks
 * linked in a chain. offer writes at the producer index masked into the current chunk. When the
 * slots ahead are still taken, it starts a fresh chunk of the same size, links it from the old
 * chunk's last slot and leaves a marker in the old slot. poll and peek follow that marker to the
 * next chunk and read the same offset there. Each side keeps its chunk and limits in plain fields,
 * while the shared indices are AtomicLongs advanced with lazySet. Whether a slot is null is what
 * tells the consumer an element is ready.
 */
package app.launcher;

import java.util.Collection;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReferenceArray;

public final class ChunkedArrayQueue<T> implements Queue<T> {

	/**
	 * Upper bound for the look-ahead step, read once from the named system property, with 4096 as
	 * the default.
	 */
	final static int maxLookAheadStep = Integer.getInteger("jctools.spsc.max.lookahead.step", 4096);
	/**
	 * Stored in the old chunk in place of an element, telling the consumer to move on to the chunk
	 * linked from that chunk's last slot.
	 */
	private static final Object JUMP_MARKER = new Object();
	final AtomicLong producerIndex;
	final AtomicLong consumerIndex;
	/**
	 * Chunk the producer writes into, replaced by offer when a new chunk starts; each chunk has
	 * one slot beyond the mask, and that last slot holds the link to the next chunk.
	 */
	AtomicReferenceArray<Object> buffer;
	int producerMask;
	int lookAhead;
	/**
	 * Chunk the consumer reads from; it stays behind buffer until poll or peek meets a jump
	 * marker.
	 */
	AtomicReferenceArray<Object> consumerBuffer;
	int consumerMask;
	/**
	 * Producer indices below this are taken to point at empty slots, so offer stores there without
	 * reading the slot first.
	 */
	long producerLimit;

	public ChunkedArrayQueue(int capacity) {
		// Capacity is at least 8 and rounded up to a power of two so indices can be masked: 10
		// gives 16 and mask 15, with a 17-slot array whose slot 16 holds the link.
		final int actualCapacity = PowerOfTwo.roundUpToPowerOfTwo(Math.max(8, capacity));
		consumerMask = producerMask = actualCapacity - 1;
		producerIndex = new AtomicLong();
		consumerIndex = new AtomicLong();
		final AtomicReferenceArray<Object> current = buffer = new AtomicReferenceArray<>(actualCapacity + 1);
		consumerBuffer = current;
		// With mask 15 the limit is 14, so indices 0 to 13 take the fast path.
		producerLimit = producerMask - 1;// we know it's all empty to start with
		// With 16 slots the step is min(4, 4096) = 4.
		lookAhead = Math.min(actualCapacity / 4, maxLookAheadStep);
		setProducerIndex(0);
	}

	public boolean offer(final T e) {
		if (null == e) {
			throw new NullPointerException();
		}
		AtomicReferenceArray<Object> buffer = this.buffer;
		long producerIndex = getProducerIndex();
		final int mask = producerMask;
		final int offset = maskIndex(producerIndex, mask);
		if (producerIndex < producerLimit) {
			return storeAndAdvance(buffer, e, producerIndex, offset);
		}
		else {
			final int lookAheadStep = lookAhead;
			// Probes the slot one step ahead, and if it is empty, moves the limit so that the
			// following offers skip the check. At index 14 with step 4 and mask 15 it probes
			// offset 2 and sets the limit to 17.
			final int lookAheadElementOffset = maskIndex(lookAheadStep + producerIndex, mask);
			if (loadElement(buffer, lookAheadElementOffset) == null) { // LoadLoad
				producerLimit = producerIndex + lookAheadStep - 1;
				return storeAndAdvance(buffer, e, producerIndex, offset);
			}
			else {
				// Otherwise it stores only if the very next slot is free, leaving the limit
				// unchanged so the next offer probes again.
				if (loadElement(buffer, (maskIndex(producerIndex + 1, mask))) == null) {
					return storeAndAdvance(buffer, e, producerIndex, offset);
				}
				else {
					// create new buffer
					final AtomicReferenceArray<Object> newBuffer = new AtomicReferenceArray<>(buffer.length());
					// Both probed slots are taken, so a new chunk of the same length takes over
					// and the producer gets nearly a full chunk before the next probe: index 20
					// with mask 15 gives a limit of 34.
					this.buffer = newBuffer;
					producerLimit = producerIndex + mask - 1;
					setProducerIndex(producerIndex + 1);
					// link to next buffer and add e
					lazySetElement(newBuffer, offset, e);
					// link from existing buffer to next buffer (jump marker is not an inserted e)
					lazySetElement(buffer, toIndex(buffer.length() - 1), newBuffer);
					// The link was stored first, so a consumer that sees this marker finds the new
					// chunk, where e sits at the same offset.
					lazySetElement(buffer, offset, JUMP_MARKER);
					return true;
				}
			}
		}
	}

	private boolean storeAndAdvance(AtomicReferenceArray<Object> buffer, T e, long pIndex, int offset) {
		// The index is published before the slot, so size and isEmpty can count an element that
		// poll, which goes by the slot, does not yet see.
		setProducerIndex(pIndex + 1);
		lazySetElement(buffer, offset, e);
		return true;
	}

	// the last slot of a buffer holds the link to the next buffer
	private AtomicReferenceArray<Object> getNextBuffer(AtomicReferenceArray<Object> buffer) {
		return (AtomicReferenceArray<Object>) loadElement(buffer, toIndex(buffer.length() - 1));
	}

	@SuppressWarnings("unchecked") public T poll() {
		AtomicReferenceArray<Object> buffer = this.consumerBuffer;
		final long cIndex = readConsumerIndex();
		final int mask = consumerMask;
		final int offset = maskIndex(cIndex, mask);
		Object e = loadElement(buffer, offset);
		boolean isNextBuffer = e == JUMP_MARKER;
		if (null == e || isNextBuffer) {
			if (isNextBuffer) {
				AtomicReferenceArray<Object> nextBuffer = getNextBuffer(buffer);
				// The consumer moves to the new chunk before checking its slot, so even a null
				// result leaves it reading there from now on.
				consumerBuffer = nextBuffer;
				final int nextIndex = maskIndex(cIndex, consumerMask);
				e = loadElement(nextBuffer, nextIndex);
				if (null == e) {
					return null;
				}
				// The index advances before the slot is cleared; the producer treats a slot as
				// free only once it reads null.
				setConsumerIndex(cIndex + 1);
				lazySetElement(nextBuffer, nextIndex, null);
				return (T) e;
			}
			return null;
		}
		setConsumerIndex(cIndex + 1);
		lazySetElement(buffer, offset, null);
		return (T) e;
	}

	@SuppressWarnings("unchecked") public T peek() {
		AtomicReferenceArray<Object> buffer = consumerBuffer;
		final long cIndex = readConsumerIndex();
		final Object e = loadElement(buffer, maskIndex(cIndex, consumerMask));
		if (e == JUMP_MARKER) {
			buffer = getNextBuffer(buffer);
			// peek also moves the consumer to the next chunk, so a later poll reads there
			// directly.
			consumerBuffer = buffer;
			return (T) loadElement(buffer, maskIndex(cIndex, consumerMask));
		}
		return (T) e;
	}

	public void clear() {
		// Loops until a poll returns null and the two indices agree, so an element whose index is
		// published but whose slot is not yet visible is still removed.
		while (poll() != null || !isEmpty())
			;
	}

	public int size() {
		long before;
		long currentProducerIndex;
		// Rereads the consumer index until it is unchanged across the producer read, so the
		// difference uses one consistent consumer index before the cast to int.
		long after = getConsumerIndex();
		do {
			before = after;
			currentProducerIndex = getProducerIndex();
			after = getConsumerIndex();
		} while (before != after);
		return (int) (currentProducerIndex - after);
	}

	public boolean isEmpty() {
		return getProducerIndex() == getConsumerIndex();
	}

	private long getProducerIndex() { return producerIndex.get(); }

	private long getConsumerIndex() { return consumerIndex.get(); }

	private long readConsumerIndex() { return consumerIndex.get(); }

	private void setProducerIndex(long pIndex) { producerIndex.lazySet(pIndex); }

	private void setConsumerIndex(long cIndex){ consumerIndex.lazySet(cIndex); }

	/**
	 * Translates a "logical index" to an "element offset"
	 */
	private static int maskIndex(long index, int mask) { return toIndex((int) index & mask); }

	private static int toIndex(int index) { return index; }

	private static void lazySetElement(AtomicReferenceArray<Object> buffer, int offset, Object e) {
		buffer.lazySet(offset, e);
	}

	private static <E> Object loadElement(AtomicReferenceArray<Object> buffer, int offset) { return buffer.get(offset); }

	/**
	 * Each method from here to the end throws UnsupportedOperationException, including add, remove
	 * and element.
	 */
	public Iterator<T> iterator() {
		throw new UnsupportedOperationException();
	}

	public boolean contains(Object o) {
		throw new UnsupportedOperationException();
	}

	public Object[] toArray() {
		throw new UnsupportedOperationException();
	}

	public <E> E[] toArray(E[] a) {
		throw new UnsupportedOperationException();
	}

	public boolean remove(Object o) {
		throw new UnsupportedOperationException();
	}

	public boolean containsAll(Collection<?> c) {
		throw new UnsupportedOperationException();
	}

	public boolean addAll(Collection<? extends T> c) {
		throw new UnsupportedOperationException();
	}

	public boolean removeAll(Collection<?> c) {
		throw new UnsupportedOperationException();
	}

	public boolean retainAll(Collection<?> c) {
		throw new UnsupportedOperationException();
	}

	public boolean add(T t) {
		throw new UnsupportedOperationException();
	}

	public T remove() {
		throw new UnsupportedOperationException();
	}

	public T element() {
		throw new UnsupportedOperationException();
	}
}
