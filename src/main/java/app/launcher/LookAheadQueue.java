/*
 * Circular-array queue base whose look-ahead step is a quarter of the capacity, capped by a system
 * property defaulting to 4096: capacity 64 gives 16.
 */
package app.launcher;

import rx.internal.util.unsafe.ConcurrentCircularArrayQueue;

abstract class LookAheadQueue<E> extends ConcurrentCircularArrayQueue<E> {
	private static final Integer maxLookAheadStep = Integer.getInteger("jctools.spsc.max.lookahead.step", 4096);
	protected final int lookAhead;

	public LookAheadQueue(int capacity) {
		super(capacity);
		lookAhead = Math.min(capacity / 4, maxLookAheadStep);
	}
}
