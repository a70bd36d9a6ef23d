/*
 * Lazily creates one cached thread pool and hands that same instance to every caller.
 */
package app.browser;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Holds the one shared worker executor for background tasks. */
public final class WorkerPool {
    public static ExecutorService executor;

    /**
     * synchronized so that two first callers cannot each create a pool.
     */
    public static synchronized ExecutorService get() {
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
        return executor;
    }
}
