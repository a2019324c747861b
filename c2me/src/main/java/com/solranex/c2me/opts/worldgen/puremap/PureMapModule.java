package com.solranex.c2me.opts.worldgen.puremap;

import com.solranex.c2me.opts.worldgen.vanilla.common.Config;
import com.mojang.logging.LogUtils;

import java.util.concurrent.atomic.LongAdder;

import org.slf4j.Logger;

public final class PureMapModule {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Whether {@code mapAll} may be short-circuited for pure density functions;
     * follows {@code Config.reuseDensityFunctions}.
     */
    public static final boolean PUREMAP = Config.reuseDensityFunctions;

    /**
     * Whether hash codes are cached. Default true; disable with
     * {@code -Dc2me.puremap.hashcache=false}.
     */
    public static final boolean HASHCACHE = Boolean.parseBoolean(System.getProperty("c2me.puremap.hashcache", "true"));

    /**
     * Verbose run statistics (short-circuit counts, hashCode cache hits, spline identity hits).
     * Default off; enable for profiling with {@code -Dc2me.puremap.stats}.
     */
    public static final boolean STATS = Boolean.getBoolean("c2me.puremap.stats");

    /**
     * LongAdder keeps increments cheap when many worldgen threads count at once; sum() is only
     * approximate under concurrency.
     */
    public static final LongAdder SHORT_CIRCUITS = new LongAdder();
    public static final LongAdder FULL_MAPS = new LongAdder();
    public static final LongAdder HASH_HITS = new LongAdder();
    public static final LongAdder HASH_MISSES = new LongAdder();
    public static final LongAdder SPLINE_IDENTITY = new LongAdder();

    static {
        if (STATS) {
            // Logs every ten seconds, and only when the short-circuit count has changed since the
            // last report.
            Thread t = new Thread(() -> {
                long last = -1;
                //noinspection InfiniteLoopStatement
                while (true) {
                    try {
                        Thread.sleep(10_000);
                    } catch (InterruptedException e) {
                        // An interrupt ends the thread, and with it the reporting.
                        return;
                    }
                    long sc = SHORT_CIRCUITS.sum();
                    if (sc == last) continue;
                    last = sc;
                    LOGGER.info("[C2ME puremap] mapAll short-circuits {} / full maps {} | spline identity {} | hashCode hits {} misses {}",
                            sc, FULL_MAPS.sum(), SPLINE_IDENTITY.sum(), HASH_HITS.sum(), HASH_MISSES.sum());
                }
            }, "c2me-puremap-stats");
            // As a daemon thread, it does not keep the JVM alive at shutdown.
            t.setDaemon(true);
            t.start();
        }
    }

    private PureMapModule() {
    }

}
