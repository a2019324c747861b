// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator (only what C2ME-Forge calls).
package net.minecraft.world.level.levelgen;

import net.minecraft.core.Holder;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.blending.Blender;

public final class NoiseBasedChunkGenerator extends ChunkGenerator {
    /** AIR */
    private static final BlockState f_64321_ = Blocks.f_50016_.m_49966_();
    /** settings */
    private final Holder<NoiseGeneratorSettings> f_64318_;

    /**
     * Each body here throws UnsupportedOperationException; in the game the constructor builds a
     * generator, createNoiseChunk builds a NoiseChunk and doFill fills the chunk's blocks.
     */
    private NoiseBasedChunkGenerator() {
        throw new UnsupportedOperationException("chunk generators are the game's");
    }

    /** createNoiseChunk(ChunkAccess, StructureManager, Blender, RandomState) */
    private NoiseChunk m_224256_(ChunkAccess chunk, StructureManager structureManager, Blender blender, RandomState randomState) {
        throw new UnsupportedOperationException("the game's noise chunks gather the structures around the chunk; not run here");
    }

    /** doFill(Blender, StructureManager, RandomState, ChunkAccess, int, int) */
    private ChunkAccess m_224284_(Blender blender, StructureManager structureManager, RandomState randomState, ChunkAccess chunk, int minCellY, int cellCountY) {
        throw new UnsupportedOperationException("the game's fill loop is not run here");
    }
}
