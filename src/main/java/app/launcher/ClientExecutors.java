/*
 * Holds one process-wide pool of two threads, named through NamedThreadFactory, built when the
 * class loads and handed out by getExecutor.
 */
package app.launcher;

import com.google.android.gms.common.util.concurrent.NamedThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ClientExecutors {
    private static final ExecutorService executor = Executors.newFixedThreadPool(2, new NamedThreadFactory("GAC_Executor"));

    public static ExecutorService getExecutor() {
        return executor;
    }
}
