package com.solranex.c2me.base.common;

public final class StarlightCompat {

    private StarlightCompat() {
    }

    /**
     * Null until the first call; guarded by the method's synchronized lock.
     */
    private static Boolean standaloneStarlight = null;

    /**
     * Is the standalone Starlight mod installed? Cached on first call.
     */
    public static synchronized boolean isStandaloneStarlightPresent() {
        if (standaloneStarlight == null) {
            boolean found = false;
            try {
                var list = net.minecraftforge.fml.loading.LoadingModList.get();
                if (list != null) {
                    found = list.getModFileById("starlight") != null;
                }
            } catch (Throwable ignored) {
                // A failed lookup is cached as absent, so the result is never retried.
                found = false;
            }
            standaloneStarlight = found;
        }
        return standaloneStarlight;
    }

    /**
     * Should the embedded Starlight lighting engine be active?
     * <ul>
     *   <li>{@code c2me.disableModule.starlight} overrides everything.</li>
     *   <li>If a standalone Starlight mod is present, disable the embedded copy so it isn't applied twice.</li>
     * </ul>
     */
    public static boolean isEmbeddedStarlightEnabled() {
        // Checked before the mod lookup, so the property wins even when standalone Starlight is
        // present.
        if (Boolean.getBoolean("c2me.disableModule.starlight")) {
            return false;
        }
        if (isStandaloneStarlightPresent()) {
            return false;
        }
        return true;
    }
}
