package com.solranex.c2me.opts.worldgen.dfc;

import net.minecraft.world.level.levelgen.DensityFunction;

/** Implemented by compiled density function trees and their wrappers. */
public interface IDfcTree extends DensityFunction {
    /**
     * The uncompiled tree this one stands for.
     */
    DensityFunction original();
    /**
     * The leaf nodes the compiled tree evaluates.
     */
    DensityFunction[] leaves();
}
