package com.solranex.c2me.compat.twilightforest.mixin;

import com.mojang.logging.LogUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.util.RandomSource;

import org.slf4j.Logger;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Replaces the {@code rand} field of {@code TFCavesCarver} with a new random
 * right after construction, since C2ME carves several chunks in parallel and
 * they all share this carver instance. {@code @Pseudo} so nothing breaks when
 * Twilight Forest isn't installed.
 */
@Pseudo
@Mixin(targets = "twilightforest.world.components.TFCavesCarver", remap = false)
public class MixinTFCavesCarver {

    @Unique
    private static final Logger c2me$LOGGER = LogUtils.getLogger();

    @Unique
    private static final AtomicBoolean c2me$logged = new AtomicBoolean();

    @Shadow(remap = false)
    @Final
    @Mutable
    private RandomSource rand;

    @Inject(method = "<init>", at = @At("RETURN"), remap = false)
    private void c2me$threadSafeRandom(CallbackInfo ci) {
        // Runs on every construction, so each carver instance gets its own value from m_216337_.
        this.rand = RandomSource.m_216337_();
        // compareAndSet ensures the message is logged only once per run, even if carvers are built
        // concurrently.
        if (c2me$logged.compareAndSet(false, true)) {
            c2me$LOGGER.info("[C2ME-Forge] Twilight Forest: its cave carver now uses a thread-safe random (C2ME carves chunks in parallel)");
        }
    }
}
