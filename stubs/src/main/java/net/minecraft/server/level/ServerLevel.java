// Stand-in for Minecraft 1.20.1's net.minecraft.server.level.ServerLevel (only what C2ME-Forge calls).
package net.minecraft.server.level;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;

import org.jetbrains.annotations.Nullable;

public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, int minBuildHeight, int height) {
        super(dimension, minBuildHeight, height);
        this.server = server;
    }

    /** getServer() */
    @Override
    public MinecraftServer m_7654_() {
        return this.server;
    }

    /** getChunkSource() */
    public ServerChunkCache m_7726_() {
        return this.chunkSource;
    }

    @Override
    public ServerLevel m_6018_() {
        return this;
    }

    /**
     * Throws here, unlike Minecraft, which returns the server's registry access.
     */
    @Override
    public RegistryAccess m_9598_() {
        throw new UnsupportedOperationException("registries are the host's");
    }

    @Nullable
    @Override
    public ChunkAccess m_6522_(int x, int z, ChunkStatus status, boolean create) {
        return this.chunkSource.m_7587_(x, z, status, create);
    }

    /** addFreshEntity(Entity) */
    public boolean m_7967_(Entity entity) {
        // Throws here; the game's method adds the entity to the level and reports whether it did.
        throw new UnsupportedOperationException("entities are the host's");
    }
}
