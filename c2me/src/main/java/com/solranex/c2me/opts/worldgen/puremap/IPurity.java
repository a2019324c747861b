package com.solranex.c2me.opts.worldgen.puremap;

/**
 * Marks a {@link net.minecraft.world.level.levelgen.DensityFunction} or a
 * {@link net.minecraft.util.CubicSpline} that can report whether it is pure.
 */
public interface IPurity {

    /**
     * True when the node reports itself pure; PureMap uses this to skip mapping its children.
     */
    boolean c2me$isPure();

}
