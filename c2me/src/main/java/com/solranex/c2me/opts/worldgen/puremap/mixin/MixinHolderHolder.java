/*
 * Gives the holder-wrapping density node a cached purity answer and a cached hash code. Purity is
 * that of the function its holder f_208636_ resolves to when c2me$isPure is first called. mapAll
 * is intercepted at its head and handed to PureMap.mapAllHead with the visitor. hashCode is cached
 * through the head and return injections and PureMap.cachedHash.
 */
package com.solranex.c2me.opts.worldgen.puremap.mixin;

import com.solranex.c2me.opts.worldgen.puremap.IPurity;
import com.solranex.c2me.opts.worldgen.puremap.PureMap;

import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.DensityFunction;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net.minecraft.world.level.levelgen.DensityFunctions$HolderHolder")
public abstract class MixinHolderHolder implements IPurity {

    @Shadow @Final private Holder<DensityFunction> f_208636_;

    /**
     * The value 0 means unknown, 1 means pure and 2 means not pure. Once set, it is never
     * recomputed, even if the holder would later resolve to a different function.
     */
    @Unique private byte c2me$purity;

    @Override
    public boolean c2me$isPure() {
        byte p = this.c2me$purity;
        if (p == 0) {
            // This resolves the holder through m_203334_ on the first call only, so the holder
            // must already be resolvable by then.
            p = PureMap.isPure(f_208636_.m_203334_()) ? (byte) 1 : (byte) 2;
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
     * Records a computed hash of 0, which cannot be stored in c2me$hash because 0 there means not
     * cached.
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
