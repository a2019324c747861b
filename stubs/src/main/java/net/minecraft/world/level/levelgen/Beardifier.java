// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.Beardifier (only what C2ME-Forge calls).
package net.minecraft.world.level.levelgen;

import it.unimi.dsi.fastutil.objects.ObjectListIterator;

import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.TerrainAdjustment;
import net.minecraft.world.level.levelgen.structure.pools.JigsawJunction;

/** Structure terrain adaptation: sums each nearby piece's bury/beard contribution and each jigsaw junction's beard. */
public class Beardifier implements DensityFunctions.BeardifierOrMarker {
    private static final int BEARD_KERNEL_RADIUS = 12;
    private static final int BEARD_KERNEL_SIZE = 24;
    private static final float[] BEARD_KERNEL = new float[BEARD_KERNEL_SIZE * BEARD_KERNEL_SIZE * BEARD_KERNEL_SIZE];

    static {
        for (int z = 0; z < BEARD_KERNEL_SIZE; ++z) {
            for (int x = 0; x < BEARD_KERNEL_SIZE; ++x) {
                for (int y = 0; y < BEARD_KERNEL_SIZE; ++y) {
                    BEARD_KERNEL[z * BEARD_KERNEL_SIZE * BEARD_KERNEL_SIZE + x * BEARD_KERNEL_SIZE + y] =
                            (float) computeBeardContribution(x - BEARD_KERNEL_RADIUS, y - BEARD_KERNEL_RADIUS, z - BEARD_KERNEL_RADIUS);
                }
            }
        }
    }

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
        int x = context.m_207115_();
        int y = context.m_207114_();
        int z = context.m_207113_();
        double density = 0.0D;
        while (this.f_158065_.hasNext()) {
            Rigid rigid = this.f_158065_.next();
            BoundingBox box = rigid.f_223944_();
            int groundLevelDelta = rigid.f_223946_();
            int dx = Math.max(0, Math.max(box.m_162395_() - x, x - box.m_162399_()));
            int dz = Math.max(0, Math.max(box.m_162398_() - z, z - box.m_162401_()));
            int groundY = box.m_162396_() + groundLevelDelta;
            int dyToGround = y - groundY;
            int dy = switch (rigid.f_223945_()) {
                case NONE -> 0;
                case BURY, BEARD_THIN -> dyToGround;
                case BEARD_BOX -> Math.max(0, Math.max(groundY - y, y - box.m_162400_()));
            };
            density += switch (rigid.f_223945_()) {
                case NONE -> 0.0D;
                case BURY -> getBuryContribution(dx, dy, dz);
                case BEARD_THIN, BEARD_BOX -> getBeardContribution(dx, dy, dz, dyToGround) * 0.8D;
            };
        }
        this.f_158065_.back(Integer.MAX_VALUE);
        while (this.f_158066_.hasNext()) {
            JigsawJunction junction = this.f_158066_.next();
            int dx = x - junction.m_210252_();
            int dy = y - junction.m_210257_();
            int dz = z - junction.m_210258_();
            density += getBeardContribution(dx, dy, dz, dy) * 0.4D;
        }
        this.f_158066_.back(Integer.MAX_VALUE);
        return density;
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
        double distance = Math.sqrt((double) x * (double) x + (double) y / 2.0D * ((double) y / 2.0D) + (double) z * (double) z);
        // clampedMap(distance, 0, 6, 1, 0)
        double t = distance / 6.0D;
        return t < 0.0D ? 1.0D : t > 1.0D ? 0.0D : 1.0D - t;
    }

    private static double getBeardContribution(int x, int y, int z, int yToGround) {
        int kx = x + BEARD_KERNEL_RADIUS;
        int ky = y + BEARD_KERNEL_RADIUS;
        int kz = z + BEARD_KERNEL_RADIUS;
        if (isInKernelRange(kx) && isInKernelRange(ky) && isInKernelRange(kz)) {
            double groundY = (double) yToGround + 0.5D;
            double lengthSquared = (double) x * (double) x + groundY * groundY + (double) z * (double) z;
            double falloff = -groundY * fastInvSqrt(lengthSquared / 2.0D) / 2.0D;
            return falloff * (double) BEARD_KERNEL[kz * BEARD_KERNEL_SIZE * BEARD_KERNEL_SIZE + kx * BEARD_KERNEL_SIZE + ky];
        }
        return 0.0D;
    }

    private static boolean isInKernelRange(int index) {
        return index >= 0 && index < BEARD_KERNEL_SIZE;
    }

    private static double computeBeardContribution(int x, int y, int z) {
        double dy = (double) y + 0.5D;
        double lengthSquared = (double) x * (double) x + dy * dy + (double) z * (double) z;
        return Math.pow(Math.E, -lengthSquared / 16.0D);
    }

    private static double fastInvSqrt(double value) {
        double half = 0.5D * value;
        long bits = Double.doubleToRawLongBits(value);
        bits = 6910469410427058090L - (bits >> 1);
        value = Double.longBitsToDouble(bits);
        return value * (1.5D - half * value * value);
    }

    /** Components: box, terrainAdjustment, groundLevelDelta. */
    public record Rigid(BoundingBox f_223944_, TerrainAdjustment f_223945_, int f_223946_) {
    }
}
