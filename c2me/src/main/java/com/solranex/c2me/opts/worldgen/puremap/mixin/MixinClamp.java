/*
 * Gives the clamp density node a cached purity answer, an inline mapAll short-circuit and a cached
 * hash code. Purity follows the single input f_208584_ and is computed once. Unlike the other
 * nodes, mapAll decides here rather than through PureMap.mapAllHead, and it updates the
 * PureMapModule counters when STATS is on. hashCode is stored on return and offered back through
 * PureMap.cachedHash.
 */
package com.solranex.c2me.opts.worldgen.puremap.mixin;

import com.solranex.c2me.opts.worldgen.puremap.IPurity;
import com.solranex.c2me.opts.worldgen.puremap.PureMap;
import com.solranex.c2me.opts.worldgen.puremap.PureMapModule;

import net.minecraft.world.level.levelgen.DensityFunction;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net.minecraft.world.level.levelgen.DensityFunctions$Clamp")
public abstract class MixinClamp implements IPurity {

    @Shadow @Final private DensityFunction f_208584_;

    /**
     * The value 0 means unknown, 1 means pure and 2 means not pure. It is filled in lazily by
     * c2me$isPure.
     */
    @Unique private byte c2me$purity;

    @Override
    public boolean c2me$isPure() {
        byte p = this.c2me$purity;
        if (p == 0) {
            p = PureMap.isPure(f_208584_) ? (byte) 1 : (byte) 2;
            this.c2me$purity = p;
        }
        return p == 1;
    }

    @Inject(method = "mapAll", at = @At("HEAD"), cancellable = true)
    private void c2me$mapAllPure(DensityFunction.Visitor visitor, CallbackInfoReturnable<DensityFunction> cir) {
        // Both conditions must hold: the visitor must be one that PureMap.active accepts, and the
        // subtree must be pure. In that case this same instance is returned and the target's
        // mapAll never runs. Otherwise the injection returns without setting a value, and the
        // target maps normally.
        if (PureMap.active(visitor) && c2me$isPure()) {
            if (PureMapModule.STATS) PureMapModule.SHORT_CIRCUITS.increment();
            cir.setReturnValue((DensityFunction) (Object) this);
        } else if (PureMapModule.STATS) {
            // This counts only calls that fall through to the full mapping path.
            PureMapModule.FULL_MAPS.increment();
        }
    }

    @Unique private int c2me$hash;
    /**
     * This marks a computed hash of exactly 0, which c2me$hash alone cannot hold because 0 there
     * means not cached.
     */
    @Unique private boolean c2me$hashIsZero;

    @Inject(method = "hashCode", at = @At("HEAD"), cancellable = true)
    private void c2me$hashHead(CallbackInfoReturnable<Integer> cir) {
        PureMap.cachedHash(this.c2me$hash, this.c2me$hashIsZero, cir);
    }

    @Inject(method = "hashCode", at = @At("RETURN"))
    private void c2me$hashTail(CallbackInfoReturnable<Integer> cir) {
        if (PureMap.shouldCacheHash(this.c2me$hash, this.c2me$hashIsZero)) {
            final int h = cir.getReturnValue();
            if (h == 0) this.c2me$hashIsZero = true;
            else this.c2me$hash = h;
        }
    }
}
