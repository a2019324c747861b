// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.chunk.ChunkGenerator (only what C2ME-Forge calls).
package net.minecraft.world.level.chunk;

public abstract class ChunkGenerator {
}
