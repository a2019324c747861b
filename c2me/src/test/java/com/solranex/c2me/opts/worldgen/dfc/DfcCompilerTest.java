/*
 * Checks DfcCompiler against trees built by DfTrees. A compiled tree must give the same raw double
 * bits as its original over a grid of points and over a column fill, and must list its called
 * leaves in pre-order. The compiler must decline when there is nothing to inline or too much code.
 * sample gives one tree touching every inlined record with its expected leaves, and singles gives
 * each operation alone. The DfcWrap test checks that wrap is idempotent, that a cell filler with
 * an unsafe leaf gets the Fallback, and that the Verifier adds to the DfcModule counters.
 */
package com.solranex.c2me.opts.worldgen.dfc;

import static com.solranex.c2me.opts.worldgen.dfc.DfTrees.ap2;
import static com.solranex.c2me.opts.worldgen.dfc.DfTrees.c;
import static com.solranex.c2me.opts.worldgen.dfc.DfTrees.clamp;
import static com.solranex.c2me.opts.worldgen.dfc.DfTrees.gradient;
import static com.solranex.c2me.opts.worldgen.dfc.DfTrees.holder;
import static com.solranex.c2me.opts.worldgen.dfc.DfTrees.mapped;
import static com.solranex.c2me.opts.worldgen.dfc.DfTrees.mulOrAdd;
import static com.solranex.c2me.opts.worldgen.dfc.DfTrees.range;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solranex.c2me.opts.worldgen.dfc.DfTrees.Probe;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.DensityFunctions;
import net.minecraft.world.level.levelgen.NoiseChunk;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.NoiseRouter;
import net.minecraft.world.level.levelgen.NoiseSettings;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;

import org.junit.jupiter.api.Test;

/** The density compiler on trees of DensityFunctions records: values, leaf order, fills, verification. */
class DfcCompilerTest {

    /** One tree with every inlined record: RangeChoice, Mapped, MulOrAdd, Clamp, Ap2 (all four), HolderHolder, Constant. */
    record Sample(DensityFunction tree, List<DensityFunction> leaves) {}

    static Sample sample(final int seed) {
        final Probe p1 = new Probe(seed, -1.5, 1.5), p2 = new Probe(seed + 1, -1.0, 1.0), p3 = new Probe(seed + 2, -2.0, 0.5);
        final Probe p4 = new Probe(seed + 3, -0.75, 0.75), p5 = new Probe(seed + 4, -1.0, 2.0);
        // A gradient is not one of the inlined records, so it stays a called leaf like the probes.
        final DensityFunction g = gradient(-64, 320, 1.5, -1.5);
        final DensityFunction tree = range(
                mapped("SQUEEZE", mulOrAdd("MUL", p1, 1.7)), -0.2, 0.3,
                ap2("MUL", clamp(p2, -0.5, 0.5), ap2("ADD", g, c(-0.25))),
                ap2("MAX", ap2("MIN", mapped("HALF_NEGATIVE", p3), holder(p4)), mapped("CUBE", mulOrAdd("ADD", p5, -0.125))));
        // This is the expected pre-order of called leaves. p1 comes first under Mapped and
        // MulOrAdd. The in-range branch follows with p2 and g, since c(-0.25) is inlined. Then
        // come p3, p4 under its holder, and p5, six in all.
        return new Sample(tree, List.of(p1, p2, g, p3, p4, p5));
    }

    /** Every op alone on probe leaves, so each meets zeros, NaNs and its bounds (a's values hit b's bounds). */
    static List<DensityFunction> singles() {
        final List<DensityFunction> out = new ArrayList<>();
        final Probe a = new Probe(11, -0.5, 0.75), b = new Probe(12, -0.5, 0.75);
        for (final String t : new String[] {"ADD", "MUL", "MIN", "MAX"}) out.add(ap2(t, a, b));
        for (final String t : new String[] {"ABS", "SQUARE", "CUBE", "HALF_NEGATIVE", "QUARTER_NEGATIVE", "SQUEEZE"}) out.add(mapped(t, a));
        out.add(mulOrAdd("MUL", a, -3.5));
        out.add(mulOrAdd("ADD", a, 0.375));
        // Bounds of -0.0 and 0.0 make the compiled comparisons meet both signed zeros, which the
        // raw-bit check tells apart.
        out.add(clamp(a, -0.0, 0.5));
        out.add(clamp(a, -0.5, 0.0));
        out.add(range(a, -0.0, 0.0, b, c(2.0)));
        // The bounds equal a's own range, so Probe's exact min and max values sit on both edges of
        // the choice.
        out.add(range(a, -0.5, 0.75, c(-1.0), b));
        return out;
    }

    static void assertSameValues(final DensityFunction expected, final DensityFunction actual) {
        // The grid has 9 x values, 35 y values from -64 up to 310, and 7 z values, 2205 points in
        // all.
        for (int x = -12; x <= 12; x += 3) {
            for (int y = -64; y <= 320; y += 11) {
                for (int z = -12; z <= 12; z += 4) {
                    final DensityFunction.SinglePointContext ctx = new DensityFunction.SinglePointContext(x, y, z);
                    final double e = expected.m_207386_(ctx), a = actual.m_207386_(ctx);
                    // Raw bits, not ==: 0.0 and -0.0 compare equal and NaN never equals itself, so
                    // only a bitwise match catches a wrong sign of zero or a lost NaN.
                    if (Double.doubleToRawLongBits(e) != Double.doubleToRawLongBits(a)) {
                        throw new AssertionError("at (" + x + ", " + y + ", " + z + "): original " + e + ", compiled " + a + " for " + expected);
                    }
                }
            }
        }
    }

    /**
     * Fails the test when the compiler declines, and checks that the compiled tree holds the exact
     * original it was built from.
     */
    static IDfcTree compile(final DensityFunction tree) {
        final DfcCompiler.Result result = DfcCompiler.compile(tree);
        assertNotNull(result, "compiled");
        assertSame(tree, result.compiled().original());
        return result.compiled();
    }

    @Test
    void compiledValuesAreBitIdentical() {
        assertTrue(DfcCompiler.available());
        for (final DensityFunction tree : singles()) assertSameValues(tree, compile(tree));
        final Sample s = sample(1);
        final DfcCompiler.Result result = DfcCompiler.compile(s.tree());
        // Result.leaves() counts the called leaves, here the six of sample's pre-order walk.
        assertEquals(6, result.leaves());
        assertSameValues(s.tree(), result.compiled());
        // a second tree of the same shape reuses the class with its own leaves
        final Sample other = sample(100);
        final IDfcTree second = compile(other.tree());
        assertSame(result.compiled().getClass(), second.getClass());
        assertSameValues(other.tree(), second);
    }

    @Test
    void leavesComeInThePreOrderWalk() {
        final Sample s = sample(7);
        final DensityFunction[] leaves = compile(s.tree()).leaves();
        assertEquals(s.leaves().size(), leaves.length);
        // assertSame proves the compiled tree holds the very leaf instances, in pre-order slots.
        for (int i = 0; i < leaves.length; i++) assertSame(s.leaves().get(i), leaves[i], "leaf " + i);
        // what is inlined is not a leaf; what is called is
        assertTrue(DfcCompiler.emitsAsLeaf(s.leaves().get(2)));
        // Neither the whole tree nor a holder around a constant is emitted as a leaf.
        assertTrue(!DfcCompiler.emitsAsLeaf(s.tree()) && !DfcCompiler.emitsAsLeaf(holder(c(1.0))));
        // nothing to inline: not compiled
        assertNull(DfcCompiler.compile(holder(new Probe(1, 0, 1))));
    }

    @Test
    void fillsMatchTheOriginalsFill() {
        final DensityFunction tree = sample(3).tree();
        final IDfcTree compiled = compile(tree);
        // Index i stands for the point (5, -64 + 7i, -3), and the provider's own fill evaluates f
        // point by point through that mapping.
        final DensityFunction.ContextProvider column = new DensityFunction.ContextProvider() {
            @Override
            public DensityFunction.FunctionContext m_207263_(final int i) {
                return new DensityFunction.SinglePointContext(5, -64 + 7 * i, -3);
            }

            @Override
            public void m_207207_(final double[] ds, final DensityFunction f) {
                for (int i = 0; i < ds.length; i++) ds[i] = f.m_207386_(this.m_207263_(i));
            }
        };
        // 56 entries run y from -64 to 321 in steps of 7.
        final double[] expected = new double[56], actual = new double[56];
        // Both fills get the same provider, so any difference comes from the compiled tree's fill.
        tree.m_207362_(expected, column);
        compiled.m_207362_(actual, column);
        for (int i = 0; i < expected.length; i++) {
            assertEquals(Double.doubleToRawLongBits(expected[i]), Double.doubleToRawLongBits(actual[i]), "index " + i);
        }
    }

    @Test
    void wrapShipsCompiledTreesAndVerifyCountsMismatches() {
        final DensityFunction tree = sample(5).tree();
        final DensityFunction wrapped = DfcWrap.wrap(tree);
        assertInstanceOf(IDfcTree.class, wrapped);
        // Wrapping a tree that is already compiled returns it unchanged.
        assertSame(wrapped, DfcWrap.wrap(wrapped));
        assertSameValues(tree, wrapped);
        // a cell filler with a leaf that is not exact point by point fills cells the vanilla way
        assertInstanceOf(DfcCellFill.Fallback.class, DfcWrap.wrapCellFiller(tree));
        // A gradient plus a constant has no leaf that unsafeLeaf flags, so it returns null.
        assertNull(DfcCellFill.unsafeLeaf(compile(ap2("ADD", gradient(0, 64, 1.0, -1.0), c(0.5)))));

        // The counters are shared statics that other tests also feed, so the test reads them first
        // and checks only the change.
        final long points = DfcModule.VERIFY_POINTS.sum(), mismatches = DfcModule.VERIFY_MISMATCH.sum();
        final DensityFunction.SinglePointContext ctx = new DensityFunction.SinglePointContext(1, 70, 2);
        // One Verifier evaluation adds one point, and since the compiled tree and its original
        // agree, no mismatch is added.
        new DfcWrap.Verifier(wrapped, tree).m_207386_(ctx);
        assertEquals(points + 1, DfcModule.VERIFY_POINTS.sum());
        assertEquals(mismatches, DfcModule.VERIFY_MISMATCH.sum());
        // the same compiled tree against another original: a mismatch is counted
        new DfcWrap.Verifier(wrapped, c(12345.0)).m_207386_(ctx);
        assertEquals(mismatches + 1, DfcModule.VERIFY_MISMATCH.sum());
    }

    /**
     * The cell filler a NoiseChunk makes, with a CacheOnce leaf: its point path keys on the interpolation counter,
     * which a cell fill does not advance. The compiled tree fills the cell point by point; its Fallback leaves the
     * cell fill to the original, so it gets vanilla's values.
     */
    @Test
    void cellFillsGoPointByPointAndTheFallbackFillsLikeVanilla() throws Exception {
        final DensityFunction z = c(0.0);
        // The twelfth router component is a CacheOnce marker over a Probe, and every other
        // component is the constant zero.
        final DensityFunction finalDensity = DfTrees.record("Marker", DfTrees.constant("Marker$Type", "CacheOnce"), new Probe(4, -1, 1));
        final NoiseRouter router = new NoiseRouter(z, z, z, z, z, z, z, z, z, z, z, finalDensity, z, z, z);
        final NoiseSettings noise = new NoiseSettings(0, 16, 1, 2);
        final NoiseGeneratorSettings settings = new NoiseGeneratorSettings(noise, null, null, router, 0, false, false, false);
        final NoiseChunk chunk = new NoiseChunk(1, RandomState.create(settings, 1L), 0, 0, noise,
                (DensityFunctions.BeardifierOrMarker) DfTrees.beardifierMarker(), settings, null, Blender.empty());
        // The filler of the first cell cache is read by reflection, through the cellCaches field
        // and the filler field f_209297_.
        final Field caches = NoiseChunk.class.getDeclaredField("cellCaches");
        caches.setAccessible(true);
        final Object cellCache = ((List<?>) caches.get(chunk)).get(0);
        final Field filler = cellCache.getClass().getDeclaredField("f_209297_");
        filler.setAccessible(true);
        final DensityFunction tree = (DensityFunction) filler.get(cellCache);

        // Three buffers of 128 entries each: the compiled fill, the original's fill and the
        // Fallback's fill.
        final double[] pointByPoint = new double[4 * 4 * 8], vanilla = new double[4 * 4 * 8], fallback = new double[4 * 4 * 8];
        compile(tree).m_207362_(pointByPoint, chunk);
        assertArrayEquals(new double[4 * 4 * 8], pointByPoint); // CacheOnce answered its stale value at every point
        tree.m_207362_(vanilla, chunk);
        final DensityFunction wrapped = DfcWrap.wrapCellFiller(tree);
        assertInstanceOf(DfcCellFill.Fallback.class, wrapped);
        wrapped.m_207362_(fallback, chunk);
        assertArrayEquals(vanilla, fallback);
    }

    @Test
    void constantTreesCompileAndOversizedOnesDoNot() {
        // -0.0 times NaN has no leaves at all, yet it must still compile, with an empty leaf array
        // and the same bits.
        final DensityFunction constants = ap2("MUL", c(-0.0), c(Double.NaN));
        assertSameValues(constants, compile(constants));
        assertArrayEquals(new DensityFunction[0], compile(constants).leaves());
        // too much code for the JIT: left uncompiled
        assertNull(DfcCompiler.compile(balanced(10)));
    }

    private static DensityFunction balanced(final int depth) {
        // Depth 10 gives 1024 Probe leaves under 1023 ADD nodes; every probe has seed 0, because
        // depth is 0 at the leaves.
        return depth == 0 ? new Probe(depth, -1, 1) : ap2("ADD", balanced(depth - 1), balanced(depth - 1));
    }
}
