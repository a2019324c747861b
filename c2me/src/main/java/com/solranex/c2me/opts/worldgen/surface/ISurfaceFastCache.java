package com.solranex.c2me.opts.worldgen.surface;

import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Lets the block-set fast path fetch every heightmap a chunk status needs in one call.
 */
public interface ISurfaceFastCache {
    // full heightmap set for status if all are present, else null
    Heightmap[] c2me$surfaceHeightmaps(ChunkStatus status);
}
