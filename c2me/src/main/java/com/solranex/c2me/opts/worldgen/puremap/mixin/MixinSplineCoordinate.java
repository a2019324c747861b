package com.solranex.c2me.opts.worldgen.puremap.mixin;

import com.solranex.c2me.opts.worldgen.puremap.IPurity;
import com.solranex.c2me.opts.worldgen.puremap.PureMap;
import com.solranex.c2me.opts.worldgen.puremap.PureMapModule;

import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.DensityFunctions;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Spline$Coordinate wraps a Holder and is pure exactly when the held function is.
 * {@code mapAll} detects an identity result of the inner function and returns
 * {@code this}, avoiding allocation of a new Coordinate.
 */
@Mixin(targets = "net.minecraft.world.level.levelgen.DensityFunctions$Spline$Coordinate")
public abstract class MixinSplineCoordinate implements IPurity {

    /**
     * The wrapped holder's value is what mapAll visits and compares for identity.
     */
    @Shadow @Final private Holder<DensityFunction> f_224122_;

    @Unique private int c2me$hash;
    @Unique private boolean c2me$hashIsZero;

    @Override
    public boolean c2me$isPure() {
        return PureMap.isPure(this.f_224122_.m_203334_());
    }

    /**
     * Short-circuit: if the inner DF maps to itself, this Coordinate is unchanged —
     * return {@code this} instead of building a new one.
     */
    @Inject(method = "mapAll", at = @At("HEAD"), cancellable = true)
    private void c2me$mapAllIdentity(DensityFunction.Visitor visitor, CallbackInfoReturnable<DensityFunctions.Spline.Coordinate> cir) {
        // With PUREMAP off, the method returns without cancelling, so the original mapAll runs
        // unchanged.
        if (!PureMapModule.PUREMAP) return;
        DensityFunction value = this.f_224122_.m_203334_();
        // The visitor is applied to the inner function exactly once; both branches below reuse
        // this result.
        DensityFunction mapped = value.m_207456_(visitor);
        // Reference equality: only the very same object counts as unchanged, not an equal one.
        if (mapped == value) {
            if (PureMapModule.STATS) PureMapModule.SPLINE_IDENTITY.increment();
            // Returning this keeps identity for callers, so an unchanged tree stays the same
            // objects and no new Coordinate is allocated.
            cir.setReturnValue((DensityFunctions.Spline.Coordinate) (Object) this);
        } else {
            // A changed result is wrapped in a direct holder, so the new Coordinate no longer
            // refers to the original holder.
            cir.setReturnValue(new DensityFunctions.Spline.Coordinate(new Holder.Direct<>(mapped)));
        }
    }

    @Inject(method = "hashCode", at = @At("HEAD"), cancellable = true)
    private void c2me$hashHead(CallbackInfoReturnable<Integer> cir) {
        // Returns the cached hash when present and cancels the original hashCode.
        PureMap.cachedHash(this.c2me$hash, this.c2me$hashIsZero, cir);
    }

    @Inject(method = "hashCode", at = @At("RETURN"))
    private void c2me$hashTail(CallbackInfoReturnable<Integer> cir) {
        if (PureMap.shouldCacheHash(this.c2me$hash, this.c2me$hashIsZero)) {
            int h = cir.getReturnValue();
            // A zero hash sets the flag, because the hash field uses 0 for not computed.
            if (h == 0) this.c2me$hashIsZero = true;
            else this.c2me$hash = h;
        }
    }
}
