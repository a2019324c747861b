/*
 * Routes block writes for proto chunks either through the chunk's own m_6978_ or through a direct
 * section write. The direct write is taken only when the feature is enabled, the chunk is a plain
 * ProtoChunk implementing ISurfaceFastCache, the status check against ChunkStatus.f_279614_ fails,
 * and the chunk supplies a complete heightmap set for its current status. The direct write then
 * updates exactly those heightmaps.
 */
package com.solranex.c2me.opts.worldgen.surface;

import com.solranex.c2me.opts.worldgen.vanilla.common.Config;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.ImposterProtoChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.levelgen.Heightmap;

public final class SurfaceFastSet {

    /**
     * Read once when the class initialises, so later Config changes don't switch the path.
     */
    public static final boolean ENABLED = Config.surfaceFastPath;

    public static BlockState set(ChunkAccess chunk, BlockPos pos, BlockState state, boolean moved) {
        if (ENABLED && chunk instanceof ProtoChunk proto && !(proto instanceof ImposterProtoChunk)
                && proto instanceof ISurfaceFastCache cache) {
            ChunkStatus status = proto.m_6415_();
            if (status.m_62427_(ChunkStatus.f_279614_)) return chunk.m_6978_(pos, state, moved);
            // Null means some heightmap for this status is missing, so the write falls back to
            // m_6978_.
            Heightmap[] hms = cache.c2me$surfaceHeightmaps(status);
            if (hms != null) return fast(proto, hms, pos, state);
        }
        return chunk.m_6978_(pos, state, moved);
    }

    private static BlockState fast(ProtoChunk chunk, Heightmap[] hms, BlockPos pos, BlockState state) {
        int x = pos.m_123341_(), y = pos.m_123342_(), z = pos.m_123343_();
        // Positions outside the chunk's vertical range are not written; the default state of
        // Blocks.f_50626_ is returned.
        if (y < chunk.m_141937_() || y >= chunk.m_151558_()) return Blocks.f_50626_.m_49966_();
        LevelChunkSection section = chunk.m_183278_(chunk.m_151564_(y));
        // When the section passes m_188008_ and the new state is Blocks.f_50016_, nothing is
        // written and the given state is returned.
        if (section.m_188008_() && state.m_60713_(Blocks.f_50016_)) return state;
        int lx = SectionPos.m_123207_(x), ly = SectionPos.m_123207_(y), lz = SectionPos.m_123207_(z);
        BlockState old = section.m_62991_(lx, ly, lz, state, false);
        // Heightmaps receive the world y but the reduced x and z, while the section write above
        // uses all three reduced coordinates.
        for (Heightmap hm : hms) hm.m_64249_(lx, y, lz, state);
        return old;
    }

    private SurfaceFastSet() {}

}
