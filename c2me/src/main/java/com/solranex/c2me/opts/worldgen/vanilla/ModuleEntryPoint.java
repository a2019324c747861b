/*
 * Loading this class runs Config.init() once, through its static initialiser.
 */
package com.solranex.c2me.opts.worldgen.vanilla;

import com.solranex.c2me.opts.worldgen.vanilla.common.Config;

public class ModuleEntryPoint {

    private static final boolean enabled = true;

    static {
        Config.init();
    }

}
