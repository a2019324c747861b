/*
 * Constructs the mod through TestHost's loader and waits for its hardware query thread. It then
 * posts ServerStartedEvent while System.err is captured, and rebuilds the expected benchmark
 * prefix from OSHI to check that the captured log contains it.
 */
package com.solranex.c2me.base.common;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStartedEvent;

import org.junit.jupiter.api.Test;

import oshi.SystemInfo;
import oshi.hardware.CentralProcessor;
import oshi.hardware.HardwareAbstractionLayer;

/** The benchmark line logged when the server has started, with the hardware OSHI reads. */
class BenchmarkInfoTest {

    @Test
    void serverStartedLogsTheHardwareReadThroughOshi() throws Exception {
        final TestHost.CleanHost host = new TestHost.CleanHost();
        final PrintStream err = System.err;
        final ByteArrayOutputStream log = new ByteArrayOutputStream();
        try {
            new TestHost.ModLoader().constructMod(); // FML constructs the mod; it starts the hardware query
            // Waits up to 60 s on each thread the host saw started under that name, so the query
            // has run before the event is posted.
            for (Thread query : host.started("C2ME hardware info")) query.join(60_000);
            System.setErr(new PrintStream(log, true, StandardCharsets.UTF_8)); // slf4j-simple's default target
            MinecraftForge.EVENT_BUS.post(new ServerStartedEvent());
        } finally {
            // System.err is put back in finally, so a failed post does not leave later output
            // captured.
            System.setErr(err);
            host.restore();
        }

        final HardwareAbstractionLayer hw = new SystemInfo().getHardware();
        final CentralProcessor cpu = hw.getProcessor();
        // Expected prefix: the CPU name with runs of whitespace collapsed and trimmed, physical C
        // / logical T counts, RAM rounded to whole GB (15.6 becomes 16) and max heap in MB; the
        // worker count after it is not checked.
        final String expected = "[C2ME-Forge] Benchmark info: CPU="
                + cpu.getProcessorIdentifier().getName().replaceAll("\\s+", " ").trim()
                + " (" + cpu.getPhysicalProcessorCount() + "C/" + cpu.getLogicalProcessorCount() + "T) | RAM="
                + Math.round(hw.getMemory().getTotal() / (1024.0 * 1024.0 * 1024.0)) + " GB | max heap="
                + Runtime.getRuntime().maxMemory() / (1024L * 1024L) + " MB | worldgen workers=";
        final String text = log.toString(StandardCharsets.UTF_8);
        assertTrue(text.contains(expected), () -> "expected " + expected + " in:\n" + text);
    }
}
