/*
 * Tests the puremap mixins without weaving them. Node copies the woven shape of mapAll: it asks
 * PureMap.mapAllHead first and returns early when that cancels. hash copies the woven hashCode,
 * calling MixinNoise's head and tail hooks by reflection. The first test builds a RandomState and
 * then a NoiseChunk over one router, and reads each Node's counter to see which visitor reached
 * its children. The others check that a spline coordinate takes its purity from its held function,
 * and that the hash cache keeps its first stored value, zero included.
 */
package com.solranex.c2me.opts.worldgen.puremap;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solranex.c2me.opts.worldgen.puremap.mixin.MixinNoise;
import com.solranex.c2me.opts.worldgen.puremap.mixin.MixinSplineCoordinate;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.function.IntSupplier;

import net.minecraft.core.Holder;
import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.DensityFunctions;
import net.minecraft.world.level.levelgen.NoiseChunk;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.NoiseRouter;
import net.minecraft.world.level.levelgen.NoiseSettings;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** mapAll's short-circuit under NoiseChunk's wrap visitor, and the hash cache the puremap mixins share. */
class PureMapTest {

    /** A density function as the puremap mixins weave it: mapAll's HEAD hands over to PureMap.mapAllHead. */
    private static final class Node implements DensityFunction, IPurity {
        final boolean pure;
        final DensityFunction child;
        /**
         * Counts the mapAll calls that mapAllHead did not cut off; a cancelled call leaves it
         * unchanged.
         */
        int childrenMapped;

        Node(final boolean pure, final DensityFunction child) {
            this.pure = pure;
            this.child = child;
        }

        @Override
        public boolean c2me$isPure() {
            return pure;
        }

        @Override
        public DensityFunction m_207456_(final Visitor visitor) {
            // A cancellable callback stands in for the injected one; if mapAllHead cancels, its
            // return value replaces the whole walk and neither the counter nor the child is
            // touched.
            final CallbackInfoReturnable<DensityFunction> cir = new CallbackInfoReturnable<>("mapAll", true);
            PureMap.mapAllHead(this, visitor, cir);
            if (cir.isCancelled()) return cir.getReturnValue();
            childrenMapped++;
            // The child's mapped result is not kept, because only the counts matter here.
            if (child != null) child.m_207456_(visitor);
            return visitor.m_214017_(this);
        }

        @Override
        public double m_207386_(final FunctionContext context) {
            return 0.0;
        }

        @Override
        public void m_207362_(final double[] array, final ContextProvider contextProvider) {
            Arrays.fill(array, 0.0);
        }

        @Override
        public double m_207402_() {
            return 0.0;
        }

        @Override
        public double m_207401_() {
            return 0.0;
        }

        @Override
        public KeyDispatchDataCodec<? extends DensityFunction> m_214023_() {
            throw new UnsupportedOperationException();
        }
    }

    @Test
    void noiseChunkWrapSkipsTheChildrenOfPureNodesOnly() throws Exception {
        final Node pureLeaf = new Node(true, null);
        final Node pure = new Node(true, pureLeaf);
        final Node impure = new Node(false, new Node(true, null));
        final DensityFunction z = DensityFunctions.m_208264_(0.0);
        // pure and impure are the fifth and sixth router components, and all the others are the
        // constant zero.
        final NoiseRouter router = new NoiseRouter(z, z, z, z, pure, impure, z, z, z, z, z, z, z, z, z);
        final NoiseSettings noise = new NoiseSettings(0, 16, 1, 2);
        final NoiseGeneratorSettings settings = new NoiseGeneratorSettings(noise, null, null, router, 0, false, false, false);
        // The first constant of the BeardifierMarker enum, taken by reflection.
        final var beardifier = (DensityFunctions.BeardifierOrMarker)
                Class.forName("net.minecraft.world.level.levelgen.DensityFunctions$BeardifierMarker").getEnumConstants()[0];

        // RandomState binds the noises with its own visitor: that one maps every child
        final RandomState random = RandomState.create(settings, 1L);
        assertEquals(1, pure.childrenMapped);
        assertEquals(1, pureLeaf.childrenMapped);
        // NoiseChunk's wrap visitor stops at a pure node; an impure one still maps its children
        new NoiseChunk(1, random, 0, 0, noise, beardifier, settings, null, Blender.empty());
        assertEquals(1, pure.childrenMapped);
        assertEquals(1, pureLeaf.childrenMapped);
        // impure is not cut off, so NoiseChunk's pass adds a second count. Its child is pure, so
        // that pass reaches the child but stops at mapAllHead, and the child stays at 1.
        assertEquals(2, impure.childrenMapped);
        assertEquals(1, ((Node) impure.child).childrenMapped);
    }

    @Test
    void splineCoordinateIsPureOnlyWhenItsHeldFunctionIs() throws Exception {
        // The spline coordinate mixin's held-function field is opened so the test can set it
        // directly.
        final Field held = MixinSplineCoordinate.class.getDeclaredField("f_224122_");
        held.setAccessible(true);
        for (final boolean pure : new boolean[]{true, false}) {
            // A fresh coordinate each round, so the second answer cannot come from the first
            // round's object.
            final MixinSplineCoordinate coordinate = new MixinSplineCoordinate() {};
            held.set(coordinate, new Holder.Direct<DensityFunction>(new Node(pure, null)));
            assertEquals(pure, coordinate.c2me$isPure());
        }
    }

    /** hashCode as the mixins weave it: the HEAD hook may answer from the cache, the RETURN hook may store. */
    private static int hash(final Object node, final IntSupplier original) throws Exception {
        // Cancellable, as at the injected HEAD; a cancel means the hook answered from its cache.
        final CallbackInfoReturnable<Integer> head = new CallbackInfoReturnable<>("hashCode", true);
        hook("c2me$hashHead").invoke(node, head);
        if (head.isCancelled()) return head.getReturnValue();
        final int h = original.getAsInt();
        // The tail hook gets the original's result as its return value and may store it.
        hook("c2me$hashTail").invoke(node, new CallbackInfoReturnable<>("hashCode", true, h));
        return h;
    }

    private static Method hook(final String name) throws Exception {
        final Method m = MixinNoise.class.getDeclaredMethod(name, CallbackInfoReturnable.class);
        m.setAccessible(true);
        return m;
    }

    @Test
    void hashCacheAnswersFromTheCacheIncludingZeroAndStoresOnce() throws Exception {
        final int[] computed = new int[1];
        final Object nonZero = new MixinNoise() {};
        // The first call computes 42 and stores it. The second returns 42 from the cache without
        // running its supplier, so computed stays at 1.
        assertEquals(42, hash(nonZero, () -> { computed[0]++; return 42; }));
        assertEquals(42, hash(nonZero, () -> { computed[0]++; return 7; }));
        assertEquals(1, computed[0]);
        // a stored hash is never stored over
        hook("c2me$hashTail").invoke(nonZero, new CallbackInfoReturnable<>("hashCode", true, 99));
        assertEquals(42, hash(nonZero, () -> 99));

        final Object zero = new MixinNoise() {};
        // Zero is cached like any other value. After this call stores 0, the next call skips its
        // supplier, which would give 5, so computed stays at 2.
        assertEquals(0, hash(zero, () -> { computed[0]++; return 0; }));
        assertEquals(0, hash(zero, () -> { computed[0]++; return 5; }));
        assertEquals(2, computed[0]);
        hook("c2me$hashTail").invoke(zero, new CallbackInfoReturnable<>("hashCode", true, 5));
        assertEquals(0, hash(zero, () -> 5));
    }
}
