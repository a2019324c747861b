package com.solranex.c2me.opts.worldgen.surface.mixin;

import com.solranex.c2me.opts.worldgen.surface.SurfaceFastSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;

import org.spongepowered.asm.mixin.Dynamic;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Sends the surface builder's block writes through {@link SurfaceFastSet}. SurfaceSystem.buildSurface
 * writes every block through its anonymous BlockColumn, whose setBlock makes the chunk call.
 */
@Mixin(targets = "net.minecraft.world.level.levelgen.SurfaceSystem$1", remap = false)
public abstract class MixinSurfaceSystemFastSet {

    /** require = 0: without the fast path the surface is built through the normal setter. */
    @Redirect(method = "m_183639_", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/chunk/ChunkAccess;m_6978_(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;Z)Lnet/minecraft/world/level/block/state/BlockState;"), require = 0)
    @Dynamic("setBlock of buildSurface's BlockColumn")
    private BlockState c2me$fastSet(final ChunkAccess chunk, final BlockPos pos, final BlockState state, final boolean moved) {
        // The moved flag is passed through unchanged, and the returned state stands in for the
        // result of the original chunk call.
        return SurfaceFastSet.set(chunk, pos, state, moved);
    }
}
