// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.chunk.ChunkGenerator (only what C2ME-Forge calls).
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;

public abstract class ChunkGenerator {
    /** applyBiomeDecoration(WorldGenLevel, ChunkAccess, StructureManager): placing features is the host's. */
    public void m_213609_(WorldGenLevel level, ChunkAccess chunk, StructureManager structureManager) {
        throw new UnsupportedOperationException("feature placement is the host's");
    }
}
