// Stand-in for Minecraft 1.20.1's net.minecraft.server.level.ChunkMap (only what C2ME-Forge calls).
package net.minecraft.server.level;

import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;

import org.jetbrains.annotations.Nullable;

public class ChunkMap {
    private final Long2ObjectLinkedOpenHashMap<ChunkHolder> updatingChunkMap = new Long2ObjectLinkedOpenHashMap<>();
    /**
     * Nothing fills these maps here, so lookups always give null.
     */
    private volatile Long2ObjectLinkedOpenHashMap<ChunkHolder> visibleChunkMap = this.updatingChunkMap.clone();

    ChunkMap() {
    }

    /** getUpdatingChunkIfPresent(long): the holder in the map being updated, or null. */
    @Nullable
    protected ChunkHolder m_140174_(long pos) {
        return this.updatingChunkMap.get(pos);
    }

    /** getVisibleChunkIfPresent(long): the holder in the published map, or null. */
    @Nullable
    public ChunkHolder m_140327_(long pos) {
        return this.visibleChunkMap.get(pos);
    }
}
