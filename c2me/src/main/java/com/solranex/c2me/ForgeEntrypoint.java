package com.solranex.c2me;

public class ForgeEntrypoint {

    private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger("C2ME-Forge");

    public ForgeEntrypoint() {
        // Heap-aware default for chunky.maxWorkingCount, unless the user already set it.
        String userSet = System.getProperty("chunky.maxWorkingCount");
        int seedFeed;
        if (userSet == null && !Boolean.parseBoolean(System.getProperty("c2me.adaptiveFeed", "true"))) {
            // With the adaptive feed off and nothing set by the user, nothing is seeded.
            seedFeed = 0;
        } else if (userSet == null) {
            long maxHeapMB = Runtime.getRuntime().maxMemory() / (1024L * 1024L);
            // Clamps heap/64 into [64, 256]: a 4096 MB heap gives 64, 8192 MB gives 128, and 16384
            // MB or more caps at 256.
            seedFeed = (int) Math.max(64L, Math.min(256L, maxHeapMB / 64L));
            // Written back as a system property so later readers of chunky.maxWorkingCount see the
            // same value chosen here.
            System.setProperty("chunky.maxWorkingCount", Integer.toString(seedFeed));
            LOGGER.info("[C2ME-Forge] Seeded chunky.maxWorkingCount={} (heap-aware, for {} MB max heap)",
                    seedFeed, maxHeapMB);
        } else {
            // An unparsable user value falls back to 128 for the controller, but the property
            // itself is left as the user wrote it.
            int parsed = 128;
            try { parsed = Integer.parseInt(userSet.trim()); } catch (NumberFormatException ignored) { }
            seedFeed = parsed;
        }
        // Receives the effective count, whether seeded above or taken from the user.
        com.solranex.c2me.base.common.AdaptiveWorldGenController.startIfEnabled(seedFeed);
        com.solranex.c2me.base.common.diagnostics.ServerHangWatchdog.startIfEnabled();
        // Mark shutdown so watchdogs can go silent after a clean stop.
        try {
            // Any failure while registering is swallowed, so a missing event class cannot stop mod
            // construction.
            net.minecraftforge.common.MinecraftForge.EVENT_BUS.addListener(
                    (net.minecraftforge.event.server.ServerStoppingEvent e)
                            -> com.solranex.c2me.base.common.diagnostics.C2MEDiagnostics.markShuttingDown());
        } catch (Throwable ignored) { }
        // Write the config file to disk.
        try { com.solranex.c2me.base.C2MEBaseMod.flushConfig(); }
        catch (Throwable t) { LOGGER.warn("[C2ME-Forge] Failed to write c2me.toml", t); }
    }

}
