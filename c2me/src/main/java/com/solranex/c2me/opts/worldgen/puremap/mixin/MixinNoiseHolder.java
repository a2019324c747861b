/*
 * Makes the target noise holder report itself as pure and caches its hash code, with no mapAll
 * hook. The head hook of hashCode hands the stored hash and zero flag to PureMap.cachedHash, which
 * may cancel with an early answer. The return hook saves the computed value when
 * PureMap.shouldCacheHash agrees.
 */
package com.solranex.c2me.opts.worldgen.puremap.mixin;

import com.solranex.c2me.opts.worldgen.puremap.IPurity;
import com.solranex.c2me.opts.worldgen.puremap.PureMap;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net.minecraft.world.level.levelgen.DensityFunction$NoiseHolder")
public abstract class MixinNoiseHolder implements IPurity {

    @Unique private byte c2me$purity;
    @Unique private int c2me$hash;
    @Unique private boolean c2me$hashIsZero;

    @Override
    public boolean c2me$isPure() {
        byte p = this.c2me$purity;
        if (p == 0) {
            // Purity here depends on no input, so the first call just records 1.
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
            // 0 is recorded through the flag because c2me$hash uses 0 for nothing cached.
            if (h == 0) this.c2me$hashIsZero = true;
            else this.c2me$hash = h;
        }
    }
}
