package com.solranex.c2me.fixes.worldgen.threading_issues.common;

/**
 * The module reads no option: nothing of it is configurable in c2me.toml.
 */
public final class Config {

    /**
     * Not instantiable. The class holds only the empty init hook.
     */
    private Config() {
    }

    /** Called by the module's entry point; there is nothing to register or read. */
    public static void init() {
    }
}
