package com.solranex.c2me.base.common;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.ChunkDataEvent;

/**
 * Posts Forge's {@code ChunkDataEvent.Save} for a chunk being serialized, and merges the tags listeners wrote into it.
 */
public final class ChunkSaveEvents {

    private ChunkSaveEvents() {
    }

    /**
     * Post {@code ChunkDataEvent.Save(chunk, level, tag)} so listeners write into {@code tag}.
     *
     * <p>The chunk's own {@code getWorldForge()} is preferred; {@code level} is used when the chunk has none.</p>
     */
    public static void post(final ChunkAccess chunk, final ServerLevel level, final CompoundTag tag) {
        // Called twice but only written on the server's chunk; a null result falls back to the
        // given level.
        final LevelAccessor levelForge = chunk.getWorldForge() != null ? chunk.getWorldForge() : level;
        MinecraftForge.EVENT_BUS.post(new ChunkDataEvent.Save(chunk, levelForge, tag));
    }

    /** Post the save event on the current thread and return the fresh tag the listeners wrote into. */
    public static CompoundTag collect(final ChunkAccess chunk, final ServerLevel level) {
        // Fresh tag per call, so listener output never mixes with the chunk's own serialized data
        // until mergeInto is applied.
        final CompoundTag t = new CompoundTag();
        post(chunk, level, t);
        return t;
    }

    /** Copy every entry of {@code extra} into {@code target}; no-op on a null/empty {@code extra}. */
    public static void mergeInto(final CompoundTag target, final CompoundTag extra) {
        // Keys already in target are overwritten by extra's entries, so listener tags win on
        // collision.
        if (extra == null || extra.m_128456_()) return;
        for (final String k : extra.m_128431_()) {
            target.m_128365_(k, extra.m_128423_(k));
        }
    }
}
