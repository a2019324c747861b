// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.XoroshiroRandomSource (only what C2ME-Forge calls).
package net.minecraft.world.level.levelgen;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

public class XoroshiroRandomSource implements RandomSource {
    private static final double DOUBLE_UNIT = (double) 1.110223E-16F;
    private Xoroshiro128PlusPlus randomNumberGenerator;

    public XoroshiroRandomSource(long seed) {
        long lo = seed ^ 7640891576956012809L;
        long hi = lo + -7046029254386353131L;
        this.randomNumberGenerator = new Xoroshiro128PlusPlus(mixStafford13(lo), mixStafford13(hi));
    }

    public XoroshiroRandomSource(long seedLo, long seedHi) {
        this.randomNumberGenerator = new Xoroshiro128PlusPlus(seedLo, seedHi);
    }

    private static long mixStafford13(long z) {
        z = (z ^ z >>> 30) * -4658895280553007687L;
        z = (z ^ z >>> 27) * -7723592293110705685L;
        return z ^ z >>> 31;
    }

    @Override
    public RandomSource m_213769_() {
        return new XoroshiroRandomSource(this.randomNumberGenerator.nextLong(), this.randomNumberGenerator.nextLong());
    }

    @Override
    public PositionalRandomFactory m_188582_() {
        return new XoroshiroPositionalRandomFactory(this.randomNumberGenerator.nextLong(), this.randomNumberGenerator.nextLong());
    }

    @Override
    public void m_188584_(long seed) {
        this.randomNumberGenerator = new XoroshiroRandomSource(seed).randomNumberGenerator;
    }

    @Override
    public int m_188502_() {
        return (int) this.randomNumberGenerator.nextLong();
    }

    @Override
    public int m_188503_(int bound) {
        if (bound <= 0) {
            throw new IllegalArgumentException("Bound must be positive");
        }
        long r = Integer.toUnsignedLong(this.m_188502_());
        long product = r * (long) bound;
        long low = product & 4294967295L;
        if (low < (long) bound) {
            for (int threshold = Integer.remainderUnsigned(~bound + 1, bound); low < (long) threshold; low = product & 4294967295L) {
                r = Integer.toUnsignedLong(this.m_188502_());
                product = r * (long) bound;
            }
        }
        return (int) (product >> 32);
    }

    @Override
    public long m_188505_() {
        return this.randomNumberGenerator.nextLong();
    }

    @Override
    public boolean m_188499_() {
        return (this.randomNumberGenerator.nextLong() & 1L) != 0L;
    }

    @Override
    public float m_188501_() {
        return (float) this.nextBits(24) * 5.9604645E-8F;
    }

    @Override
    public double m_188500_() {
        return (double) this.nextBits(53) * DOUBLE_UNIT;
    }

    /** A standard normal draw (Box-Muller). */
    @Override
    public double m_188583_() {
        // Each call draws two fresh doubles and keeps no spare, so the values differ from the
        // game's, which uses a Marsaglia polar method that caches the second value and clears that
        // cache when the seed is set again.
        return Math.sqrt(-2.0 * Math.log(1.0 - this.m_188500_())) * Math.cos(2.0 * Math.PI * this.m_188500_());
    }

    @Override
    public void m_190110_(int count) {
        for (int i = 0; i < count; ++i) {
            this.randomNumberGenerator.nextLong();
        }
    }

    private long nextBits(int bits) {
        return this.randomNumberGenerator.nextLong() >>> 64 - bits;
    }

    public static class XoroshiroPositionalRandomFactory implements PositionalRandomFactory {
        private final long seedLo;
        private final long seedHi;

        public XoroshiroPositionalRandomFactory(long seedLo, long seedHi) {
            this.seedLo = seedLo;
            this.seedHi = seedHi;
        }

        @Override
        public RandomSource m_213715_(int x, int y, int z) {
            return new XoroshiroRandomSource(Mth.m_14130_(x, y, z) ^ this.seedLo, this.seedHi);
        }

        @Override
        public RandomSource m_214111_(String name) {
            byte[] md5;
            try {
                md5 = MessageDigest.getInstance("MD5").digest(name.getBytes(StandardCharsets.UTF_8));
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
            long lo = 0L;
            long hi = 0L;
            for (int i = 0; i < 8; i++) {
                lo = lo << 8 | (md5[i] & 0xFFL);
                hi = hi << 8 | (md5[i + 8] & 0xFFL);
            }
            return new XoroshiroRandomSource(lo ^ this.seedLo, hi ^ this.seedHi);
        }
    }
}
