package com.solranex.c2me.compat.chunky.mixin;

import com.solranex.c2me.base.common.ChunkyFeed;

import java.util.concurrent.Semaphore;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/** Makes each task's semaphore through {@link ChunkyFeed}, so the adaptive feed resizes running tasks. */
@Mixin(targets = "org.popcraft.chunky.GenerationTask", remap = false)
public class MixinGenerationTask {

    /**
     * Catches every new Semaphore(int) in run and passes through the permit count that run asked
     * for, unchanged.
     */
    @Redirect(method = "run", at = @At(value = "NEW", target = "(I)Ljava/util/concurrent/Semaphore;"))
    private Semaphore c2me$resizableSemaphore(final int permits) {
        return ChunkyFeed.create(permits);
    }
}
