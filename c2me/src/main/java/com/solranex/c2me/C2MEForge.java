package com.solranex.c2me;

import com.solranex.c2me.base.C2MEBaseMod;
import com.solranex.c2me.base.common.AdaptiveWorldGenController;
import com.solranex.c2me.base.common.BenchmarkInfo;
import com.solranex.c2me.base.common.debug.ChunkDataEventProbe;
import com.solranex.c2me.base.common.diagnostics.C2MEDiagnostics;
import com.solranex.c2me.base.common.diagnostics.ServerHangWatchdog;
import com.solranex.c2me.fixes.general.deadlock.DeadlockBypassState;
import com.solranex.c2me.fixes.general.deadlock.DeadlockProbe;
import com.solranex.c2me.rewrites.chunk_serializer.TheMod;
import com.solranex.c2me.server.utils.common.C2MECommands;
import com.mojang.logging.LogUtils;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

/**
 * C2ME-Forge entry point. Registers the setup and command listeners and the runtime
 * features that are switched on from the mod constructor.
 */
@Mod(C2MEForge.MODID)
public class C2MEForge {

    public static final String MODID = "c2meforge";
    public static final Logger LOGGER = LogUtils.getLogger();

    public C2MEForge() {
        LOGGER.info("[C2ME-Forge] Mod constructed — scaffold online (port of C2ME 0.2.0+alpha.11.18 for 1.20.1).");

        // Register common setup on the mod event bus (Forge equivalent of Fabric's ModInitializer).
        FMLJavaModLoadingContext.get().getModEventBus().addListener(this::commonSetup);
        MinecraftForge.EVENT_BUS.addListener(this::onRegisterCommands);
        // ForgeEntrypoint's own work: this is the one @Mod class for the c2meforge id.
        ServerHangWatchdog.startIfEnabled();
        MinecraftForge.EVENT_BUS.addListener((ServerStartedEvent e) -> C2MEDiagnostics.markStarted());
        MinecraftForge.EVENT_BUS.addListener((ServerStoppingEvent e) -> C2MEDiagnostics.markShuttingDown());

        // Deadlock-bypass, opt-out via -Dc2me.disableModule.fixes.general.deadlock=true
        // or -Dc2me.disableMixin.MixinServerChunkCache=true
        // Both opt-out properties are read with Boolean.getBoolean, so only the literal value
        // "true" (case-insensitive) disables the deadlock bypass; any other value leaves it
        // registered.
        if (!Boolean.getBoolean("c2me.disableModule.fixes.general.deadlock")
                && !Boolean.getBoolean("c2me.disableMixin.MixinServerChunkCache")) {
            DeadlockBypassState.register();
        }
        BenchmarkInfo.register();
        ChunkDataEventProbe.register();
        // The deadlock probe is opt-in, unlike the bypass above, and runs only when
        // c2me.debug.deadlockProbe is true.
        if (Boolean.getBoolean("c2me.debug.deadlockProbe")) {
            DeadlockProbe.register();
        }
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        // TheMod.init runs before the config is flushed.
        TheMod.init();

        // Make sure a c2me.toml exists in the config dir, listing every module's options.
        try {
            // A failure to write c2me.toml is caught and logged, so common setup still reaches the
            // adaptive feeder below.
            C2MEBaseMod.flushConfig();
        } catch (Throwable t) {
            LOGGER.warn("[C2ME-Forge] Failed to write c2me.toml", t);
        }

        // Adaptive worldgen feeder. Chooses the starting Chunky permit count:
        // a user-set chunky.maxWorkingCount wins (128 if unparsable); otherwise, with the
        // adaptive feed on, a heap-aware value is seeded; with it off and nothing set, 0.
        final boolean adaptiveOn = Boolean.parseBoolean(System.getProperty("c2me.adaptiveFeed", "true"));
        final String chunkyPref = System.getProperty("chunky.maxWorkingCount");
        final int initialFeed;
        if (chunkyPref == null && !adaptiveOn) {
            initialFeed = 0;
        } else if (chunkyPref == null) {
            final long heapMB = Runtime.getRuntime().maxMemory() / (1024L * 1024L);
            // One permit per 64 MB of max heap, clamped to 64..256. For example, a 4096 MB heap
            // gives 64, an 8192 MB heap gives 128, and a 32768 MB heap is capped at 256.
            int auto = (int) Math.max(64, Math.min(256, heapMB / 64));
            // The seeded value is published as the system property, so a later read of
            // chunky.maxWorkingCount sees it as if the user had set it.
            System.setProperty("chunky.maxWorkingCount", Integer.toString(auto));
            initialFeed = auto;
            LOGGER.info("[C2ME-Forge] Seeded chunky.maxWorkingCount={} (heap-aware, for {} MB max heap)", auto, heapMB);
        } else {
            int parsed = 128;
            try {
                // A user value is passed on unclamped here, including zero or a negative number;
                // the controller clamps it to its own range when it starts.
                parsed = Integer.parseInt(chunkyPref.trim());
            } catch (NumberFormatException e) {
                // keep the default
            }
            initialFeed = parsed;
        }
        AdaptiveWorldGenController.startIfEnabled(initialFeed);
    }

    private void onRegisterCommands(RegisterCommandsEvent event) {
        // Commands are registered unless the server.utils module is disabled with the literal
        // value "true".
        if (!Boolean.getBoolean("c2me.disableModule.server.utils")) {
            C2MECommands.register(event.getDispatcher());
        }
    }
}
