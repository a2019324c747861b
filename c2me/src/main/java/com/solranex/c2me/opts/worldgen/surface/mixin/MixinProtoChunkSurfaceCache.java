/*
 * Gives ProtoChunk a single-entry cache of its heightmap array, keyed by the ChunkStatus last
 * asked for. SurfaceFastSet uses the array to decide whether it may bypass the normal block write.
 */
package com.solranex.c2me.opts.worldgen.surface.mixin;

import com.solranex.c2me.opts.worldgen.surface.ISurfaceFastCache;

import java.util.EnumSet;

import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.levelgen.Heightmap;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(ProtoChunk.class)
public abstract class MixinProtoChunkSurfaceCache implements ISurfaceFastCache {

    @Unique private ChunkStatus c2me$hmStatus;
    @Unique private Heightmap[] c2me$hms;

    @Override
    public Heightmap[] c2me$surfaceHeightmaps(ChunkStatus status) {
        // Identity comparison, so asking with a different status rebuilds the array and replaces
        // the cache.
        if (c2me$hmStatus == status) return c2me$hms;
        ProtoChunk self = (ProtoChunk) (Object) this;
        EnumSet<Heightmap.Types> types = status.m_62500_();
        // Ordered as the EnumSet iterates, which is enum declaration order.
        Heightmap[] hms = new Heightmap[types.size()];
        int i = 0;
        for (Heightmap.Types type : types) {
            // Returns null without touching the cache, so a later call tries again.
            if (!self.m_187658_(type)) return null;
            hms[i++] = self.m_6005_(type);
        }
        // Callers share this same array instance on every cache hit.
        c2me$hms = hms;
        c2me$hmStatus = status;
        return hms;
    }
}
