package com.solranex.c2me.opts.worldgen.dfc;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.RecordComponent;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.DensityFunctions;
import net.minecraft.world.level.levelgen.synth.NormalNoise;

/**
 * Whether the non-static field of each density function record at index {@code i} holds its
 * component {@code i}.
 *
 * Operands are read back out of a density function by field index, so field {@code i} must be
 * component {@code i}. If any record here is not in component order, the density compiler
 * stays off.
 */
public final class RecordOrderCheck {

    /**
     * Simple names of nested records in DensityFunctions; each is loaded by name as
     * DensityFunctions$ plus the name.
     */
    private static final String[] RECORDS = {
        "Constant", "HolderHolder", "Ap2", "Mapped", "MulOrAdd", "Clamp", "RangeChoice",
        "YClampedGradient", "Noise", "ShiftedNoise", "Shift", "ShiftA", "ShiftB",
        "WeirdScaledSampler", "BlendDensity", "Marker",
    };

    /**
     * Computed once when the class is initialised; every record is checked before any compilation
     * can use field order.
     */
    public static final boolean OK = run();

    private static boolean run() {
        final List<String> bad = new ArrayList<>();
        for (final String simple : RECORDS) {
            try {
                final Class<?> c = Class.forName("net.minecraft.world.level.levelgen.DensityFunctions$" + simple);
                final String problem = check(c);
                if (problem != null) bad.add(simple + ": " + problem);
            } catch (final Throwable t) {
                // a record that is not even present is as much a reason to stop as a misorder
                bad.add(simple + ": " + t);
            }
        }
        if (!bad.isEmpty()) {
            DfcModule.LOGGER.error("[C2ME dfc] record fields are not in component order on this JVM ({}); "
                    + "the density compiler and the cell proof are OFF", bad);
            return false;
        }
        return true;
    }

    private static String check(final Class<?> c) throws Throwable {
        final RecordComponent[] rc = c.getRecordComponents();
        if (rc == null) return "not a record";

        final List<Field> fields = new ArrayList<>();
        for (final Field f : c.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers())) fields.add(f);
        }
        // Extra non-static fields are allowed; only the first rc.length are compared against the
        // components.
        if (fields.size() < rc.length) return "fewer fields than components";

        // Construct with a distinct sentinel for every component. If the fields are reordered
        // and a value is then read back from the wrong one, the two sentinels differ and the
        // mismatch is caught here.
        final Class<?>[] types = new Class<?>[rc.length];
        final Object[] args = new Object[rc.length];
        for (int i = 0; i < rc.length; i++) {
            types[i] = rc[i].getType();
            args[i] = sentinel(types[i], i);
            // A component type without a sentinel fails the whole check instead of being skipped.
            if (args[i] == null) return "no test value for " + types[i].getSimpleName();
        }

        final Constructor<?> ctor = c.getDeclaredConstructor(types);
        ctor.setAccessible(true);
        final Object instance = ctor.newInstance(args);

        for (int i = 0; i < rc.length; i++) {
            final Field f = fields.get(i);
            // Types are compared before values, so a misordered field of another type is reported
            // by name.
            if (f.getType() != types[i]) {
                return "field " + i + " is " + f.getType().getSimpleName()
                        + ", component is " + types[i].getSimpleName();
            }
            f.setAccessible(true);
            final Object read = f.get(instance);
            // Primitives come back boxed, so they are compared with equals; reference sentinels
            // are compared by identity.
            final boolean same = types[i].isPrimitive() ? args[i].equals(read) : args[i] == read;
            if (!same) return "field " + i + " does not hold component " + i;
        }
        return null;
    }

    private static Object sentinel(final Class<?> type, final int i) {
        // Each sentinel depends on i, so two components of one type still get different values,
        // e.g. 1000.5 and 1001.5 for doubles at index 0 and 1.
        if (type == double.class) return 1000.5 + i;
        if (type == int.class) return 1000 + i;
        if (type == DensityFunction.class) return DensityFunctions.m_208264_(2000.5 + i);
        if (type == Holder.class) return Holder.m_205709_(DensityFunctions.m_208264_(3000.5 + i));
        if (type == DensityFunction.NoiseHolder.class) {
            return new DensityFunction.NoiseHolder(Holder.m_205709_(new NormalNoise.NoiseParameters(-i, List.of(1.0))));
        }
        if (type.isEnum()) {
            final Object[] constants = type.getEnumConstants();
            // For enums, i mod the count picks the constant; with one constant, every component of
            // that type gets the same value.
            return constants.length > 0 ? constants[i % constants.length] : null;
        }
        return null;
    }

    private RecordOrderCheck() {}
}
