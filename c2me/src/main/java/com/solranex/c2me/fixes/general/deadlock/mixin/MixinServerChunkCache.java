package com.solranex.c2me.fixes.general.deadlock.mixin;

import com.solranex.c2me.fixes.general.deadlock.DeadlockBypassState;
import com.solranex.c2me.fixes.general.deadlock.LoadingChunkLookup;

import net.minecraft.server.level.ChunkMap;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * The vanilla path of {@link MixinServerChunkCacheLithiumFamily}'s bypass: a blocking request in
 * {@code ServerChunkCache.getChunk} on the server thread gets the chunk currently being loaded at
 * that position. Vanilla hands other threads' calls to the server thread, where this runs for them.
 */
@Mixin(value = ServerChunkCache.class, priority = 1100)
public abstract class MixinServerChunkCache {

    @Shadow
    @Final
    public ChunkMap f_8325_;

    /** mainThread */
    @Shadow
    @Final
    Thread f_8330_;

    /** require = 0: when another mod replaces getChunk, DeadlockBypassState reports it instead. */
    @Inject(method = "m_7587_(IILnet/minecraft/world/level/chunk/ChunkStatus;Z)Lnet/minecraft/world/level/chunk/ChunkAccess;", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void c2me$bypassWhileLoading(final int x, final int z, final ChunkStatus requiredStatus, final boolean nonnull, final CallbackInfoReturnable<ChunkAccess> cir) {
        // Only the server thread bypasses. Calls on other threads are left to vanilla here.
        if (Thread.currentThread() != f_8330_) return;
        // Marked before the lookup, so a request with nothing loading still shows that the bypass
        // runs.
        DeadlockBypassState.markSeen();
        // requiredStatus and nonnull are not consulted, so a loading chunk answers every requested
        // status.
        final LevelChunk loading = LoadingChunkLookup.currentlyLoading(f_8325_, ChunkPos.m_45589_(x, z));
        if (loading != null) {
            // Cancels getChunk with the loading chunk. When nothing is loading, vanilla's body
            // runs as usual.
            cir.setReturnValue(loading);
        }
    }
}
