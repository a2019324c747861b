/*
 * Calls Config.init() once on class initialization and exposes a constant enabled flag.
 */
package com.solranex.c2me.client.uncapvd;

import com.solranex.c2me.client.uncapvd.common.Config;

public class ModuleEntryPoint {

    public static final boolean enabled = true;

    static {
        Config.init();
    }
}
