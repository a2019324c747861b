/*
 * Gives the mapped density node a cached purity answer and a cached hash code. It is pure exactly
 * when its single input f_208655_ is pure, checked once and kept. mapAll is intercepted at its
 * head and passed to PureMap.mapAllHead along with the visitor. hashCode is cached through paired
 * head and return injections and PureMap.cachedHash.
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

@Mixin(targets = "net.minecraft.world.level.levelgen.DensityFunctions$Mapped")
public abstract class MixinMapped implements IPurity {

    @Shadow @Final private DensityFunction f_208655_;

    /**
     * The value 0 means not computed, 1 means pure and 2 means not pure. The first c2me$isPure
     * call fills it in.
     */
    @Unique private byte c2me$purity;

    @Override
    public boolean c2me$isPure() {
        byte p = this.c2me$purity;
        if (p == 0) {
            p = PureMap.isPure(f_208655_) ? (byte) 1 : (byte) 2;
            this.c2me$purity = p;
        }
        return p == 1;
    }

    @Inject(method = "mapAll", at = @At("HEAD"), cancellable = true)
    private void c2me$mapAllPure(DensityFunction.Visitor visitor, CallbackInfoReturnable<DensityFunction> cir) {
        PureMap.mapAllHead(this, visitor, cir);
    }

    @Unique private int c2me$hash;
    /**
     * Set when the hash is 0, so that value can still be cached apart from the unset default.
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
