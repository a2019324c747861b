/*
 * Per-chunk state for noise-fill heightmap updates: set up, cleared, and looked up per heightmap.
 */
package com.solranex.c2me.opts.worldgen.general.common;

import net.minecraft.world.level.levelgen.Heightmap;

public interface INoiseHeightmapUpdateState {
    void c2me$initNoiseHeightmapUpdateState();

    void c2me$clearNoiseHeightmapUpdateState();

    long[] c2me$noiseHeightmapDoneBits(Heightmap heightmap);
}
