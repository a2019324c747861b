/*
 * Gives the two-argument density node a cached purity answer and a cached hash code. The node
 * counts as pure only when both f_208398_ and f_208399_ pass PureMap.isPure. The mapAll head
 * injection hands this node and the visitor to PureMap.mapAllHead. hashCode is wrapped at head and
 * at return, so the value from the target's own hashCode is stored and offered back through
 * PureMap.cachedHash on later calls.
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

@Mixin(targets = "net.minecraft.world.level.levelgen.DensityFunctions$Ap2")
public abstract class MixinAp2 implements IPurity {

    @Shadow @Final private DensityFunction f_208398_;
    @Shadow @Final private DensityFunction f_208399_;

    /**
     * The value 0 means not yet computed, 1 means pure and 2 means not pure. The first call fills
     * it in, and later calls skip both PureMap.isPure checks.
     */
    @Unique private byte c2me$purity;

    @Override
    public boolean c2me$isPure() {
        byte p = this.c2me$purity;
        if (p == 0) {
            p = (PureMap.isPure(f_208398_) && PureMap.isPure(f_208399_)) ? (byte) 1 : (byte) 2;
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
     * A real hash of 0 cannot be told apart from the unset default of c2me$hash, so this flag
     * records that case instead.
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
