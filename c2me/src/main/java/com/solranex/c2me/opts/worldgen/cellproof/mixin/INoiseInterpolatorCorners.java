package com.solranex.c2me.opts.worldgen.cellproof.mixin;

import net.minecraft.world.level.levelgen.NoiseChunk;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

// Exposes the 8 trilinear corner noises of a NoiseInterpolator so the cell proof can bound
// the vein toggle over a whole cell.
@Mixin(NoiseChunk.NoiseInterpolator.class)
public interface INoiseInterpolatorCorners {

    /**
     * Corner names read noiseXYZ, so noise001 is the corner at x and y low, z high.
     */
    @Accessor("noise000")
    double c2me$noise000();

    @Accessor("noise001")
    double c2me$noise001();

    /**
     * The eight corners bound the interpolated value, since trilinear interpolation never leaves
     * their range.
     */
    @Accessor("noise100")
    double c2me$noise100();

    @Accessor("noise101")
    double c2me$noise101();

    @Accessor("noise010")
    double c2me$noise010();

    @Accessor("noise011")
    double c2me$noise011();

    @Accessor("noise110")
    double c2me$noise110();

    @Accessor("noise111")
    double c2me$noise111();

}
