// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.LegacyRandomSource (only what C2ME-Forge calls).
package net.minecraft.world.level.levelgen;

import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

public class LegacyRandomSource implements BitRandomSource {
    private static final long MODULUS_MASK = 281474976710655L;
    private static final long MULTIPLIER = 25214903917L;
    private static final long INCREMENT = 11L;
    private final AtomicLong seed = new AtomicLong();

    public LegacyRandomSource(long seed) {
        this.m_188584_(seed);
    }

    @Override
    public RandomSource m_213769_() {
        return new LegacyRandomSource(this.m_188505_());
    }

    @Override
    public PositionalRandomFactory m_188582_() {
        return new LegacyPositionalRandomFactory(this.m_188505_());
    }

    @Override
    public void m_188584_(long seed) {
        long current = this.seed.get();
        // On a failed compareAndSet this stub throws IllegalStateException, where the game throws
        // one made by its threading detector; the game also resets its Gaussian generator here,
        // which the stub lacks.
        if (!this.seed.compareAndSet(current, (seed ^ MULTIPLIER) & MODULUS_MASK)) {
            throw new IllegalStateException("LegacyRandomSource accessed from more than one thread");
        }
    }

    @Override
    public int next(int bits) {
        long current = this.seed.get();
        long next = current * MULTIPLIER + INCREMENT & MODULUS_MASK;
        if (!this.seed.compareAndSet(current, next)) {
            throw new IllegalStateException("LegacyRandomSource accessed from more than one thread");
        }
        return (int) (next >> 48 - bits);
    }

    public static class LegacyPositionalRandomFactory implements PositionalRandomFactory {
        /** seed */
        private final long f_188586_;

        public LegacyPositionalRandomFactory(long seed) {
            this.f_188586_ = seed;
        }

        @Override
        public RandomSource m_213715_(int x, int y, int z) {
            return new LegacyRandomSource(Mth.m_14130_(x, y, z) ^ this.f_188586_);
        }

        @Override
        public RandomSource m_214111_(String name) {
            return new LegacyRandomSource((long) name.hashCode() ^ this.f_188586_);
        }
    }
}
