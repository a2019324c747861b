// Stand-in for Minecraft 1.20.1's net.minecraft.server.level.ServerChunkCache (only what C2ME-Forge calls).
package net.minecraft.server.level;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.ImposterProtoChunk;
import net.minecraft.world.level.chunk.LevelChunk;

import org.jetbrains.annotations.Nullable;

public class ServerChunkCache {
    /** chunkMap */
    public final ChunkMap f_8325_ = new ChunkMap();
    /** mainThread: the server thread, which vanilla's getChunk hands other threads' calls to */
    final Thread f_8330_ = Thread.currentThread();

    ServerChunkCache() {
    }

    /** getChunk(int, int, ChunkStatus, boolean): a chunk already at the status; making one is the host's. */
    @Nullable
    public ChunkAccess m_7587_(int x, int z, ChunkStatus status, boolean create) {
        // Unlike the game, this never hands calls from other threads to the server thread.
        ChunkHolder holder = this.f_8325_.m_140327_(ChunkPos.m_45589_(x, z));
        ChunkAccess chunk = holder == null ? null : holder.m_140089_();
        if (chunk != null && chunk.m_6415_().m_62427_(status)) {
            return status == ChunkStatus.f_62326_ && chunk instanceof ImposterProtoChunk imposter ? imposter.m_62768_() : chunk;
        }
        if (create) {
            throw new UnsupportedOperationException("chunk generation is the host's");
        }
        return null;
    }

    /** getChunkNow(int, int): the full chunk when loaded, else null. */
    @Nullable
    public LevelChunk m_7131_(int x, int z) {
        ChunkHolder holder = this.f_8325_.m_140327_(ChunkPos.m_45589_(x, z));
        return holder != null && holder.m_140089_() instanceof LevelChunk chunk ? chunk : null;
    }
}
