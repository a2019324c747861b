/*
 * Gives TerrainShaper.CoordinateCustom a lazily computed purity flag, a cached hash code, and a
 * mapAll that reuses this instance when the visitor returns the wrapped function itself. Purity is
 * that of the holder's current value, as judged by PureMap.isPure. The hash is stored when
 * hashCode returns and served at its head on later calls; both steps run only while
 * PureMapModule.HASHCACHE is set, and STATS only controls the counters.
 */
package com.solranex.c2me.opts.worldgen.puremap.mixin;

import com.solranex.c2me.opts.worldgen.puremap.IPurity;
import com.solranex.c2me.opts.worldgen.puremap.PureMap;
import com.solranex.c2me.opts.worldgen.puremap.PureMapModule;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.TerrainShaper;
import net.minecraft.world.level.levelgen.DensityFunction;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net.minecraft.world.level.biome.TerrainShaper$CoordinateCustom")
public abstract class MixinCoordinateCustom implements IPurity {

    @Shadow
    @Final
    private Holder<DensityFunction> f_211601_;

    @Unique private byte c2me$purity;
    @Unique private int c2me$hash;
    /**
     * Written after c2me$hash, so a thread that reads true here also sees the stored hash through
     * the volatile write-read ordering.
     */
    @Unique private volatile boolean c2me$hashed;

    @Override
    public boolean c2me$isPure() {
        // 0 = unknown, 1 = pure, 2 = not pure
        byte p = this.c2me$purity;
        // Pure exactly when the wrapped holder's function is pure; worked out once and kept.
        if (p == 0) {
            p = PureMap.isPure(this.f_211601_.m_203334_()) ? (byte) 1 : (byte) 2;
            this.c2me$purity = p;
        }
        return p == 1;
    }

    // Reuse this instance when the visitor leaves the wrapped function unchanged.
    @Inject(method = "mapAll", at = @At("HEAD"), cancellable = true)
    private void c2me$mapAllIdentity(final DensityFunction.Visitor visitor,
                              final CallbackInfoReturnable<TerrainShaper.CoordinateCustom> cir) {
        // Returning without a value lets the target's own mapAll run.
        if (!PureMapModule.PUREMAP) return;
        final DensityFunction value = this.f_211601_.m_203334_();
        final DensityFunction mapped = value.m_207456_(visitor);
        // Reference identity, not equals: an equal but distinct result still gets a new instance.
        if (mapped == value) {
            if (PureMapModule.STATS) PureMapModule.SPLINE_IDENTITY.increment();
            cir.setReturnValue((TerrainShaper.CoordinateCustom) (Object) this);
        } else {
            cir.setReturnValue(new TerrainShaper.CoordinateCustom(new Holder.Direct<>(mapped)));
        }
    }

    // Cache hashCode after the first computation.
    @Inject(method = "hashCode", at = @At("HEAD"), cancellable = true)
    private void c2me$hashHead(final CallbackInfoReturnable<Integer> cir) {
        if (PureMapModule.HASHCACHE && this.c2me$hashed) {
            if (PureMapModule.STATS) PureMapModule.HASH_HITS.increment();
            cir.setReturnValue(this.c2me$hash);
        }
    }

    @Inject(method = "hashCode", at = @At("RETURN"))
    private void c2me$hashTail(final CallbackInfoReturnable<Integer> cir) {
        // Only the first completed computation is stored; later calls are answered at HEAD and
        // never reach RETURN.
        if (PureMapModule.HASHCACHE && !this.c2me$hashed) {
            if (PureMapModule.STATS) PureMapModule.HASH_MISSES.increment();
            this.c2me$hash = cir.getReturnValue();
            this.c2me$hashed = true;
        }
    }
}
