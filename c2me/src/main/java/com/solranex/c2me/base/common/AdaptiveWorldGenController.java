package com.solranex.c2me.base.common;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sun.misc.Unsafe;

/**
 * In-VM adaptive worldgen feeder.
 *
 * A <em>sample &rarr; decide &rarr; act</em> loop run once per second. It reads GC time and heap
 * headroom from the running JVM, backs Chunky's worldgen feed off multiplicatively when it detects
 * congestion, holds for a cooldown afterwards, and ramps back up additively while healthy and
 * worldgen is in flight. It also periodically logs RAM advice derived from what it measured.
 *
 * It feeds in-VM &mdash; resizing the running Chunky tasks through {@link ChunkyFeed} and writing
 * Chunky's {@code GenerationTask.MAX_WORKING_COUNT} field &mdash; so it needs no config file.
 *
 * Gated by {@code -Dc2me.adaptiveFeed} (default {@code true}). Idles if Chunky isn't present.
 * {@code -Dc2me.adaptiveFeed.debug=true} logs the live readings for tuning.
 */
public final class AdaptiveWorldGenController {

    private static final Logger LOGGER = LoggerFactory.getLogger("C2ME-Forge");
    private static final long INTERVAL_MS = 1000L;

    private static final int MIN_FEED = 48;
    private static final int MAX_FEED = 512;
    // Additive ramp step while healthy and well below the soft ceiling.
    private static final int STEP_UP = 24;
    /**
     * For example, a feed of 200 drops to 120 and then to 72; from 80 it would fall to 48, the
     * floor.
     */
    private static final double BACKOFF_FACTOR = 0.6;
    // Congestion triggers: GC time per second, or heap-free ratio.
    private static final double GC_CONGESTED = 0.25;
    private static final double HEADROOM_CRIT = 0.15;
    private static final double HEADROOM_PRESSURE = 0.30;
    // Mild heap pressure counts as congestion only after this many consecutive ticks.
    private static final int PRESSURE_TICKS = 3;

    // Ramp back up only when truly healthy (low GC AND plenty of heap free).
    private static final double GC_HEALTHY = 0.08;
    private static final double HEADROOM_OK = 0.40;
    // After a backoff, hold the feed for a few ticks so GC/heap settle before re-evaluating.
    private static final int BACKOFF_COOLDOWN = 4;
    private static final boolean DEBUG = Boolean.getBoolean("c2me.adaptiveFeed.debug");

    private static volatile boolean started = false;

    private AdaptiveWorldGenController() {}

    /**
     * This method is synchronized and sets the started flag, so repeated calls start at most one
     * feeder thread. When the feed is disabled, started stays false and a later call checks again.
     */
    public static synchronized void startIfEnabled(int initialFeed) {
        if (started) return;
        if (!Boolean.parseBoolean(System.getProperty("c2me.adaptiveFeed", "true"))) {
            LOGGER.info("[C2ME-Forge] Adaptive worldgen feed disabled (c2me.adaptiveFeed=false)");
            return;
        }
        started = true;
        Thread t = new Thread(() -> run(initialFeed), "c2me-adaptive-feed");
        // Runs as a daemon thread so it never keeps the JVM alive at shutdown.
        t.setDaemon(true);
        t.setPriority(Thread.NORM_PRIORITY - 1); // below the server threads
        t.start();
    }

    private static void run(final int initialFeed) {
        // Look for Chunky for up to ~30s; if it never appears there is nothing to tune.
        ChunkyFeedHandle feed = null;
        // The loop makes 15 attempts two seconds apart, about 30 seconds in all. An interrupt
        // during this wait ends the thread for good.
        for (int i = 0; i < 15 && feed == null; i++) {
            try { Thread.sleep(2000L); } catch (InterruptedException e) { return; }
            feed = ChunkyFeedHandle.resolve();
        }
        if (feed == null) {
            LOGGER.info("[C2ME-Forge] Adaptive feed idle: Chunky not present (nothing to tune)");
            return;
        }

        // The initial feed may be 0 or outside the range, so it is clamped to 48..512 before the
        // first write.
        int target = clamp(initialFeed);
        feed.write(target);
        LOGGER.info("[C2ME-Forge] Adaptive worldgen feed active (start={}, range {}..{}). "
                        + "Tunes chunky.maxWorkingCount live to your hardware.",
                target, MIN_FEED, MAX_FEED);

        long lastGc = totalGcMillis();
        int cooldown = 0;
        int pressureTicks = 0;
        // The level that last congested; the ramp slows down near it.
        int softCeiling = MAX_FEED;
        int lastLogged = target;
        // live RAM advisor window
        final long maxHeapMB = Runtime.getRuntime().maxMemory() / (1024L * 1024L);
        // lowest heap use seen while worldgen was active, overall and per feed band
        long floorBaseMB = Long.MAX_VALUE;
        long floorLowFeedMB = Long.MAX_VALUE;   // min heapUsed among ACTIVE ticks with target < 128
        long floorHighFeedMB = Long.MAX_VALUE;  // min heapUsed among ACTIVE ticks with target > 300
        int windowBackoffs = 0;                 // backoffs since the last advisor eval
        long windowFeedSum = 0L, windowActiveSum = 0L;
        int windowFeedN = 0;
        int advisorTick = 0;

        while (true) {
            try { Thread.sleep(INTERVAL_MS); } catch (InterruptedException e) { return; }

            // Sample: GC time over the last interval and heap headroom.
            long now = totalGcMillis();
            // The change in total collection time, in ms over a roughly 1000 ms tick, gives the
            // fraction of time spent in GC; for example, 300 ms gives 0.3, which counts as
            // congested. It is floored at 0.
            double gcLoad = Math.max(0.0, (now - lastGc) / 1000.0);
            lastGc = now;
            Runtime rt = Runtime.getRuntime();
            long heapUsed = rt.totalMemory() - rt.freeMemory();
            long heapMax = rt.maxMemory();
            double heapFree = 1.0 - (double) heapUsed / heapMax;

            int workerActive = workerActiveCount();
            boolean inFlight = workerActive > 0;           // was worldgen actually flowing this tick?
            // Mild pressure below 30% free must persist for 3 consecutive ticks before it counts,
            // while below 15% free counts at once.
            if (heapFree < HEADROOM_PRESSURE) pressureTicks++;
            else pressureTicks = 0;
            boolean congested = gcLoad > GC_CONGESTED || heapFree < HEADROOM_CRIT
                    || pressureTicks >= PRESSURE_TICKS;
            boolean healthy = gcLoad < GC_HEALTHY && heapFree > HEADROOM_OK;
            if (DEBUG) LOGGER.info("[C2ME-Forge][adaptive-dbg] feed={} gc={}% heapFree={}% workers={} "
                            + "pressure={} {}",
                    target, Math.round(gcLoad * 100), Math.round(heapFree * 100), workerActive, pressureTicks,
                    congested ? "CONGESTED" : healthy ? "healthy" : "hold");

            // The pressure run resets after any congestion, so the next backoff from mild pressure
            // needs three fresh ticks.
            if (congested) pressureTicks = 0;
            if (congested) {
                // BACKOFF: drop multiplicatively, remember the congested level, arm a cooldown.
                int next = Math.max(MIN_FEED, (int) (target * BACKOFF_FACTOR));
                // Once the feed sits at MIN_FEED, no further backoff occurs, the cooldown is not
                // re-armed and no backoff is counted.
                if (next < target) {
                    softCeiling = target;
                    target = next;
                    feed.write(target);
                    cooldown = BACKOFF_COOLDOWN;
                    windowBackoffs++;
                    LOGGER.info("[C2ME-Forge] Adaptive feed backing off -> {} (gc {}%, heap {}% free; "
                                    + "running task now at {} permits) -- avoiding a stall",
                            target, Math.round(gcLoad * 100), Math.round(heapFree * 100),
                            ChunkyFeed.livePermits());
                    lastLogged = target;
                }
            } else if (cooldown > 0) {
                // Post-backoff hold.
                cooldown--;
            } else if (healthy && inFlight && target < MAX_FEED) {
                // CLIMB: small steps near the soft ceiling, full steps below it.
                int step = target >= softCeiling * 0.85
                        ? 4
                        : STEP_UP;
                target = Math.min(MAX_FEED, target + step);
                // The ceiling creeps up by 3 per climbing tick, so the level that once congested
                // is probed again slowly.
                if (softCeiling < MAX_FEED) softCeiling = Math.min(MAX_FEED, softCeiling + 3);
                feed.write(target);
                // Ramp messages are logged only after a rise of at least 96 since the last log, or
                // on reaching the maximum.
                if (target - lastLogged >= 96 || target == MAX_FEED) {
                    LOGGER.info("[C2ME-Forge] Adaptive feed ramping -> {} (gc {}%, heap {}% free; "
                                    + "running task now at {} permits)",
                            target, Math.round(gcLoad * 100), Math.round(heapFree * 100),
                            ChunkyFeed.livePermits());
                    lastLogged = target;
                }
            }
            // else: neither clearly congested nor clearly healthy, or no worldgen in flight -> HOLD.

            // -- live RAM advisor, fed only from ticks with worldgen in flight.
            if (inFlight) {
                long heapUsedMB = heapUsed / (1024L * 1024L);
                floorBaseMB = Math.min(floorBaseMB, heapUsedMB);
                if (target < 128) floorLowFeedMB = Math.min(floorLowFeedMB, heapUsedMB);
                if (target > 300) floorHighFeedMB = Math.min(floorHighFeedMB, heapUsedMB);
                windowFeedSum += target;
                windowActiveSum += workerActive;
                windowFeedN++;
                // An evaluation needs at least 45 in-flight ticks, of which at least 20 are
                // windowed samples. The floors are never reset, so they span the whole run.
                if (++advisorTick >= 45 && windowFeedN >= 20) {
                    // mean worker utilisation over the window
                    long feedStable = Math.round((double) windowFeedSum / windowFeedN);
                    // Parallelism is clamped to at least 1, which guards against division by zero.
                    // A value of 0.8 or more means the cores are mostly busy.
                    double workerUtil = (double) windowActiveSum
                            / (windowFeedN * Math.max(1, GlobalExecutors.GLOBAL_EXECUTOR_PARALLELISM));
                    adviseRam(maxHeapMB, floorBaseMB, floorLowFeedMB, floorHighFeedMB, feedStable,
                            windowBackoffs, softCeiling, workerUtil);
                    advisorTick = 0;
                    windowBackoffs = 0;
                    windowFeedSum = windowActiveSum = 0L;
                    windowFeedN = 0;
                }
            }
        }
    }

    /**
     * Live RAM advisor (logs only). Verdicts: not memory-limited (then CPU-limited or limited
     * downstream), heap adequate, or memory-limited with a recommended heap size.
     */
    private static void adviseRam(long maxHeapMB, long floorBaseMB, long floorLowFeedMB,
                                  long floorHighFeedMB, long feedStable, int backoffs,
                                  int softCeiling, double workerUtil) {
        long curGB = Math.round(maxHeapMB / 1024.0);
        int utilPct = (int) Math.round(workerUtil * 100.0);
        // The run counts as memory-limited when the learned ceiling is below about 460 (90% of
        // 512), or when two or more backoffs happened in the window.
        boolean memLimited = softCeiling < MAX_FEED * 0.9 || backoffs >= 2;
        if (!memLimited) {
            if (workerUtil >= 0.8) {
                LOGGER.info("[C2ME-Forge][RAM advisor] CPU-LIMITED: cores ~{}% busy at feed {}/{}, "
                                + "heap healthy. Your CPU is the ceiling -- more RAM won't help; a faster CPU "
                                + "/ more cores would.", utilPct, feedStable, MAX_FEED);
            } else {
                LOGGER.info("[C2ME-Forge][RAM advisor] Not RAM- or CPU-count-limited (cores only ~{}% busy, "
                        + "heap healthy). Bottleneck is downstream -- single-threaded lighting or the "
                        + "chunk pipeline. More RAM won't help here.", utilPct);
            }
            return;
        }
        boolean holdingWell = backoffs == 0 && feedStable >= softCeiling * 0.9;
        if (holdingWell) {
            LOGGER.info("[C2ME-Forge][RAM advisor] Heap adequate: holding feed {}/{} within {} GB on "
                    + "this pack.", feedStable, MAX_FEED, curGB);
            return;
        }

        // Heap model: base = lowest measured heap use (else half the max heap); per-chunk cost =
        // the larger of the slope between the two feed bands and the headroom spread over the feed.
        long base = floorBaseMB != Long.MAX_VALUE ? floorBaseMB : maxHeapMB / 2;
        double perChunkSlopeMB = 0;
        if (floorLowFeedMB != Long.MAX_VALUE && floorHighFeedMB != Long.MAX_VALUE
                && floorHighFeedMB > floorLowFeedMB) {
            // The band gap is taken as fixed feeds of 96 and 400, not the feeds actually measured,
            // so this is an approximate slope in MB per in-flight chunk.
            perChunkSlopeMB = (floorHighFeedMB - floorLowFeedMB) / (400.0 - 96.0);
        }
        double perChunkHeadroomMB = (feedStable > 0 && maxHeapMB > base)
                ? (double) (maxHeapMB - base) / feedStable : 0;
        // The per-chunk cost is clamped to 1..24 MB; the text shows "at least 24" when the raw
        // estimate was clamped down.
        double perChunkMB = Math.max(1, Math.min(24, Math.max(perChunkSlopeMB, perChunkHeadroomMB)));
        String perChunkText = Math.max(perChunkSlopeMB, perChunkHeadroomMB) > 24 ? "at least 24" : Long.toString(Math.round(perChunkMB));
        final int steadyFeed = 384;
        // This is the baseline plus 384 chunks times the per-chunk cost, plus 1 GB of slack,
        // rounded up to whole GB. For example, a base of 3000 with a per-chunk cost of 8 gives
        // (3000+3072+1024+1023)/1024, which is 7 GB.
        long recGB = (base + Math.round(steadyFeed * perChunkMB) + 1024 + 1023) / 1024;
        // The advice always exceeds the current heap, by at least 2 GB or a quarter of it.
        if (recGB <= curGB) recGB = curGB + (long) Math.max(2, curGB / 4);
        // Never advise more than 75% of installed RAM.
        long physicalMB = physicalMemoryMB();
        if (physicalMB > 0) {
            // The cap never falls below the current allocation, even on a machine with little RAM.
            long capGB = Math.max(curGB, (long) (physicalMB * 0.75) / 1024);
            if (recGB > capGB) {
                LOGGER.info("[C2ME-Forge][RAM advisor] MEMORY-LIMITED on this pack: feed held to "
                                + "{}/{} (learned ceiling ~{}), {} backoff(s)/45s. Sizing suggests more heap, "
                                + "but this machine has only ~{} GB installed -- capping the advice at {} GB "
                                + "(you have {} GB allocated). Closing other apps is the cheaper win.",
                        feedStable, MAX_FEED, softCeiling, backoffs,
                        Math.round(physicalMB / 1024.0), capGB, curGB);
                return;
            }
        }
        // A run can be both memory- and CPU-limited; mention high utilisation too.
        String cpuNote = workerUtil >= 0.8
                ? String.format(" Note: cores already ~%d%% busy, so RAM helps only until the CPU "
                        + "saturates.", utilPct) : "";
        LOGGER.info("[C2ME-Forge][RAM advisor] MEMORY-LIMITED on this pack: feed held to {}/{} (learned "
                        + "ceiling ~{}), {} backoff(s)/45s. Baseline ~{} GB + ~{} MB per in-flight chunk. "
                        + "For fast pregen allocate ~{} GB (you have {} GB).{}",
                feedStable, MAX_FEED, softCeiling, backoffs, String.format("%.1f", base / 1024.0), perChunkText,
                recGB, curGB, cpuNote);
    }

    /**
     * Total physical RAM in MB via the com.sun extension, looked up reflectively.
     * -1 when unknown.
     */
    private static long physicalMemoryMB() {
        try {
            OperatingSystemMXBean os = ManagementFactory.getOperatingSystemMXBean();
            Class<?> sunOsClass = Class.forName("com.sun.management.OperatingSystemMXBean");
            // Returns -1 on JVMs whose bean lacks the com.sun extension, so no cap is applied to
            // the advice.
            if (!sunOsClass.isInstance(os)) return -1L;
            for (String name : new String[]{"getTotalMemorySize", "getTotalPhysicalMemorySize"}) {
                try {
                    Object b = sunOsClass.getMethod(name).invoke(os);
                    return ((Number) b).longValue() / (1024L * 1024L);
                } catch (NoSuchMethodException ignored) {
                    // getter name differs between JDK versions; try the next one
                }
            }
            return -1L;
        } catch (Throwable ignored) {
            return -1L;
        }
    }

    private static int clamp(int v) { return Math.max(MIN_FEED, Math.min(MAX_FEED, v)); }

    private static long totalGcMillis() {
        long sum = 0;
        for (GarbageCollectorMXBean gc : ManagementFactory.getGarbageCollectorMXBeans()) {
            long t = gc.getCollectionTime();
            // Collectors report -1 when the time is undefined; those values are skipped so they
            // don't lower the sum.
            if (t > 0) sum += t;
        }
        return sum;
    }

    /** How many general-executor workers are currently running a task (0 = worldgen is quiet/idle). */
    private static int workerActiveCount() {
        try {
            // Any executor that isn't a ThreadPoolExecutor counts as busy, so the feed can still
            // climb and the advisor still samples.
            if (!(GlobalExecutors.executor instanceof ThreadPoolExecutor tpe)) return 1;
            return tpe.getActiveCount();
        } catch (Throwable t) {
            return 1; // unknown -> assume in flight
        }
    }

    /**
     * Reflective handle to Chunky's static {@code GenerationTask.MAX_WORKING_COUNT} field.
     * {@link #resolve()} returns null when Chunky is absent.
     */
    private static final class ChunkyFeedHandle {
        private final Unsafe unsafe;
        private final Object base;
        private final long offset;

        private ChunkyFeedHandle(Unsafe unsafe, Object base, long offset) {
            this.unsafe = unsafe;
            this.base = base;
            this.offset = offset;
        }

        static ChunkyFeedHandle resolve() {
            try {
                Class<?> genTask = Class.forName("org.popcraft.chunky.GenerationTask");
                Field field = genTask.getDeclaredField("MAX_WORKING_COUNT");
                // Writing through Unsafe reaches the static field directly; plain reflection would
                // not be enough if the field is final.
                Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
                theUnsafe.setAccessible(true);
                Unsafe unsafe = (Unsafe) theUnsafe.get(null);
                Object base = unsafe.staticFieldBase(field);
                long offset = unsafe.staticFieldOffset(field);
                return new ChunkyFeedHandle(unsafe, base, offset);
            } catch (Throwable t) {
                // Any failure, including Chunky being absent or Unsafe being inaccessible, yields
                // null, and the caller treats that as Chunky not present.
                return null;
            }
        }

        /** Resizes the running tasks (ChunkyFeed), then mirrors the value into the
         *  MAX_WORKING_COUNT field and the chunky.maxWorkingCount system property.
         */
        void write(int value) {
            // The running tasks are resized first and are not rolled back if the mirror fails, so
            // the field and property can lag behind the live value.
            ChunkyFeed.resizeAll(value);
            try {
                this.unsafe.putInt(this.base, this.offset, value);
                System.setProperty("chunky.maxWorkingCount", Integer.toString(value));
            } catch (Throwable t) {
                // best-effort mirror
            }
        }
    }
}
