/*
 * Builds density function trees for the tests by reflection. record loads a nested class of
 * DensityFunctions by its simple name and calls a constructor whose parameter count matches, and
 * constant finds an enum constant of such a class by name. The typed helpers each pass their parts
 * to record in one fixed order, and ap2 also works out the bounds from its two inputs. Probe is a
 * leaf whose value comes from the position and a seed.
 */
package com.solranex.c2me.opts.worldgen.dfc;

import java.lang.reflect.Constructor;

import net.minecraft.core.Holder;
import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.DensityFunctions;

/** Builds density function trees from the (package-private) DensityFunctions records, for the tests. */
public final class DfTrees {

    /**
     * Binary-name prefix: nested classes join their outer class with '$', so record("Ap2") loads
     * DensityFunctions$Ap2 and "Mapped$Type" reaches a class nested two deep.
     */
    private static final String DF = "net.minecraft.world.level.levelgen.DensityFunctions$";

    private DfTrees() {}

    public static DensityFunction record(final String simple, final Object... components) {
        try {
            final Class<?> c = Class.forName(DF + simple);
            // Choice is by parameter count only, and the first declared constructor with as many
            // parameters as components wins. newInstance unboxes the boxed doubles and ints for
            // primitive parameters. If no count matches, the result is IllegalArgumentException,
            // and reflective failures come back wrapped in IllegalStateException.
            for (final Constructor<?> ctor : c.getDeclaredConstructors()) {
                if (ctor.getParameterCount() != components.length) continue;
                // The records are package-private, so each constructor has to be opened before
                // newInstance can call it.
                ctor.setAccessible(true);
                return (DensityFunction) ctor.newInstance(components);
            }
            throw new IllegalArgumentException("no constructor for " + simple);
        } catch (final ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Compares each constant's name with the one asked for; an unknown name throws
     * IllegalArgumentException reading, for example, "Mapped$Type.FOO".
     */
    public static Object constant(final String enumClass, final String name) {
        try {
            for (final Object o : Class.forName(DF + enumClass).getEnumConstants()) {
                if (((Enum<?>) o).name().equals(name)) return o;
            }
            throw new IllegalArgumentException(enumClass + "." + name);
        } catch (final ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static DensityFunction c(final double v) {
        // Made through the public factory DensityFunctions.m_208264_, not by reflection.
        return DensityFunctions.m_208264_(v);
    }

    /** Ap2 with vanilla's bounds for ADD/MIN/MAX (MUL's are not read by compute). */
    public static DensityFunction ap2(final String type, final DensityFunction a, final DensityFunction b) {
        // Bounds follow the operation. For ADD they add, so [-1, 1] plus a constant -0.25 gives
        // [-1.25, 0.75], while MIN and MAX take the min or max of the matching bounds. Any other
        // type, MUL included, falls to the default branch.
        final double min = switch (type) {
            case "ADD" -> a.m_207402_() + b.m_207402_();
            case "MIN" -> Math.min(a.m_207402_(), b.m_207402_());
            default -> Math.max(a.m_207402_(), b.m_207402_());
        };
        final double max = switch (type) {
            case "ADD" -> a.m_207401_() + b.m_207401_();
            case "MIN" -> Math.min(a.m_207401_(), b.m_207401_());
            default -> Math.max(a.m_207401_(), b.m_207401_());
        };
        // Components go in this order: the type constant, both arguments, then the two bounds
        // computed above.
        return record("Ap2", constant("TwoArgumentSimpleFunction$Type", type), a, b, min, max);
    }

    public static DensityFunction mapped(final String type, final DensityFunction in) {
        // Mapped gets fixed bounds of -10 and 10 instead of ones worked out from its input.
        return record("Mapped", constant("Mapped$Type", type), in, -10.0, 10.0);
    }

    public static DensityFunction mulOrAdd(final String type, final DensityFunction in, final double argument) {
        // The argument comes last, after the same fixed bounds.
        return record("MulOrAdd", constant("MulOrAdd$Type", type), in, -10.0, 10.0, argument);
    }

    public static DensityFunction clamp(final DensityFunction in, final double min, final double max) {
        return record("Clamp", in, min, max);
    }

    public static DensityFunction range(final DensityFunction in, final double min, final double max, final DensityFunction whenIn, final DensityFunction whenOut) {
        return record("RangeChoice", in, min, max, whenIn, whenOut);
    }

    public static DensityFunction holder(final DensityFunction value) {
        // The value is wrapped in a Holder through Holder.m_205709_ and passed as the single
        // component.
        return record("HolderHolder", Holder.m_205709_(value));
    }

    public static DensityFunction gradient(final int fromY, final int toY, final double fromValue, final double toValue) {
        return record("YClampedGradient", fromY, toY, fromValue, toValue);
    }

    public static DensityFunction beardifierMarker() {
        // BeardifierMarker is an enum, so its INSTANCE constant is returned instead of being
        // constructed.
        return (DensityFunction) constant("BeardifierMarker", "INSTANCE");
    }

    /**
     * A leaf of the tests' own: a value per position within [min, max] that is also, now and then,
     * 0.0, -0.0, NaN, or exactly min or max, so the compiled code's comparisons meet every edge.
     */
    public record Probe(int seed, double min, double max) implements DensityFunction.SimpleFunction {
        @Override
        public double m_207386_(final DensityFunction.FunctionContext ctx) {
            // Mixes the context's three coordinates and the seed into one 64-bit word. Each is
            // scaled by its own constant and the four are combined with xor, then shifts and a
            // multiply scramble the bits.
            long h = (ctx.m_207115_() * 73856093L) ^ (ctx.m_207114_() * 19349663L) ^ (ctx.m_207113_() * 83492791L) ^ (this.seed * 0x9E3779B97F4A7C15L);
            h ^= h >>> 29;
            h *= 0xBF58476D1CE4E5B9L;
            h ^= h >>> 32;
            // An unsigned remainder keeps the case in 0 to 22 even when h is negative. Remainders
            // 0 to 4 give the five edge values and the other 18 of 23 give a value inside the
            // range; a remainder of 2 gives NaN, and one of 4 gives exactly max.
            return switch ((int) Long.remainderUnsigned(h, 23)) {
                case 0 -> 0.0;
                case 1 -> -0.0;
                case 2 -> Double.NaN;
                case 3 -> this.min;
                case 4 -> this.max;
                // h >>> 11 keeps the top 53 bits, and times 2^-53 that is a fraction in [0, 1), so
                // this lies in [min, max) and max itself comes only from case 4.
                default -> this.min + (this.max - this.min) * ((h >>> 11) * 0x1.0p-53);
            };
        }

        @Override
        public double m_207402_() {
            // Probe states its range as its bounds, which ap2 reads when it builds an Ap2 over
            // probes.
            return this.min;
        }

        @Override
        public double m_207401_() {
            return this.max;
        }

        @Override
        public KeyDispatchDataCodec<? extends DensityFunction> m_214023_() {
            // With no codec, a Probe can be built and evaluated but asking for its codec throws.
            throw new UnsupportedOperationException();
        }
    }
}
