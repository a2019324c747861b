/*
 * Pseudo mixin that, only when the named options-page class is present, swaps the int constant 32
 * inside its lambda$general$0 for Config.maxViewDistance.
 */
package com.solranex.c2me.client.uncapvd.mixin;

import com.solranex.c2me.client.uncapvd.common.Config;

import org.spongepowered.asm.mixin.Dynamic;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

@Pseudo
@Mixin(targets = "me.jellysquid.mods.sodium.client.gui.SodiumGameOptionPages")
public class MixinSodiumGameOptionPages {

    /**
     * remap is off because the target belongs to another mod and keeps its own names; Config is
     * read on each call, unlike MixinOption's cached copy.
     */
    @ModifyConstant(method = "lambda$general$0", constant = @Constant(intValue = 32), remap = false)
    @Dynamic
    private static int modifyMaxViewDistance(int value) {
        return Config.maxViewDistance;
    }

}
