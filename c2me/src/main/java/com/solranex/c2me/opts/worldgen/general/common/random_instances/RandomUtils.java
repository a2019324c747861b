package com.solranex.c2me.opts.worldgen.general.common.random_instances;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.RecordComponent;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.levelgen.PositionalRandomFactory;
import net.minecraft.world.level.levelgen.SingleThreadedRandomSource;
import net.minecraft.world.level.levelgen.Xoroshiro128PlusPlus;
import net.minecraft.world.level.levelgen.XoroshiroRandomSource;

/**
 * Positional randoms without a new random source per position: {@link #getRandom} makes one scratch
 * random for a factory, {@link #derive} re-seeds it so that its next draws are exactly those of
 * {@code factory.at(x, y, z)}.
 *
 * Vanilla's two factories seed {@code at(x, y, z)} with {@code Mth.getSeed(x, y, z) ^ seed}:
 * the legacy one through the LCG's {@code setSeed}, the Xoroshiro one as the generator's low word
 * (high word = the factory's). Those are re-seeded in place; any other factory's randoms are
 * reached through a scratch that re-binds to {@code factory.at(x, y, z)}.
 */
public final class RandomUtils {

    /** The Xoroshiro factory's seeds (lo, hi) and the generator field of its randoms; null when their shape is not recognised. */
    private static final MethodHandle XORO_FACTORY_LO, XORO_FACTORY_HI, XORO_SET_GENERATOR;
    /** The legacy factory's seed; null when not recognised. */
    private static final MethodHandle LEGACY_SEED;

    static {
        final MethodHandles.Lookup lookup = MethodHandles.lookup();
        MethodHandle lo = null, hi = null, gen = null, legacy = null;
        try {
            final List<MethodHandle> seeds = longGetters(lookup, XoroshiroRandomSource.XoroshiroPositionalRandomFactory.class);
            final List<Field> generator = fields(XoroshiroRandomSource.class, Xoroshiro128PlusPlus.class);
            // Both handles need exactly two long seeds and exactly one generator field; any other
            // shape leaves them null and falls back to Rebinding. The first long is taken as lo
            // and the second as hi.
            if (seeds.size() == 2 && generator.size() == 1) {
                lo = seeds.get(0);
                hi = seeds.get(1);
                generator.get(0).setAccessible(true);
                gen = lookup.unreflectSetter(generator.get(0));
            }
        } catch (final Throwable ignored) {
            // not recognised: served by the re-binding scratch
        }
        // This is a separate try, so a failed Xoroshiro probe does not disable the legacy path.
        try {
            final List<MethodHandle> seed = longGetters(lookup, LegacyRandomSource.LegacyPositionalRandomFactory.class);
            if (seed.size() == 1) legacy = seed.get(0);
        } catch (final Throwable ignored) {
            // not recognised: served by the re-binding scratch
        }
        XORO_FACTORY_LO = lo;
        XORO_FACTORY_HI = hi;
        XORO_SET_GENERATOR = gen;
        LEGACY_SEED = legacy;
    }

    private RandomUtils() {}

    /** A scratch random for {@link #derive}; owned by one thread at a time, like the randoms the factory makes. */
    public static RandomSource getRandom(final PositionalRandomFactory factory) {
        if (factory instanceof XoroshiroRandomSource.XoroshiroPositionalRandomFactory && XORO_SET_GENERATOR != null) {
            // Draws made before the first derive follow the seeds 0 and 0, not any position.
            return new XoroshiroRandomSource(0L, 0L);
        }
        if (factory instanceof LegacyRandomSource.LegacyPositionalRandomFactory && LEGACY_SEED != null) {
            return new SingleThreadedRandomSource(0L);
        }
        return new Rebinding(factory);
    }

    /** Re-seeds {@code random} (from {@link #getRandom} for this factory) so its next draws equal {@code factory.at(x, y, z)}'s. */
    public static void derive(final PositionalRandomFactory factory, final RandomSource random, final int x, final int y, final int z) {
        try {
            if (random instanceof Rebinding rebinding) {
                // This asks the factory for a new random on every call.
                rebinding.delegate = factory.m_213715_(x, y, z);
            } else if (random instanceof XoroshiroRandomSource && factory instanceof XoroshiroRandomSource.XoroshiroPositionalRandomFactory) {
                // At (0, 0, 0), getSeed gives 0, so lo is just the factory's own lo seed.
                final long lo = Mth.m_14130_(x, y, z) ^ (long) XORO_FACTORY_LO.invoke(factory);
                final long hi = (long) XORO_FACTORY_HI.invoke(factory);
                // setSeed clears whatever per-seed state the random keeps beside its generator,
                // then the generator gets the factory's state (the constructor's, zero fix-up included)
                random.m_188584_(0L);
                XORO_SET_GENERATOR.invoke((XoroshiroRandomSource) random, new Xoroshiro128PlusPlus(lo, hi));
            } else if (factory instanceof LegacyRandomSource.LegacyPositionalRandomFactory
                    && (random instanceof SingleThreadedRandomSource || random instanceof LegacyRandomSource)) {
                // LegacyRandomSource(seed) and SingleThreadedRandomSource(seed) are setSeed(seed)
                random.m_188584_(Mth.m_14130_(x, y, z) ^ (long) LEGACY_SEED.invoke(factory));
            } else {
                // This is reached for randoms not built by getRandom for this kind of factory,
                // such as a Xoroshiro random paired with a legacy factory.
                throw new IllegalArgumentException("random " + random.getClass().getName()
                        + " was not made by getRandom for " + factory.getClass().getName());
            }
        } catch (final RuntimeException | Error e) {
            throw e;
        } catch (final Throwable t) {
            throw new IllegalStateException(t);
        }
    }

    /** Getters of a class's long components (records) or long instance fields (other classes), in order. */
    private static List<MethodHandle> longGetters(final MethodHandles.Lookup lookup, final Class<?> c) throws IllegalAccessException {
        final List<MethodHandle> out = new ArrayList<>();
        final RecordComponent[] rc = c.getRecordComponents();
        // getRecordComponents returns null for non-records. A record with no long components still
        // returns an empty list here.
        if (rc != null) {
            for (final RecordComponent r : rc) {
                if (r.getType() != long.class) continue;
                r.getAccessor().setAccessible(true);
                out.add(lookup.unreflect(r.getAccessor()));
            }
            return out;
        }
        for (final Field f : fields(c, long.class)) {
            f.setAccessible(true);
            out.add(lookup.unreflectGetter(f));
        }
        return out;
    }

    private static List<Field> fields(final Class<?> c, final Class<?> type) {
        final List<Field> out = new ArrayList<>();
        for (final Field f : c.getDeclaredFields()) {
            // Counts only non-static fields declared on this class whose type is exactly the given
            // one. Inherited fields and subtypes do not count.
            if (!Modifier.isStatic(f.getModifiers()) && f.getType() == type) out.add(f);
        }
        return out;
    }

    /** Scratch for factories of unknown kind: forwards to {@code factory.at(x, y, z)} of the last {@link #derive}. */
    private static final class Rebinding implements RandomSource {
        /**
         * Replaced on every derive. It is not volatile, so only one thread at a time may use a
         * scratch.
         */
        RandomSource delegate;

        Rebinding(final PositionalRandomFactory factory) {
            // Starts at (0, 0, 0), so draws work before any derive.
            this.delegate = factory.m_213715_(0, 0, 0);
        }

        @Override
        public RandomSource m_213769_() {
            return this.delegate.m_213769_();
        }

        @Override
        public PositionalRandomFactory m_188582_() {
            return this.delegate.m_188582_();
        }

        @Override
        public void m_188584_(final long seed) {
            // Re-seeds only the current delegate; the next derive discards that delegate.
            this.delegate.m_188584_(seed);
        }

        @Override
        public int m_188502_() {
            return this.delegate.m_188502_();
        }

        @Override
        public int m_188503_(final int bound) {
            return this.delegate.m_188503_(bound);
        }

        @Override
        public long m_188505_() {
            return this.delegate.m_188505_();
        }

        @Override
        public boolean m_188499_() {
            return this.delegate.m_188499_();
        }

        @Override
        public float m_188501_() {
            return this.delegate.m_188501_();
        }

        @Override
        public double m_188500_() {
            return this.delegate.m_188500_();
        }

        @Override
        public double m_188583_() {
            return this.delegate.m_188583_();
        }

        @Override
        public void m_190110_(final int count) {
            this.delegate.m_190110_(count);
        }
    }
}
