/*
 * Rounds an int up to a power of two: 5 gives 8, and 8 stays 8.
 */
package app.launcher;

public final class PowerOfTwo {
	public static int roundUpToPowerOfTwo(int size) {
		return 1 << 32 - Integer.numberOfLeadingZeros(size - 1);
	}
}
