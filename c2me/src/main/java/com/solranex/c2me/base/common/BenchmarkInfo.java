package com.solranex.c2me.base.common;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStartedEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import oshi.SystemInfo;
import oshi.hardware.CentralProcessor;
import oshi.hardware.HardwareAbstractionLayer;

/**
 * Logs the server's hardware / runtime environment once the server has started, so a benchmark
 * result can be read next to the machine that produced it.
 *
 * <ul>
 *     <li><b>Hardware</b>: CPU model + physical/logical core counts and total RAM, via OSHI.</li>
 *     <li><b>JVM / worker sizing</b>: max heap and the shared worldgen executor's parallelism
 *         (see {@link GlobalExecutors}).</li>
 *     <li><b>Java / OS</b>: JVM version + vendor, OS name/version, arch.</li>
 * </ul>
 *
 * <p>The hardware query runs on a low-priority daemon thread so it never blocks server start;
 * the callback simply logs the current value (possibly not yet available if the query is slower
 * than world load).</p>
 */
public final class BenchmarkInfo {

    private static final Logger LOGGER = LoggerFactory.getLogger("C2ME-Forge");
    /**
     * Written once by the hardware thread and read on the server thread; volatile makes a finished
     * string visible without locking, and null means the query has not finished yet.
     */
    private static volatile String hardware;

    private BenchmarkInfo() {
    }

    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(BenchmarkInfo::onServerStarted);

        // The OSHI query can be slow, so it runs off the registering thread; daemon so it never
        // keeps the JVM alive on shutdown.
        final Thread hw = new Thread(BenchmarkInfo::readHardware, "C2ME hardware info");
        hw.setDaemon(true);
        hw.setPriority(Thread.MIN_PRIORITY);
        hw.start();
    }

    private static void readHardware() {
        try {
            final HardwareAbstractionLayer hw = new SystemInfo().getHardware();
            final CentralProcessor cpu = hw.getProcessor();
            // Collapses runs of whitespace, since processor names can carry padding or repeated
            // spaces.
            final String cpuName = cpu.getProcessorIdentifier().getName().replaceAll("\\s+", " ").trim();
            // Bytes to GiB, rounded: 17179869184 bytes gives 16, and 16.6 GiB would log as 17.
            final long ramGb = Math.round(hw.getMemory().getTotal() / (1024.0 * 1024.0 * 1024.0));
            hardware = "CPU=" + cpuName
                    + " (" + cpu.getPhysicalProcessorCount() + "C/" + cpu.getLogicalProcessorCount() + "T)"
                    + " | RAM=" + ramGb + " GB";
        } catch (Throwable t) {
            hardware = "(hardware query failed: " + t + ")";
        }
    }

    private static void onServerStarted(final ServerStartedEvent event) {
        // Read the volatile once so the null check and the logged value agree.
        final String hw = hardware;
        LOGGER.info("[C2ME-Forge] Benchmark info: {} | max heap={} MB | worldgen workers={} | Java {} ({}) | {} {} {}",
                hw != null ? hw : "(hardware still being read)",
                Runtime.getRuntime().maxMemory() / (1024L * 1024L),
                GlobalExecutors.GLOBAL_EXECUTOR_PARALLELISM,
                System.getProperty("java.version"), System.getProperty("java.vendor"),
                System.getProperty("os.name"), System.getProperty("os.version"), System.getProperty("os.arch"));
    }
}
