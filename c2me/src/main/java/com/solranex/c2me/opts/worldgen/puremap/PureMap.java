package com.solranex.c2me.opts.worldgen.puremap;

import net.minecraft.util.CubicSpline;
import net.minecraft.world.level.levelgen.DensityFunction;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

public final class PureMap {

    /**
     * Matches the lambda visitors created by {@code NoiseChunk}; short-circuits only
     * apply to those visitors.
     */
    private static final ClassValue<Boolean> IS_NOISECHUNK_WRAP = new ClassValue<Boolean>() {
        @Override
        protected Boolean computeValue(Class<?> type) {
            // Generated lambda class names begin with the outer class name and "$$Lambda", and
            // ClassValue caches the result per class.
            return type.getName().startsWith("net.minecraft.world.level.levelgen.NoiseChunk$$Lambda");
        }
    };

    public static boolean active(DensityFunction.Visitor visitor) {
        return PureMapModule.PUREMAP && IS_NOISECHUNK_WRAP.get(visitor.getClass());
    }

    public static boolean isPure(DensityFunction df) {
        // Anything that does not implement IPurity counts as impure.
        return df instanceof IPurity purity && purity.c2me$isPure();
    }

    public static boolean isPureSpline(CubicSpline<?, ?> spline) {
        return spline instanceof IPurity purity && purity.c2me$isPure();
    }

    /**
     * {@code mapAll} head short-circuit: for a pure node and an active {@code NoiseChunk}
     * visitor, the visitor is applied to the node itself instead of mapping its children.
     */
    public static void mapAllHead(IPurity self, DensityFunction.Visitor visitor, CallbackInfoReturnable<DensityFunction> cir) {
        if (active(visitor) && self.c2me$isPure()) {
            if (PureMapModule.STATS) PureMapModule.SHORT_CIRCUITS.increment();
            // Setting the return value cancels the rest of mapAll, so the children are never
            // visited.
            cir.setReturnValue(visitor.m_214017_((DensityFunction) self));
        } else if (PureMapModule.STATS) {
            PureMapModule.FULL_MAPS.increment();
        }
    }

    /**
     * Returns the cached hash code when one has already been computed; a zero hash is
     * only treated as cached when {@code hashIsZero} is set.
     */
    public static void cachedHash(int hash, boolean hashIsZero, CallbackInfoReturnable<Integer> cir) {
        // A cached hash of zero would look the same as "not computed", so the separate flag tells
        // them apart; otherwise the hash is recomputed.
        if (PureMapModule.HASHCACHE && (hash != 0 || hashIsZero)) {
            if (PureMapModule.STATS) PureMapModule.HASH_HITS.increment();
            cir.setReturnValue(hash);
        }
    }

    /** Whether the hash code has not been cached yet and should be stored. */
    public static boolean shouldCacheHash(int hash, boolean hashIsZero) {
        // Exactly the opposite of the cachedHash hit condition, so a hash is either returned from
        // the cache or stored, never both.
        if (PureMapModule.HASHCACHE && hash == 0 && !hashIsZero) {
            if (PureMapModule.STATS) PureMapModule.HASH_MISSES.increment();
            return true;
        }
        return false;
    }

    private PureMap() {
    }

}
