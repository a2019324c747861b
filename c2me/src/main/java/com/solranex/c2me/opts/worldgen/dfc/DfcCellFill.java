package com.solranex.c2me.opts.worldgen.dfc;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.NoiseChunk;

/**
 * Whole-cell fills of compiled trees.
 *
 * A {@code NoiseChunk} fills each {@code CacheAllInCell} by handing itself to the filler's
 * {@code fillArray}. A compiled tree fills point by point. That gives vanilla's values unless a
 * leaf computes something else point by point than its own {@code fillArray} does: vanilla's
 * {@code CacheOnce} (its point path keys on the interpolation counter, which a cell fill does not
 * advance) and {@code Cache2D} (its fill skips the cache), and any node this class does not know.
 * Such trees fill cells through their original ({@link Fallback}).
 *
 * {@link #ENABLED}: compiled trees fill cells point by point; on unless
 * {@code -Dc2me.dfc.cellfill=false}, which leaves every cell fill to the original trees.
 */
public final class DfcCellFill {

    /**
     * This is read once when the class is initialised. Changing the property afterwards has no
     * effect.
     */
    public static final boolean ENABLED = Boolean.parseBoolean(System.getProperty("c2me.dfc.cellfill", "true"));

    private static final String DF = "net.minecraft.world.level.levelgen.DensityFunctions$";
    private static final String NC = "net.minecraft.world.level.levelgen.NoiseChunk$";

    /** Nodes whose own fill is point by point in vanilla too, whatever they wrap. */
    private static final Set<String> POINTWISE = Set.of(
            NC + "NoiseInterpolator", NC + "FlatCache", NC + "CacheAllInCell", NC + "BlendAlpha", NC + "BlendOffset",
            "net.minecraft.world.level.levelgen.Beardifier");

    private DfcCellFill() {}

    /** Whether a fill is a {@code NoiseChunk} filling its cell caches (the chunk is then its own context provider). */
    public static boolean isCellFill(final DensityFunction.ContextProvider provider) {
        return provider instanceof NoiseChunk;
    }

    /**
     * The first node under the tree's leaves that a point-by-point cell fill would not reproduce,
     * or null when the compiled tree fills cells exactly.
     */
    public static DensityFunction unsafeLeaf(final DensityFunction tree) {
        // The seen set compares by identity, so a subtree shared by several parents is scanned
        // once, and a cycle ends.
        return scan(tree, 0, Collections.newSetFromMap(new IdentityHashMap<>()));
    }

    @SuppressWarnings("unchecked")
    private static DensityFunction scan(final DensityFunction node, final int depth, final Set<Object> seen) {
        // Deeper trees are treated as not exact rather than recursing further.
        if (depth > 256) return node; // too deep to tell: not exact
        // A node seen before is either still being scanned higher up or was already found exact,
        // so it adds nothing.
        if (!seen.add(node)) return null;
        if (node instanceof IDfcTree t) {
            // A compiled tree is judged only by its leaves. Its inlined arithmetic fills point by
            // point exactly.
            for (final DensityFunction leaf : t.leaves()) {
                final DensityFunction bad = scan(leaf, depth + 1, seen);
                if (bad != null) return bad;
            }
            return null;
        }
        final Class<?> c = ((Object) node).getClass();
        final String n = c.getName();
        if (POINTWISE.contains(n)) return null;
        // Anything outside DensityFunctions and POINTWISE counts as not exact.
        if (!n.startsWith(DF)) return node; // CacheOnce, Cache2D, other mods' functions
        // A DensityFunctions node is exact when everything it wraps is: walk its inputs.
        try {
            final List<Class<?>> types = DfcCompiler.fieldTypes(c);
            for (int i = 0; i < types.size(); i++) {
                final Class<?> type = types.get(i);
                final DensityFunction input;
                if (type == DensityFunction.class) {
                    // This relies on fields and fieldTypes listing the same instance fields in the
                    // same declared order, so index i names the same field in both.
                    input = (DensityFunction) DfcCompiler.fields(c)[i].invoke(node);
                } else if (type == Holder.class) {
                    input = ((Holder<DensityFunction>) DfcCompiler.fields(c)[i].invoke(node)).m_203334_();
                } else {
                    continue;
                }
                final DensityFunction bad = scan(input, depth + 1, seen);
                if (bad != null) return bad;
            }
            return null;
        } catch (final Throwable t) {
            // This also covers a Holder whose value is not a DensityFunction, which fails the cast
            // to the input.
            return node; // unreadable: not exact
        }
    }

    /**
     * A compiled cell filler with a leaf that is not exact point by point: points go to the
     * compiled tree, whole-cell fills to the original.
     */
    public static final class Fallback extends DfcCompiler.CompiledTree {
        private final IDfcTree compiled;

        public Fallback(final DensityFunction compiled, final DensityFunction original) {
            // The original goes to the base, so mapAll, bounds and codec stay the original's. Only
            // the leaves come from the compiled tree.
            super(original, ((IDfcTree) compiled).leaves());
            this.compiled = (IDfcTree) compiled;
        }

        @Override
        public double m_207386_(final DensityFunction.FunctionContext ctx) {
            // Single points stay compiled, because the mismatch concerns whole-cell fills only.
            return this.compiled.m_207386_(ctx);
        }

        @Override
        public void m_207362_(final double[] ds, final DensityFunction.ContextProvider provider) {
            if (isCellFill(provider)) {
                this.original().m_207362_(ds, provider);
            } else {
                this.compiled.m_207362_(ds, provider);
            }
        }
    }
}
