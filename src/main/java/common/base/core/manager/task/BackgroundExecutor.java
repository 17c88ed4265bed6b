/*
 * Runs background tasks on one shared cached thread pool whose threads are daemons named
 * "background-executor"; a null task is ignored.
 */
package common.base.core.manager.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared pool for background work (network checks, database reads, downloads).
 */
public class BackgroundExecutor {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "background-executor");
        // A daemon thread does not keep the process's JVM alive by itself.
        thread.setDaemon(true);
        return thread;
    });

    private BackgroundExecutor() {
    }

    public static void execute(Runnable runnable) {
        if (runnable != null) {
            EXECUTOR.execute(runnable);
        }
    }
}
