/*
 * Answers, once per process, whether the Noisium mod is loaded, and emits a single warning
 * explaining why the worldgen-noise mixin is skipped. Both results live in volatile static fields
 * read from any thread.
 */
package com.solranex.c2me.base.common;

public final class NoisiumCompat {

    private NoisiumCompat() {
    }

    private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger("C2ME-Forge");

    /**
     * Null means not yet checked; the boxed Boolean lets isPresent tell "unchecked" apart from
     * false.
     */
    private static volatile Boolean present = null;
    private static volatile boolean warned = false;

    public static boolean isPresent() {
        // Reads the volatile field once into a local. Threads racing here may each scan the mod
        // list, but all store the same answer. A lookup failure is cached as false.
        Boolean p = present;
        if (p == null) {
            boolean found = false;
            try {
                var list = net.minecraftforge.fml.loading.LoadingModList.get();
                found = list != null && list.getModFileById("noisium") != null;
            } catch (Throwable ignored) { }
            present = p = found;
        }
        return p;
    }

    /**
     * One-time warning explaining why C2ME's worldgen-noise mixin is skipped when Noisium is present.
     */
    public static void warnOnce() {
        if (!warned) {
            warned = true;
            LOGGER.warn("[C2ME-Forge] Noisium detected. Noisium and C2ME both parallelize worldgen noise generation (the same"
                    + " NoiseBasedChunkGenerator method), which is incompatible -- C2ME's worldgen-noise mixin is being skipped to"
                    + " avoid a mixin-apply crash. C2ME's other optimizations still apply, but for the best worldgen performance"
                    + " remove Noisium (C2ME supersedes it).");
        }
    }
}
