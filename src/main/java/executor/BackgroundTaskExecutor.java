/*
 * One shared instance serves the whole app; tasks go straight to a cached pool, with no way to
 * cancel or wait for them.
 */
package executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs tasks off the main thread, each on a pooled thread of its own.
 */
public class BackgroundTaskExecutor {
    private static final BackgroundTaskExecutor INSTANCE = new BackgroundTaskExecutor();
    /**
     * A cached pool reuses an idle thread or starts a new one. Tasks never wait in a queue, and
     * the thread count has no upper bound.
     */
    private final ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "BackgroundTask");
            // Daemon threads do not keep the process alive, so work still running at exit may be
            // cut off.
            thread.setDaemon(true);
            return thread;
        }
    });

    public static BackgroundTaskExecutor getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
        pool.execute(task);
    }
}
