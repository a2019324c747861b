/*
 * Adds a lazily computed purity flag and a cached hash code to the target density function, and
 * hooks its mapAll. Purity is worked out once from the single shadowed input f_208747_ through
 * PureMap. The mapAll hook passes this object and the visitor to PureMap.mapAllHead, which may
 * supply the result. hashCode is checked against the cache on entry, and the cache is filled on
 * return.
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

@Mixin(targets = "net.minecraft.world.level.levelgen.DensityFunctions$MulOrAdd")
public abstract class MixinMulOrAdd implements IPurity {

    /**
     * The target's own final field, so the input that purity is judged from cannot be reassigned
     * after construction.
     */
    @Shadow @Final private DensityFunction f_208747_;

    // Purity cache: 0 = unknown, 1 = pure, 2 = impure
    @Unique private byte c2me$purity;
    /**
     * Zero here means nothing is cached, so a real hash of 0 is marked by c2me$hashIsZero instead.
     */
    @Unique private int c2me$hash;
    @Unique private boolean c2me$hashIsZero;

    @Override
    public boolean c2me$isPure() {
        byte p = this.c2me$purity;
        if (p == 0) {
            p = PureMap.isPure(this.f_208747_) ? (byte) 1 : (byte) 2;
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
            // For example, a hash of 42 is stored as 42, while a hash of 0 only sets the flag.
            if (h == 0) this.c2me$hashIsZero = true;
            else this.c2me$hash = h;
        }
    }
}
