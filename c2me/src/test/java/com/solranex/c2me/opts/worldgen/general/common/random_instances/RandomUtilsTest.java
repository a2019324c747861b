/*
 * Checks RandomUtils.derive against three kinds of positional factory. One scratch random from
 * getRandom is reseeded at each grid point, and it must then give the same mixed sequence of draws
 * as a fresh random from the factory's m_213715_. A single scratch is reused across all points, so
 * any state left over from the previous position would show up as a mismatch.
 */
package com.solranex.c2me.opts.worldgen.general.common.random_instances;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.levelgen.PositionalRandomFactory;
import net.minecraft.world.level.levelgen.XoroshiroRandomSource;

import org.junit.jupiter.api.Test;

/** derive gives a reused scratch random exactly the draws of factory.at(x, y, z). */
class RandomUtilsTest {

    private static void assertDerivesLikeTheFactory(final PositionalRandomFactory factory) {
        final RandomSource scratch = RandomUtils.getRandom(factory);
        // The grid has 7 x, 6 y and 5 z values, 210 points, and (-1, 2, -6) is among them.
        for (int x = -40; x <= 40; x += 13) {
            for (int y = -5; y <= 30; y += 7) {
                for (int z = -40; z <= 40; z += 17) {
                    RandomUtils.derive(factory, scratch, x, y, z);
                    final RandomSource expected = factory.m_213715_(x, y, z);
                    final String at = "at (" + x + ", " + y + ", " + z + ")";
                    // Draws of several kinds in a fixed order, so both randoms must advance their
                    // state alike and not only agree on a first value.
                    assertEquals(expected.m_188503_(10), scratch.m_188503_(10), at);
                    assertEquals(expected.m_188503_(9), scratch.m_188503_(9), at);
                    assertEquals(expected.m_188503_(10), scratch.m_188503_(10), at);
                    assertEquals(expected.m_188502_(), scratch.m_188502_(), at);
                    assertEquals(expected.m_188505_(), scratch.m_188505_(), at);
                    assertEquals(expected.m_188500_(), scratch.m_188500_(), at);
                    assertEquals(expected.m_188499_(), scratch.m_188499_(), at);
                    assertEquals(expected.m_188501_(), scratch.m_188501_(), at);
                    assertEquals(expected.m_188583_(), scratch.m_188583_(), at);
                }
            }
        }
    }

    @Test
    void xoroshiroFactory() {
        assertDerivesLikeTheFactory(new XoroshiroRandomSource(42L).m_188582_());
        // at (-1, 2, -6) the position cancels the low word, and the high word is zero: the all-zero state
        assertDerivesLikeTheFactory(new XoroshiroRandomSource.XoroshiroPositionalRandomFactory(Mth.m_14130_(-1, 2, -6), 0L));
    }

    @Test
    void legacyFactory() {
        assertDerivesLikeTheFactory(new LegacyRandomSource(42L).m_188582_());
    }

    @Test
    void anyOtherFactory() {
        final PositionalRandomFactory inner = new XoroshiroRandomSource(7L).m_188582_();
        assertDerivesLikeTheFactory(new PositionalRandomFactory() {
            @Override
            public RandomSource m_213715_(final int x, final int y, final int z) {
                // Coordinates are passed on as (z, x, y), so derive has to match this factory's
                // randoms, not those inner would give at (x, y, z).
                return inner.m_213715_(z, x, y);
            }

            @Override
            public RandomSource m_214111_(final String name) {
                return inner.m_214111_(name);
            }
        });
    }
}
