/*
 * Exposes NoiseChunk's wrapNew method as an invoker, so code can call it by casting a NoiseChunk
 * to this interface.
 */
package com.solranex.c2me.opts.worldgen.dfc.mixin;

import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.NoiseChunk;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(NoiseChunk.class)
public interface NoiseChunkWrapNewInvoker {
    @Invoker("wrapNew")
    DensityFunction c2me$wrapNew(DensityFunction densityFunction);
}
