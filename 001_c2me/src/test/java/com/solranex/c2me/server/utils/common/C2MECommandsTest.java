package com.solranex.c2me.server.utils.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solranex.c2me.base.common.ChunkyFeed;
import com.solranex.c2me.base.common.config.EarlyConfig;
import com.solranex.c2me.base.common.diagnostics.C2MEDiagnostics;
import com.solranex.c2me.fixes.general.deadlock.DeadlockBypassState;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

import net.minecraft.commands.CommandSourceStack;
import net.minecraftforge.fml.loading.FMLPaths;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The c2me command run through a brigadier dispatcher. Incidents cannot be cleared once recorded, so the tests
 * run in order: diagnostics without an incident, status (which records one), diagnostics with it.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class C2MECommandsTest {

    @TempDir
    Path gameDir;

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final List<String> output = new ArrayList<>();
    private final CommandSourceStack op = new CommandSourceStack(2, c -> output.add(c.getString()));

    @BeforeEach
    void setUp() {
        FMLPaths.loadAbsolutePaths(gameDir);
        C2MECommands.register(dispatcher);
        C2MECommands.register(dispatcher); // the mixin and the event both register: harmless
    }

    @Test
    @Order(1)
    void diagnosticsWithoutIncidentHasNothingToReport() throws Exception {
        assertFalse(C2MEDiagnostics.hasIncidents());
        assertEquals(0, dispatcher.execute("c2me diagnostics", op));
        assertTrue(output.get(0).contains("nothing to report"), output::toString);
        assertFalse(Files.exists(gameDir.resolve("c2me-forge-diagnostics.txt")));
    }

    @Test
    @Order(2)
    void statusReportsModulesProtectionWritesIncidentsAndPermits() throws Exception {
        EarlyConfig.recordModule("test.on", true);
        EarlyConfig.recordModule("test.off", false);
        final long writes = FarChunkWriteReporter.total();
        dispatcher.execute("c2me status", op);
        assertTrue(output.contains("  module test.on: on"), output::toString);
        assertTrue(output.contains("  module test.off: off"), output::toString);
        assertTrue(output.contains("  re-entrant chunk-load protection: has not run yet"), output::toString);
        assertTrue(output.contains("  compatibility incidents: none"), output::toString);

        DeadlockBypassState.markSeen();
        FarChunkWriteReporter.report("setBlock in a far chunk, currently generating: test feature");
        final Semaphore feed = ChunkyFeed.create(7);
        C2MEDiagnostics.record(C2MEDiagnostics.Kind.THREAD_UNSAFE, new Throwable().getStackTrace(), "test");
        output.clear();
        dispatcher.execute("c2me status", op);
        assertTrue(output.contains("  re-entrant chunk-load protection: has run"), output::toString);
        assertTrue(output.contains("  cross-chunk worldgen writes dropped: " + (writes + 1)), output::toString);
        assertTrue(output.stream().anyMatch(l -> l.startsWith("  compatibility incidents: yes")), output::toString);
        assertTrue(output.contains("  adaptive feed permits: 7"), output::toString);
        assertEquals(7, feed.availablePermits()); // keeps the weakly tracked semaphore alive until here

        final CommandSourceStack player = new CommandSourceStack(0, c -> output.add(c.getString()));
        assertThrows(CommandSyntaxException.class, () -> dispatcher.execute("c2me status", player));
    }

    @Test
    @Order(3)
    void diagnosticsWithIncidentWritesTheReport() throws Exception {
        assertTrue(C2MEDiagnostics.hasIncidents());
        assertEquals(1, dispatcher.execute("c2me diagnostics", op));
        assertTrue(output.get(0).contains("report written"), output::toString);
        assertTrue(Files.readString(gameDir.resolve("c2me-forge-diagnostics.txt")).contains("Thread-unsafe world access"));
    }
}
