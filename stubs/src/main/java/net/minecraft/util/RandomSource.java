// Stand-in for Minecraft 1.20.1's net.minecraft.util.RandomSource (only what C2ME-Forge and the stand-ins call).
package net.minecraft.util;

import net.minecraft.world.level.levelgen.PositionalRandomFactory;
import net.minecraft.world.level.levelgen.ThreadSafeLegacyRandomSource;

public interface RandomSource {
    /** createThreadSafe() */
    static RandomSource m_216337_() {
        // Seeds from time and thread id, not the game's unique-seed generator.
        return new ThreadSafeLegacyRandomSource(System.nanoTime() ^ Thread.currentThread().getId() * 1181783497276652981L);
    }

    /** fork() */
    RandomSource m_213769_();

    /** forkPositional() */
    PositionalRandomFactory m_188582_();

    /** setSeed(long) */
    void m_188584_(long seed);

    /** nextInt() */
    int m_188502_();

    /** nextInt(int) */
    int m_188503_(int bound);

    /** nextLong() */
    long m_188505_();

    /** nextBoolean() */
    boolean m_188499_();

    /** nextFloat() */
    float m_188501_();

    /** nextDouble() */
    double m_188500_();

    /** nextGaussian() */
    double m_188583_();

    /** consumeCount(int) */
    default void m_190110_(int count) {
        for (int i = 0; i < count; ++i) {
            this.m_188502_();
        }
    }
}
