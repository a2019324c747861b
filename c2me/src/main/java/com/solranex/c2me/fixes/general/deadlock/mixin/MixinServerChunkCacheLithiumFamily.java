/*
 * Runs at the head of getChunkBlocking, a method another mod adds to ServerChunkCache. It first
 * records in DeadlockBypassState that the hook is running, which stops that class's tick-based
 * error. It then asks LoadingChunkLookup for a chunk being loaded at the requested position, and
 * if there is one it returns that chunk at once instead of waiting.
 */
package com.solranex.c2me.fixes.general.deadlock.mixin;

import com.solranex.c2me.fixes.general.deadlock.DeadlockBypassState;
import com.solranex.c2me.fixes.general.deadlock.LoadingChunkLookup;

import net.minecraft.server.level.ChunkMap;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;

import org.spongepowered.asm.mixin.Dynamic;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Answers a blocking chunk request with the chunk currently being loaded at that position,
 * instead of waiting for its own load to finish.
 */
@Mixin(value = ServerChunkCache.class, priority = 1100)
public abstract class MixinServerChunkCacheLithiumFamily {

    @Shadow
    @Final
    public ChunkMap f_8325_;

    /**
     * remap = false and require = 0: the target exists only when that mod is installed. Without it
     * this hook never runs, and DeadlockBypassState then logs its error.
     */
    @Inject(method = "getChunkBlocking(IILnet/minecraft/world/level/chunk/ChunkStatus;Z)Lnet/minecraft/world/level/chunk/ChunkAccess;", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    @Dynamic("added by Canary / Radium world.chunk_access")
    private void c2me$bypassWhileLoading(final int x, final int z, final ChunkStatus requiredStatus, final boolean nonnull, final CallbackInfoReturnable<ChunkAccess> cir) {
        // Records that the bypass is in place.
        DeadlockBypassState.markSeen();
        // x and z are packed into the long chunk key that the holder lookups expect.
        final LevelChunk loading = LoadingChunkLookup.currentlyLoading(f_8325_, ChunkPos.m_45589_(x, z));
        // On null the original method runs and blocks as usual. When a chunk is found, it is
        // returned whatever requiredStatus and nonnull say.
        if (loading != null) {
            cir.setReturnValue(loading);
        }
    }
}
