package com.solranex.c2me.opts.allocs.mixin.celldriver;

import net.minecraft.world.level.levelgen.NoiseChunk;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Reaches the interpolator's per-axis stepping from
 * {@link MixinNoiseChunkCellDriver}'s {@code m_209191_}/{@code m_209230_}/{@code
 * m_209241_} overwrites.
 */
@Mixin(NoiseChunk.NoiseInterpolator.class)
public interface NoiseInterpolatorInvoker {

    /**
     * Each invoker name must match the target method exactly; a mismatch fails when the mixin is
     * applied.
     */
    @Invoker("updateForY") void c2me$updateForY(double y);

    @Invoker("updateForX") void c2me$updateForX(double x);

    @Invoker("updateForZ") void c2me$updateForZ(double z);

}
