/*
 * Callback that reports a float progress for an item at an int position.
 */
package app.launcher;

public interface ProgressListener {
	void onProgress(int position, float progress);
}
