package com.solranex.c2me.fixes.general.deadlock;

import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Status reporter for the re-entrant chunk load bypass.
 * <p>
 * Logs once when the bypass in {@code MixinServerChunkCacheLithiumFamily} runs for the first time,
 * and complains once if it has not run after {@link #TICKS_BEFORE_COMPLAINT} server ticks.
 */
public final class DeadlockBypassState {

    private static final Logger LOGGER = LoggerFactory.getLogger("C2ME-Forge");

    /** How long to wait for the bypass to run before complaining, in server ticks. */
    private static final int TICKS_BEFORE_COMPLAINT = 20 * 30;

    /** Set once the bypass in {@code MixinServerChunkCacheLithiumFamily} has run. */
    private static volatile boolean seen;
    /**
     * Set only from markSeen, atomically, so the first-run message is logged at most once.
     */
    private static final AtomicBoolean announced = new AtomicBoolean();
    /**
     * Counts END-phase server ticks until the bypass is seen or the complaint is logged, then
     * stops counting.
     */
    private static int ticks;
    private static boolean complained;

    private DeadlockBypassState() {
    }

    /** Invoked by the lithium_family mixin every time its bypass runs. */
    public static void markSeen() {
        // The volatile read makes calls after the first cheap, since the bypass calls this on
        // every blocking request.
        if (seen) {
            return;
        }
        seen = true;
        if (announced.compareAndSet(false, true)) {
            LOGGER.info("[C2ME-Forge] re-entrant chunk load protection is active in ServerChunkCache.getChunk");
        }
    }

    public static boolean isSeen() {
        return seen;
    }

    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(DeadlockBypassState::onServerTick);
    }

    private static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || seen || complained) {
            return;
        }
        // With TICKS_BEFORE_COMPLAINT = 600 the complaint fires on the 600th END-phase tick, about
        // 30 seconds at 20 ticks per second.
        if (++ticks < TICKS_BEFORE_COMPLAINT) {
            return;
        }
        // Set before logging so the error is reported only once per run.
        complained = true;
        LOGGER.error("[C2ME-Forge] re-entrant chunk load protection has NOT run after {} server ticks: another mod's "
                + "mixin most likely replaced ServerChunkCache.getChunk or the call it wraps. Blocking chunk "
                + "requests from chunk-load or entity-join handlers can freeze the server. Please report this log.",
                ticks);
    }
}
