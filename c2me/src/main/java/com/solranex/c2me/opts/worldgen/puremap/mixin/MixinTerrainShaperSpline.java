/*
 * Gives DensityFunctions.TerrainShaperSpline a cached purity flag that is set only when all three
 * of its input functions are pure, and short-circuits mapAll for such instances by applying the
 * visitor to this spline directly while PureMap.active(visitor) holds. In every other case
 * mapAll's own body runs. hashCode is cached under PureMapModule.HASHCACHE, with hit and miss
 * counters under STATS.
 */
package com.solranex.c2me.opts.worldgen.puremap.mixin;

import com.solranex.c2me.opts.worldgen.puremap.IPurity;
import com.solranex.c2me.opts.worldgen.puremap.PureMap;
import com.solranex.c2me.opts.worldgen.puremap.PureMapModule;

import net.minecraft.world.level.levelgen.DensityFunction;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net.minecraft.world.level.levelgen.DensityFunctions$TerrainShaperSpline")
public abstract class MixinTerrainShaperSpline implements IPurity {

    @Shadow
    @Final
    private DensityFunction f_208995_;

    @Shadow
    @Final
    private DensityFunction f_208996_;

    @Shadow
    @Final
    private DensityFunction f_208997_;

    @Unique private byte c2me$purity;
    @Unique private int c2me$hash;
    /**
     * Set after c2me$hash is written, so a reader that sees true also sees that hash.
     */
    @Unique private volatile boolean c2me$hashed;

    @Override
    public boolean c2me$isPure() {
        byte p = this.c2me$purity;
        if (p == 0) {
            // && stops at the first impure input: for inputs pure, impure, pure, isPure runs twice
            // and the flag becomes 2.
            p = PureMap.isPure(this.f_208995_) && PureMap.isPure(this.f_208996_)
                    && PureMap.isPure(this.f_208997_) ? (byte) 1 : (byte) 2;
            this.c2me$purity = p;
        }
        return p == 1;
    }

    @Inject(method = "mapAll", at = @At("HEAD"), cancellable = true)
    private void c2me$mapAllPure(
            final DensityFunction.Visitor visitor,
            final CallbackInfoReturnable<DensityFunction> cir) {
        if (PureMap.active(visitor) && this.c2me$isPure()) {
            if (PureMapModule.STATS) PureMapModule.SHORT_CIRCUITS.increment();
            // The three inputs are not visited one by one; the visitor only sees this node.
            cir.setReturnValue(visitor.apply((DensityFunction) (Object) this));
        } else if (PureMapModule.STATS) {
            // Falls through without a return value, so the target's mapAll body runs.
            PureMapModule.FULL_MAPS.increment();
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
        // Stores only the first result; later calls return at HEAD before reaching this point.
        if (PureMapModule.HASHCACHE && !this.c2me$hashed) {
            if (PureMapModule.STATS) PureMapModule.HASH_MISSES.increment();
            this.c2me$hash = cir.getReturnValue();
            this.c2me$hashed = true;
        }
    }
}
