/*
 * Answers chunk-holder lookups from two maps the test fills: m_140174_ reads updating and
 * m_140327_ reads visible, and the two accessor methods call those overrides, so both paths always
 * agree. Holder fixes m_140089_ to the chunk it was built with and backs the accessor getter and
 * setter with the inherited currentlyLoading field.
 */
package net.minecraft.server.level;

import com.solranex.c2me.base.mixin.access.IChunkHolderForge;
import com.solranex.c2me.base.mixin.access.IThreadedAnvilChunkStorage;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * ChunkMap and ChunkHolder as the access mixins weave them (mixins are not woven in tests); the test places the
 * holders of the updating and visible maps, and each holder's last available chunk.
 */
public final class WovenChunkMap extends ChunkMap implements IThreadedAnvilChunkStorage {
    /**
     * An absent position gives null, the map's default return value.
     */
    public final Long2ObjectOpenHashMap<ChunkHolder> updating = new Long2ObjectOpenHashMap<>();
    public final Long2ObjectOpenHashMap<ChunkHolder> visible = new Long2ObjectOpenHashMap<>();

    @Override
    protected ChunkHolder m_140174_(long pos) {
        return updating.get(pos);
    }

    @Override
    public ChunkHolder m_140327_(long pos) {
        return visible.get(pos);
    }

    @Override
    public ChunkHolder invokeGetCurrentChunkHolder(long pos) {
        return m_140174_(pos);
    }

    @Override
    public ChunkHolder invokeGetChunkHolder(long pos) {
        return m_140327_(pos);
    }

    public static final class Holder extends ChunkHolder implements IChunkHolderForge {
        private final ChunkAccess lastAvailable;

        /**
         * lastAvailable must not be null: the super call reads its m_7697_().
         */
        public Holder(ChunkAccess lastAvailable, LevelChunk currentlyLoading) {
            super(lastAvailable.m_7697_(), lastAvailable);
            this.lastAvailable = lastAvailable;
            this.currentlyLoading = currentlyLoading;
        }

        @Override
        public ChunkAccess m_140089_() {
            return lastAvailable;
        }

        @Override
        public LevelChunk c2me$getCurrentlyLoading() {
            return currentlyLoading;
        }

        @Override
        public void c2me$setCurrentlyLoading(LevelChunk chunk) {
            // Only the field changes; m_140089_ still returns the chunk given at construction.
            currentlyLoading = chunk;
        }
    }
}
