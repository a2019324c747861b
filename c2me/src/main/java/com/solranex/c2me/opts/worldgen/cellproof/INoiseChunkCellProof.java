package com.solranex.c2me.opts.worldgen.cellproof;

import net.minecraft.world.level.levelgen.DensityFunction;

/**
 * Optional hooks NoiseChunk implements for cell proofs (gated like {@link IAquiferCellProof}).
 */
public interface INoiseChunkCellProof {
    /** The density values captured for the current finalDensity cell. */
    double[] c2me$finalDensityCellValues();

    /** The ore-vein toggle density function. */
    DensityFunction c2me$veinToggle();

    /** Whether ore veins are enabled. */
    boolean c2me$veinsEnabled();

    /** Arms or disarms the in-place stage-2 cache fill. */
    void c2me$armStage2(boolean stage2);

    /** Whether the current cell is proven sky. */
    boolean c2me$cellProvenSky();
}
