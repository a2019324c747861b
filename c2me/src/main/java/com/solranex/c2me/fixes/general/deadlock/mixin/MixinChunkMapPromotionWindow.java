package com.solranex.c2me.fixes.general.deadlock.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.solranex.c2me.fixes.general.deadlock.PromotionWindow;

import net.minecraft.server.level.ChunkHolder;
import net.minecraft.server.level.ChunkMap;
import net.minecraft.world.level.chunk.ChunkAccess;

import org.spongepowered.asm.mixin.Dynamic;
import org.spongepowered.asm.mixin.Mixin;

/**
 * Opens the {@link PromotionWindow} of the holder's position for as long as the promotion lambda
 * runs on this thread, also when it throws.
 */
@Mixin(ChunkMap.class)
public abstract class MixinChunkMapPromotionWindow {

    /**
     * require = 0: when no method matches, the wrapper is skipped instead of failing startup, and
     * no window is ever opened.
     */
    @WrapMethod(method = "m_214854_", remap = false, require = 0)
    @Dynamic("ChunkMap.protoChunkToFullChunk's promotion lambda")
    private ChunkAccess c2me$promotionWindow(final ChunkHolder holder, final ChunkAccess protoChunk, final Operation<ChunkAccess> original) {
        // Packed position: the same long key that LoadingChunkLookup passes to isPromoting.
        final long pos = holder.m_140092_().m_45588_();
        PromotionWindow.enter(pos);
        try {
            return original.call(holder, protoChunk);
        } finally {
            PromotionWindow.exit(pos);
        }
    }
}
