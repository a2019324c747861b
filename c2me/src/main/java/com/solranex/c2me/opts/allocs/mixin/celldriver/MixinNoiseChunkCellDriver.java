/*
 * Overwrites NoiseChunk's three per-axis steppers. Each one stores the difference between the
 * block coordinate and a shadowed base field. It then walks the shadowed interpolator list by
 * index and passes the axis coordinate to each entry through NoiseInterpolatorInvoker.
 */
package com.solranex.c2me.opts.allocs.mixin.celldriver;

import java.util.List;

import net.minecraft.world.level.levelgen.NoiseChunk;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Shadow;

/**
 * Steps the cell position and the interpolators per axis with an indexed loop.
 */
@Mixin(value = NoiseChunk.class, priority = 900)
public abstract class MixinNoiseChunkCellDriver {

    /**
     * Each call reads this once into a local and takes its size once, so the list must keep its
     * length while a stepper runs.
     */
    @Shadow @Final private List<NoiseChunk.NoiseInterpolator> f_188725_;

    @Shadow private int f_209154_;
    @Shadow private int f_209153_;
    @Shadow private int f_209155_;
    @Shadow private int f_209151_;
    @Shadow private int f_209150_;
    @Shadow private int f_209152_;
    /**
     * Only the Z stepper changes this, adding one per call.
     */
    @Shadow private long f_209156_;

    /**
     * @reason allocation-free for-loop
     */
    @Overwrite
    public void m_209191_(int blockY, double y) {
        // Example: blockY 70 with f_209151_ at 64 stores 6.
        this.f_209154_ = blockY - this.f_209151_;
        List<NoiseChunk.NoiseInterpolator> list = this.f_188725_;
        int n = list.size();
        // Indexed access avoids the Iterator that a for-each loop would create.
        for (int i = 0; i < n; i++) {
            // The cast works because NoiseInterpolatorInvoker is mixed into
            // NoiseChunk.NoiseInterpolator.
            NoiseInterpolatorInvoker interpolator = (NoiseInterpolatorInvoker) list.get(i);
            interpolator.c2me$updateForY(y);
        }
    }

    /**
     * @reason allocation-free for-loop
     */
    @Overwrite
    public void m_209230_(int blockX, double x) {
        this.f_209153_ = blockX - this.f_209150_;
        List<NoiseChunk.NoiseInterpolator> list = this.f_188725_;
        int n = list.size();
        for (int i = 0; i < n; i++) {
            NoiseInterpolatorInvoker interpolator = (NoiseInterpolatorInvoker) list.get(i);
            interpolator.c2me$updateForX(x);
        }
    }

    /**
     * @reason allocation-free for-loop
     */
    @Overwrite
    public void m_209241_(int blockZ, double z) {
        this.f_209155_ = blockZ - this.f_209152_;
        // The counter is advanced before any interpolator sees the new z.
        ++this.f_209156_;
        List<NoiseChunk.NoiseInterpolator> list = this.f_188725_;
        int n = list.size();
        for (int i = 0; i < n; i++) {
            NoiseInterpolatorInvoker interpolator = (NoiseInterpolatorInvoker) list.get(i);
            interpolator.c2me$updateForZ(z);
        }
    }

}
