package com.solranex.c2me.base.common;

import net.minecraftforge.fml.loading.LoadingModList;

/**
 * Detection of the Lithium performance-mod family (Lithium and its ports).
 */
public final class LithiumFamily {
    private LithiumFamily() {
    }

    /** Mod ids of the family members, checked in this order. */
    private static final String[] MODIDS = {"canary", "radium", "harium", "radon", "lithium"};

    private static volatile String detected = null;

    /**
     * Returns the modid of the first family member found in FML's loading mod list, or "" if none is
     * (also "" when the list is not available or the lookup fails). The result is cached.
     */
    public static String detected() {
        // Single volatile read; concurrent first calls may each scan, but all store the same
        // answer, so the race is benign.
        String d = detected;
        if (d == null) {
            String found = "";
            try {
                LoadingModList list = LoadingModList.get();
                if (list != null) {
                    // First match wins, so with several family mods loaded the earlier id in
                    // MODIDS is reported.
                    for (String id : MODIDS) {
                        if (list.getModFileById(id) != null) {
                            found = id;
                            break;
                        }
                    }
                }
            } catch (Throwable ignored) {
            }
            // The empty result is cached too, so a failed or absent lookup is never retried.
            d = found;
            detected = found;
        }
        return d;
    }

    public static boolean isPresent() {
        return !detected().isEmpty();
    }
}
