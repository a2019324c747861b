/*
 * Once each NoiseChunk.NoiseInterpolator constructor returns, replaces its held density function
 * with the result of DfcWrap.wrap, which may be a compiled tree or the same function unchanged.
 */
package com.solranex.c2me.opts.worldgen.dfc.mixin;

import com.solranex.c2me.opts.worldgen.dfc.DfcWrap;

import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.NoiseChunk;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(NoiseChunk.NoiseInterpolator.class)
public abstract class MixinNoiseInterpolatorDfc {
    @Mutable
    @Shadow @Final private DensityFunction f_188830_;

    @Inject(method = "<init>", at = @At("RETURN"))
    private void c2me$dfc(final CallbackInfo info) {
        // Plain wrap is used here, so no vanilla cell-fill fallback is chosen for this function.
        this.f_188830_ = DfcWrap.wrap(this.f_188830_);
    }
}
