package com.solranex.c2me.client.uncapvd.common;

import com.solranex.c2me.base.common.config.ConfigSystem;

/**
 * The client's view distance cap, read from c2me.toml when this class initialises.
 */
public final class Config {

    /** Highest view distance the options screen offers; never below vanilla's 32. */
    public static final int maxViewDistance = ConfigSystem.intOption(
            "uncappedViewDistance.maxViewDistance", 64, 32,
            "Highest view distance the client's video settings offer; at least 32");

    /**
     * Not instantiable. The value is fixed once the class initialises, so later edits to c2me.toml
     * are not seen.
     */
    private Config() {
    }

    /** Initialises the class, which registers and reads the option above. */
    public static void init() {
    }
}
