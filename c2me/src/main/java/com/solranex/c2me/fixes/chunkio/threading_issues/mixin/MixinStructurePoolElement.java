/*
 * Once StructurePoolElement's static initializer has run, replaces its static codec field
 * f_210468_ with a SynchronizedCodec wrapping the codec it held. Any code that reads the field
 * afterwards gets the wrapper instead of the original codec.
 */
package com.solranex.c2me.fixes.chunkio.threading_issues.mixin;

import com.solranex.c2me.fixes.chunkio.threading_issues.common.SynchronizedCodec;
import com.mojang.serialization.Codec;

import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;

import org.spongepowered.asm.mixin.Dynamic;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(StructurePoolElement.class)
public class MixinStructurePoolElement {

    @Mutable
    @Shadow
    @Final
    public static Codec<StructurePoolElement> f_210468_;

    @Inject(method = "<clinit>", at = @At(value = "RETURN"))
    @Dynamic
    private static void onCLInit(CallbackInfo info) {
        // The original value is read first and passed into the wrapper, so the wrapper delegates
        // to it.
        f_210468_ = new SynchronizedCodec<>(f_210468_);
    }

}
