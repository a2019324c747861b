package com.solranex.c2me.opts.worldgen.dfc.mixin;

import com.solranex.c2me.opts.worldgen.dfc.DfcWrap;

import net.minecraft.world.level.levelgen.DensityFunction;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.minecraft.world.level.levelgen.NoiseChunk$CacheAllInCell")
public abstract class MixinCacheAllInCellDfc {
    @Mutable
    @Shadow @Final private DensityFunction f_209297_;

    @Inject(method = "<init>", at = @At("RETURN"))
    private void c2me$dfc(final CallbackInfo info) {
        // A cell filler fills whole cells instead of points. DfcWrap.wrapCellFiller falls back
        // to the vanilla cell fill when a compiled leaf is not exact filled point by point.
        this.f_209297_ = DfcWrap.wrapCellFiller(this.f_209297_);
    }
}
