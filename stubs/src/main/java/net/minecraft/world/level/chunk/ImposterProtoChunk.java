// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.chunk.ImposterProtoChunk (only what C2ME-Forge calls).
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

import org.jetbrains.annotations.Nullable;

public class ImposterProtoChunk extends ProtoChunk {
    private final LevelChunk wrapped;
    private final boolean allowWrites;

    public ImposterProtoChunk(LevelChunk wrapped, boolean allowWrites) {
        super(wrapped.m_7697_(), null, wrapped, null, null);
        this.wrapped = wrapped;
        this.allowWrites = allowWrites;
    }

    /** getWrapped() */
    public LevelChunk m_62768_() {
        return this.wrapped;
    }

    @Override
    public ChunkStatus m_6415_() {
        return this.wrapped.m_6415_();
    }

    @Override
    public LevelChunkSection m_183278_(int index) {
        return this.allowWrites ? this.wrapped.m_183278_(index) : super.m_183278_(index);
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        return this.wrapped.m_8055_(pos);
    }

    @Nullable
    @Override
    public BlockState m_6978_(BlockPos pos, BlockState state, boolean isMoving) {
        return this.allowWrites ? this.wrapped.m_6978_(pos, state, isMoving) : null;
    }

    @Nullable
    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        return this.wrapped.m_7702_(pos);
    }

    @Override
    public void m_142170_(BlockEntity blockEntity) {
        if (this.allowWrites) this.wrapped.m_142170_(blockEntity);
    }

    @Override
    public void m_8114_(BlockPos pos) {
        if (this.allowWrites) this.wrapped.m_8114_(pos);
    }

    @Override
    public Heightmap m_6005_(Heightmap.Types type) {
        return this.wrapped.m_6005_(type);
    }

    /**
     * Unlike the game, which passes the mark on to the wrapped chunk when writes are allowed, this
     * stub drops it.
     */
    @Override
    public void m_8113_(BlockPos pos) {
    }
}
