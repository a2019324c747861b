// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.synth.ImprovedNoise (what PerlinNoise samples).
package net.minecraft.world.level.levelgen.synth;

import net.minecraft.util.RandomSource;

/** Classic 3D gradient noise over a shuffled 256-entry permutation, offset by a random origin. */
public final class ImprovedNoise {
    private static final int[][] GRADIENT = {
            {1, 1, 0}, {-1, 1, 0}, {1, -1, 0}, {-1, -1, 0}, {1, 0, 1}, {-1, 0, 1}, {1, 0, -1}, {-1, 0, -1},
            {0, 1, 1}, {0, -1, 1}, {0, 1, -1}, {0, -1, -1}, {1, 1, 0}, {0, -1, 1}, {-1, 1, 0}, {0, -1, -1}};
    private final byte[] p = new byte[256];
    public final double xo;
    public final double yo;
    public final double zo;

    public ImprovedNoise(RandomSource random) {
        this.xo = random.m_188500_() * 256.0D;
        this.yo = random.m_188500_() * 256.0D;
        this.zo = random.m_188500_() * 256.0D;
        for (int i = 0; i < 256; ++i) {
            this.p[i] = (byte) i;
        }
        for (int i = 0; i < 256; ++i) {
            int j = random.m_188503_(256 - i);
            byte b = this.p[i];
            this.p[i] = this.p[i + j];
            this.p[i + j] = b;
        }
    }

    public double noise(double x, double y, double z) {
        return this.noise(x, y, z, 0.0D, 0.0D);
    }

    public double noise(double x, double y, double z, double yScale, double yMax) {
        double px = x + this.xo;
        double py = y + this.yo;
        double pz = z + this.zo;
        int ix = floor(px);
        int iy = floor(py);
        int iz = floor(pz);
        double fx = px - (double) ix;
        double fy = py - (double) iy;
        double fz = pz - (double) iz;
        double fudge;
        if (yScale != 0.0D) {
            double limit = yMax >= 0.0D && yMax < fy ? yMax : fy;
            fudge = (double) floor(limit / yScale + (double) 1.0E-7F) * yScale;
        } else {
            fudge = 0.0D;
        }
        return this.sampleAndLerp(ix, iy, iz, fx, fy - fudge, fz, fy);
    }

    private int p(int index) {
        return this.p[index & 255] & 255;
    }

    private static double gradDot(int hash, double x, double y, double z) {
        int[] g = GRADIENT[hash & 15];
        return (double) g[0] * x + (double) g[1] * y + (double) g[2] * z;
    }

    private double sampleAndLerp(int gx, int gy, int gz, double dx, double dy, double dz, double fadeY) {
        int a = this.p(gx);
        int b = this.p(gx + 1);
        int aa = this.p(a + gy);
        int ab = this.p(a + gy + 1);
        int ba = this.p(b + gy);
        int bb = this.p(b + gy + 1);
        double d000 = gradDot(this.p(aa + gz), dx, dy, dz);
        double d100 = gradDot(this.p(ba + gz), dx - 1.0D, dy, dz);
        double d010 = gradDot(this.p(ab + gz), dx, dy - 1.0D, dz);
        double d110 = gradDot(this.p(bb + gz), dx - 1.0D, dy - 1.0D, dz);
        double d001 = gradDot(this.p(aa + gz + 1), dx, dy, dz - 1.0D);
        double d101 = gradDot(this.p(ba + gz + 1), dx - 1.0D, dy, dz - 1.0D);
        double d011 = gradDot(this.p(ab + gz + 1), dx, dy - 1.0D, dz - 1.0D);
        double d111 = gradDot(this.p(bb + gz + 1), dx - 1.0D, dy - 1.0D, dz - 1.0D);
        double sx = smoothstep(dx);
        double sy = smoothstep(fadeY);
        double sz = smoothstep(dz);
        return lerp(sz,
                lerp(sy, lerp(sx, d000, d100), lerp(sx, d010, d110)),
                lerp(sy, lerp(sx, d001, d101), lerp(sx, d011, d111)));
    }

    private static int floor(double value) {
        int i = (int) value;
        return value < (double) i ? i - 1 : i;
    }

    private static double smoothstep(double t) {
        return t * t * t * (t * (t * 6.0D - 15.0D) + 10.0D);
    }

    private static double lerp(double delta, double start, double end) {
        return start + delta * (end - start);
    }
}
