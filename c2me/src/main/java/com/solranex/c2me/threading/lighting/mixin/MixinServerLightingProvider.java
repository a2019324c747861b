/*
 * After each run of the lambda inside tryScheduleUpdate returns, the mixin calls the light
 * engine's shadowed m_9409_ once more.
 */
package com.solranex.c2me.threading.lighting.mixin;

import net.minecraft.server.level.ThreadedLevelLightEngine;

import org.spongepowered.asm.mixin.Dynamic;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ThreadedLevelLightEngine.class)
public abstract class MixinServerLightingProvider {

    @Shadow public abstract void m_9409_();

    /**
     * With require = 0, the mixin still applies when no lambda has this synthetic name, and the
     * hook never runs.
     */
    @Inject(method = "lambda$tryScheduleUpdate$27()V", at = @At("RETURN"), require = 0)
    @Dynamic
    private void onPostRunTask(CallbackInfo info) {
        this.m_9409_();
    }
}
