/*
 * Adds a lazily computed purity flag and a cached hash code to the target range-choice function
 * and hooks its mapAll. Purity holds only when all three shadowed inputs are pure according to
 * PureMap, and it is worked out once. The mapAll hook lets PureMap.mapAllHead supply the result.
 * The hashCode hooks consult the cache on entry and fill it on return.
 */
package com.solranex.c2me.opts.worldgen.puremap.mixin;

import com.solranex.c2me.opts.worldgen.puremap.IPurity;
import com.solranex.c2me.opts.worldgen.puremap.PureMap;

import net.minecraft.world.level.levelgen.DensityFunction;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net.minecraft.world.level.levelgen.DensityFunctions$RangeChoice")
public abstract class MixinRangeChoice implements IPurity {

    /**
     * These three final fields are the inputs checked for purity; since they are final, they
     * cannot be reassigned after the answer is cached.
     */
    @Shadow @Final private DensityFunction f_208823_;
    @Shadow @Final private DensityFunction f_208826_;
    @Shadow @Final private DensityFunction f_208827_;

    @Unique private byte c2me$purity;
    @Unique private int c2me$hash;
    @Unique private boolean c2me$hashIsZero;

    @Override
    public boolean c2me$isPure() {
        byte p = this.c2me$purity;
        if (p == 0) {
            // The && chain stops at the first impure input: if f_208823_ is impure, the result is
            // 2 without asking about the other two.
            p = (PureMap.isPure(this.f_208823_) && PureMap.isPure(this.f_208826_) && PureMap.isPure(this.f_208827_)) ? (byte) 1 : (byte) 2;
            this.c2me$purity = p;
        }
        return p == 1;
    }

    @Inject(method = "mapAll", at = @At("HEAD"), cancellable = true)
    private void c2me$mapAllPure(DensityFunction.Visitor visitor, CallbackInfoReturnable<DensityFunction> cir) {
        PureMap.mapAllHead(this, visitor, cir);
    }

    @Inject(method = "hashCode", at = @At("HEAD"), cancellable = true)
    private void c2me$hashHead(CallbackInfoReturnable<Integer> cir) {
        PureMap.cachedHash(this.c2me$hash, this.c2me$hashIsZero, cir);
    }

    @Inject(method = "hashCode", at = @At("RETURN"))
    private void c2me$hashTail(CallbackInfoReturnable<Integer> cir) {
        if (PureMap.shouldCacheHash(this.c2me$hash, this.c2me$hashIsZero)) {
            int h = cir.getReturnValue();
            if (h == 0) this.c2me$hashIsZero = true;
            else this.c2me$hash = h;
        }
    }
}
