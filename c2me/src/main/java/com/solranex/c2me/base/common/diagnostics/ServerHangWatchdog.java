package com.solranex.c2me.base.common.diagnostics;

import java.util.Arrays;
import java.util.Map;

import org.slf4j.LoggerFactory;

/**
 * Background daemon that samples the <i>server thread's</i> state and stack and reports it when it
 * stays stuck on a chunk operation.
 *
 * <ol>
 *   <li><b>Deadlock</b>: the server thread is not {@code RUNNABLE}, is inside a chunk frame, its stack
 *       hasn't changed, and C2ME's worker threads show no progress either.</li>
 *   <li><b>Shutdown hang</b>: the server is stopping and its stack hasn't changed, with no C2ME
 *       progress.</li>
 *   <li><b>Prolonged stall</b>: the server thread has sat unchanged on a chunk operation for a long
 *       time, regardless of C2ME progress.</li>
 * </ol>
 */
public final class ServerHangWatchdog {

    /**
     * The watchdog runs only when diagnostics are enabled and the c2me.diagnostics.watchdog
     * property isn't "false"; any other value, or none, leaves it on.
     */
    private static final boolean ENABLED = C2MEDiagnostics.ENABLED
            && !"false".equalsIgnoreCase(System.getProperty("c2me.diagnostics.watchdog", "true"));

    private static final long SAMPLE_MS = 5_000;
    /** A deadlock (server frozen + C2ME frozen) must last this many samples before it is reported. */
    private static final int FAST_SAMPLES = 3;   // ~15 s
    /** During shutdown the server is legitimately quiet, so a hang is only reported after this many samples. */
    private static final int SLOW_SAMPLES = 8;   // ~40 s
    /** The server thread blocked unchanged on a chunk operation for this many samples is a prolonged stall. */
    private static final int LONG_SAMPLES = 12;  // ~60 s
    /** Class-name fragments that, on the server thread, indicate it is inside chunk work. */
    private static final String[] CHUNK_MARKERS = {
            "ServerChunkCache", "ChunkMap", "ChunkHolder", "ChunkStorage", "ChunkTaskPriorityQueue"
    };

    /**
     * Volatile so that a second caller sees the flag, but check-then-set isn't atomic, so two
     * racing callers could each start a thread.
     */
    private static volatile boolean started;

    private ServerHangWatchdog() {
    }

    public static void startIfEnabled() {
        if (!ENABLED || started) return;
        started = true;
        LoggerFactory.getLogger("C2ME-Forge").info("[C2ME-Forge] Compatibility diagnostics active -- if a mod's worldgen/threading breaks under parallel chunk management, a plain-English report will be written to c2me-forge-diagnostics.txt to send to the author.");
        // Daemon at minimum priority, so the watchdog never keeps the JVM alive or competes with
        // the threads it samples.
        Thread t = new Thread(ServerHangWatchdog::run, "C2ME-Forge Watchdog");
        t.setDaemon(true);
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();

        // Flush a report on every JVM exit, so it survives even if the process is killed while wedged.
        try {
            Thread hook = new Thread(C2MEDiagnostics::writeReport, "C2ME-Forge Diagnostics Flush");
            Runtime.getRuntime().addShutdownHook(hook);
        } catch (Throwable ignored) {
            // shutdown hook registration can fail in restricted environments; it is only a backstop
        }
    }

    /**
     * Sampling loop: every SAMPLE_MS it compares the server thread's stack with the previous
     * sample and reports each distinct stuck stack once.
     */
    private static void run() {
        Thread server = null;
        int lastServerHash = 0;
        Integer lastWorkHash = null;
        int serverStuckCount = 0;   // consecutive samples the server thread's stack is unchanged
        int frozenCount = 0;        // ...and C2ME's worker threads also showed no progress
        int lastReportedHash = 0;

        while (true) {
            try {
                Thread.sleep(SAMPLE_MS);
                // A missing or dead server thread is looked up again and all counters reset, so
                // one server's state never carries over to its successor.
                if (server == null || !server.isAlive()) {
                    server = findServerThread();
                    serverStuckCount = frozenCount = 0;
                    lastServerHash = 0;
                    lastWorkHash = null;
                    continue;
                }
                StackTraceElement[] stack = server.getStackTrace();
                boolean chunkBlocked = hasChunkFrame(stack);   // server thread is inside a chunk op
                boolean shutdown = C2MEDiagnostics.isShuttingDown();

                int serverHash = stackHash(stack);
                // A stack that really didn't move hashes the same; lastServerHash starts at 0, so
                // the first sample only counts as stuck if its hash happens to be 0.
                boolean serverStuck = serverHash == lastServerHash;   // its stack hasn't moved this sample
                lastServerHash = serverHash;

                // Only track a server thread that is not running, sits in a chunk op (or shutdown) and whose
                // stack hasn't changed since the last sample; anything else resets the counters.
                if (stack.length == 0 || server.getState() == Thread.State.RUNNABLE || !(chunkBlocked || shutdown) || !serverStuck) {
                    serverStuckCount = frozenCount = 0;
                    lastWorkHash = null;
                    continue;
                }
                serverStuckCount++;

                // Whether C2ME's worker/storage threads have made any progress since the last sample:
                // if their summed stack hash stays identical, they are frozen too.
                Integer workHash = c2meWorkStackHash();
                // Progress needs two non-null hashes that differ; the first sample after a reset
                // (lastWorkHash null) counts as no progress and so advances frozenCount.
                boolean c2meProgressed = workHash != null && lastWorkHash != null && !workHash.equals(lastWorkHash);
                // With no C2ME threads present, frozenCount stays 0, so only the prolonged-stall
                // rule can fire.
                if (workHash == null || c2meProgressed) {
                    frozenCount = 0;   // C2ME still moving
                } else {
                    frozenCount++;
                }
                lastWorkHash = workHash;

                // A stack already reported is skipped until the server moves to a different stuck
                // stack.
                if (serverHash == lastReportedHash) continue;

                //   FAST (deadlock):  server frozen on a chunk op + C2ME also frozen for ~15 s.
                //   SLOW (shutdown):  stopping and the server can't finish while C2ME is frozen.
                //   LONG (prolonged): the server has been blocked on a chunk op for ~60 s.
                boolean deadlock = frozenCount >= FAST_SAMPLES && chunkBlocked && !shutdown;
                boolean shutdownHang = frozenCount >= SLOW_SAMPLES && shutdown;
                boolean prolonged = serverStuckCount >= LONG_SAMPLES && !shutdown;
                if (deadlock || shutdownHang || prolonged) {
                    lastReportedHash = serverHash;   // report each distinct stuck state once
                    // Elapsed time comes from consecutive stuck samples, e.g. 12 samples * 5000 ms
                    // / 1000 = 60 s.
                    long secs = (serverStuckCount * SAMPLE_MS) / 1000;
                    String detail;
                    if (shutdownHang) {
                        detail = "The server FROZE while saving/stopping the world -- a chunk never finished, "
                                + "so the save can't complete (~" + secs + "s; no progress on any C2ME thread).";
                    } else if (deadlock) {
                        detail = "The server thread FROZE on a chunk operation (~" + secs + "s: the server "
                                + "thread AND all of C2ME's chunk worker/storage threads were stuck with no "
                                + "progress -- a genuine deadlock).";
                    } else {
                        // Server waiting on chunks for a long time without meeting the deadlock condition.
                        // Not guaranteed to be a deadlock, so the wording allows for an extremely slow load.
                        detail = "The server thread was BLOCKED on a chunk operation for ~" + secs + "s. C2ME's "
                                + "chunk threads still showed activity, so this is a prolonged stall rather "
                                + "than a clean deadlock -- likely a mod holding the server thread or a chunk "
                                + "that can't complete (on a very heavy pack an extremely slow load can also "
                                + "look like this).";
                    }
                    C2MEDiagnostics.record(C2MEDiagnostics.Kind.SERVER_FREEZE, stack, detail);
                    C2MEDiagnostics.writeReport();
                }
            } catch (InterruptedException ie) {
                // Interruption is the only way the loop ends; every other Throwable is swallowed
                // and sampling continues.
                return;
            } catch (Throwable ignored) {
                // never let the watchdog itself die
            }
        }
    }

    /**
     * Summed hash of the names and top stack frames of every C2ME worker, storage and scheduler thread.
     * It changes while those threads are doing work and stays identical only when they are all stuck.
     * Null if none of those threads are present.
     */
    private static Integer c2meWorkStackHash() {
        try {
            Map<Thread, StackTraceElement[]> all = Thread.getAllStackTraces();
            // Per-thread contributions are summed, so the result doesn't depend on the map's
            // iteration order; int overflow just wraps.
            int h = 0;
            boolean any = false;
            for (Map.Entry<Thread, StackTraceElement[]> e : all.entrySet()) {
                String n = e.getKey().getName();
                if (n == null) continue;
                // C2ME's worker, storage and scheduler threads; sample their top frames.
                if (n.startsWith("C2ME worker") || n.startsWith("C2ME Storage") || n.startsWith("c2me-sched")) {
                    any = true;
                    StackTraceElement[] st = e.getValue();
                    // Only the top 8 frames are hashed, so activity deeper in a stack goes
                    // unnoticed; a null or empty stack contributes 0.
                    int fh = st == null || st.length == 0 ? 0
                            : Arrays.hashCode(Arrays.copyOfRange(st, 0, Math.min(st.length, 8)));
                    h += n.hashCode() * 31 + fh;   // name in the hash so a thread (dis)appearing registers
                }
            }
            return any ? h : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static int stackHash(StackTraceElement[] stack) {
        // Only the top 16 frames are compared; a change below them still counts as stuck.
        int n = Math.min(stack.length, 16);
        return Arrays.hashCode(Arrays.copyOfRange(stack, 0, n));
    }

    /** True if any frame's class name contains one of the chunk markers. */
    private static boolean hasChunkFrame(StackTraceElement[] stack) {
        for (StackTraceElement e : stack) {
            String c = e.getClassName();
            for (String m : CHUNK_MARKERS) {
                if (c.contains(m)) return true;
            }
        }
        return false;
    }

    /** Find the "Server thread" by walking up to the root ThreadGroup. */
    private static Thread findServerThread() {
        try {
            ThreadGroup g = Thread.currentThread().getThreadGroup();
            while (g.getParent() != null) g = g.getParent();
            // 32 spare slots allow for threads started between activeCount and enumerate, since
            // enumerate silently drops threads that don't fit.
            Thread[] arr = new Thread[g.activeCount() + 32];
            int n = g.enumerate(arr, true);
            for (int i = 0; i < n; i++) {
                Thread th = arr[i];
                // The server thread is matched by exact name; the first match wins and null means
                // none was found.
                if (th != null && "Server thread".equals(th.getName())) return th;
            }
        } catch (Throwable ignored) {
        }
        return null;
    }
}
