package com.solranex.c2me.base.mixin.access;

import net.minecraft.server.level.ChunkHolder;
import net.minecraft.world.level.chunk.LevelChunk;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Forge's own {@code ChunkHolder.currentlyLoading}: the chunk whose post-load work is running on the holder.
 */
@Mixin(ChunkHolder.class)
public interface IChunkHolderForge {

    /**
     * remap = false: the field is looked up by this exact name and never remapped.
     */
    @Accessor(value = "currentlyLoading", remap = false)
    LevelChunk c2me$getCurrentlyLoading();

    /**
     * Setter for the same field the getter reads.
     */
    @Accessor(value = "currentlyLoading", remap = false)
    void c2me$setCurrentlyLoading(LevelChunk chunk);
}
