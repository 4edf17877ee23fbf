/*
 * Keeps bitmaps under integer ids behind soft references with a hand-kept count of users, so the
 * garbage collector can reclaim them and idle mutable bitmaps can be handed out again. keys and
 * entries are parallel lists: index i of one always matches index i of the other, so every removal
 * must go through removeEntry. getBitmap raises an entry's count and release lowers it;
 * takeReusable takes only entries whose count is zero and removes them. getBitmap, release and
 * takeReusable first drop entries whose bitmap was reclaimed.
 */
package app.launcher;

import android.graphics.Bitmap;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class BitmapCache
{
    private final ReferenceQueue<Bitmap> bitmapReferenceQueue;

    /**
     * Kept parallel to entries; lookups are linear indexOf scans.
     */
    private ArrayList<Integer> keys;
    private ArrayList<BitmapRef> entries;

    public BitmapCache(int capacity)
    {
        keys = new ArrayList<>(capacity);
        entries = new ArrayList<>(capacity);

        // Cleared BitmapRefs are queued here and removed by purgeCleared.
        bitmapReferenceQueue = new ReferenceQueue<>();
    }

    public BitmapCache()
    {
        this(128);
    }

    public synchronized Bitmap getBitmap(final int id)
    {
        purgeCleared();

        // indexOf boxes id and compares with equals, so any Integer of the same value matches.
        final int index = keys.indexOf(id);
        if (index >= 0)
        {
            // acquire counts a new user even when the bitmap was already reclaimed and null is
            // returned.
            return entries.get(index).acquire();
        }

        return null;
    }

    public synchronized void release(final Bitmap bitmap)
    {
        purgeCleared();

        final int size = entries.size();
        int position = -1;
        for (int i = 0; i < size; i++)
        {
            final BitmapRef ref = entries.get(i);
            // The match is by identity of the bitmap, not by its id.
            if (ref.peek() == bitmap)
            {
                position = i;
                break;
            }
        }

        // The bitmap may no longer be in the cache.
        if (position >= 0)
        {
            BitmapRef ref = entries.get(position);
            if (ref != null)
            {
                ref.refCount--;
            }
        }
    }

    public synchronized Bitmap takeReusable(final int width, final int height)
    {
        purgeCleared();

        final int length = keys.size();
        int foundIndex = -1;
        Bitmap found = null;
        for (int i = 0; i < length; i++)
        {
            BitmapRef ref = entries.get(i);
            if (ref == null) continue;
            int refCount = ref.refCount;
            // Only entries nobody holds qualify. put starts the count at 1, so put, getBitmap and
            // two release calls go 1, 2, 1, 0 before a bitmap becomes reusable.
            if (refCount == 0)
            {
                found = ref.peek();
                if (found != null && found.isMutable())
                {
                    // Check the size, must be exact
                    if (found.getWidth() == width &&
                            found.getHeight() == height)
                    {
                        foundIndex = i;
                        break;
                    }
                    else
                    {
                        found = null;
                    }
                }
            }
        }

        if (foundIndex >= 0)
        {
            // The taken bitmap leaves the cache, so the caller owns it and a later getBitmap for
            // its id returns null.
            removeEntry(foundIndex);
        }
        else
        {
            found = null;
        }

        return found;
    }

    private void removeEntry(final int index)
    {
        keys.remove(index);
        entries.remove(index);
    }

    public synchronized void put(final int id, final Bitmap bitmap)
    {
        Integer idInteger = id;
        int index = keys.indexOf(idInteger);

        // The new ref starts with a count of 1; any count held by a replaced entry is discarded.
        BitmapRef ref = new BitmapRef(bitmap, bitmapReferenceQueue);


        if (index >= 0)
        {
            BitmapRef prev = entries.get(index);
            if (prev != null)
            {
                TaggedLogger.forTag("BitmapGunk").log("overwritting %d %s with %s", id, prev.peek(), bitmap);
            }
            // Replace the entry.
            entries.set(index, ref);
        }
        else
        {
            keys.add(idInteger);
            entries.add(ref);
        }
    }

    static final class BitmapRef extends SoftReference<Bitmap>
    {
        /**
         * Starts at 1, so the hold of whoever called put is counted.
         */
        int refCount = 1;

        public BitmapRef(Bitmap bitmap, ReferenceQueue<Bitmap> queue)
        {
            super(bitmap, queue);
        }

        /**
         * A plain get also counts as an acquire, so any caller of get, including through the
         * Reference API, must release.
         */
        @Override
        public Bitmap get()
        {
            return acquire();
        }

        public Bitmap acquire()
        {
            refCount++;
            return super.get();
        }

        /**
         * peek reads without changing the count; the cache's own scans use it.
         */
        public Bitmap peek()
        {
            return super.get();
        }
    }

    /**
     * Runs at the start of getBitmap, release and takeReusable while they hold the cache lock.
     */
    @SuppressWarnings("unchecked")
    void purgeCleared()
    {
        BitmapRef ref;
        while ((ref = (BitmapRef) bitmapReferenceQueue.poll()) != null)
        {
            // indexOf compares references by identity; a ref already removed by takeReusable is
            // simply skipped.
            final int index = entries.indexOf(ref);
            if (index != -1)
            {
                removeEntry(index);
            }
        }
    }
}
