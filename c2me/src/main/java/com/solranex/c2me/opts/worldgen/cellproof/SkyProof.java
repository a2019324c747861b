/*
 * Turns a density-function tree into a Plan, a per-cell test that, when it returns true, shows the
 * cell filler cannot be positive in that cell. compile calls plan, which walks the nodes by
 * reflection over their record components, joins the child plans with and/or, and builds a text
 * trace that is logged once for each distinct shape. A tree wrapped by the DFC compiler is walked
 * together with a Cursor over its collected leaves, so every branch must be visited in emit order
 * even where it proves nothing. The plans for interpolators and beardifiers read live state each
 * time they are called.
 */
package com.solranex.c2me.opts.worldgen.cellproof;

import com.solranex.c2me.opts.worldgen.cellproof.mixin.INoiseInterpolatorCorners;
import com.solranex.c2me.opts.worldgen.dfc.DfcCompiler;
import com.solranex.c2me.opts.worldgen.dfc.IDfcTree;
import com.solranex.c2me.opts.worldgen.dfc.RecordOrderCheck;
import com.solranex.c2me.opts.worldgen.vanilla.common.IBeardifierInfluence;
import com.mojang.logging.LogUtils;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.RecordComponent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.DensityFunction;

import org.slf4j.Logger;

public final class SkyProof {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Class-name prefixes for the nested classes of DensityFunctions and NoiseChunk; nodes are
     * dispatched on these prefixes plus the simple name after the last '$'.
     */
    private static final String DF = "net.minecraft.world.level.levelgen.DensityFunctions$";
    private static final String NC = "net.minecraft.world.level.levelgen.NoiseChunk$";

    /**
     * Sentinel plans that and, or and compile compare by identity: FALSE means nothing is proven,
     * and TRUE means the node is non-positive for every cell.
     */
    private static final Plan FALSE = (x, y, z, w, h) -> false;
    private static final Plan TRUE  = (x, y, z, w, h) -> true;

    private SkyProof() {}

    /**
     * Per-cell test that takes cell coordinates and cell size; a true result means the filler is
     * non-positive there.
     */
    public interface Plan {
        boolean holds(int cellX, int cellY, int cellZ, int width, int height);
    }

    /**
     * Compiles {@code cellFiller} into a plan that, when it holds, proves the filler is
     * non-positive for the cell, i.e. the cell can only be air.
     *
     * @return the plan, or null when nothing can be proven or compilation fails.
     */
    public static Plan compile(DensityFunction cellFiller) {
        // Builds nothing unless RecordOrderCheck.OK is set, because get relies on declared field
        // order matching record component order.
        if (!RecordOrderCheck.OK) return null;
        try {
            List<String> trace = new ArrayList<>();
            Plan p = plan(cellFiller, trace, 0);
            // The joined trace is the shape key, for example "add( c- , interp )".
            String shape = String.join(" ", trace);
            // LOGGED removes duplicates, so filler trees with the same shape across chunks produce
            // one log line.
            if (LOGGED.add(shape)) {
                LOGGER.info("[C2ME cell-proof stage2] cell filler {}: {}",
                        p == FALSE ? "NOT provable" : "sky-proof plan compiled", shape);
            }
            // FALSE is turned into null so callers see a single "no plan" value; TRUE and dynamic
            // plans are returned as they are.
            return p == FALSE ? null : p;
        } catch (Throwable t) {
            LOGGER.warn("[C2ME cell-proof stage2] plan compilation failed (stage 2 off for this chunk): {}", t.toString());
            return null;
        }
    }

    /** Cursor over a DFC tree's leaves, consumed in order. */
    private static final class Cursor {
        /**
         * Leaves in the order the compiler collected them; a slot node in the original tree stands
         * for the next one.
         */
        final DensityFunction[] leaves;
        /**
         * Index of the next unconsumed leaf; once the walk ends it must equal leaves.length.
         */
        int i;

        Cursor(DensityFunction[] leaves) {
            this.leaves = leaves;
        }

        DensityFunction next() {
            // Returns null once the leaves run out; plan turns that into "cursor!" and FALSE.
            return i < leaves.length ? leaves[i++] : null;
        }
    }

    /**
     * Top-level entry with no cursor, because the root is not inside a DFC tree.
     */
    private static Plan plan(DensityFunction node, List<String> trace, int depth) throws Throwable {
        return plan(node, trace, depth, null);
    }



    private static Plan plan(DensityFunction node, List<String> trace, int depth, Cursor cur) throws Throwable {
        // The depth cap stops very deep holder chains or cycles from recursing without end; past
        // 64 the node proves nothing.
        if (depth > 64) return FALSE;
        // Inside a DFC tree, a node that is not one of the DensityFunctions records stands
        // for the next collected leaf, which is planned in its place.
        if (cur != null && !node.getClass().getName().startsWith(DF)) {
            DensityFunction leaf = cur.next();
            if (leaf == null) { trace.add("cursor!"); return FALSE; }
            trace.add("slot:");
            return plan(leaf, trace, depth + 1, null);
        }
        // Walks the original tree with a fresh cursor over this tree's leaves, so nested DFC trees
        // keep their own positions.
        if (node instanceof IDfcTree t) {
            trace.add("dfc{");
            Cursor inner = new Cursor(t.leaves());
            Plan p = plan(t.original(), trace, depth + 1, inner);
            trace.add("}");
            // Every leaf must be consumed: with 3 leaves and only 2 read, the trace gets
            // "cursor-misaligned(2/3)" and the result is FALSE, because the pairing of slots to
            // leaves cannot be relied on.
            if (inner.i != inner.leaves.length) {
                trace.add("cursor-misaligned(" + inner.i + "/" + inner.leaves.length + ")");
                return FALSE;
            }
            return p;
        }
        Class<?> c = node.getClass();
        String n = c.getName();
        // For example "...DensityFunctions$Ap2" gives "Ap2".
        String simple = n.substring(n.lastIndexOf('$') + 1);
        // A node the compiler emits as a leaf takes the next leaf entry - do NOT recurse into it.
        if (cur != null && DfcCompiler.emitsAsLeaf(node)) {
            DensityFunction leaf = cur.next();
            if (leaf == null) { trace.add("cursor!"); return FALSE; }
            trace.add("slot:");
            return plan(leaf, trace, depth + 1, null);
        }

        // Of the NoiseChunk nested classes, only NoiseInterpolator is handled; every other one
        // proves nothing.
        if (n.startsWith(NC)) {
            switch (simple) {
                case "NoiseInterpolator": {
                    // The corner values come through the INoiseInterpolatorCorners mixin
                    // interface; without it there is nothing to check.
                    if (!(node instanceof INoiseInterpolatorCorners ic)) { trace.add("interp(no-corners)"); return FALSE; }
                    trace.add("interp");
                    return (x, y, z, w, h) -> cornersNonPositive(ic); // dynamic: reads the live corners
                }
                default: trace.add("?" + simple); return FALSE;
            }
        }
        // The beardifier plan hands the cell coordinates and size straight to the mixin's
        // influence check.
        if (n.equals("net.minecraft.world.level.levelgen.Beardifier")) {
            if (!(node instanceof IBeardifierInfluence bi)) { trace.add("beardifier(no-bounds-module)"); return FALSE; }
            trace.add("beardifier");
            return bi::c2me$cellOutsideInfluence;
        }
        if (!n.startsWith(DF)) { trace.add("?" + simple); return FALSE; }

        switch (simple) {
            // The marker contributes zero, which never blocks the proof.
            case "BeardifierMarker":
                trace.add("nobeard");
                return TRUE;

            // ---- compile-time constants ----
            case "Constant": {
                // Component 0 is the value: -1.0 and 0.0 give TRUE, while 0.5 gives FALSE.
                double v = (double) get(c, node, 0, double.class);
                trace.add("c" + (v <= 0 ? "-" : "+"));
                return v <= 0 ? TRUE : FALSE;
            }

            // ---- transparent delegators ----
            case "HolderHolder":
                // Unwraps the holder through m_203334_ and plans its target with the same cursor,
                // so the holder itself takes no leaf slot.
                return plan(((Holder<DensityFunction>) get(c, node, 0, Holder.class)).m_203334_(), trace, depth + 1, cur);

            // ---- unprovable wrappers: the input is still visited to keep the cursor aligned ----
            case "Clamp":
            case "BlendDensity":
            case "WeirdScaledSampler": {
                trace.add(simple.toLowerCase() + "(");
                // The input's plan is discarded; it is walked only so the cursor advances.
                plan((DensityFunction) get(c, node, 0, DensityFunction.class), trace, depth + 1, cur);
                trace.add(")");
                return FALSE;
            }

            // ---- sampling nodes: no structural proof ----
            case "Noise":
            case "ShiftA":
            case "ShiftB":
            case "Shift":
            case "YClampedGradient": trace.add(simple.toLowerCase()); return FALSE;
            case "ShiftedNoise": {
                trace.add("shifted(");
                // Components 0 to 2 are walked in order to keep leaf positions in step, although
                // none of them can give a proof.
                plan((DensityFunction) get(c, node, 0, DensityFunction.class), trace, depth + 1, cur);
                plan((DensityFunction) get(c, node, 1, DensityFunction.class), trace, depth + 1, cur);
                plan((DensityFunction) get(c, node, 2, DensityFunction.class), trace, depth + 1, cur);
                trace.add(")");
                return FALSE;
            }

            // ---- operators ----
            case "Ap2": {
                // The operation ordinal: 0, 2 and 3 are handled as add, min and max, and every
                // other ordinal is handled as multiplication.
                int type = ((Enum<?>) get(c, node, 0, Enum.class)).ordinal();
                DensityFunction a = (DensityFunction) get(c, node, 1, DensityFunction.class);
                DensityFunction b = (DensityFunction) get(c, node, 2, DensityFunction.class);
                trace.add(switch (type) {
                    case 0 /*ADD*/, 2 /*MIN*/, 3 /*MAX*/ -> type == 0 ? "add(" : type == 2 ? "min(" : "max(";
                    default -> "mul(";
                });
                // a is walked before b, matching the order in which the compiler emits leaves.
                Plan pa = plan(a, trace, depth + 1, cur);
                trace.add(",");
                Plan pb = plan(b, trace, depth + 1, cur);
                trace.add(")");
                return switch (type) {
                    case 0, 3 -> and(pa, pb); // a+b <= 0 / max(a,b) <= 0 need both
                    case 2 -> or(pa, pb);     // min(a,b) <= 0 needs either
                    default -> {
                        // A multiplication proof needs one operand to be a literal positive
                        // constant, possibly behind holders: mul(2.0, x) returns x's plan, and
                        // mul(x, -1.0) gives FALSE.
                        Double ca = constantOf(a), cb = constantOf(b);
                        // x*k with k > 0 is <= 0 iff x <= 0
                        yield ca != null && ca > 0 ? pb : cb != null && cb > 0 ? pa : FALSE;
                    }
                };
            }
            case "Mapped": {
                int type = ((Enum<?>) get(c, node, 0, Enum.class)).ordinal();
                DensityFunction in = (DensityFunction) get(c, node, 1, DensityFunction.class);
                trace.add("map" + type);
                // The input is always planned so the cursor advances, even when the mapping type
                // then rejects the proof.
                Plan p = plan(in, trace, depth + 1, cur);
                // only these mapping types keep a non-positive input non-positive
                return type == 2 || type == 3 || type == 4 || type == 5 ? p : FALSE;
            }
            case "MulOrAdd": {
                int type = ((Enum<?>) get(c, node, 0, Enum.class)).ordinal();
                DensityFunction in = (DensityFunction) get(c, node, 1, DensityFunction.class);
                double arg = (double) get(c, node, 4, double.class); // min/max unread on this path
                trace.add(type == 0 ? "mulc" : "addc");
                // For example, addc with arg -0.5 keeps the input's plan, while mulc with arg 0
                // gives FALSE.
                Plan p = plan(in, trace, depth + 1, cur);
                // x*k with k > 0 and x+k with k <= 0 keep <= 0
                return (type == 0 && arg > 0) || (type == 1 && arg <= 0) ? p : FALSE;
            }
            case "RangeChoice": {
                // Only components 0, 3 and 4 are read; components 1 and 2 are not, so the branch
                // is not resolved at compile time.
                DensityFunction input = (DensityFunction) get(c, node, 0, DensityFunction.class);
                DensityFunction inR   = (DensityFunction) get(c, node, 3, DensityFunction.class);
                DensityFunction outR  = (DensityFunction) get(c, node, 4, DensityFunction.class);
                trace.add("range(");
                // The plan result is dropped.
                plan(input, trace, depth + 1, cur); // visited for cursor positions only
                trace.add(";");
                Plan pi = plan(inR, trace, depth + 1, cur);
                trace.add(",");
                Plan po = plan(outR, trace, depth + 1, cur);
                trace.add(")");
                return and(pi, po); // runtime-picked branch is one of the two; both must hold
            }

            default:
                // Any DensityFunctions record not listed above proves nothing.
                trace.add("?" + simple);
                return FALSE;
        }
    }

    /**
     * Folds on the sentinels so constant results need no runtime lambda: and(TRUE, p) is p and
     * and(FALSE, p) is FALSE.
     */
    private static Plan and(Plan a, Plan b) {
        if (a == FALSE || b == FALSE) return FALSE;
        if (a == TRUE) return b;
        if (b == TRUE) return a;
        return (x, y, z, w, h) -> a.holds(x, y, z, w, h) && b.holds(x, y, z, w, h);
    }

    /**
     * The dual of and: or(TRUE, p) is TRUE and or(FALSE, p) is p; a lambda is built only when both
     * sides are dynamic.
     */
    private static Plan or(Plan a, Plan b) {
        if (a == TRUE || b == TRUE) return TRUE;
        if (a == FALSE) return b;
        if (b == FALSE) return a;
        return (x, y, z, w, h) -> a.holds(x, y, z, w, h) || b.holds(x, y, z, w, h);
    }

    /** Cached reflective getters for record components, keyed by class name and component ordinal. */
    private static final Map<String, MethodHandle> GETTERS = new ConcurrentHashMap<>();
    /**
     * Trace shapes already logged by compile.
     */
    private static final Set<String> LOGGED = ConcurrentHashMap.newKeySet();

    /**
     * Reads record component idx of node through a getter cached under "className#idx". The first
     * read for a key checks that the idx-th non-static field has the component's type and fits
     * expected, and throws otherwise.
     */
    private static Object get(Class<?> c, Object node, int idx, Class<?> expected) throws Throwable {
        String key = c.getName() + "#" + idx;
        MethodHandle cached = GETTERS.get(key);
        if (cached != null) return cached.invoke(node);

        RecordComponent[] rc = c.getRecordComponents();
        // A non-record class has no components to index, so the node cannot be read.
        if (rc == null) throw new IllegalStateException(c.getName() + " is not a record");
        List<Field> fields = new ArrayList<>();
        for (Field f : c.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers())) fields.add(f);
        }
        // Stops an out-of-range ordinal, or fewer instance fields than components, before
        // fields.get is called.
        if (idx >= rc.length || fields.size() < rc.length) {
            throw new IllegalStateException("record shape " + c.getName());
        }
        Field f = fields.get(idx); // declaration order == component order
        // For example, Constant's component 0 is double and expected is double.class; both are
        // wrapped to Double so the assignability test passes.
        if (f.getType() != rc[idx].getType() || !wrap(expected).isAssignableFrom(wrap(f.getType()))) {
            throw new IllegalStateException("component " + idx + " of " + c.getName()
                    + " is " + f.getType() + ", expected " + expected);
        }
        // Record fields are private and final, so access must be opened before unreflectGetter.
        f.setAccessible(true);
        MethodHandle mh = MethodHandles.lookup().unreflectGetter(f);
        // Two threads may both build a handle for a key; either one reads the same field.
        GETTERS.put(key, mh);
        return mh.invoke(node);
    }

    private static Class<?> wrap(Class<?> t) {
        // Only double is requested as a primitive, so it is the only type boxed.
        return t == double.class ? Double.class : t;
    }

    /** The value of a Constant node, looking through up to 8 HolderHolder wrappers; otherwise null. */
    private static Double constantOf(DensityFunction node) throws Throwable {
        // Stops after 8 hops; a longer HolderHolder chain then fails the Constant check below and
        // yields null.
        for (int i = 0; i < 8 && node.getClass().getName().equals(DF + "HolderHolder"); i++) {
            @SuppressWarnings("unchecked") Holder<DensityFunction> h = (Holder<DensityFunction>) get(node.getClass(), node, 0, Holder.class);
            node = h.m_203334_();
        }
        if (!node.getClass().getName().equals(DF + "Constant")) return null;
        return (double) get(node.getClass(), node, 0, double.class);
    }

    /** True when all eight interpolator corner values are non-positive. */
    public static boolean cornersNonPositive(INoiseInterpolatorCorners c) {
        // Zero counts as non-positive, so a corner at exactly 0 does not block the proof.
        return c.c2me$noise000() <= 0 && c.c2me$noise001() <= 0 && c.c2me$noise100() <= 0 && c.c2me$noise101() <= 0
            && c.c2me$noise010() <= 0 && c.c2me$noise011() <= 0 && c.c2me$noise110() <= 0 && c.c2me$noise111() <= 0;
    }
}
