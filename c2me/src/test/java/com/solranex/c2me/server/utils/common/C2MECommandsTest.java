/*
 * Runs the c2me command through a brigadier dispatcher in three scenarios. Each scenario is a
 * Callable loaded and called through runOnFreshMod, so the statics it changes start out unset.
 * Before each test, FMLPaths points the game directory at a temp dir, where the diagnostics report
 * goes. Each scenario builds a Console, which registers the command twice and collects the lines
 * sent to a source of a given permission level. The status scenario reads the report, changes the
 * recorded state, then reads it again.
 */
package com.solranex.c2me.server.utils.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solranex.c2me.base.common.ChunkyFeed;
import com.solranex.c2me.base.common.TestHost;
import com.solranex.c2me.base.common.config.EarlyConfig;
import com.solranex.c2me.base.common.diagnostics.C2MEDiagnostics;
import com.solranex.c2me.fixes.general.deadlock.DeadlockBypassState;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Semaphore;

import net.minecraft.commands.CommandSourceStack;
import net.minecraftforge.fml.loading.FMLPaths;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The c2me command run through a brigadier dispatcher. What it reports is kept in statics that cannot be reset
 * (incidents, the bypass having run), so each scenario runs on a fresh copy of the mod's classes.
 */
class C2MECommandsTest {

    @TempDir
    Path gameDir;

    @BeforeEach
    void pointFmlAtTempDir() {
        // Gives each test its own game directory, so a report file from one test cannot show up in
        // another.
        FMLPaths.loadAbsolutePaths(gameDir);
    }

    @Test
    void statusReportsModulesProtectionWritesIncidentsAndPermits() throws Exception {
        runOnFreshMod(Status.class);
    }

    @Test
    void diagnosticsWithoutIncidentHasNothingToReport() throws Exception {
        runOnFreshMod(DiagnosticsWithoutIncident.class);
    }

    @Test
    void diagnosticsWithIncidentWritesTheReport() throws Exception {
        runOnFreshMod(DiagnosticsWithIncident.class);
    }

    public static final class Status implements Callable<Void> {
        @Override
        public Void call() throws Exception {
            final Console console = new Console();
            // One module recorded on and one off, so both wordings appear in the status lines.
            EarlyConfig.recordModule("test.on", true);
            EarlyConfig.recordModule("test.off", false);
            List<String> out = console.run("c2me status", 2);
            assertTrue(out.contains("  module test.on: on"), out::toString);
            assertTrue(out.contains("  module test.off: off"), out::toString);
            assertTrue(out.contains("  re-entrant chunk-load protection: has not run yet"), out::toString);
            assertTrue(out.contains("  cross-chunk worldgen writes dropped: 0"), out::toString);
            assertTrue(out.contains("  compatibility incidents: none"), out::toString);
            assertTrue(out.contains("  adaptive feed permits: no Chunky task running"), out::toString);

            // Each of these calls changes one status line: the bypass marked as run, one dropped
            // far-chunk write, a feed of 7 permits and one recorded incident.
            DeadlockBypassState.markSeen();
            FarChunkWriteReporter.report("setBlock in a far chunk, currently generating: test feature");
            final Semaphore feed = ChunkyFeed.create(7);
            C2MEDiagnostics.record(C2MEDiagnostics.Kind.THREAD_UNSAFE, new Throwable().getStackTrace(), "test");
            out = console.run("c2me status", 2);
            assertTrue(out.contains("  re-entrant chunk-load protection: has run"), out::toString);
            assertTrue(out.contains("  cross-chunk worldgen writes dropped: 1"), out::toString);
            assertTrue(out.stream().anyMatch(l -> l.startsWith("  compatibility incidents: yes")), out::toString);
            assertTrue(out.contains("  adaptive feed permits: 7"), out::toString);
            assertEquals(7, feed.availablePermits()); // keeps the weakly tracked semaphore alive until here

            assertThrows(CommandSyntaxException.class, () -> console.run("c2me status", 1)); // level 2 needed
            return null;
        }
    }

    public static final class DiagnosticsWithoutIncident implements Callable<Void> {
        @Override
        public Void call() throws Exception {
            final List<String> out = new Console().run("c2me diagnostics", 2);
            // With no incident recorded, the first line says there is nothing to report and no
            // file is written.
            assertTrue(out.get(0).contains("nothing to report"), out::toString);
            assertFalse(Files.exists(FMLPaths.GAMEDIR.get().resolve("c2me-forge-diagnostics.txt")));
            return null;
        }
    }

    public static final class DiagnosticsWithIncident implements Callable<Void> {
        @Override
        public Void call() throws Exception {
            // One incident is recorded first, so the command writes the report and its text names
            // the thread-unsafe access.
            C2MEDiagnostics.record(C2MEDiagnostics.Kind.THREAD_UNSAFE, new Throwable().getStackTrace(), "test");
            final List<String> out = new Console().run("c2me diagnostics", 2);
            assertTrue(out.get(0).contains("report written"), out::toString);
            final Path report = FMLPaths.GAMEDIR.get().resolve("c2me-forge-diagnostics.txt");
            assertTrue(Files.readString(report).contains("Thread-unsafe world access"));
            return null;
        }
    }

    /** A dispatcher with the command registered twice, as the mixin and the event both do. */
    static final class Console {
        private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

        Console() {
            // Both registrations go into the same dispatcher, so every command run here goes
            // through the doubled registration.
            C2MECommands.register(dispatcher);
            C2MECommands.register(dispatcher);
        }

        List<String> run(String command, int permissionLevel) throws CommandSyntaxException {
            final List<String> out = new ArrayList<>();
            // Each message sent to the source is turned into its plain string and appended, so out
            // holds the command's lines in order.
            dispatcher.execute(command, new CommandSourceStack(permissionLevel, c -> out.add(c.getString())));
            return out;
        }
    }

    /** Runs a scenario of this class with the mod's classes (and this test's) loaded afresh. */
    private static void runOnFreshMod(Class<? extends Callable<Void>> scenario) throws Exception {
        // The scenario class is found by name in the fresh loader and built with its public
        // no-argument constructor. Callable is a platform type shared by both loaders, so the cast
        // holds although the scenario class is a fresh copy. The loader is closed once the
        // scenario returns.
        try (TestHost.ModLoader fresh = new TestHost.ModLoader(
                C2MECommandsTest.class.getProtectionDomain().getCodeSource().getLocation())) {
            ((Callable<?>) fresh.loadClass(scenario.getName()).getConstructor().newInstance()).call();
        }
    }
}
