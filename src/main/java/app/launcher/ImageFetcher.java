/*
 * Loads bitmaps for numbered positions on worker threads and delivers each one to its
 * ImageCallback on the thread that created the fetcher. loadAsync first tries the cache and a
 * direct load, and otherwise queues a pooled FetchTask in the shared pending list. Workers take
 * tasks from that list, load through BitmapSource and post the results back through the Handler. A
 * new request for the same position or the same target cancels older ones. Results that are no
 * longer wanted go back to the cache or BitmapPool instead of being delivered.
 */
package app.launcher;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Loads bitmaps for numbered positions on a set of worker threads and hands them
 * to their callbacks on the handler's thread, optionally backed by a memory cache.
 */
public class ImageFetcher implements Handler.Callback {

    /**
     * The three-argument form receives the task's finished flag, which turns true once the request
     * is cancelled, so a long load can stop early.
     */
    public interface BitmapSource {
        public Bitmap loadBitmap(ImageFetcher parent, int index);
        public Bitmap loadBitmap(ImageFetcher parent, int index, AtomicBoolean abort);
    }

    private final static int MSG_TASK_COMPLETED = 1;
    private final List<FetchThread> workers;
    private final ArrayList<FetchTask> pending;
    private final BitmapCache memoryCache;
    private Handler handler;
    private BitmapSource source;

    public ImageFetcher(int numWorkers, boolean cache, BitmapSource source) {
        memoryCache = cache ? new BitmapCache() : null;
        this.source = source;
        // Handler(Callback) binds to the constructing thread's Looper. The fetcher must therefore
        // be built on a Looper thread, and results arrive on that thread.
        handler = new Handler(new WeakCallbackHandler(this));
        pending = new ArrayList<FetchTask>();
        // Every worker waits on and takes from the same pending list.
        workers = new ArrayList<FetchThread>(numWorkers);
        for (int i = 0; i < numWorkers; i++) {
            FetchThread thread = new FetchThread(pending);
            thread.start();
            workers.add(thread);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_TASK_COMPLETED: {
                final FetchTask task = (FetchTask) msg.obj;
                // isStale returns true while the task is still wanted: it is not finished and no
                // newer request is pending for its position or target. In that case the result
                // goes to the target and only the task is pooled. Otherwise the bitmap is recycled
                // as well.
                if (isStale(task)) {
                    task.target.setBitmap(task.result);
                    task.recycle();
                } else {
                    recycleTask(task);
                }
            } break;
        }
        return true;
    }

    /**
     * Stops every worker; a worker busy with a task finishes that task first. Queued tasks remain
     * in pending.
     */
    public void quit() {
        for (FetchThread thread : workers) {
            thread.quit();
        }
    }

    public interface ImageCallback {
        void setBitmap(Bitmap bitmap);
        void setDrawable(Drawable drawable);
    }


    Drawable placeholder = null;

    public void setPlaceholder(Drawable drawable) {
        placeholder = drawable;
    }

    /**
     * Shows only a cached bitmap or the placeholder and never queues a load. It also cancels
     * queued or running work for this position or target.
     */
    public void loadCached(final int position, final ImageCallback target) {
        final Bitmap bitmap = memoryCache != null ? memoryCache.getBitmap(position)  : null;
        if (bitmap != null) {
            target.setBitmap(bitmap);
        } else {
            target.setDrawable(placeholder);
        }
        cancelFor(position, target);
    }

    public void loadAsync(final int position, final ImageCallback target) {
        Bitmap bitmap = memoryCache != null ? memoryCache.getBitmap(position)  : null;
        if (bitmap == null) {
            // The source is asked synchronously, on the calling thread, before any work is queued.
            bitmap = source.loadBitmap(this, position);
        }
        if (bitmap != null) {
            cancelFor(position, target);
            target.setBitmap(bitmap);
        } else {
            enqueue(position, target);
            target.setDrawable(placeholder);
        }
    }


    /**
     * Tasks match by position or by target, so a target reused for another position drops its old
     * request. Matching pending tasks go back to the pool. A matching running task is marked
     * finished and its worker interrupted. The pending lock is taken before each worker's lock,
     * the same order FetchThread.run uses.
     */
    protected void cancelFor(int position, final ImageCallback target) {
        synchronized (pending) {
            for (Iterator<FetchTask> iter = pending.iterator(); iter.hasNext(); ) {
                final FetchTask queued = iter.next();
                if (queued.position == position || queued.target == target) {
                    iter.remove();
                    queued.recycle();
                }
            }
            for (int i = workers.size()-1; i >= 0; --i) {
                workers.get(i).cancelFor(position, target);
            }
        }
    }

    protected void enqueue(int position, final ImageCallback target) {
        synchronized (pending) {
            // cancelFor runs under the same lock, so no worker can take an older task between the
            // cancel and the add. notifyAll wakes the waiting workers.
            cancelFor(position, target);
            final FetchTask task = FetchTask.obtain(this, position, target);
            pending.add(task);
            pending.notifyAll();
        }
    }

    protected void recycleTask(FetchTask task) {
        if (task.result != null) {
            recycle(task.result);
        }
        task.recycle();
    }

    /**
     * Only mutable ARGB_8888 bitmaps are kept. They go to the memory cache when there is one, and
     * to BitmapPool otherwise.
     */
    public void recycle(Bitmap bitmap) {
        if (bitmap != null && bitmap.isMutable() && bitmap.getConfig() == Bitmap.Config.ARGB_8888) {
            if (memoryCache != null) {
                memoryCache.release(bitmap);
            } else {
                BitmapPool.release(bitmap);
            }
        }
    }

    /**
     * Returns a reusable w×h bitmap from the cache or from BitmapPool, or null; it never allocates
     * one.
     */
    public Bitmap createBitmap(int w, int h) {
        Bitmap ret = null;
        if (memoryCache != null) ret = memoryCache.takeReusable(w, h);
        if (ret == null) ret = BitmapPool.obtain(w, h);
        return ret;
    }

    private boolean isStale(FetchTask task) {
        return !task.finished.get() && isNotPending(task.position, task.target);
    }

    private boolean isNotPending(final int position, final ImageCallback target) {
        synchronized (pending) {
            for (int i = pending.size()-1; i >= 0; --i) {
                final FetchTask queued = pending.get(i);
                if (position == queued.position || target == queued.target) {
                    return false;
                }
            }
            return true;
        }
    }

    static final class FetchTask implements Runnable, SelfBound<FetchTask> {
        /**
         * Tasks are pooled through a synchronized ValueSource, and each released task is reset.
         */
        private static final ValueHolder<FetchTask> POOL;

        static {
            ValueFactory<FetchTask> factory = new ValueFactory<FetchTask>() {

                @Override
                public FetchTask create() {
                    return new FetchTask();
                }

                @Override
                public void onAcquired(FetchTask task) {
                }

                @Override
                public void onReleased(FetchTask task) {
                    task.reset();
                }

            };
            ValueSource<FetchTask> source = new ValueSource<>(factory, 128);
            POOL = new SynchronizedValueSource<>(source);
        }

        /**
         * Set by FetchThread.cancelFor and passed to BitmapSource as the abort flag. Once it is
         * true, the task is not delivered.
         */
        private AtomicBoolean finished = new AtomicBoolean(false);
        private int position;
        private ImageCallback target;
        private ImageFetcher owner;
        private Bitmap result;
        private boolean cancelled;

        private FetchTask next;

        @Override
        public FetchTask getNext() {
            return getNextTask();
        }

        @Override
        public void setNext(FetchTask obj) {
            setNextTask(obj);
        }

        private FetchTask() {
            IntentLogger.verbose("Nova.IV", "new ImageFetcherTask");
        }

        public void markFinished() {
            finished.set(true);
        }

        @Override
        public void run() {
            // Staleness is checked before the cache lookup, before the load and before posting,
            // because a cancel can arrive at any point. A loaded bitmap is cached only if the task
            // was not cancelled during the load. A posted task now belongs to handleMessage. In
            // every other case recycleTask returns the task and its result.
            if (owner.isStale(this)) {
                result = owner.memoryCache == null ? null : owner.memoryCache.getBitmap(position);
                if (result == null && owner.isStale(this)) {
                    result = owner.source.loadBitmap(owner, position, finished);
                    if (!finished.get() && result != null && owner.memoryCache != null) {
                        owner.memoryCache.put(position, result);
                    }
                }
                if (owner.isStale(this)) {
                    final Message msg = Message.obtain();
                    msg.what = MSG_TASK_COMPLETED;
                    msg.obj = this;
                    owner.handler.sendMessage(msg);
                    return;
                }
            }
            owner.recycleTask(this);
        }

        public void reset() {
            this.position = -1;
            this.target = null;
            this.result = null;
            this.owner = null;
            this.finished.set(false);
        }

        public void setNextTask(FetchTask next) {
            this.next = next;
        }

        public FetchTask getNextTask() {
            return next;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void setCancelled(boolean cancelled) {
            this.cancelled = cancelled;
        }

        static FetchTask obtain(ImageFetcher owner, int position, ImageCallback target) {
            final FetchTask task = POOL.getValue();
            task.owner = owner;
            task.position = position;
            task.target = target;
            return task;
        }

        void recycle() {
            POOL.setValue(this);
        }
    }

    /**
     * current is the task this thread is running, guarded by lock, so that cancelFor can flag it.
     */
    static final class FetchThread extends Thread {

        private Object lock = new Object();
        private FetchTask current = null;
        private AtomicBoolean running = new AtomicBoolean(true);
        private final ArrayList<FetchTask> queue;

        public FetchThread(ArrayList<FetchTask> queue) {
            this.queue = queue;
        }

        public void cancelFor(int position, ImageCallback target) {
            synchronized (lock) {
                if (current != null) {
                    if (current.position == position || current.target == target) {
                        current.markFinished();
                        interrupt();
                    }
                }
            }
        }

        @Override
        public void run() {
            while (running.get()) {
                final FetchTask task;
                synchronized (queue) {
                    int count = queue.size();
                    // An interrupt while waiting ends the thread only after quit. Interrupts from
                    // cancelFor just loop back to waiting.
                    while (count == 0) {
                        try {
                            queue.wait();
                        } catch (InterruptedException e) {
                            if (!running.get()) {
                                return;
                            }
                        }
                        count = queue.size();
                    }
                    // The middle task is taken, not the oldest one: with five queued tasks, index
                    // 2 is taken.
                    final int next = count/2;
                    task = queue.get(next);
                    queue.remove(next);
                    // current is set while the queue lock is still held. A cancelFor holding that
                    // lock therefore finds the task either in pending or as current, never in
                    // neither.
                    synchronized (lock) {
                        current = task;
                    }
                }
                synchronized (lock) {
                    current = task;
                }
                if (task != null) {
                    task.run();
                }
                synchronized (lock) {
                    current = null;
                }
            }
        }

        public void quit() {
            // Clearing running ends the loop after the current task, and the interrupt wakes a
            // thread blocked in wait.
            running.set(false);
            interrupt();
        }
    }

}
