// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.SingleThreadedRandomSource (only what C2ME-Forge calls).
package net.minecraft.world.level.levelgen;

import net.minecraft.util.RandomSource;

public class SingleThreadedRandomSource implements BitRandomSource {
    private static final long MODULUS_MASK = 281474976710655L;
    private static final long MULTIPLIER = 25214903917L;
    private static final long INCREMENT = 11L;
    private long seed;

    public SingleThreadedRandomSource(long seed) {
        this.m_188584_(seed);
    }

    @Override
    public RandomSource m_213769_() {
        return new SingleThreadedRandomSource(this.m_188505_());
    }

    @Override
    public PositionalRandomFactory m_188582_() {
        return new LegacyRandomSource.LegacyPositionalRandomFactory(this.m_188505_());
    }

    @Override
    public void m_188584_(long seed) {
        this.seed = (seed ^ MULTIPLIER) & MODULUS_MASK;
    }

    @Override
    public int next(int bits) {
        long next = this.seed * MULTIPLIER + INCREMENT & MODULUS_MASK;
        this.seed = next;
        return (int) (next >> 48 - bits);
    }
}
