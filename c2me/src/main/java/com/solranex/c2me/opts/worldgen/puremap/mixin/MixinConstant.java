/*
 * Gives the constant density node a purity flag that is always pure, and a cached hash code. It
 * has no mapAll injection; its purity is only read by callers of c2me$isPure. The hash from the
 * target's hashCode is stored on return and offered back through PureMap.cachedHash on later
 * calls.
 */
package com.solranex.c2me.opts.worldgen.puremap.mixin;

import com.solranex.c2me.opts.worldgen.puremap.IPurity;
import com.solranex.c2me.opts.worldgen.puremap.PureMap;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net.minecraft.world.level.levelgen.DensityFunctions$Constant")
public abstract class MixinConstant implements IPurity {

    @Unique private byte c2me$purity;

    @Override
    public boolean c2me$isPure() {
        byte p = this.c2me$purity;
        if (p == 0) {
            // A constant has no inputs to check, so the first call marks it pure without
            // consulting PureMap.
            p = 1;
            this.c2me$purity = p;
        }
        return p == 1;
    }

    @Unique private int c2me$hash;
    /**
     * Set instead of c2me$hash when the hash is 0, since a stored 0 would look uncached.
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
