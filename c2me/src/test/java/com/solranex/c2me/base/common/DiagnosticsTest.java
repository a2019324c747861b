/*
 * Each test points FML's game directory at a temp folder, empties C2MEDiagnostics' private
 * incident map and TOTAL counter, and clears LoadingModList.INSTANCE, putting all three back
 * afterwards. The watchdog tests load a copy of ServerHangWatchdog whose long 5 000 constants are
 * rewritten to 50. They run it beside a parked thread for a set time, then look for the report
 * file. The record tests feed hand-built stack traces to record and recordGenException and check
 * the text written to c2me-forge-diagnostics.txt.
 */
package com.solranex.c2me.base.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solranex.c2me.base.common.diagnostics.C2MEDiagnostics;
import com.solranex.c2me.base.common.diagnostics.ServerHangWatchdog;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletionException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.fml.loading.LoadingModList;
import net.minecraftforge.fml.loading.moddiscovery.ModFileInfo;
import net.minecraftforge.fml.loading.moddiscovery.ModInfo;

import org.apache.maven.artifact.versioning.DefaultArtifactVersion;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

/**
 * Compatibility diagnostics: the watchdog reporting a frozen server thread, and C2MEDiagnostics blaming a mod and
 * writing the report. The recorded incidents are set aside before each test and put back after it.
 */
class DiagnosticsTest {

    /**
     * JUnit gives each test a fresh folder here, so no report file carries over from one test to
     * the next.
     */
    @TempDir
    Path gameDir;

    /**
     * The live map inside C2MEDiagnostics, reached by reflection; it is cleared and refilled in
     * place rather than replaced, because the class keeps its own reference to it.
     */
    private Map<Object, Object> incidents;
    /**
     * Copy of the incidents found before the test, put back after it.
     */
    private final Map<Object, Object> savedIncidents = new HashMap<>();
    private int savedTotal;
    /**
     * LoadingModList.INSTANCE as found; typed Object because it is only swapped back, never read.
     */
    private Object savedModList;

    @BeforeEach
    @SuppressWarnings("unchecked")
    void setAsideIncidents() throws Exception {
        // FML's game directory becomes the temp folder, so the report the code writes lands where
        // report() looks.
        FMLPaths.loadAbsolutePaths(gameDir);
        incidents = (Map<Object, Object>) TestHost.getStatic(C2MEDiagnostics.class, "INCIDENTS");
        savedIncidents.putAll(incidents);
        incidents.clear();
        // getAndSet(0) zeroes the counter and returns its old value in one step, which afterwards
        // restores.
        savedTotal = ((AtomicInteger) TestHost.getStatic(C2MEDiagnostics.class, "TOTAL")).getAndSet(0);
        // With INSTANCE null no mod list is loaded; the blame test builds its own with
        // LoadingModList.of.
        savedModList = TestHost.swapStatic(LoadingModList.class, "INSTANCE", null);
    }

    @AfterEach
    void restoreIncidents() throws Exception {
        incidents.clear();
        incidents.putAll(savedIncidents);
        ((AtomicInteger) TestHost.getStatic(C2MEDiagnostics.class, "TOTAL")).set(savedTotal);
        TestHost.swapStatic(LoadingModList.class, "INSTANCE", savedModList);
        C2MEDiagnostics.markStarted();
    }

    private Path report() {
        return gameDir.resolve("c2me-forge-diagnostics.txt");
    }

    private static StackTraceElement frame(String className, String method) {
        // A frame with no file name and line -1; only the class and method name are given.
        return new StackTraceElement(className, method, null, -1);
    }

    // ─── ServerHangWatchdog ─────────────────────────────────────────────────────────────────────────────────────

    /** Parks the calling thread inside a frame whose class name marks chunk work (like ChunkMap's). */
    static final class WaitInChunkMap {
        static void await(CountDownLatch release) throws InterruptedException {
            // The parked thread's stack keeps this frame below the latch's own frames, and the
            // first watchdog test looks for it in the report.
            release.await();
        }
    }

    /**
     * The watchdog's own sampling loop, its 5 s period cut to 50 ms in the bytecode (it needs five samples to report a
     * deadlock), run on a thread of the test until that thread is interrupted.
     */
    private static Thread startWatchdog() throws Exception {
        final String name = ServerHangWatchdog.class.getName();
        final byte[] bytes;
        // Reads the compiled class as a resource beside ServerHangWatchdog, through the same
        // loader that loaded it.
        try (InputStream in = ServerHangWatchdog.class.getResourceAsStream("ServerHangWatchdog.class")) {
            bytes = in.readAllBytes();
        }
        final ClassReader reader = new ClassReader(bytes);
        // Flags 0 with the reader passed to the writer: frames and max sizes are not recomputed,
        // which holds because only a long constant's value changes, never the stack shape.
        final ClassWriter writer = new ClassWriter(reader, 0);
        reader.accept(new ClassVisitor(Opcodes.ASM9, writer) {
            @Override
            public MethodVisitor visitMethod(int access, String m, String desc, String sig, String[] exceptions) {
                return new MethodVisitor(Opcodes.ASM9, super.visitMethod(access, m, desc, sig, exceptions)) {
                    @Override
                    public void visitLdcInsn(Object value) {
                        // Only a Long equal to 5 000 becomes 50L; int constants and every other
                        // value pass through, in every method of the class.
                        super.visitLdcInsn(Long.valueOf(5_000L).equals(value) ? (Object) 50L : value);
                    }
                };
            }
        }, 0);
        final byte[] fastBytes = writer.toByteArray();
        // A child loader defines the patched bytes under the same class name, giving a second
        // ServerHangWatchdog with its own statics. Every other class it uses resolves through the
        // test's loader, so C2MEDiagnostics stays shared.
        final Class<?> fast = new ClassLoader(DiagnosticsTest.class.getClassLoader()) {
            Class<?> define() {
                return defineClass(name, fastBytes, 0, fastBytes.length);
            }
        }.define();
        // invoke is called with a null receiver below, so run must be static.
        final Method run = fast.getDeclaredMethod("run");
        run.setAccessible(true);
        final Thread watchdog = new Thread(() -> {
            try {
                run.invoke(null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }, "test watchdog");
        // Daemon, so the thread does not keep the test JVM alive if it outlives the 5 s join.
        watchdog.setDaemon(true);
        watchdog.start();
        return watchdog;
    }

    /** Runs a "Server thread" parked in {@code body} next to the watchdog for {@code millis}. */
    private void watchServerThread(Runnable body, long millis) throws Exception {
        final CountDownLatch started = new CountDownLatch(1);
        GlobalExecutors.executor.execute(started::countDown); // a C2ME worker exists, then idles waiting for work
        started.await();
        // Named like the game's server thread; its body keeps it parked until the interrupt below.
        final Thread server = new Thread(body, "Server thread");
        server.setDaemon(true);
        server.start();
        final Thread watchdog = startWatchdog();
        try {
            Thread.sleep(millis);
        } finally {
            // The watchdog is stopped before the server thread is released, so it takes no sample
            // of that thread leaving its wait; each join is capped at 5 s.
            watchdog.interrupt();
            watchdog.join(5_000);
            server.interrupt();
            server.join(5_000);
        }
    }

    @Test
    void watchdogReportsServerThreadFrozenInChunkWorkWhileWorkersIdle() throws Exception {
        // A latch that is never counted down: only the interrupt ends the wait.
        final CountDownLatch never = new CountDownLatch(1);
        watchServerThread(() -> {
            try {
                WaitInChunkMap.await(never);
            } catch (InterruptedException ended) {
                // the test is over
            }
        }, 2_000); // 40 samples: reported after the 5th, and not again for the same stuck stack
        assertTrue(Files.exists(report()), "no report");
        final String text = Files.readString(report());
        // (x1) shows that 40 samples of one unchanged stack gave a single incident.
        assertTrue(text.contains("ISSUE #1 — Server freeze / deadlock   (x1)"), text);
        assertTrue(text.contains("a genuine deadlock"), text);
        // The report's stack includes the parked frame, written as the class name plus ".await".
        assertTrue(text.contains(WaitInChunkMap.class.getName() + ".await"), text);
    }

    @Test
    void watchdogLeavesServerThreadWaitingOutsideChunkWorkAlone() throws Exception {
        final CountDownLatch never = new CountDownLatch(1);
        watchServerThread(() -> {
            try {
                // Parked on the latch directly, so no frame on this stack comes from
                // WaitInChunkMap.
                never.await();
            } catch (InterruptedException ended) {
                // the test is over
            }
        }, 1_500); // 30 samples: past the deadlock (5) and prolonged-stall (13) thresholds
        // Neither an incident nor a report file after 30 samples of a wait outside chunk work.
        assertFalse(C2MEDiagnostics.hasIncidents());
        assertFalse(Files.exists(report()));
    }

    // ─── C2MEDiagnostics ────────────────────────────────────────────────────────────────────────────────────────

    @Test
    void recordBlamesFirstForeignFrameNamesItsModAndCountsRepeats() throws Exception {
        // "gen" is loading too and is in the class name, but ids under 4 characters are skipped
        LoadingModList.of(List.of(new ModFileInfo(List.of(new ModInfo("gen", new DefaultArtifactVersion("1"), List.of()),
                new ModInfo("twilightforest", new DefaultArtifactVersion("1"), List.of())))));
        // The report expects TFCaveGen#place, so the four frames above it are passed over, and the
        // com.example frame below it is never reached.
        final StackTraceElement[] stack = {
                frame("java.lang.Object", "wait"),
                frame("net.minecraft.server.level.ChunkMap", "m_140174_"),
                frame("com.solranex.c2me.threading.worldgen.FeatureLanes", "run"),
                frame("com.google.common.base.Suppliers", "get"),
                frame("twilightforest.world.gen.TFCaveGen", "place"),
                frame("com.example.later.Caller", "call"),
        };
        // record returns true only for the first sighting; the same kind and stack again returns
        // false, and the report keeps the first detail.
        assertTrue(C2MEDiagnostics.record(C2MEDiagnostics.Kind.THREAD_UNSAFE, stack, "first"));
        assertFalse(C2MEDiagnostics.record(C2MEDiagnostics.Kind.THREAD_UNSAFE, stack, "again"));
        // A frame from no loaded mod's package; the report names it by its first two package
        // parts, com.example.
        C2MEDiagnostics.record(C2MEDiagnostics.Kind.THREAD_UNSAFE,
                new StackTraceElement[]{frame("com.example.foo.Bar", "tick")}, "unknown mod");
        C2MEDiagnostics.writeReport();

        final String text = Files.readString(report());
        // 2 distinct and 3 total: the repeat raised the first issue to x2 without adding a second
        // entry.
        assertTrue(text.contains(">> 2 distinct issue(s), 3 total occurrence(s)."), text);
        assertTrue(text.contains("Thread-unsafe world access   (x2)\n  Mod:    twilightforest\n"
                + "  Where:  twilightforest.world.gen.TFCaveGen#place\n  Detail: first\n"), text);
        assertTrue(text.contains("  Mod:    com.example (unknown mod id)\n  Where:  com.example.foo.Bar#tick\n"), text);
    }

    @Test
    void recordGenExceptionUnwrapsCompletionAndIgnoresCancellation() throws Exception {
        // A cancellation wrapped in CompletionException is unwrapped and then dropped, so nothing
        // is recorded.
        C2MEDiagnostics.recordGenException(new CompletionException(new CancellationException("aborted")), "feature");
        assertFalse(C2MEDiagnostics.hasIncidents());

        final IllegalStateException root = new IllegalStateException("boom");
        root.setStackTrace(new StackTraceElement[]{frame("com.example.mod.Feature", "place")});
        // Unwrapped to root, whose own stack gives the place; the detail is the stage text, " ->
        // ", the simple class name, ": " and the message.
        C2MEDiagnostics.recordGenException(new CompletionException(root), "feature stage");
        C2MEDiagnostics.writeReport();
        final String text = Files.readString(report());
        assertTrue(text.contains("World-generation error   (x1)\n  Mod:    com.example (unknown mod id)\n"
                + "  Where:  com.example.mod.Feature#place\n  Detail: feature stage -> IllegalStateException: boom\n"), text);
    }
}
