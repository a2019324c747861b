/*
 * Makes the target function answer true for purity and caches its hash code; mapAll is left
 * unchanged. On entry, hashCode passes the stored hash and zero flag to PureMap.cachedHash, which
 * may cancel with a cached value. On return, the computed hash is stored whenever
 * PureMap.shouldCacheHash permits.
 */
package com.solranex.c2me.opts.worldgen.puremap.mixin;

import com.solranex.c2me.opts.worldgen.puremap.IPurity;
import com.solranex.c2me.opts.worldgen.puremap.PureMap;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net.minecraft.world.level.levelgen.DensityFunctions$ShiftB")
public abstract class MixinShiftB implements IPurity {

    @Unique private byte c2me$purity;
    @Unique private int c2me$hash;
    @Unique private boolean c2me$hashIsZero;

    @Override
    public boolean c2me$isPure() {
        byte p = this.c2me$purity;
        if (p == 0) {
            p = 1;
            this.c2me$purity = p;
        }
        return p == 1;
    }

    @Inject(method = "hashCode", at = @At("HEAD"), cancellable = true)
    private void c2me$hashHead(CallbackInfoReturnable<Integer> cir) {
        PureMap.cachedHash(this.c2me$hash, this.c2me$hashIsZero, cir);
    }

    @Inject(method = "hashCode", at = @At("RETURN"))
    private void c2me$hashTail(CallbackInfoReturnable<Integer> cir) {
        if (PureMap.shouldCacheHash(this.c2me$hash, this.c2me$hashIsZero)) {
            int h = cir.getReturnValue();
            // A hash of 0 goes to the flag, since 0 in c2me$hash stands for nothing cached; a hash
            // of 7 would be stored as 7.
            if (h == 0) this.c2me$hashIsZero = true;
            else this.c2me$hash = h;
        }
    }
}
