package com.solranex.c2me.fixes.general.deadlock;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.solranex.c2me.fixes.general.deadlock.mixin.MixinServerChunkCache;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WovenChunkMap;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.ImposterProtoChunk;
import net.minecraft.world.level.chunk.LevelChunk;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** The chunk the deadlock bypass hands a re-entrant request, as MixinServerChunkCache and the promotion window use it. */
class LoadingChunkLookupTest {

    private static final ServerLevel LEVEL = new ServerLevel(null, null, 0, 16);
    private static final ChunkPos AT = new ChunkPos(3, -5);
    private static final long POS = AT.m_45588_();

    /**
     * JUnit makes a new instance per test method, so holders put in by one test are never seen by
     * another.
     */
    private final WovenChunkMap map = new WovenChunkMap();

    private static LevelChunk chunk() {
        return new LevelChunk(LEVEL, AT);
    }

    @Test
    void updatingHolderIsAskedBeforeTheVisibleOne() {
        final LevelChunk updating = chunk(), visible = chunk();
        final WovenChunkMap.Holder visibleHolder = new WovenChunkMap.Holder(visible, visible);
        map.visible.put(POS, visibleHolder);
        // With only the visible holder present, that holder is the one returned.
        assertSame(visibleHolder, LoadingChunkLookup.holder(map, POS));
        assertSame(visible, LoadingChunkLookup.currentlyLoading(map, POS));

        final WovenChunkMap.Holder updatingHolder = new WovenChunkMap.Holder(updating, updating);
        // A holder at the same position in updating now wins over the visible one.
        map.updating.put(POS, updatingHolder);
        assertSame(updatingHolder, LoadingChunkLookup.holder(map, POS));
        assertSame(updating, LoadingChunkLookup.currentlyLoading(map, POS));

        updatingHolder.c2me$setCurrentlyLoading(null); // its post-load ended: the visible holder's still loads
        assertSame(visible, LoadingChunkLookup.currentlyLoading(map, POS));
        visibleHolder.c2me$setCurrentlyLoading(null);
        assertNull(LoadingChunkLookup.currentlyLoading(map, POS));
        // A position with no holder in either map gives null rather than failing.
        assertNull(LoadingChunkLookup.currentlyLoading(map, ChunkPos.m_45589_(4, -5)));
    }

    @Test
    void vanillaGetChunkIsAnsweredOnTheServerThreadOnly() throws Exception {
        final LevelChunk loading = chunk();
        map.visible.put(POS, new WovenChunkMap.Holder(loading, loading));
        final MixinServerChunkCache cache = new MixinServerChunkCache() { };
        cache.f_8325_ = map;
        final Field mainThread = MixinServerChunkCache.class.getDeclaredField("f_8330_");
        mainThread.setAccessible(true);
        // The test thread is made the server thread. The direct invoke below is then on-thread,
        // and the async one is off-thread.
        mainThread.set(cache, Thread.currentThread());
        final Method getChunkHead = MixinServerChunkCache.class.getDeclaredMethod("c2me$bypassWhileLoading",
                int.class, int.class, ChunkStatus.class, boolean.class, CallbackInfoReturnable.class);
        getChunkHead.setAccessible(true);

        final CallbackInfoReturnable<ChunkAccess> offThread = new CallbackInfoReturnable<>("m_7587_", true);
        // runAsync uses the common pool, so this call runs on a thread other than the one set as
        // the server thread.
        CompletableFuture.runAsync(() -> {
            try {
                getChunkHead.invoke(cache, AT.f_45578_, AT.f_45579_, ChunkStatus.f_62326_, true, offThread);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }).get();
        assertFalse(offThread.isCancelled()); // vanilla hands it to the server thread, where it is answered

        final CallbackInfoReturnable<ChunkAccess> onThread = new CallbackInfoReturnable<>("m_7587_", true);
        getChunkHead.invoke(cache, AT.f_45578_, AT.f_45579_, ChunkStatus.f_62326_, true, onThread);
        // On the server thread the head hook answers with the chunk still loading at that
        // position.
        assertSame(loading, onThread.getReturnValue());
    }

    @Test
    void imposterIsUnwrappedOnlyInsideThisThreadsPromotionWindow() throws Exception {
        final LevelChunk promoted = chunk();
        map.updating.put(POS, new WovenChunkMap.Holder(new ImposterProtoChunk(promoted, false), null));
        // Outside any promotion window the imposter is not unwrapped, so nothing counts as
        // loading.
        assertNull(LoadingChunkLookup.currentlyLoading(map, POS));

        PromotionWindow.enter(ChunkPos.m_45589_(4, -5));
        assertNull(LoadingChunkLookup.currentlyLoading(map, POS)); // another position's window
        PromotionWindow.enter(POS);
        PromotionWindow.enter(POS); // nested promotion of the same chunk
        assertSame(promoted, LoadingChunkLookup.currentlyLoading(map, POS));
        // Windows belong to the thread: another thread sees null even while this one is inside.
        assertNull(CompletableFuture.supplyAsync(() -> LoadingChunkLookup.currentlyLoading(map, POS)).get());

        // Entries nest: one exit after two enters keeps the window open.
        PromotionWindow.exit(POS);
        assertSame(promoted, LoadingChunkLookup.currentlyLoading(map, POS));
        PromotionWindow.exit(POS);
        assertNull(LoadingChunkLookup.currentlyLoading(map, POS));
        // Closes the other position's window as well, so no window stays open on this thread after
        // the test.
        PromotionWindow.exit(ChunkPos.m_45589_(4, -5));
    }
}
