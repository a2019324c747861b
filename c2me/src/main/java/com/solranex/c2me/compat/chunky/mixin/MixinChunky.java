package com.solranex.c2me.compat.chunky.mixin;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(targets = "org.popcraft.chunky.Chunky", remap = false)
public class MixinChunky {

    /**
     * Last version resource read successfully, shared by all instances and kept for later lookups
     * that fail.
     */
    @Unique
    private static byte[] c2me$cachedVersionProps;

    // Chunky.loadVersion reads its version resource through classLoader.getResourceAsStream.
    // Read and close the stream eagerly here and hand back a plain ByteArrayInputStream. If the
    // resource can't be found, return the last successfully read copy, or else a properties
    // stream with version 0.0.0, so loadVersion() never gets a null stream.
    @Redirect(method = "loadVersion", at = @At(value = "INVOKE", target = "Ljava/lang/ClassLoader;getResourceAsStream(Ljava/lang/String;)Ljava/io/InputStream;"))
    private InputStream c2me$safeVersionResource(ClassLoader classLoader, String name) {
        InputStream in = classLoader.getResourceAsStream(name);
        if (in != null) {
            try {
                // The bytes are cached before returning, so a later lookup that can't find the
                // resource still gets the real version.
                byte[] bytes = in.readAllBytes();
                in.close();
                c2me$cachedVersionProps = bytes;
                return new ByteArrayInputStream(bytes);
            } catch (Throwable ignored) {
                // reading failed - fall back to a fresh stream from the classloader
                return classLoader.getResourceAsStream(name);
            }
        }
        // Couldn't find the resource right now. Prefer a copy cached while it WAS readable.
        if (c2me$cachedVersionProps != null) {
            return new ByteArrayInputStream(c2me$cachedVersionProps);
        }
        // Last-resort properties stream, used only when no earlier read succeeded.
        return new ByteArrayInputStream("version=0.0.0\n".getBytes(StandardCharsets.UTF_8));
    }

}
