package app.launcher;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The measurement core's worker: its tasks run there one after another, and the core's store is
 * only touched there, which reset() checks.
 */
final class Helper {
    private volatile Thread worker;
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        worker = new Thread(runnable, "Measurement Worker");
        return worker;
    });

    void submit(final Runnable task) {
        executor.execute(task);
    }

    boolean isAnalyticsWorkerThread() {
        return Thread.currentThread() == worker;
    }

    /** Fails unless called on the worker. */
    void checkThread() {
        if (!isAnalyticsWorkerThread()) {
            throw new IllegalStateException("Call expected from worker thread");
        }
    }

    /** Tasks call it first: what follows touches the store. */
    void reset() {
        checkThread();
    }

    /** Waits until the tasks handed in so far have run; on the worker there is nothing to wait for. */
    void flush() {
        if (isAnalyticsWorkerThread()) {
            return;
        }
        try {
            executor.submit(() -> { }).get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            throw new IllegalStateException(e);
        }
    }
}
