/*
 * Tracks synchronous chunk loads that block the server thread and logs a diagnostic dump when one
 * stays unfinished past a threshold. A caller registers a load with begin, which starts the
 * polling thread on first use and adds a Record to a shared concurrent queue; closing the returned
 * token removes it. Once a second the polling thread checks each record's completion supplier and
 * elapsed time. A record still pending past the threshold gets a dump with holder state and a
 * filtered thread dump, repeated at most every ten seconds. When disabled, begin returns a no-op
 * token and no thread starts.
 */
package com.solranex.c2me.base.common.scheduler;

import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkStatus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Watchdog for synchronous chunk loads, which block the server thread. When such a load does not complete within
 * {@code -Dc2me.syncLoadStallThresholdMs} (default 8s), a diagnostic dump is emitted containing:
 * <ul>
 *     <li>the wait duration and chunk status</li>
 *     <li>the stuck chunk holder's state via {@link ISyncLoadDiagnostics}</li>
 *     <li>a filtered thread dump of C2ME/worker threads and the server thread</li>
 * </ul>
 * Set the threshold to 0 or a negative value to disable. While the load stays stuck, the dump repeats every 10 seconds.
 */
public final class SyncLoadStallWatchdog {

    private static final Logger LOGGER = LoggerFactory.getLogger("C2ME Sync-Load Watchdog");

    /**
     * Set once in the static block; Long.MAX_VALUE marks the watchdog disabled, since no real wait
     * can reach it.
     */
    private static final long THRESHOLD_NANOS;

    /**
     * Minimum gap between repeated dumps of the same record: 10 seconds, in nanoseconds.
     */
    private static final long REPEAT_NANOS = 10_000_000_000L;
    private static final long POLL_MILLIS = 1_000L;

    /**
     * Shared between the threads that register and close loads and the polling thread that
     * iterates it, so entries may be added or removed while iteration runs.
     */
    private static final ConcurrentLinkedQueue<Record> ACTIVE = new ConcurrentLinkedQueue<>();

    /**
     * Volatile so the unlocked fast-path check in ensureStarted sees the write made inside the
     * lock.
     */
    private static volatile boolean started = false;

    static {
        long ms = Long.getLong("c2me.syncLoadStallThresholdMs", 8000);
        // Example: the default 8000 ms becomes 8,000,000,000 ns, while 0 or a negative value maps
        // to Long.MAX_VALUE, which isEnabled reads as disabled.
        THRESHOLD_NANOS = ms <= 0 ? Long.MAX_VALUE : ms * 1_000_000L;
    }

    /**
     * Handle returned by {@link #begin(ServerLevel, ChunkPos, ChunkStatus, boolean, BooleanSupplier, ISyncLoadDiagnostics)}.
     */
    public interface Token extends AutoCloseable {
        @Override
        void close();
    }

    private static final Token NOOP = () -> {};

    private SyncLoadStallWatchdog() {
    }

    public static boolean isEnabled() {
        return THRESHOLD_NANOS != Long.MAX_VALUE;
    }

    /**
     * The start time is taken here, so the wait is measured from registration. The token should be
     * closed when the load ends; an unclosed record stays in ACTIVE, though the poller skips it
     * once done reports true.
     */
    public static Token begin(ServerLevel world, ChunkPos pos, ChunkStatus status, boolean create, BooleanSupplier done, ISyncLoadDiagnostics diagnostics) {
        if (!isEnabled()) return NOOP;
        ensureStarted();
        Record record = new Record(world, pos, status, create, done, diagnostics, System.nanoTime());
        ACTIVE.add(record);
        return record;
    }

    /**
     * Double-checked locking: the second check under the class lock means concurrent first calls
     * create only one polling thread.
     */
    private static void ensureStarted() {
        if (started) return;
        synchronized (SyncLoadStallWatchdog.class) {
            if (started) return;
            Thread thread = new Thread(SyncLoadStallWatchdog::loop, "c2me-syncload-watchdog");
            // Daemon, so the watchdog does not keep the JVM running at shutdown.
            thread.setDaemon(true);
            thread.setPriority(Thread.NORM_PRIORITY + 1);
            thread.start();
            started = true;
        }
    }

    private static void loop() {
        while (true) {
            try {
                Thread.sleep(POLL_MILLIS);
            } catch (InterruptedException e) {
                return;
            }
            long now = System.nanoTime();
            // Completed records are skipped here but stay queued until their token is closed.
            for (Record record : ACTIVE) {
                try {
                    if (record.done.getAsBoolean()) {
                        continue;
                    }
                    long waited = now - record.startNanos;
                    if (waited < THRESHOLD_NANOS) {
                        continue;
                    }
                    // The first dump fires as soon as the threshold is passed; with the defaults
                    // and one-second polling, later dumps come at roughly 18s, 28s and so on of
                    // waiting.
                    if (record.dumpedOnce && (now - record.lastDumpNanos < REPEAT_NANOS)) {
                        continue;
                    }
                    record.dumpedOnce = true;
                    record.lastDumpNanos = now;
                    dump(record, waited);
                } catch (Throwable t) {
                    LOGGER.error("Error in sync-load watchdog", t);
                }
            }
        }
    }

    private static void dump(Record record, long waitedNanos) {
        StringBuilder sb = new StringBuilder(4096);
        sb.append('\n');
        sb.append("================ C2ME SYNCHRONOUS CHUNK LOAD STALL ================\n");
        sb.append(String.format("Chunk %s in %s has been blocking the server thread for %.1fs (requested status >= %s, create=%s)\n",
                record.pos, record.world.m_46472_().m_135782_(), waitedNanos / 1_000_000_000D, record.status, record.create));
        sb.append("This is the synchronous getChunk/getChunkBlocking deadlock if the time keeps growing across dumps.\n");
        sb.append("--- Stuck chunk holder state ---\n");
        try {
            ISyncLoadDiagnostics holder = record.diagnostics;
            // Guarded so a failing diagnostics provider still leaves the thread dump in the log.
            sb.append(holder != null ? holder.c2me$dumpSyncLoadDiagnostics(record.pos.m_45588_()) : "(no chunk-system diagnostics provider)").append('\n');
        } catch (Throwable t) {
            sb.append("(failed to dump holder state: ").append(t).append(")\n");
        }
        sb.append("--- Thread dump (C2ME scheduler/worker/storage + server threads) ---\n");
        appendThreadDump(sb);
        sb.append("================ END SYNCHRONOUS CHUNK LOAD STALL ================");
        LOGGER.error(sb.toString());
    }

    private static void appendThreadDump(StringBuilder sb) {
        Map<Thread, StackTraceElement[]> all = Thread.getAllStackTraces();
        for (Map.Entry<Thread, StackTraceElement[]> entry : all.entrySet()) {
            Thread t = entry.getKey();
            String name = t.getName();
            if (!isInteresting(name)) continue;
            sb.append('"').append(name).append("\" #").append(t.getId()).append(' ').append(t.getState()).append('\n');
            for (StackTraceElement frame : entry.getValue()) {
                sb.append("\tat ").append(frame).append('\n');
            }
            sb.append('\n');
        }
    }

    /**
     * Keeps the server thread plus C2ME-named and common worker-pool threads, which keeps the dump
     * short.
     */
    private static boolean isInteresting(String name) {
        if (name == null) return false;
        return name.equals("Server thread")
                || name.startsWith("c2me-")
                || name.startsWith("C2ME ")
                || name.contains("Worker-Main")
                || name.contains("ForkJoinPool");
    }

    private static final class Record implements Token {
        final ServerLevel world;
        final ChunkPos pos;
        final ChunkStatus status;
        final boolean create;
        final BooleanSupplier done;
        final ISyncLoadDiagnostics diagnostics;
        final long startNanos;
        /**
         * Written only by the polling thread; volatile for visibility across checks.
         */
        volatile boolean dumpedOnce = false;
        volatile long lastDumpNanos = 0L;

        Record(ServerLevel world, ChunkPos pos, ChunkStatus status, boolean create, BooleanSupplier done, ISyncLoadDiagnostics diagnostics, long startNanos) {
            this.world = world;
            this.pos = pos;
            this.status = status;
            this.create = create;
            this.done = done;
            this.diagnostics = diagnostics;
            this.startNanos = startNanos;
        }

        @Override
        public void close() {
            // Removes by identity, as Record does not override equals; a second close finds
            // nothing to remove.
            ACTIVE.remove(this);
        }
    }
}
