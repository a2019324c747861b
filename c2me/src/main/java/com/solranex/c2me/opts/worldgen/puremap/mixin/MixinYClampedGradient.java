/*
 * Adds purity reporting and hashCode memoisation to DensityFunctions$YClampedGradient through
 * Mixin. The head and return injections on hashCode share the two cache fields, and PureMap
 * decides whether a stored value is returned early or a freshly computed one is recorded.
 */
package com.solranex.c2me.opts.worldgen.puremap.mixin;

import com.solranex.c2me.opts.worldgen.puremap.IPurity;
import com.solranex.c2me.opts.worldgen.puremap.PureMap;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net.minecraft.world.level.levelgen.DensityFunctions$YClampedGradient")
public abstract class MixinYClampedGradient implements IPurity {

    @Unique private byte c2me$purity;
    @Unique private int c2me$hash;
    @Unique private boolean c2me$hashIsZero;

    @Override
    public boolean c2me$isPure() {
        // The purity byte starts at 0 and only 1 is ever written here, so the first call stores 1
        // and every call reports pure.
        byte purity = c2me$purity;
        if (purity == 0) {
            purity = 1;
            c2me$purity = purity;
        }
        return purity == 1;
    }

    // returns the cached hash early when one is stored
    @Inject(method = "hashCode", at = @At("HEAD"), cancellable = true)
    private void c2me$hashHead(CallbackInfoReturnable<Integer> cir) {
        PureMap.cachedHash(c2me$hash, c2me$hashIsZero, cir);
    }
    @Inject(method = "hashCode", at = @At("RETURN"))
    private void c2me$hashTail(CallbackInfoReturnable<Integer> cir) {
        // A hash of 0 can't be stored in c2me$hash, because 0 there means nothing is cached. A
        // separate flag records it instead: hashCode returning 0 sets c2me$hashIsZero and leaves
        // c2me$hash at 0.
        if (PureMap.shouldCacheHash(c2me$hash, c2me$hashIsZero)) {
            int h = cir.getReturnValue();
            if (h == 0) c2me$hashIsZero = true;
            else c2me$hash = h;
        }
    }
}
