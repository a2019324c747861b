package com.solranex.c2me.opts.worldgen.dfc;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Holder;
import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.world.level.levelgen.DensityFunction;

import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

/**
 * Compiles a density function tree into bytecode.
 *
 * The arithmetic records of {@code DensityFunctions} ({@code Constant}, {@code HolderHolder},
 * {@code Ap2}, {@code Mapped}, {@code MulOrAdd}, {@code Clamp}, {@code RangeChoice}) are inlined
 * into one method, with their constants baked in; every other node is a leaf, called through
 * its own {@code compute}. Leaves are collected in the pre-order walk {@link
 * com.solranex.c2me.opts.worldgen.cellproof.SkyProof} makes (Ap2: argument 1, then 2;
 * RangeChoice: input, in range, out of range), and the inlined code evaluates them in the order
 * and with the short cuts of the records' own {@code compute}, so the values are bit-identical.
 *
 * The generated class depends only on the tree's shape and constants, not on its leaves, so one
 * hidden class is defined per shape and instantiated per tree with that tree's leaves.
 */
public final class DfcCompiler {

    /** {@code compiled} computes what the tree computes; {@code codeBytes} is the size of its class file. */
    public record Result(IDfcTree compiled, int nodes, int leaves, int codeBytes) {}

    private static final String DF = "net.minecraft.world.level.levelgen.DensityFunctions$";
    private static final int LEAF = 0, CONSTANT = 1, HOLDER = 2, AP2 = 3, MAPPED = 4, MUL_OR_ADD = 5, CLAMP = 6, RANGE = 7;
    // Guards against pathological trees; MAX_CODE is HotSpot's limit for JIT-compiling a method
    // (a larger one would run interpreted, slower than the tree), MAX_SHAPES caps the classes kept.
    private static final int MAX_DEPTH = 256, MAX_NODES = 2048, MAX_CODE = 8000, MAX_SHAPES = 1024;

    /**
     * ClassValue computes the kind once per class and caches it.
     */
    private static final ClassValue<Integer> KIND = new ClassValue<>() {
        @Override
        protected Integer computeValue(final Class<?> type) {
            final String n = type.getName();
            // Classes outside DensityFunctions, and any record there not listed below, are called
            // as leaves.
            if (!n.startsWith(DF)) return LEAF;
            return switch (n.substring(DF.length())) {
                case "Constant" -> CONSTANT;
                case "HolderHolder" -> HOLDER;
                case "Ap2" -> AP2;
                case "Mapped" -> MAPPED;
                case "MulOrAdd" -> MUL_OR_ADD;
                case "Clamp" -> CLAMP;
                case "RangeChoice" -> RANGE;
                default -> LEAF;
            };
        }
    };

    private DfcCompiler() {}

    /** Whether trees can be compiled here: the record fields read back by index are in component order. */
    public static boolean available() {
        return RecordOrderCheck.OK;
    }

    /** Whether the compiler calls this node as a leaf instead of inlining it (the cell proof then takes the next leaf for it). */
    public static boolean emitsAsLeaf(final DensityFunction node) {
        return KIND.get(((Object) node).getClass()) == LEAF;
    }

    /**
     * Compiles a tree. Returns null when it cannot be compiled or compiling would gain nothing
     * (the root is itself a leaf, or only holders lead to one).
     */
    public static Result compile(final DensityFunction tree) {
        if (tree == null || !available()) return null;
        final Walk walk = new Walk();
        final Ir ir;
        try {
            // This also catches the IllegalStateException that Walk.node throws for a tree past
            // MAX_DEPTH or MAX_NODES.
            ir = walk.node(tree, 0);
        } catch (final Throwable t) {
            // an unreadable node, an unbound holder or a too large tree: the original keeps running
            return null;
        }
        // A root that is itself a leaf leaves nothing to inline.
        if (ir instanceof Leaf) return null;
        final String key = walk.key.toString();
        Shape shape = SHAPES.get(key);
        if (shape == null) {
            if (SHAPES.size() >= MAX_SHAPES) return null;
            // A failed define still yields a Shape, with a null ctor. It is cached too, so
            // defining is not retried for that shape.
            shape = define(ir, walk.leaves.size());
            // Two threads may define the same shape. The first one stored wins, and the other
            // class is simply not used.
            final Shape raced = SHAPES.putIfAbsent(key, shape);
            if (raced != null) shape = raced;
        }
        // Every tree of a shape whose define failed keeps running its original.
        if (shape.ctor == null) return null;
        try {
            // The leaves array is in Walk's pre-order, which is the slot order each Leaf was
            // given.
            final IDfcTree compiled = (IDfcTree) shape.ctor.invoke(tree, walk.leaves.toArray(new DensityFunction[0]));
            return new Result(compiled, walk.nodes, walk.leaves.size(), shape.codeBytes);
        } catch (final Throwable t) {
            return null;
        }
    }

    // ---------------------------------------------------------------- tree walk

    /** The inlined form of a tree: what the code generator emits. */
    private sealed interface Ir permits Leaf, Const, Ap2, Mapped, MulOrAdd, Clamp, Range {}
    private record Leaf(int slot) implements Ir {}
    private record Const(double value) implements Ir {}
    /** {@code bound}: argument 2's minimum for MIN, its maximum for MAX (vanilla's short cut). */
    private record Ap2(int type, Ir a, Ir b, double bound) implements Ir {}
    private record Mapped(int type, Ir in) implements Ir {}
    private record MulOrAdd(int type, Ir in, double argument) implements Ir {}
    private record Clamp(Ir in, double min, double max) implements Ir {}
    private record Range(Ir in, double minInclusive, double maxExclusive, Ir whenIn, Ir whenOut) implements Ir {}

    private static final class Walk {
        final List<DensityFunction> leaves = new ArrayList<>();
        /**
         * This encodes the shape and every baked-in constant. Trees with equal keys generate
         * identical code, which makes the key usable as the SHAPES cache key.
         */
        final StringBuilder key = new StringBuilder();
        int nodes;

        @SuppressWarnings("unchecked")
        Ir node(final DensityFunction node, final int depth) throws Throwable {
            // Every visited node counts, holders included, because nodes is incremented before the
            // kind is known.
            if (depth > MAX_DEPTH || ++nodes > MAX_NODES) throw new IllegalStateException("tree too large");
            final int kind = KIND.get(((Object) node).getClass());
            switch (kind) {
                case CONSTANT: {
                    final double v = (double) component(node, 0);
                    constant(key.append('c'), v);
                    return new Const(v);
                }
                case HOLDER:
                    // transparent, as in the cell proof's walk
                    return node(((Holder<DensityFunction>) component(node, 0)).m_203334_(), depth + 1);
                case AP2: {
                    // Ordinals are 0 ADD, 1 MUL, 2 MIN and 3 MAX, matching the Emitter's cases.
                    final int type = ((Enum<?>) component(node, 0)).ordinal();
                    final DensityFunction a = (DensityFunction) component(node, 1);
                    final DensityFunction b = (DensityFunction) component(node, 2);
                    // vanilla reads argument 2's bounds at every point; they are fixed for a tree
                    final double bound = type == 2 ? b.m_207402_() : type == 3 ? b.m_207401_() : 0.0;
                    key.append("a").append(type);
                    // The bound becomes part of the key, so trees whose argument 2 has different
                    // bounds get separate classes.
                    if (type >= 2) constant(key, bound);
                    key.append('(');
                    final Ir ia = node(a, depth + 1);
                    key.append(',');
                    final Ir ib = node(b, depth + 1);
                    key.append(')');
                    return new Ap2(type, ia, ib, bound);
                }
                case MAPPED: {
                    final int type = ((Enum<?>) component(node, 0)).ordinal();
                    key.append('m').append(type).append('(');
                    final Ir in = node((DensityFunction) component(node, 1), depth + 1);
                    key.append(')');
                    return new Mapped(type, in);
                }
                case MUL_OR_ADD: {
                    final int type = ((Enum<?>) component(node, 0)).ordinal();
                    // The argument is read as the record's fifth component.
                    final double argument = (double) component(node, 4);
                    constant(key.append('o').append(type), argument).append('(');
                    final Ir in = node((DensityFunction) component(node, 1), depth + 1);
                    key.append(')');
                    return new MulOrAdd(type, in, argument);
                }
                case CLAMP: {
                    final double min = (double) component(node, 1), max = (double) component(node, 2);
                    constant(constant(key.append('k'), min), max).append('(');
                    final Ir in = node((DensityFunction) component(node, 0), depth + 1);
                    key.append(')');
                    return new Clamp(in, min, max);
                }
                case RANGE: {
                    final double min = (double) component(node, 1), max = (double) component(node, 2);
                    constant(constant(key.append('r'), min), max).append('(');
                    final Ir in = node((DensityFunction) component(node, 0), depth + 1);
                    // ';' separates the input from the branches, so keys of different trees cannot
                    // collide.
                    key.append(';');
                    final Ir whenIn = node((DensityFunction) component(node, 3), depth + 1);
                    key.append(',');
                    final Ir whenOut = node((DensityFunction) component(node, 4), depth + 1);
                    key.append(')');
                    return new Range(in, min, max, whenIn, whenOut);
                }
                default:
                    key.append('L');
                    leaves.add(node);
                    return new Leaf(leaves.size() - 1);
            }
        }

        private static StringBuilder constant(final StringBuilder sb, final double v) {
            // raw bits, so -0.0 and every NaN are told apart
            return sb.append('[').append(Long.toHexString(Double.doubleToRawLongBits(v))).append(']');
        }
    }

    // ---------------------------------------------------------------- record components

    private static final Map<Class<?>, MethodHandle[]> FIELDS = new ConcurrentHashMap<>();

    /**
     * Component {@code idx} of a density function record, read from its {@code idx}-th instance
     * field ({@link RecordOrderCheck} proved that field order is component order).
     */
    static Object component(final Object node, final int idx) throws Throwable {
        return fields(node.getClass())[idx].invoke(node);
    }

    /** Getters of a class's instance fields in declaration order, as (Object)Object handles. */
    static MethodHandle[] fields(final Class<?> c) {
        return FIELDS.computeIfAbsent(c, k -> {
            final List<MethodHandle> out = new ArrayList<>();
            for (final Field f : k.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) continue;
                try {
                    f.setAccessible(true);
                    // Each handle is adapted to (Object)Object. Primitive fields come back boxed,
                    // which is why callers cast to double.
                    out.add(MethodHandles.lookup().unreflectGetter(f).asType(MethodType.methodType(Object.class, Object.class)));
                } catch (final ReflectiveOperationException | RuntimeException e) {
                    // computeIfAbsent stores nothing when this throws, so a class that cannot be
                    // read is tried again on its next use.
                    throw new IllegalStateException("cannot read " + f, e);
                }
            }
            return out.toArray(new MethodHandle[0]);
        });
    }

    /** Types of a class's instance fields, in the order of {@link #fields}. */
    static List<Class<?>> fieldTypes(final Class<?> c) {
        final List<Class<?>> out = new ArrayList<>();
        for (final Field f : c.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers())) out.add(f.getType());
        }
        return out;
    }

    // ---------------------------------------------------------------- code generation

    /** A defined shape: the constructor {@code (DensityFunction original, DensityFunction[] leaves)} of its class, or null when defining failed. */
    private record Shape(MethodHandle ctor, int codeBytes) {}

    private static final Map<String, Shape> SHAPES = new ConcurrentHashMap<>();

    private static final String PKG = "com/solranex/c2me/opts/worldgen/dfc/";
    /**
     * The generated class is named inside DfcCompiler's package. defineHiddenClass rejects a class
     * in any other package than the lookup's.
     */
    private static final String SELF = PKG + "DfcTree";
    private static final String BASE = PKG + "DfcCompiler$CompiledTree";
    private static final String DF_T = "net/minecraft/world/level/levelgen/DensityFunction";
    private static final String DF_D = "L" + DF_T + ";";
    private static final String CTX_D = "L" + DF_T + "$FunctionContext;";
    private static final String CTOR_D = "(" + DF_D + "[" + DF_D + ")V";

    private static Shape define(final Ir ir, final int leafCount) {
        try {
            final byte[] bytes = generate(ir, leafCount);
            final MethodHandles.Lookup hidden = MethodHandles.lookup().defineHiddenClass(bytes, true);
            final MethodHandle ctor = hidden.findConstructor(hidden.lookupClass(),
                    MethodType.methodType(void.class, DensityFunction.class, DensityFunction[].class));
            // The return type is adapted to Object, so compile invokes every shape's constructor
            // the same way and casts the result to IDfcTree.
            return new Shape(ctor.asType(MethodType.methodType(Object.class, DensityFunction.class, DensityFunction[].class)), bytes.length);
        } catch (final Throwable t) {
            DfcModule.LOGGER.warn("[C2ME dfc] could not define a compiled tree ({}); that shape runs uncompiled", t.toString());
            return new Shape(null, 0);
        }
    }

    private static byte[] generate(final Ir ir, final int leafCount) {
        final ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_MAXS | ClassWriter.COMPUTE_FRAMES) {
            @Override
            protected String getCommonSuperClass(final String a, final String b) {
                // only doubles are merged at branch joins; never load classes for frames
                return "java/lang/Object";
            }
        };
        cw.visit(Opcodes.V17, Opcodes.ACC_PUBLIC | Opcodes.ACC_FINAL | Opcodes.ACC_SUPER, SELF, null, BASE, null);
        for (int i = 0; i < leafCount; i++) {
            // Each leaf gets its own final field, l0 to l(n-1), so the compiled method reads a
            // field instead of an array element.
            cw.visitField(Opcodes.ACC_PRIVATE | Opcodes.ACC_FINAL, "l" + i, DF_D, null, null).visitEnd();
        }

        final MethodVisitor init = cw.visitMethod(Opcodes.ACC_PUBLIC, "<init>", CTOR_D, null, null);
        init.visitCode();
        init.visitVarInsn(Opcodes.ALOAD, 0);
        init.visitVarInsn(Opcodes.ALOAD, 1);
        init.visitVarInsn(Opcodes.ALOAD, 2);
        // The base keeps the original and the whole leaves array, for original() and leaves().
        init.visitMethodInsn(Opcodes.INVOKESPECIAL, BASE, "<init>", CTOR_D, false);
        for (int i = 0; i < leafCount; i++) {
            init.visitVarInsn(Opcodes.ALOAD, 0);
            init.visitVarInsn(Opcodes.ALOAD, 2);
            init.visitLdcInsn(i);
            init.visitInsn(Opcodes.AALOAD);
            init.visitFieldInsn(Opcodes.PUTFIELD, SELF, "l" + i, DF_D);
        }
        init.visitInsn(Opcodes.RETURN);
        init.visitMaxs(0, 0);
        init.visitEnd();

        final MethodVisitor mv = cw.visitMethod(Opcodes.ACC_PUBLIC | Opcodes.ACC_FINAL, "m_207386_", "(" + CTX_D + ")D", null, null);
        mv.visitCode();
        new Emitter(mv).emit(ir);
        mv.visitInsn(Opcodes.DRETURN);
        // A label placed after the last instruction gives the method's code length in bytes, once
        // toByteArray has run.
        final Label end = new Label();
        mv.visitLabel(end);
        mv.visitMaxs(0, 0);
        mv.visitEnd();
        cw.visitEnd();
        final byte[] bytes = cw.toByteArray();
        // This throws into define's catch, which records a shape with no constructor.
        if (end.getOffset() > MAX_CODE) throw new IllegalStateException(end.getOffset() + " bytes of code, too large for the JIT");
        return bytes;
    }

    /** Emits an {@link Ir} so that it leaves its double value on the stack; locals 0 and 1 are {@code this} and the context. */
    private static final class Emitter {
        private final MethodVisitor mv;
        /**
         * Each double takes two local slots.
         */
        private int nextLocal = 2;

        Emitter(final MethodVisitor mv) {
            this.mv = mv;
        }

        void emit(final Ir ir) {
            if (ir instanceof Leaf l) {
                mv.visitVarInsn(Opcodes.ALOAD, 0);
                mv.visitFieldInsn(Opcodes.GETFIELD, SELF, "l" + l.slot(), DF_D);
                mv.visitVarInsn(Opcodes.ALOAD, 1);
                mv.visitMethodInsn(Opcodes.INVOKEINTERFACE, DF_T, "m_207386_", "(" + CTX_D + ")D", true);
            } else if (ir instanceof Const c) {
                constant(c.value());
            } else if (ir instanceof Ap2 a) {
                ap2(a);
            } else if (ir instanceof Mapped m) {
                emit(m.in());
                mapped(m.type());
            } else if (ir instanceof MulOrAdd o) {
                // MUL: d * argument; ADD: d + argument
                emit(o.in());
                constant(o.argument());
                mv.visitInsn(o.type() == 0 ? Opcodes.DMUL : Opcodes.DADD);
            } else if (ir instanceof Clamp c) {
                emit(c.in());
                clamp(c.min(), c.max());
            } else if (ir instanceof Range r) {
                range(r);
            }
        }

        private void ap2(final Ap2 a) {
            final Label other = new Label(), end = new Label();
            emit(a.a());
            switch (a.type()) {
                case 0 -> { // ADD: d0 + b
                    emit(a.b());
                    mv.visitInsn(Opcodes.DADD);
                }
                case 1 -> { // MUL: d0 == 0.0 ? 0.0 : d0 * b
                    // The left value is kept in a local so it can be tested and then multiplied.
                    // When it is zero, b is never evaluated, as in vanilla. Example: -0.0 gives
                    // +0.0.
                    final int t = store();
                    mv.visitVarInsn(Opcodes.DLOAD, t);
                    mv.visitInsn(Opcodes.DCONST_0);
                    mv.visitInsn(Opcodes.DCMPL);
                    mv.visitJumpInsn(Opcodes.IFNE, other);
                    mv.visitInsn(Opcodes.DCONST_0);
                    mv.visitJumpInsn(Opcodes.GOTO, end);
                    mv.visitLabel(other);
                    mv.visitVarInsn(Opcodes.DLOAD, t);
                    emit(a.b());
                    mv.visitInsn(Opcodes.DMUL);
                    mv.visitLabel(end);
                    free();
                }
                default -> { // MIN: d0 < b.min ? d0 : Math.min(d0, b);  MAX: d0 > b.max ? d0 : Math.max(d0, b)
                    final boolean min = a.type() == 2;
                    final int t = store();
                    mv.visitVarInsn(Opcodes.DLOAD, t);
                    constant(a.bound());
                    // DCMPG for MIN and DCMPL for MAX send a NaN to the branch that evaluates
                    // argument 2, as Java's < and > do.
                    mv.visitInsn(min ? Opcodes.DCMPG : Opcodes.DCMPL);
                    mv.visitJumpInsn(min ? Opcodes.IFGE : Opcodes.IFLE, other);
                    mv.visitVarInsn(Opcodes.DLOAD, t);
                    mv.visitJumpInsn(Opcodes.GOTO, end);
                    mv.visitLabel(other);
                    mv.visitVarInsn(Opcodes.DLOAD, t);
                    emit(a.b());
                    mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Math", min ? "min" : "max", "(DD)D", false);
                    mv.visitLabel(end);
                    free();
                }
            }
        }

        /** The value on the stack through Mapped's transform: ABS, SQUARE, CUBE, HALF_NEGATIVE, QUARTER_NEGATIVE, SQUEEZE. */
        private void mapped(final int type) {
            switch (type) {
                case 0 -> mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Math", "abs", "(D)D", false);
                case 1, 2 -> { // d * d, d * d * d
                    final int t = store();
                    mv.visitVarInsn(Opcodes.DLOAD, t);
                    mv.visitVarInsn(Opcodes.DLOAD, t);
                    mv.visitInsn(Opcodes.DMUL);
                    if (type == 2) {
                        mv.visitVarInsn(Opcodes.DLOAD, t);
                        mv.visitInsn(Opcodes.DMUL);
                    }
                    free();
                }
                case 3, 4 -> { // d > 0.0 ? d : d * 0.5 (0.25)
                    final Label negative = new Label(), end = new Label();
                    final int t = store();
                    mv.visitVarInsn(Opcodes.DLOAD, t);
                    mv.visitInsn(Opcodes.DCONST_0);
                    mv.visitInsn(Opcodes.DCMPL);
                    // DCMPL turns NaN into -1, so a NaN takes the multiply branch, like d > 0.0
                    // being false.
                    mv.visitJumpInsn(Opcodes.IFLE, negative);
                    mv.visitVarInsn(Opcodes.DLOAD, t);
                    mv.visitJumpInsn(Opcodes.GOTO, end);
                    mv.visitLabel(negative);
                    mv.visitVarInsn(Opcodes.DLOAD, t);
                    constant(type == 3 ? 0.5 : 0.25);
                    mv.visitInsn(Opcodes.DMUL);
                    mv.visitLabel(end);
                    free();
                }
                case 5 -> { // c = clamp(d, -1, 1); c / 2.0 - c * c * c / 24.0
                    clamp(-1.0, 1.0);
                    final int t = store();
                    mv.visitVarInsn(Opcodes.DLOAD, t);
                    constant(2.0);
                    mv.visitInsn(Opcodes.DDIV);
                    mv.visitVarInsn(Opcodes.DLOAD, t);
                    mv.visitVarInsn(Opcodes.DLOAD, t);
                    mv.visitInsn(Opcodes.DMUL);
                    mv.visitVarInsn(Opcodes.DLOAD, t);
                    mv.visitInsn(Opcodes.DMUL);
                    constant(24.0);
                    mv.visitInsn(Opcodes.DDIV);
                    mv.visitInsn(Opcodes.DSUB);
                    free();
                }
                default -> throw new IllegalStateException("Mapped type " + type);
            }
        }

        /** Mth.clamp of the value on the stack: d < min ? min : Math.min(d, max). */
        private void clamp(final double min, final double max) {
            final Label other = new Label(), end = new Label();
            final int t = store();
            mv.visitVarInsn(Opcodes.DLOAD, t);
            constant(min);
            // DCMPG turns NaN into 1, so a NaN goes to Math.min and stays NaN, as in Mth.clamp.
            mv.visitInsn(Opcodes.DCMPG);
            mv.visitJumpInsn(Opcodes.IFGE, other);
            constant(min);
            mv.visitJumpInsn(Opcodes.GOTO, end);
            mv.visitLabel(other);
            mv.visitVarInsn(Opcodes.DLOAD, t);
            constant(max);
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Math", "min", "(DD)D", false);
            mv.visitLabel(end);
            free();
        }

        /** d >= minInclusive && d < maxExclusive ? whenIn : whenOut. */
        private void range(final Range r) {
            final Label out = new Label(), end = new Label();
            emit(r.in());
            final int t = store();
            mv.visitVarInsn(Opcodes.DLOAD, t);
            constant(r.minInclusive());
            mv.visitInsn(Opcodes.DCMPL);
            // With DCMPL a NaN compares as less, so it always goes to whenOut, like d >=
            // minInclusive being false.
            mv.visitJumpInsn(Opcodes.IFLT, out);
            mv.visitVarInsn(Opcodes.DLOAD, t);
            constant(r.maxExclusive());
            mv.visitInsn(Opcodes.DCMPG);
            mv.visitJumpInsn(Opcodes.IFGE, out);
            // The input's local is released before the branches, so each branch reuses its slot.
            free();
            emit(r.whenIn());
            mv.visitJumpInsn(Opcodes.GOTO, end);
            mv.visitLabel(out);
            emit(r.whenOut());
            mv.visitLabel(end);
        }

        private void constant(final double v) {
            final long bits = Double.doubleToRawLongBits(v);
            // Raw bits are zero only for +0.0. A -0.0 goes through ldc and keeps its sign.
            if (bits == 0L) mv.visitInsn(Opcodes.DCONST_0);
            else if (bits == Double.doubleToRawLongBits(1.0)) mv.visitInsn(Opcodes.DCONST_1);
            else mv.visitLdcInsn(v);
        }

        /** Pops the double on the stack into a fresh local and returns its index. */
        private int store() {
            final int t = nextLocal;
            nextLocal += 2;
            mv.visitVarInsn(Opcodes.DSTORE, t);
            return t;
        }

        private void free() {
            // store and free must pair up in last-in, first-out order, or slots in use would be
            // reused.
            nextLocal -= 2;
        }
    }

    // ---------------------------------------------------------------- the generated classes' base

    /**
     * Base of the generated classes, which add one field per leaf and {@code m_207386_}. Fills go
     * point by point through the compiled code; mapping, bounds and codec are the original's.
     */
    abstract static class CompiledTree implements IDfcTree {
        private final DensityFunction original;
        private final DensityFunction[] leaves;

        protected CompiledTree(final DensityFunction original, final DensityFunction[] leaves) {
            this.original = original;
            this.leaves = leaves;
        }

        @Override
        public DensityFunction original() {
            return this.original;
        }

        @Override
        public DensityFunction[] leaves() {
            // Each caller gets a copy, so the leaves the base holds cannot be changed from
            // outside.
            return this.leaves.clone();
        }

        @Override
        public void m_207362_(final double[] ds, final DensityFunction.ContextProvider provider) {
            // Cell fills go point by point only while DfcCellFill is on (it then puts trees whose
            // leaves are not exact that way behind a Fallback); otherwise they stay vanilla's.
            if (!DfcCellFill.ENABLED && DfcCellFill.isCellFill(provider)) {
                this.original.m_207362_(ds, provider);
                return;
            }
            // The provider evaluates this tree point by point.
            provider.m_207207_(ds, this);
        }

        @Override
        public DensityFunction m_207456_(final DensityFunction.Visitor visitor) {
            // mapAll goes to the original, so a visitor rebuilds the uncompiled tree.
            return this.original.m_207456_(visitor);
        }

        @Override
        public double m_207402_() {
            return this.original.m_207402_();
        }

        @Override
        public double m_207401_() {
            return this.original.m_207401_();
        }

        @Override
        public KeyDispatchDataCodec<? extends DensityFunction> m_214023_() {
            return this.original.m_214023_();
        }
    }
}
