// Stand-in for Twilight Forest's twilightforest.world.components.structures.TFMaze (only what C2ME-Forge uses).
package twilightforest.world.components.structures;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

public class TFMaze {

    /** The maze's random, shared by every chunk that copies this maze. */
    public RandomSource rand;

    public void copyToStructure(WorldGenLevel level, StructureManager manager, ChunkGenerator generator,
                                int dx, int dy, int dz, TFStructureComponentOld component, BoundingBox sbb) {
        // Throws here; Twilight Forest's copies the maze into the structure.
        throw new UnsupportedOperationException("Twilight Forest is not part of this stand-in");
    }
}
