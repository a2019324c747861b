package com.solranex.c2me.base.common.debug;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.ChunkDataEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Debug probe that counts Forge's {@code ChunkDataEvent.Load} and {@code .Save}, to see that they still fire (and on
 * which thread) while C2ME manages chunks. Off unless {@code -Dc2me.debug.chunkDataEventProbe=true}.
 * <p>
 * The counters log only the first event and every 200th one, instead of logging per event.
 */
public final class ChunkDataEventProbe {

    private static final Logger LOGGER = LoggerFactory.getLogger("C2ME-Forge chunk data probe");

    /**
     * The counters are atomic so counts stay exact if events arrive on several threads.
     */
    private static final AtomicInteger LOADS = new AtomicInteger();
    private static final AtomicInteger SAVES = new AtomicInteger();

    private ChunkDataEventProbe() {
    }

    /** Registers the listeners when the probe is switched on; does nothing otherwise. */
    public static void register() {
        // Each call adds another pair of listeners, which would count every event twice, so this
        // is called once.
        if (!Boolean.getBoolean("c2me.debug.chunkDataEventProbe")) {
            return;
        }
        LOGGER.warn("[C2ME-Forge] chunk data event probe ENABLED (-Dc2me.debug.chunkDataEventProbe=true). Debug only.");
        MinecraftForge.EVENT_BUS.addListener(ChunkDataEventProbe::onLoad);
        MinecraftForge.EVENT_BUS.addListener(ChunkDataEventProbe::onSave);
    }

    private static void onLoad(ChunkDataEvent.Load event) {
        // Each incrementAndGet value goes to exactly one event, so each 200th event is logged once
        // even when events fire concurrently.
        report(LOADS.incrementAndGet(), "ChunkDataEvent.Load", event);
    }

    private static void onSave(ChunkDataEvent.Save event) {
        report(SAVES.incrementAndGet(), "ChunkDataEvent.Save", event);
    }

    private static void report(final int count, final String what, final ChunkDataEvent event) {
        // Logs the 1st, 200th, 400th event and so on; the count includes this event.
        if (count == 1 || count % 200 == 0) {
            LOGGER.info("[C2ME-Forge] chunk data probe: {} x {} (latest: chunk {} on thread {})",
                    count, what, event.getChunk().m_7697_(), Thread.currentThread().getName());
        }
    }
}
