// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.chunk.LevelChunk (only what C2ME-Forge calls).
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class LevelChunk extends ChunkAccess {
    /** level */
    final Level f_62776_;

    public LevelChunk(Level level, ChunkPos pos) {
        super(pos, null, level, null, 0L, null, null);
        this.f_62776_ = level;
    }

    /** getLevel() */
    public Level m_62953_() {
        return this.f_62776_;
    }

    @Override
    public ChunkStatus m_6415_() {
        return ChunkStatus.f_62326_;
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        int y = pos.m_123342_();
        int index = m_151564_(y);
        if (index >= 0 && index < m_7103_().length) {
            LevelChunkSection section = m_183278_(index);
            if (!section.m_188008_()) return section.getState(pos.m_123341_() & 15, y & 15, pos.m_123343_() & 15);
        }
        return Blocks.f_50016_.m_49966_();
    }

    /** Sets the block in its section; neighbour updates, heightmaps and lighting are the host's. */
    @Nullable
    @Override
    public BlockState m_6978_(BlockPos pos, BlockState state, boolean isMoving) {
        int y = pos.m_123342_();
        LevelChunkSection section = m_183278_(m_151564_(y));
        // The game skips any air state here, cave and void air too; this test matches only plain
        // air, so void air is still written into an all-air section.
        if (section.m_188008_() && state.m_60713_(Blocks.f_50016_)) return null;
        // Unlike the game, which writes with the section's lock held, this call passes false for
        // the lock flag.
        BlockState old = section.m_62991_(pos.m_123341_() & 15, y & 15, pos.m_123343_() & 15, state, false);
        return old == state ? null : old;
    }

    @Nullable
    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        return m_5685_(pos, EntityCreationType.CHECK);
    }

    /** getBlockEntity(BlockPos, EntityCreationType) */
    @Nullable
    public BlockEntity m_5685_(BlockPos pos, EntityCreationType creationType) {
        return null; // no block entity is ever set here (setting one is the host's)
    }

    @Override
    public void m_142170_(BlockEntity blockEntity) {
        throw new UnsupportedOperationException("block entities are the host's");
    }

    /** addAndRegisterBlockEntity(BlockEntity) */
    public void m_142169_(BlockEntity blockEntity) {
        throw new UnsupportedOperationException("block entities are the host's");
    }

    @Override
    public void m_8114_(BlockPos pos) {
        // no block entity is ever set here (setting one is the host's)
    }

    @Override
    public LevelAccessor getWorldForge() {
        return this.f_62776_;
    }

    public enum EntityCreationType {
        IMMEDIATE,
        QUEUED,
        CHECK
    }

    @FunctionalInterface
    public interface PostLoadProcessor {
        /** run(LevelChunk) */
        void m_196866_(LevelChunk chunk);
    }
}
