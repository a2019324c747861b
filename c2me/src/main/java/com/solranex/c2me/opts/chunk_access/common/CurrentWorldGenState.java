package com.solranex.c2me.opts.chunk_access.common;

import net.minecraft.server.level.WorldGenRegion;

import org.jetbrains.annotations.Nullable;

/**
 * The {@link WorldGenRegion} the current thread is generating in, set and cleared around the worldgen steps that run
 * on a region.
 */
public final class CurrentWorldGenState {

    /**
     * Per thread, so worldgen steps on different threads each see their own region.
     */
    private static final ThreadLocal<WorldGenRegion> CURRENT_REGION = new ThreadLocal<>();

    private CurrentWorldGenState() {
    }

    /** The region this thread is generating in, or null outside a worldgen step. */
    @Nullable
    public static WorldGenRegion getCurrentRegion() {
        return CURRENT_REGION.get();
    }

    /**
     * Sets this thread's region and returns the one it replaces (null when none), so a nested step can put the outer
     * region back instead of clearing it.
     */
    @Nullable
    public static WorldGenRegion setCurrentRegion(@Nullable WorldGenRegion region) {
        final WorldGenRegion previous = CURRENT_REGION.get();
        if (region == null) {
            // remove rather than set(null), so a pooled thread holds no entry once cleared.
            CURRENT_REGION.remove();
        } else {
            CURRENT_REGION.set(region);
        }
        // The caller passes this back when its step ends, including on an exception, to restore
        // the outer region.
        return previous;
    }
}
