package com.solranex.c2me.fixes.general.deadlock;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.level.ChunkEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Debug probe that issues re-entrant chunk requests from chunk-load and entity-join handlers.
 * <p>
 * The counters log only the first request and every 200th one, instead of logging per request.
 */
public final class DeadlockProbe {

    private static final Logger LOGGER = LoggerFactory.getLogger("C2ME-Forge deadlock probe");

    private static final AtomicInteger SAME_CHUNK = new AtomicInteger();
    private static final AtomicInteger NEIGHBOUR = new AtomicInteger();
    private static final AtomicInteger ENTITY_JOIN = new AtomicInteger();

    /** Counts requests made from the TAIL of the promotion lambda. */
    private static final AtomicInteger PROMOTION_TAIL = new AtomicInteger();

    /** Additional neighbour-chunk requests, enabled by {@code -Dc2me.debug.deadlockProbe.neighbour}. */
    private static final boolean NEIGHBOUR_PROBE = Boolean.getBoolean("c2me.debug.deadlockProbe.neighbour");

    private DeadlockProbe() {
    }

    public static void register() {
        LOGGER.warn("[C2ME-Forge] deadlock probe ENABLED (-Dc2me.debug.deadlockProbe=true): every chunk load and "
                + "entity join now issues re-entrant chunk requests. Debug only.");
        MinecraftForge.EVENT_BUS.addListener(DeadlockProbe::onChunkLoad);
        MinecraftForge.EVENT_BUS.addListener(DeadlockProbe::onEntityJoin);
    }

    private static void onChunkLoad(ChunkEvent.Load event) {
        if (!(event.getLevel() instanceof ServerLevel level) || !(event.getChunk() instanceof LevelChunk chunk)) {
            return;
        }
        // Requests made from other threads would not test re-entrance on the server thread, so
        // they are skipped.
        if (!level.m_7654_().m_18695_()) {
            // Only probe on the server thread.
            return;
        }
        final ChunkPos pos = chunk.m_7697_();
        // Request the chunk that is being loaded.
        level.m_7702_(new BlockPos(pos.m_45604_(), level.m_141937_(), pos.m_45605_()));
        report(SAME_CHUNK.incrementAndGet(), "same-chunk requests from ChunkEvent.Load");

        // (x & 3) == 0 limits neighbour requests to one chunk column in four; for example x = 8
        // probes x = 9, and x = 9 probes nothing.
        if (NEIGHBOUR_PROBE && (pos.f_45578_ & 3) == 0) {
            level.m_6325_(pos.f_45578_ + 1, pos.f_45579_);
            report(NEIGHBOUR.incrementAndGet(), "neighbour-chunk requests from ChunkEvent.Load");
        }
    }

    private static void onEntityJoin(EntityJoinLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        if (!level.m_7654_().m_18695_()) {
            // Only probe on the server thread.
            return;
        }
        // Uses the entity's own chunk, which may still be loading while the join event runs.
        final ChunkPos pos = event.getEntity().m_146902_();
        level.m_6325_(pos.f_45578_, pos.f_45579_);
        report(ENTITY_JOIN.incrementAndGet(), "own-chunk requests from EntityJoinLevelEvent");
    }

    /** Reached from {@code MixinChunkMapPromotionTailProbe} on the promotion lambda's TAIL. */
    public static void reportPromotionTail() {
        report(PROMOTION_TAIL.incrementAndGet(), "same-chunk requests from the TAIL of the promotion lambda");
    }

    private static void report(final int count, final String what) {
        // Logs the 1st, 200th, 400th request and so on; the count includes the request that just
        // returned.
        if (count == 1 || count % 200 == 0) {
            LOGGER.info("[C2ME-Forge] deadlock probe: {} {} survived", count, what);
        }
    }
}
