/*
 * Gives the target shift function a constant purity answer and memoizes its hashCode, with no
 * mapAll hook. On entry to hashCode, the stored hash and zero flag go to PureMap.cachedHash, which
 * may return early through the cancellable callback. On return, the result is saved if
 * PureMap.shouldCacheHash allows.
 */
package com.solranex.c2me.opts.worldgen.puremap.mixin;

import com.solranex.c2me.opts.worldgen.puremap.IPurity;
import com.solranex.c2me.opts.worldgen.puremap.PureMap;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Shift always reports itself as pure; only its hash code is cached.
 */
@Mixin(targets = "net.minecraft.world.level.levelgen.DensityFunctions$Shift")
public abstract class MixinShift implements IPurity {

    @Unique private byte c2me$purity;
    /**
     * Holds a nonzero cached hash; 0 means none yet, which is why a real zero hash sets
     * c2me$hashIsZero instead.
     */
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
            if (h == 0) this.c2me$hashIsZero = true;
            else this.c2me$hash = h;
        }
    }
}
