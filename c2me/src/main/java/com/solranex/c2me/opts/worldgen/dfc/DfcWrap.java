package com.solranex.c2me.opts.worldgen.dfc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.world.level.levelgen.DensityFunction;

/**
 * Wrap a density function tree for use.
 *
 * Two entry points: {@link #wrap} compiles the tree; {@link #wrapCellFiller} compiles it and,
 * for the tree that fills whole cells ({@code NoiseChunk.CacheAllInCell}), falls back to the
 * vanilla cell fill when one of its leaves is not exact when filled point by point.
 * See {@link DfcCellFill}.
 */
public final class DfcWrap {

    /**
     * Keyed by tree shape, so each distinct compiled shape is logged once. The size check caps
     * logging near 64 entries; concurrent callers may overshoot slightly.
     */
    private static final Map<String, Boolean> LOGGED = new ConcurrentHashMap<>();

    /** Compiles a density function tree, or returns it unchanged when it cannot be compiled. */
    public static DensityFunction wrap(final DensityFunction original) {
        return wrap(original, false);
    }

    /** For density functions that end up inside a {@code CacheAllInCell}. */
    public static DensityFunction wrapCellFiller(final DensityFunction original) {
        return wrap(original, true);
    }

    private static DensityFunction wrap(final DensityFunction original, final boolean cellFiller) {
        if (!DfcModule.ENABLED) return original;
        // Already-wrapped trees are returned as they are, so wrapping twice never nests a Verifier
        // or compiles a compiled tree.
        if (original == null || original instanceof Verifier || original instanceof IDfcTree) return original;
        if (!DfcCompiler.available()) return original;

        final DfcCompiler.Result result = DfcCompiler.compile(original);
        // A null result means the tree could not be compiled, and the original keeps running
        // unchanged.
        if (result == null) return original;

        final String shape = original.getClass().getSimpleName() + " nodes=" + result.nodes()
                + " leaves=" + result.leaves() + " bytes=" + result.codeBytes();
        // putIfAbsent returns null only for the first caller with this shape, so one line is
        // logged per shape even across threads.
        if (LOGGED.size() < 64 && LOGGED.putIfAbsent(shape, Boolean.TRUE) == null) {
            DfcModule.LOGGER.info("[C2ME dfc] compiled root {}", shape);
        }

        DensityFunction shipped = result.compiled();

        // Only cell fillers get the fallback check; trees reached through the plain wrap always
        // ship compiled.
        if (cellFiller && DfcCellFill.ENABLED) {
            final DensityFunction unsafe = DfcCellFill.unsafeLeaf(shipped);
            if (unsafe != null) {
                // The fallback keeps both trees, so whole cells can be filled by the original
                // while the compiled tree still serves points.
                shipped = new DfcCellFill.Fallback(shipped, original);
                if (LOGGED.size() < 64 && LOGGED.putIfAbsent("cell " + shape, Boolean.TRUE) == null) {
                    DfcModule.LOGGER.info("[C2ME dfc] cell filler {} fills cells the vanilla way"
                                    + " (leaf {} is not exact when filled point by point)",
                            shape, unsafe.getClass().getName());
                }
            }
        }
        // The Verifier wraps the shipped tree, fallback included, so verification compares exactly
        // what would run against the original.
        return DfcModule.VERIFY ? new Verifier(shipped, original) : shipped;
    }

    private DfcWrap() {}

    /**
     * Evaluates the compiled tree and the original side by side at every point.
     * Mismatches are counted and the first few are logged; the compiled value is returned.
     */
    public static final class Verifier implements IDfcTree {
        private final DensityFunction compiled;
        private final DensityFunction original;

        Verifier(final DensityFunction compiled, final DensityFunction original) {
            this.compiled = compiled;
            this.original = original;
        }

        @Override
        public DensityFunction original() {
            // Casts assume the compiled side is an IDfcTree; a plain DensityFunction here would
            // throw ClassCastException.
            return ((IDfcTree) compiled).original();
        }

        @Override
        public DensityFunction[] leaves() {
            return ((IDfcTree) compiled).leaves();
        }

        @Override
        public double m_207386_(final DensityFunction.FunctionContext ctx) {
            final double a = compiled.m_207386_(ctx);
            final double b = original.m_207386_(ctx);
            DfcModule.VERIFY_POINTS.increment();
            // Raw bits are compared, so a NaN with different bits, or 0.0 against -0.0, counts as
            // a mismatch even where == would not.
            if (Double.doubleToRawLongBits(a) != Double.doubleToRawLongBits(b)) {
                DfcModule.VERIFY_MISMATCH.increment();
                // The counter is shared by every Verifier, so at most 16 mismatch lines are logged
                // in total, across point and cell checks.
                if (MISMATCH_LOGGED.getAndIncrement() < 16) {
                    DfcModule.LOGGER.error("[C2ME dfc] MISMATCH at ({}, {}, {}): compiled={} original={} root={}",
                            ctx.m_207115_(), ctx.m_207114_(), ctx.m_207113_(), a, b, original.getClass().getName());
                }
            }
            return a;
        }

        /**
         * Outside a cell fill, fills point by point so every point is compared in
         * {@code m_207386_}. During a cell fill, both trees fill the whole array and the results
         * are compared index by index.
         */
        @Override
        public void m_207362_(final double[] ds, final DensityFunction.ContextProvider provider) {
            if (!DfcCellFill.isCellFill(provider)) {
                // Filling through the provider calls this Verifier's own m_207386_ per point, so
                // each point is checked there.
                provider.m_207207_(ds, this);
                return;
            }
            compiled.m_207362_(ds, provider);
            final double[] reference = new double[ds.length];
            // The reference gets its own array, so the original's fill cannot overwrite the
            // compiled values in ds before they are compared.
            original.m_207362_(reference, provider);
            for (int i = 0; i < ds.length; i++) {
                DfcModule.VERIFY_POINTS.increment();
                if (Double.doubleToRawLongBits(ds[i]) != Double.doubleToRawLongBits(reference[i])) {
                    DfcModule.VERIFY_MISMATCH.increment();
                    if (MISMATCH_LOGGED.getAndIncrement() < 16) {
                        DfcModule.LOGGER.error("[C2ME dfc] CELL FILL MISMATCH at index {}: compiled={} vanilla={} root={}",
                                i, ds[i], reference[i], original.getClass().getName());
                    }
                }
            }
        }

        @Override
        public DensityFunction m_207456_(final DensityFunction.Visitor visitor) {
            // Visitors, min, max and codec all go to the original, so mapping and serialising see
            // the vanilla tree, not the compiled one.
            return original.m_207456_(visitor);
        }

        @Override
        public double m_207402_() {
            return original.m_207402_();
        }

        @Override
        public double m_207401_() {
            return original.m_207401_();
        }

        @Override
        public KeyDispatchDataCodec<? extends DensityFunction> m_214023_() {
            return original.m_214023_();
        }
    }

    /**
     * Counts logged mismatches across all Verifiers; it keeps increasing after 16, only the
     * logging stops.
     */
    private static final AtomicInteger MISMATCH_LOGGED = new AtomicInteger();
}
