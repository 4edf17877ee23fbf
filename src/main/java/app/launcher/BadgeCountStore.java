/*
 * Keeps one shared store of per-package counts, created on first request and picking its subclass
 * by SDK level. Later callers get that same instance, and peekInstance reads it without creating
 * one.
 */
package app.launcher;

import android.content.Context;
import android.os.Build;

import java.util.Map;

public abstract class BadgeCountStore
{
    public abstract int getCount(String packageName);

    public abstract Map<String, Integer> getCounts();

    public abstract void clear();

    private static BadgeCountStore instance;
    private static final Object lock = new Object();

    public static BadgeCountStore getInstance(Context context)
    {
        synchronized (lock) {
            if (instance == null) {
                // The subclass is chosen only once. Only the context from the first call reaches a
                // constructor, and later contexts are ignored.
                if (Build.VERSION.SDK_INT >= 21) {
                    instance = new PackageInstallTracker(context);
                } else {
                    instance = new EmptyResourceProvider(context);
                }
            }

            return instance;
        }
    }

    /**
     * Returns null until getInstance has run at least once.
     */
    public static BadgeCountStore peekInstance()
    {
        synchronized (lock) {
            return instance;
        }
    }

    /**
     * Holds a fixed key with count and time fields that callers can change in place.
     */
    public static final class Entry
    {
        public final String key;
        public int count;
        public int time;

        public Entry(String key, int count, int time)
        {
            this.key = key;
            this.count = count;
            this.time = time;
        }
    }
}
