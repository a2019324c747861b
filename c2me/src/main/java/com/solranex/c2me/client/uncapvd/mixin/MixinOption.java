/*
 * Runs at the end of Option's static initializer and, when the f_91675_ option's m_92235_ value is
 * below Config.maxViewDistance, passes the configured value to its m_92219_.
 */
package com.solranex.c2me.client.uncapvd.mixin;

import com.solranex.c2me.client.uncapvd.common.Config;

import net.minecraft.client.Option;
import net.minecraft.client.ProgressOption;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Option.class)
public class MixinOption {
    @Shadow @Final public static ProgressOption f_91675_;

    /**
     * Copied once at class initialization, so later changes to Config.maxViewDistance are not seen
     * here.
     */
    private static final int C2ME_RENDER_DISTANCE = Config.maxViewDistance;

    @Inject(method = "<clinit>", at = @At("TAIL"))
    private static void modifyMaxViewDistance(CallbackInfo ci) {
        // Never lowers it: 32 against a configured 64 becomes 64, while 96 stays 96.
        if (f_91675_.m_92235_() < C2ME_RENDER_DISTANCE) {
            f_91675_.m_92219_(C2ME_RENDER_DISTANCE);
        }
    }
}
