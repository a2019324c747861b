package com.solranex.c2me.opts.chunk_access.common;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.ImposterProtoChunk;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Answers chunk requests made on the light thread without waiting: a full chunk
 * is returned as is, anything else is shown through a per-thread view holding
 * the chunk's current sections (or air when there is no chunk yet).
 */
public final class LightThreadChunks {

    /**
     * Shared logger name for the one-time warnings and the running counts below.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger("C2ME-Forge");

    /** Lets the light thread wait for chunks, which may freeze the server. */
    public static final boolean MAY_WAIT = Boolean.getBoolean("c2me.debug.lightThreadMayWait");

    /**
     * Compares sampled blocks of answered chunks against the level and logs the
     * running mismatch count.
     */
    public static final boolean DEBUG_READS = Boolean.getBoolean("c2me.debug.lightThreadReadsLevel");

    /**
     * One reusable view per level, per thread. Both the level and its view are held weakly, since
     * a view holds its level: an unloaded level is not kept alive by the pooled light threads.
     */
    private static final ThreadLocal<Map<Level, WeakReference<View>>> VIEWS =
            ThreadLocal.withInitial(WeakHashMap::new);

    /**
     * Counts every request answered, including those that return null because create was false.
     */
    private static final AtomicLong ANSWERED = new AtomicLong();
    private static final AtomicLong DEBUG_CHUNKS = new AtomicLong();
    private static final AtomicLong DEBUG_MISMATCHES = new AtomicLong();

    /**
     * A detached {@code LevelChunk} whose sections are swapped in to show another
     * chunk's blocks. It ignores block and block entity writes.
     */
    static final class View extends LevelChunk {

        /**
         * Copy of the fresh chunk's sections, kept so show(null) can put air back after another
         * chunk was shown.
         */
        private final LevelChunkSection[] airSections;

        View(Level level) {
            // Position 0,0 is a placeholder; only the swapped-in sections give the view its
            // contents.
            super(level, new ChunkPos(0, 0));
            this.airSections = m_7103_().clone();
        }

        LevelChunk show(@Nullable ChunkAccess chunk) {
            LevelChunkSection[] from = chunk != null ? chunk.m_7103_() : airSections;
            LevelChunkSection[] to = m_7103_();
            // Section references are shared, not copied, so the view sees the source chunk's later
            // block changes; the shorter length guards against differing section counts.
            System.arraycopy(from, 0, to, 0, Math.min(from.length, to.length));
            // The same instance is returned on every call, so a caller's earlier result changes
            // when show runs again on this thread.
            return this;
        }

        /**
         * Writes through a view are dropped.
         */
        @Override
        @Nullable
        public BlockState m_6978_(BlockPos pos, BlockState state, boolean moved) {
            return null;
        }

        @Nullable
        @Override
        public BlockEntity m_5685_(BlockPos pos, LevelChunk.EntityCreationType creationType) {
            return null;
        }

        @Override
        public void m_142170_(BlockEntity blockEntity) {
        }

        @Override
        public void m_142169_(BlockEntity blockEntity) {
        }

        @Override
        public void m_8114_(BlockPos pos) {
        }
    }

    /**
     * The light-thread answer to a chunk request.
     *
     * <p>An {@link ImposterProtoChunk} is unwrapped to the chunk it wraps. A
     * {@code LevelChunk}, or any chunk asked for at a status other than
     * {@code f_62326_}, is returned as is; otherwise a view of it is returned.
     */
    @Nullable
    public static ChunkAccess answer(ServerLevel level, int x, int z, ChunkStatus status, boolean create,
                                     @Nullable ChunkAccess current) {
        // Reported before the create check, so calls with create false still count and can log.
        report(x, z, status);
        if (!create) return null;
        if (current instanceof ImposterProtoChunk imposter) {
            // The wrapped chunk is used so it is returned directly as a LevelChunk.
            current = imposter.m_62768_();
        }
        if (current instanceof LevelChunk) return current;
        // Chunks asked for at any other status are returned unwrapped, even when not finished.
        if (current != null && status != ChunkStatus.f_62326_) return current;
        // A view is created lazily per level and thread, and again once it has been collected;
        // levels do not override equals, so WeakHashMap keys by level object identity.
        final WeakReference<View> ref = VIEWS.get().get(level);
        View view = ref != null ? ref.get() : null;
        if (view == null) VIEWS.get().put(level, new WeakReference<>(view = new View(level)));
        return view.show(current);
    }

    private static void report(int x, int z, ChunkStatus status) {
        long n = ANSWERED.incrementAndGet();
        // Only the first three requests log a stack trace, to show who asked without flooding the
        // log.
        if (n <= 3) {
            LOGGER.warn("A mod asked the light thread to wait for chunk [{}, {}] ({}), which can only get there through the light thread. Waiting would freeze the server, so it got the chunk's blocks as they are now. Asked by:", x, z, status, new Throwable("light-thread chunk read"));
        } else if (isPowerOfTen(n)) {
            LOGGER.info("Light-thread chunk reads answered without waiting: {} so far", n);
        }
    }

    /**
     * Strips trailing zeros: 1000 becomes 1 and returns true, 1200 becomes 12 and returns false.
     * Zero returns false.
     */
    private static boolean isPowerOfTen(long n) {
        while (n >= 10 && n % 10 == 0) n /= 10;
        return n == 1;
    }

    public static void debugRead(ServerLevel level, ChunkPos pos, @Nullable ChunkAccess chunk) {
        if (chunk == null) return;
        long mismatches = 0;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // Samples every seventh Y from the minimum to the maximum build height, exclusive of the
        // top.
        for (int y = level.m_141937_(); y < level.m_151558_(); y += 7) {
            // X and Z inside the chunk follow from Y: at y 37, x is 37 & 15 = 5 and z is (37 >> 4)
            // & 15 = 2.
            p.m_122178_(pos.m_45604_() + (y & 15), y, pos.m_45605_() + ((y >> 4) & 15));
            // Compared by reference, which suffices because block states are shared instances.
            if (level.m_8055_(p) != chunk.m_8055_(p)) mismatches++;
        }
        long m = DEBUG_MISMATCHES.addAndGet(mismatches);
        long n = DEBUG_CHUNKS.incrementAndGet();
        // Logs every 500 chunks checked, with the running mismatch total.
        if (n % 500 == 0) {
            LOGGER.info("[C2ME debug] light-thread level reads: {} chunks, {} mismatches", n, m);
        }
    }

    private LightThreadChunks() {
    }
}
