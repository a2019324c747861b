/*
 * Mixin on DensityFunctionCompiler that puts a weak-keyed concurrent map in front of the
 * compiler's own sampler map. getSampler checks the weak map first, falls back to the shadowed map
 * with the compiler's optimizeAndCompile function, then records the result in the weak map. The
 * weak map is built after construction, or lazily on the first lookup if it is still null.
 */
package com.solranex.c2me.opts.worldgen.general.mixin.df;

import com.google.common.collect.MapMaker;

import java.util.Map;
import java.util.concurrent.ConcurrentMap;
import java.util.function.Function;

import net.minecraft.world.level.levelgen.densityfunction.DensityFunction;
import net.minecraft.world.level.levelgen.densityfunction.DensityFunctionCompiler;
import net.minecraft.world.level.levelgen.densityfunction.DensitySampler;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(DensityFunctionCompiler.class)
public class MixinSamplerCache {

    @Shadow @Final private Map<DensityFunction, DensitySampler> samplers;

    @Shadow @Final private Function<DensityFunction, DensitySampler> optimizeAndCompile;

    @Unique
    private ConcurrentMap<DensityFunction, DensitySampler> c2me$weakSamplers;

    /**
     * Creating the map at RETURN means it exists once the compiler has been built.
     */
    @Inject(method = "<init>", at = @At("RETURN"))
    private void onInit(CallbackInfo ci) {
        c2me$initWeakSamplers();
    }

    @Unique
    private ConcurrentMap<DensityFunction, DensitySampler> c2me$initWeakSamplers() {
        ConcurrentMap<DensityFunction, DensitySampler> weakSamplers = c2me$weakSamplers;
        // This null check lets a lookup that runs before the constructor hook still get a map.
        if (weakSamplers == null) {
            // With Guava's weakKeys, keys are compared by identity, not equals, and an entry can
            // vanish once its function is otherwise unreachable.
            weakSamplers = c2me$weakSamplers = new MapMaker()
                    .weakKeys()
                    .makeMap();
        }
        return weakSamplers;
    }

    /**
     * Looks the sampler up in a weak-keyed concurrent map first and only
     * falls back to the compiler's own cache when it is missing there.
     */
    @Overwrite
    public DensitySampler getSampler(DensityFunction func) {
        ConcurrentMap<DensityFunction, DensitySampler> weakSamplers = c2me$initWeakSamplers();
        DensitySampler cached = weakSamplers.get(func);
        if (cached != null) return cached;
        // optimizeAndCompile runs only when the compiler's map lacks this function.
        DensitySampler real = samplers.computeIfAbsent(func, optimizeAndCompile);
        // putIfAbsent keeps any entry another thread stored first; this call still returns its own
        // result.
        weakSamplers.putIfAbsent(func, real);
        return real;
    }

}
