// Stand-in for Minecraft 1.20.1's net.minecraft.server.level.WorldGenRegion (only what C2ME-Forge calls).
package net.minecraft.server.level;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;

public class WorldGenRegion implements WorldGenLevel {
    private final ServerLevel level;
    private final List<ChunkAccess> cache;
    private final ChunkStatus generatingStatus;
    private final int writeRadiusCutoff;

    public WorldGenRegion(ServerLevel level, List<ChunkAccess> cache, ChunkStatus generatingStatus, int writeRadiusCutoff) {
        this.level = level;
        this.cache = cache;
        this.generatingStatus = generatingStatus;
        this.writeRadiusCutoff = writeRadiusCutoff;
    }

    @Override
    public ServerLevel m_6018_() {
        return this.level;
    }

    @Override
    public RegistryAccess m_9598_() {
        return this.level.m_9598_();
    }

    @Override
    public int m_141928_() {
        return this.level.m_141928_();
    }

    @Override
    public int m_141937_() {
        return this.level.m_141937_();
    }

    /** addFreshEntity(Entity) */
    public boolean m_7967_(Entity entity) {
        throw new UnsupportedOperationException("entities are the host's");
    }

    /** ensureCanWrite(BlockPos): the write-radius check is the host's. */
    public boolean m_180807_(BlockPos pos) {
        throw new UnsupportedOperationException("the host's");
    }
}
