// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.BitRandomSource (the draws the stand-in random sources share).
package net.minecraft.world.level.levelgen;

import net.minecraft.util.RandomSource;

public interface BitRandomSource extends RandomSource {
    int next(int bits);

    @Override
    default int m_188502_() {
        return this.next(32);
    }

    @Override
    default int m_188503_(int bound) {
        if (bound <= 0) {
            throw new IllegalArgumentException("Bound must be positive");
        } else if ((bound & bound - 1) == 0) {
            return (int) ((long) bound * (long) this.next(31) >> 31);
        } else {
            int i;
            int j;
            do {
                i = this.next(31);
                j = i % bound;
            } while (i - j + (bound - 1) < 0);
            return j;
        }
    }

    @Override
    default long m_188505_() {
        int hi = this.next(32);
        int lo = this.next(32);
        return ((long) hi << 32) + (long) lo;
    }

    @Override
    default double m_188500_() {
        int hi = this.next(26);
        int lo = this.next(27);
        long bits = ((long) hi << 27) + (long) lo;
        return (double) bits * (double) 1.110223E-16F;
    }

    @Override
    default boolean m_188499_() {
        return this.next(1) != 0;
    }

    @Override
    default float m_188501_() {
        return (float) this.next(24) * 5.9604645E-8F;
    }

    /** A standard normal draw (Box-Muller). */
    @Override
    default double m_188583_() {
        // This stub uses Box-Muller, drawing two doubles per call and keeping no spare, where
        // Minecraft's random sources use the Marsaglia polar method, so sequences differ.
        return Math.sqrt(-2.0 * Math.log(1.0 - this.m_188500_())) * Math.cos(2.0 * Math.PI * this.m_188500_());
    }
}
