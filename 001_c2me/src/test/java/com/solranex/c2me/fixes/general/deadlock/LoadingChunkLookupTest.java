package com.solranex.c2me.fixes.general.deadlock;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WovenChunkMap;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ImposterProtoChunk;
import net.minecraft.world.level.chunk.LevelChunk;

import org.junit.jupiter.api.Test;

/** The chunk the deadlock bypass hands a re-entrant request, as MixinServerChunkCache and the promotion window use it. */
class LoadingChunkLookupTest {

    private static final ServerLevel LEVEL = new ServerLevel(null, null, 0, 16);
    private static final ChunkPos AT = new ChunkPos(3, -5);
    private static final long POS = AT.m_45588_();

    private final WovenChunkMap map = new WovenChunkMap();

    private static LevelChunk chunk() {
        return new LevelChunk(LEVEL, AT);
    }

    @Test
    void updatingHolderIsAskedBeforeTheVisibleOne() {
        final LevelChunk updating = chunk(), visible = chunk();
        final WovenChunkMap.Holder visibleHolder = new WovenChunkMap.Holder(visible, visible);
        map.visible.put(POS, visibleHolder);
        assertSame(visibleHolder, LoadingChunkLookup.holder(map, POS));
        assertSame(visible, LoadingChunkLookup.currentlyLoading(map, POS));

        final WovenChunkMap.Holder updatingHolder = new WovenChunkMap.Holder(updating, updating);
        map.updating.put(POS, updatingHolder);
        assertSame(updatingHolder, LoadingChunkLookup.holder(map, POS));
        assertSame(updating, LoadingChunkLookup.currentlyLoading(map, POS));

        updatingHolder.c2me$setCurrentlyLoading(null); // its post-load ended: the visible holder's still loads
        assertSame(visible, LoadingChunkLookup.currentlyLoading(map, POS));
        visibleHolder.c2me$setCurrentlyLoading(null);
        assertNull(LoadingChunkLookup.currentlyLoading(map, POS));
        assertNull(LoadingChunkLookup.currentlyLoading(map, ChunkPos.m_45589_(4, -5)));
    }

    @Test
    void imposterIsUnwrappedOnlyInsideThisThreadsPromotionWindow() throws Exception {
        final LevelChunk promoted = chunk();
        map.updating.put(POS, new WovenChunkMap.Holder(new ImposterProtoChunk(promoted, false), null));
        assertNull(LoadingChunkLookup.currentlyLoading(map, POS));

        PromotionWindow.enter(ChunkPos.m_45589_(4, -5));
        assertNull(LoadingChunkLookup.currentlyLoading(map, POS)); // another position's window
        PromotionWindow.enter(POS);
        PromotionWindow.enter(POS); // nested promotion of the same chunk
        assertSame(promoted, LoadingChunkLookup.currentlyLoading(map, POS));
        assertNull(CompletableFuture.supplyAsync(() -> LoadingChunkLookup.currentlyLoading(map, POS)).get());

        PromotionWindow.exit(POS);
        assertSame(promoted, LoadingChunkLookup.currentlyLoading(map, POS));
        PromotionWindow.exit(POS);
        assertNull(LoadingChunkLookup.currentlyLoading(map, POS));
        PromotionWindow.exit(ChunkPos.m_45589_(4, -5));
    }
}
