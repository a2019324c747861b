// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.Beardifier (only what C2ME-Forge calls; terrain adaptation is the game's).
package net.minecraft.world.level.levelgen;

import it.unimi.dsi.fastutil.objects.ObjectListIterator;

import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.TerrainAdjustment;
import net.minecraft.world.level.levelgen.structure.pools.JigsawJunction;

public class Beardifier implements DensityFunctions.BeardifierOrMarker {
    /** pieceIterator */
    protected final ObjectListIterator<Rigid> f_158065_;
    /** junctionIterator */
    protected final ObjectListIterator<JigsawJunction> f_158066_;

    public Beardifier(ObjectListIterator<Rigid> pieceIterator, ObjectListIterator<JigsawJunction> junctionIterator) {
        this.f_158065_ = pieceIterator;
        this.f_158066_ = junctionIterator;
    }

    @Override
    public double m_207386_(DensityFunction.FunctionContext context) {
        // Throws in this stub; Minecraft's Beardifier instead sums the bury and beard
        // contributions of the structure pieces and jigsaw junctions near the sampled block.
        throw new UnsupportedOperationException("terrain adaptation is the game's");
    }

    @Override
    public double m_207402_() {
        return Double.NEGATIVE_INFINITY;
    }

    @Override
    public double m_207401_() {
        return Double.POSITIVE_INFINITY;
    }

    private static double getBuryContribution(int x, int y, int z) {
        throw new UnsupportedOperationException("terrain adaptation is the game's");
    }

    private static double getBeardContribution(int x, int y, int z, int yToGround) {
        throw new UnsupportedOperationException("terrain adaptation is the game's");
    }

    /** Components: box, terrainAdjustment, groundLevelDelta. */
    public record Rigid(BoundingBox f_223944_, TerrainAdjustment f_223945_, int f_223946_) {
    }
}
