// Stand-in for Minecraft 1.20.1's net.minecraft.server.level.ChunkHolder (only what C2ME-Forge calls).
package net.minecraft.server.level;

import com.mojang.datafixers.util.Either;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReferenceArray;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;

import org.jetbrains.annotations.Nullable;

public class ChunkHolder {
    private static final ChunkLoadingFailure UNLOADED = new ChunkLoadingFailure() { };
    /** UNLOADED_CHUNK */
    public static final Either<ChunkAccess, ChunkLoadingFailure> f_139995_ = Either.right(UNLOADED);
    /** One future per chunk status, EMPTY to FULL. */
    private static final int STATUS_COUNT = 12;

    /** futures */
    private final AtomicReferenceArray<CompletableFuture<Either<ChunkAccess, ChunkLoadingFailure>>> f_140001_ = new AtomicReferenceArray<>(STATUS_COUNT);
    /** levelHeightAccessor */
    private final LevelHeightAccessor f_142983_;
    private final ChunkPos pos;
    /** Forge: the chunk whose post-load work is running, handed out to re-entrant requests for it. */
    LevelChunk currentlyLoading;

    public ChunkHolder(ChunkPos pos, LevelHeightAccessor levelHeightAccessor) {
        this.pos = pos;
        this.f_142983_ = levelHeightAccessor;
    }

    /** getPos() */
    public ChunkPos m_140092_() {
        return this.pos;
    }

    /** getLastAvailable(): the chunk of the highest status whose future has completed, or null. */
    @Nullable
    public ChunkAccess m_140089_() {
        for (int i = STATUS_COUNT - 1; i >= 0; i--) {
            CompletableFuture<Either<ChunkAccess, ChunkLoadingFailure>> future = this.f_140001_.get(i);
            if (future != null) {
                Optional<ChunkAccess> chunk = future.getNow(f_139995_).left();
                if (chunk.isPresent()) return chunk.get();
            }
        }
        return null;
    }

    /** Shadowed by the cancellation mixin; what it does is the host's. */
    public void m_140054_(LevelChunk chunk) {
        throw new UnsupportedOperationException("the host's");
    }

    public interface ChunkLoadingFailure {
    }
}
