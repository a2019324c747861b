// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.Level (only what C2ME-Forge calls).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;

import org.jetbrains.annotations.Nullable;

public abstract class Level implements LevelAccessor {
    private final ResourceKey<Level> dimension;
    private final int minBuildHeight;
    private final int height;

    protected Level(ResourceKey<Level> dimension, int minBuildHeight, int height) {
        this.dimension = dimension;
        this.minBuildHeight = minBuildHeight;
        this.height = height;
    }

    /** dimension() */
    public ResourceKey<Level> m_46472_() {
        return this.dimension;
    }

    /** getServer(): null unless this is a server level. */
    @Nullable
    public MinecraftServer m_7654_() {
        return null;
    }

    @Override
    public int m_141937_() {
        return this.minBuildHeight;
    }

    @Override
    public int m_141928_() {
        return this.height;
    }

    /** getChunk(int, int, ChunkStatus, boolean): the chunk at the status or later, null when not there and create is false. */
    @Nullable
    public abstract ChunkAccess m_6522_(int x, int z, ChunkStatus status, boolean create);

    /** getChunk(int, int): the full chunk. */
    public LevelChunk m_6325_(int x, int z) {
        return (LevelChunk) m_6522_(x, z, ChunkStatus.f_62326_, true);
    }

    /** getBlockEntity(BlockPos) */
    @Nullable
    public BlockEntity m_7702_(BlockPos pos) {
        if (isOutsideBuildHeight(pos.m_123342_())) return null;
        // Unlike the game, which gives null when a server level is asked from a thread other than
        // its own, this stub reads the chunk from whichever thread calls it.
        return m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4).m_5685_(pos, LevelChunk.EntityCreationType.IMMEDIATE);
    }

    /** getBlockState(BlockPos) */
    public BlockState m_8055_(BlockPos pos) {
        if (isOutsideBuildHeight(pos.m_123342_())) return Blocks.f_50626_.m_49966_();
        return m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4).m_8055_(pos);
    }

    private boolean isOutsideBuildHeight(int y) {
        return y < m_141937_() || y >= m_151558_();
    }
}
