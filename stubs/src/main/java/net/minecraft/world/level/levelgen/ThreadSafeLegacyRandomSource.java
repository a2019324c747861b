// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.ThreadSafeLegacyRandomSource (what RandomSource.createThreadSafe returns).
package net.minecraft.world.level.levelgen;

import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.util.RandomSource;

public class ThreadSafeLegacyRandomSource implements BitRandomSource {
    private static final long MODULUS_MASK = 281474976710655L;
    private static final long MULTIPLIER = 25214903917L;
    private static final long INCREMENT = 11L;
    private final AtomicLong seed = new AtomicLong();

    public ThreadSafeLegacyRandomSource(long seed) {
        this.m_188584_(seed);
    }

    @Override
    public RandomSource m_213769_() {
        return new ThreadSafeLegacyRandomSource(this.m_188505_());
    }

    @Override
    public PositionalRandomFactory m_188582_() {
        return new LegacyRandomSource.LegacyPositionalRandomFactory(this.m_188505_());
    }

    @Override
    public void m_188584_(long seed) {
        this.seed.set((seed ^ MULTIPLIER) & MODULUS_MASK);
    }

    @Override
    public int next(int bits) {
        long next;
        long current;
        do {
            current = this.seed.get();
            next = current * MULTIPLIER + INCREMENT & MODULUS_MASK;
        } while (!this.seed.compareAndSet(current, next));
        return (int) (next >> 48 - bits);
    }
}
