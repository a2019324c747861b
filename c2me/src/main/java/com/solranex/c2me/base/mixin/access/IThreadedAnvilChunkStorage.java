package com.solranex.c2me.base.mixin.access;

import net.minecraft.server.level.ChunkHolder;
import net.minecraft.server.level.ChunkMap;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * ChunkMap's holder lookups by packed chunk position.
 */
@Mixin(ChunkMap.class)
public interface IThreadedAnvilChunkStorage {

    /** {@code getUpdatingChunkIfPresent}: the holder in the map being updated, or null. */
    @Invoker("m_140174_")
    ChunkHolder invokeGetCurrentChunkHolder(long pos);

    /** {@code getVisibleChunkIfPresent}: the holder in the published map, or null. */
    @Invoker("m_140327_")
    ChunkHolder invokeGetChunkHolder(long pos);
}
