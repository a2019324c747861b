/*
 * Adds a lazily computed purity flag and a cached hash code to the target shifted-noise function
 * and hooks its mapAll. The function counts as pure only when all three shadowed inputs pass
 * PureMap.isPure, checked once and then kept. The mapAll hook gives PureMap.mapAllHead this object
 * and the visitor so it can supply the result. The hashCode hooks read the cache at entry and fill
 * it at return.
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

@Mixin(targets = "net.minecraft.world.level.levelgen.DensityFunctions$ShiftedNoise")
public abstract class MixinShiftedNoise implements IPurity {

    @Shadow @Final private DensityFunction f_208924_;
    @Shadow @Final private DensityFunction f_208925_;
    @Shadow @Final private DensityFunction f_208926_;

    @Unique private byte c2me$purity;
    @Unique private int c2me$hash;
    @Unique private boolean c2me$hashIsZero;

    @Override
    public boolean c2me$isPure() {
        byte p = this.c2me$purity;
        if (p == 0) {
            // Evaluated left to right with short-circuit: an impure f_208924_ yields 2 at once,
            // and f_208925_ and f_208926_ are only checked while every earlier input is pure.
            p = (PureMap.isPure(this.f_208924_) && PureMap.isPure(this.f_208925_) && PureMap.isPure(this.f_208926_)) ? (byte) 1 : (byte) 2;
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
