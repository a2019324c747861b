/*
 * Cancels GenerationSettingsManager.onChunkPopulate at its head when the shadowed static REGISTRY
 * list is null or empty, so the method body runs only with entries present; require = 0 tolerates
 * the method being absent.
 */
package com.solranex.c2me.opts.worldgen.general.mixin.citadel;

import java.util.List;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "com.github.alexthe666.citadel.server.generation.GenerationSettingsManager", remap = false)
public class MixinGenerationSettingsManager {

    @Shadow(remap = false)
    @Final
    private static List<?> REGISTRY;

    @Inject(method = "onChunkPopulate", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private static void c2me$skipPopulateWhenNothingRegistered(CallbackInfo ci) {
        // Read into a local once so both checks act on the same reference.
        final List<?> registry = REGISTRY;
        if (registry == null || registry.isEmpty()) {
            ci.cancel();
        }
    }

}
