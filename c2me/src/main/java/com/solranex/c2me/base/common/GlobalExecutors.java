package com.solranex.c2me.base.common;

import java.util.concurrent.Executor;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.ForkJoinWorkerThread;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The shared worker pool of C2ME's parallel work.
 */
public final class GlobalExecutors {

    /** One worker per processor except one left to the server thread; at least one. */
    public static final int GLOBAL_EXECUTOR_PARALLELISM = Math.max(1, Runtime.getRuntime().availableProcessors() - 1);

    /**
     * A fork-join pool of that many workers named {@code C2ME worker #n} (the watchdogs find them by that prefix);
     * workers start on demand, and, being fork-join workers, are daemons that never keep the JVM alive.
     */
    public static final Executor executor = new ForkJoinPool(GLOBAL_EXECUTOR_PARALLELISM, workerFactory(), null, true);

    /**
     * No instances; the class has only static members.
     */
    private GlobalExecutors() {
    }

    private static ForkJoinPool.ForkJoinWorkerThreadFactory workerFactory() {
        final AtomicInteger serial = new AtomicInteger();
        return pool -> {
            // The default factory builds the thread; only its name is changed.
            final ForkJoinWorkerThread thread = ForkJoinPool.defaultForkJoinWorkerThreadFactory.newThread(pool);
            // Numbers start at 1 and keep rising as workers are replaced, so a name is never
            // reused within a run.
            thread.setName("C2ME worker #" + serial.incrementAndGet());
            return thread;
        };
    }
}
