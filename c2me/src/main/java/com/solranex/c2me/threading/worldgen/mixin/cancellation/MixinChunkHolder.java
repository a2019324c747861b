/*
 * Gives mixin code typed access to three ChunkHolder members and adds no behaviour of its own;
 * each shadow must match the target's name and type exactly or the mixin fails to apply.
 */
package com.solranex.c2me.threading.worldgen.mixin.cancellation;

import com.mojang.datafixers.util.Either;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReferenceArray;

import net.minecraft.server.level.ChunkHolder;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(ChunkHolder.class)
public abstract class MixinChunkHolder {
    /**
     * Marked final, so mixins may replace the array's slots but never reassign the field itself.
     */
    @Shadow
    @Final
    private AtomicReferenceArray<CompletableFuture<Either<ChunkAccess, ChunkHolder.ChunkLoadingFailure>>> f_140001_;

    @Shadow
    @Final
    public static Either<ChunkAccess, ChunkHolder.ChunkLoadingFailure> f_139995_;

    @Shadow
    public abstract void m_140054_(LevelChunk chunk);
}
