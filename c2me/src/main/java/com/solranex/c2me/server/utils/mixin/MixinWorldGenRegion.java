/*
 * Redirects one call inside WorldGenRegion's m_180807_, the Util.m_143785_ call that takes a
 * message string, so the message is handed to FarChunkWriteReporter.report instead.
 */
package com.solranex.c2me.server.utils.mixin;

import com.solranex.c2me.server.utils.common.FarChunkWriteReporter;

import net.minecraft.server.level.WorldGenRegion;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Counts the far-chunk writes WorldGenRegion.ensureCanWrite drops in {@link FarChunkWriteReporter}
 * instead of logging each one.
 */
@Mixin(WorldGenRegion.class)
public abstract class MixinWorldGenRegion {

    @Redirect(method = "m_180807_", at = @At(value = "INVOKE", target = "Lnet/minecraft/Util;m_143785_(Ljava/lang/String;)V"), remap = false)
    private void c2me$reportFarChunkWrite(final String message) {
        // The message text is passed on unchanged; the void target leaves nothing to return.
        FarChunkWriteReporter.report(message);
    }
}
