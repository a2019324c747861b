package com.solranex.c2me.opts.worldgen.cellproof;

import static com.solranex.c2me.opts.worldgen.dfc.DfTrees.ap2;
import static com.solranex.c2me.opts.worldgen.dfc.DfTrees.beardifierMarker;
import static com.solranex.c2me.opts.worldgen.dfc.DfTrees.c;
import static com.solranex.c2me.opts.worldgen.dfc.DfTrees.gradient;
import static com.solranex.c2me.opts.worldgen.dfc.DfTrees.holder;
import static com.solranex.c2me.opts.worldgen.dfc.DfTrees.mulOrAdd;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solranex.c2me.opts.worldgen.dfc.DfTrees.Probe;
import com.solranex.c2me.opts.worldgen.dfc.DfcCellFill;
import com.solranex.c2me.opts.worldgen.dfc.DfcCompiler;
import com.solranex.c2me.opts.worldgen.dfc.IDfcTree;

import net.minecraft.world.level.levelgen.DensityFunction;

import org.junit.jupiter.api.Test;

/** The sky proof over compiled trees, and the cell classification. */
class CellProofTest {

    /**
     * Fails the test if the tree does not compile, so the proofs are never handed null.
     */
    private static IDfcTree compiled(final DensityFunction tree) {
        final DfcCompiler.Result result = DfcCompiler.compile(tree);
        assertNotNull(result);
        return result.compiled();
    }

    @Test
    void skyProofReadsCompiledTreesLeafBySlot() {
        // min(add(gradient, probe), marker): only the beardifier marker's slot proves anything, so
        // the proof holds only when every leaf lands in its own slot
        final DensityFunction tree = ap2("MIN", holder(ap2("ADD", gradient(-64, 320, 1.0, -1.0), new Probe(1, -1, 1))),
                mulOrAdd("MUL", beardifierMarker(), 2.0));
        final IDfcTree compiled = compiled(tree);
        // The gradient, the probe and the marker each take a slot. The holder and the constant 2.0
        // are inlined and take none.
        assertEquals(3, compiled.leaves().length);
        final SkyProof.Plan plan = SkyProof.compile(compiled);
        assertNotNull(plan);
        assertTrue(plan.holds(0, 64, 0, 4, 8));
        // through the cell-fill fallback, which walks the same leaves
        assertNotNull(SkyProof.compile(new DfcCellFill.Fallback(compiled, tree)));
    }

    @Test
    void skyProofRefusesWhatItCannotProve() {
        // add needs both sides, and the gradient proves nothing
        assertNull(SkyProof.compile(compiled(ap2("ADD", gradient(-64, 320, 1.0, -1.0), beardifierMarker()))));
        // max needs both sides; the constant is positive
        assertNull(SkyProof.compile(compiled(ap2("MAX", beardifierMarker(), c(0.5)))));
    }

    @Test
    void classifyBySign() {
        // An empty array holds no positive value, so it is all non-positive.
        assertEquals(CellProof.ALL_NONPOSITIVE, CellProof.classify(new double[0]));
        // 0.0, -0.0 and NaN all fall with the non-positives; a greater-than-zero test is false for
        // each of them.
        assertEquals(CellProof.ALL_NONPOSITIVE, CellProof.classify(new double[] {0.0, -0.0, -3.0, Double.NaN}));
        // A tiny positive value still counts, so there is no tolerance around zero.
        assertEquals(CellProof.ALL_POSITIVE, CellProof.classify(new double[] {1e-300, 2.0, Double.POSITIVE_INFINITY}));
        // A single zero among positives makes the array mixed.
        assertEquals(CellProof.MIXED, CellProof.classify(new double[] {0.5, 0.0}));
        assertEquals(CellProof.MIXED, CellProof.classify(new double[] {-1.0, -2.0, 0.5}));
    }
}
