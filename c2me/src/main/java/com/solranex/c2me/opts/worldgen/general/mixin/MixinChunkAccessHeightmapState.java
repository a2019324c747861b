/*
 * Adds per-fill heightmap state to each ChunkAccess: two 256-bit done sets and the two WG
 * heightmaps they belong to. Init captures the heightmaps that m_6005_ returns and zeroes both
 * sets. The lookup matches a heightmap by identity. Clear drops the references, so lookups return
 * null until the next init.
 */
package com.solranex.c2me.opts.worldgen.general.mixin;

import com.solranex.c2me.opts.worldgen.general.common.INoiseHeightmapUpdateState;

import java.util.Arrays;

import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Heightmap;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(ChunkAccess.class)
public abstract class MixinChunkAccessHeightmapState implements INoiseHeightmapUpdateState {

    /**
     * Four longs give 256 bits, one per column of a 16×16 chunk.
     */
    @Unique private final long[] c2me$oceanFloorDone = new long[4];
    @Unique private final long[] c2me$worldSurfaceDone = new long[4];
    @Unique private Heightmap c2me$oceanFloorHeightmap;
    @Unique private Heightmap c2me$worldSurfaceHeightmap;

    @Override
    public void c2me$initNoiseHeightmapUpdateState() {
        ChunkAccess self = (ChunkAccess) (Object) this;
        this.c2me$oceanFloorHeightmap = self.m_6005_(Heightmap.Types.OCEAN_FLOOR_WG);
        this.c2me$worldSurfaceHeightmap = self.m_6005_(Heightmap.Types.WORLD_SURFACE_WG);
        // Zeroing is needed because the arrays are reused on every fill of the same chunk.
        Arrays.fill(this.c2me$oceanFloorDone, 0L);
        Arrays.fill(this.c2me$worldSurfaceDone, 0L);
    }

    @Override
    public void c2me$clearNoiseHeightmapUpdateState() {
        this.c2me$oceanFloorHeightmap = null;
        this.c2me$worldSurfaceHeightmap = null;
    }

    @Override
    public long[] c2me$noiseHeightmapDoneBits(Heightmap heightmap) {
        // Identity match: any other heightmap, or any heightmap after clear, yields null.
        if (heightmap == this.c2me$oceanFloorHeightmap) return this.c2me$oceanFloorDone;
        if (heightmap == this.c2me$worldSurfaceHeightmap) return this.c2me$worldSurfaceDone;
        return null;
    }

}
