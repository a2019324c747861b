/*
 * Debug hook at the end of ChunkMap's promotion lambda m_214854_: when its system property is set,
 * it sends a request for the chunk's own position through the chunk's level, then bumps
 * DeadlockProbe's TAIL counter.
 */
package com.solranex.c2me.fixes.general.deadlock.mixin;

import com.solranex.c2me.fixes.general.deadlock.DeadlockProbe;

import net.minecraft.server.level.ChunkHolder;
import net.minecraft.server.level.ChunkMap;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;

import org.spongepowered.asm.mixin.Dynamic;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Debug probe: requests the promoted chunk at the TAIL of the promotion lambda, enabled by
 * {@code -Dc2me.debug.deadlockProbe.promotionTail}. See {@link DeadlockProbe}'s TAIL counter.
 */
@Mixin(ChunkMap.class)
public abstract class MixinChunkMapPromotionTailProbe {

    /**
     * require = 0 means the game still starts if this lambda cannot be found; the probe then
     * simply never runs.
     */
    @Inject(method = "m_214854_", at = @At("TAIL"), remap = false, require = 0)
    @Dynamic("ChunkMap.protoChunkToFullChunk's promotion lambda")
    private void c2me$probePromotionTail(final ChunkHolder holder, final ChunkAccess protoChunk, final CallbackInfoReturnable<ChunkAccess> cir) {
        // The property is read on every call instead of being cached, so it can be turned on while
        // the server is running.
        if (!Boolean.getBoolean("c2me.debug.deadlockProbe.promotionTail")) {
            return;
        }
        // The counter is bumped only after the request returns, so a request that blocks forever
        // is never counted.
        if (cir.getReturnValue() instanceof LevelChunk chunk) {
            chunk.m_62953_().m_7702_(chunk.m_7697_().m_45615_());
            DeadlockProbe.reportPromotionTail();
        }
    }
}
