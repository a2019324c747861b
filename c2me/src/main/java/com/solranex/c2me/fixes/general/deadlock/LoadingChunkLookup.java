package com.solranex.c2me.fixes.general.deadlock;

import com.solranex.c2me.base.mixin.access.IChunkHolderForge;
import com.solranex.c2me.base.mixin.access.IThreadedAnvilChunkStorage;

import net.minecraft.server.level.ChunkHolder;
import net.minecraft.server.level.ChunkMap;
import net.minecraft.world.level.chunk.ImposterProtoChunk;
import net.minecraft.world.level.chunk.LevelChunk;

import org.jetbrains.annotations.Nullable;

/**
 * Lookups of chunk holders and of the chunk currently being loaded at a position.
 */
public final class LoadingChunkLookup {

    private LoadingChunkLookup() {
    }

    /**
     * The updating chunk holder at {@code pos} if there is one, otherwise the visible one, or null.
     */
    @Nullable
    public static ChunkHolder holder(final ChunkMap map, final long pos) {
        final IThreadedAnvilChunkStorage access = (IThreadedAnvilChunkStorage) map;
        // The updating holder is checked first because it reflects changes not yet published to
        // the visible map.
        final ChunkHolder updating = access.invokeGetCurrentChunkHolder(pos);
        if (updating != null) {
            return updating;
        }
        return access.invokeGetChunkHolder(pos);
    }

    /**
     * LevelChunk currently being loaded at {@code pos}, or null.
     * <p>
     * Checks the currently-loading pointer of the updating holder, then of the visible holder.
     * While the calling thread is inside the promotion window of {@code pos}, the wrapped chunk of
     * an {@code ImposterProtoChunk} held by the holder is returned as well.
     */
    @Nullable
    public static LevelChunk currentlyLoading(final ChunkMap map, final long pos) {
        final IThreadedAnvilChunkStorage access = (IThreadedAnvilChunkStorage) map;
        final ChunkHolder updating = access.invokeGetCurrentChunkHolder(pos);
        if (updating != null) {
            final LevelChunk loading = ((IChunkHolderForge) updating).c2me$getCurrentlyLoading();
            if (loading != null) {
                return loading;
            }
        }
        final ChunkHolder visible = access.invokeGetChunkHolder(pos);
        // Skips the visible holder when it is the same object as the updating one, so it is not
        // checked twice.
        if (visible != null && visible != updating) {
            final LevelChunk loading = ((IChunkHolderForge) visible).c2me$getCurrentlyLoading();
            if (loading != null) {
                return loading;
            }
        }
        // Outside the promotion window an imposter chunk may wrap a chunk that is not being loaded
        // by this thread, so it is not returned.
        if (!PromotionWindow.isPromoting(pos)) {
            return null;
        }

        // Inside the promotion window: unwrap the promoted chunk from the holder's imposter chunk.
        final ChunkHolder holder = updating != null ? updating : visible;
        if (holder != null && holder.m_140089_() instanceof ImposterProtoChunk imposter) {
            return imposter.m_62768_();
        }
        return null;
    }
}
