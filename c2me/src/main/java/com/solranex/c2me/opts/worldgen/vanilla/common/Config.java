package com.solranex.c2me.opts.worldgen.vanilla.common;

import com.solranex.c2me.base.common.config.ConfigSystem;

/**
 * The vanilla worldgen optimization switches, read from c2me.toml when this class initialises. Their readers copy
 * them into their own static finals, and reading a field here initialises this class first, so each copy sees the
 * user's value.
 */
public final class Config {

    /**
     * Read once when the class is initialised. A later edit to c2me.toml is not seen for the rest
     * of the run.
     */
    public static final boolean reuseDensityFunctions = ConfigSystem.booleanOption(
            "vanillaWorldGenOptimizations.reuseDensityFunctions", true,
            "Let NoiseChunk reuse pure density functions instead of rebuilding them per chunk");

    public static final boolean cellProofs = ConfigSystem.booleanOption(
            "vanillaWorldGenOptimizations.cellProofs", true,
            "Skip the per-block noise work of cells proven to be all air");

    public static final boolean surfaceFastPath = ConfigSystem.booleanOption(
            "vanillaWorldGenOptimizations.surfaceFastPath", true,
            "Set the surface builder's blocks straight into proto chunk sections");

    private Config() {
    }

    /** Initialises the class, which registers and reads the options above. */
    public static void init() {
    }
}
