package app.launcher;

import android.util.LongSparseArray;

public class LongSparseArrayUtil {
  /**
   * Adds all key/value pairs in the source {@link LongSparseArray} object to the target {@link LongSparseArray}
   * object. Objects with keys already present in the target dictionary are overridden.
   *
   * @param target The target {@link LongSparseArray} object to hold all added pairs.
   * @param source The {@link LongSparseArray} object holding objects to be added.
   * @param <T>    The type of objects stored in the dictionary.
   */
  public static <T> void putAll(LongSparseArray<T> target, LongSparseArray<T> source) {
    // Walks the source by index, so keys are visited in ascending order. An empty source leaves
    // target unchanged.
    for (int i = 0; i < source.size(); i++) {
      target.put(source.keyAt(i), source.valueAt(i));
    }
  }
}
