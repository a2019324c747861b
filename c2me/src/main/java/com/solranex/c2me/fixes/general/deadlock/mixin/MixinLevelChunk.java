/*
 * Redirects the post-load processor call in runPostLoad. On a server level it finds the chunk's
 * holder through LoadingChunkLookup.holder and sets the holder's currently-loading pointer to this
 * chunk around the call. LoadingChunkLookup.currentlyLoading reads that pointer, and
 * MixinServerChunkCacheLithiumFamily returns it to blocking requests.
 */
package com.solranex.c2me.fixes.general.deadlock.mixin;

import com.solranex.c2me.base.mixin.access.IChunkHolderForge;
import com.solranex.c2me.fixes.general.deadlock.LoadingChunkLookup;

import net.minecraft.server.level.ChunkHolder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Marks the chunk as currently loading on its holder while the post-load processor runs, so
 * re-entrant requests for it from that processor get the chunk itself. The previous value is
 * restored afterwards, also when the processor throws.
 */
@Mixin(LevelChunk.class)
public abstract class MixinLevelChunk {

    @Shadow
    @Final
    Level f_62776_;

    /**
     * require = 0 lets loading go on if the invoke target is absent; the post-load step then runs
     * without the pointer.
     */
    @Redirect(
            method = "runPostLoad",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/chunk/LevelChunk$PostLoadProcessor;run(Lnet/minecraft/world/level/chunk/LevelChunk;)V"),
            require = 0
    )
    private void c2me$postLoadWithBypass(final LevelChunk.PostLoadProcessor instance, final LevelChunk chunk) {
        if (f_62776_ instanceof ServerLevel level) {
            // The holder is looked up by this chunk's packed position. The updating holder is
            // preferred over the visible one, as in LoadingChunkLookup.
            final ChunkHolder holder = LoadingChunkLookup.holder(level.m_7726_().f_8325_, ((ChunkAccess) (Object) this).m_7697_().m_45588_());
            // Without a holder there is nowhere to store the pointer, so the processor runs
            // unchanged.
            if (holder == null) {
                instance.m_196866_(chunk);
                return;
            }
            final IChunkHolderForge access = (IChunkHolderForge) holder;
            // Restoring the earlier value rather than null keeps an enclosing post-load call for
            // the same holder marked after a nested one returns.
            final LevelChunk previous = access.c2me$getCurrentlyLoading();
            access.c2me$setCurrentlyLoading(chunk);
            try {
                instance.m_196866_(chunk);
            } finally {
                access.c2me$setCurrentlyLoading(previous);
            }
        } else {
            // Client and other non-server levels have no chunk map, so the processor runs as is.
            instance.m_196866_(chunk);
        }
    }
}
