// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.chunk.ProtoChunk (only what C2ME-Forge calls).
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.blending.BlendingData;

import org.jetbrains.annotations.Nullable;

public class ProtoChunk extends ChunkAccess {
    /**
     * There is no setter here, so a stub ProtoChunk always reports empty, unlike the game, which
     * moves it on through setStatus.
     */
    private volatile ChunkStatus status = ChunkStatus.EMPTY;

    public ProtoChunk(ChunkPos pos, UpgradeData upgradeData, LevelHeightAccessor heightAccessor, Registry<Biome> biomeRegistry, @Nullable BlendingData blendingData) {
        super(pos, upgradeData, heightAccessor, biomeRegistry, 0L, null, blendingData);
    }

    @Override
    public ChunkStatus m_6415_() {
        return this.status;
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        int y = pos.m_123342_();
        if (y < m_141937_() || y >= m_151558_()) return Blocks.f_50626_.m_49966_();
        LevelChunkSection section = m_183278_(m_151564_(y));
        return section.m_188008_() ? Blocks.f_50016_.m_49966_() : section.getState(pos.m_123341_() & 15, y & 15, pos.m_123343_() & 15);
    }

    /** Sets the block and updates the heightmaps of the chunk's status; lighting is the host's. */
    @Nullable
    @Override
    public BlockState m_6978_(BlockPos pos, BlockState state, boolean isMoving) {
        int x = pos.m_123341_(), y = pos.m_123342_(), z = pos.m_123343_();
        if (y < m_141937_() || y >= m_151558_()) return Blocks.f_50626_.m_49966_();
        LevelChunkSection section = m_183278_(m_151564_(y));
        if (section.m_188008_() && state.m_60713_(Blocks.f_50016_)) return state;
        BlockState old = section.m_62991_(x & 15, y & 15, z & 15, state, false);
        for (Heightmap.Types type : m_6415_().m_62500_()) {
            // Unlike the game, which first primes any missing heightmap from the chunk's blocks,
            // this stub creates a missing one unprimed and only updates it with this block.
            m_6005_(type).m_64249_(x & 15, y, z & 15, state);
        }
        return old;
    }

    @Nullable
    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        return null; // no block entity is ever set here (setting one is the host's)
    }

    @Override
    public void m_142170_(BlockEntity blockEntity) {
        throw new UnsupportedOperationException("block entities are the host's");
    }

    @Override
    public void m_8114_(BlockPos pos) {
        // no block entity is ever set here (setting one is the host's)
    }
}
