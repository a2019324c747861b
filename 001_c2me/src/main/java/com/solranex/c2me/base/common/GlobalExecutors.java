package com.solranex.c2me.base.common;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The shared worker pool of C2ME's parallel work.
 */
public final class GlobalExecutors {

    /** One worker per processor except one left to the server thread; at least one. */
    public static final int GLOBAL_EXECUTOR_PARALLELISM = Math.max(1, Runtime.getRuntime().availableProcessors() - 1);

    /**
     * Fixed-size pool of daemon threads named {@code C2ME worker #n} (the watchdogs find them by that prefix); workers
     * start on demand, and a daemon worker never keeps the JVM alive.
     */
    public static final Executor executor = new ThreadPoolExecutor(
            GLOBAL_EXECUTOR_PARALLELISM, GLOBAL_EXECUTOR_PARALLELISM, 60L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(), workerFactory());

    private GlobalExecutors() {
    }

    private static ThreadFactory workerFactory() {
        final AtomicInteger serial = new AtomicInteger();
        return task -> {
            final Thread thread = new Thread(task, "C2ME worker #" + serial.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        };
    }
}
