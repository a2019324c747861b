/*
 * Marks the module enabled and runs Config.init once at class initialization.
 */
package com.solranex.c2me.fixes.worldgen.threading_issues;

import com.solranex.c2me.fixes.worldgen.threading_issues.common.Config;

public class ModuleEntryPoint {

    public static final boolean enabled = true;

    static {
        Config.init();
    }

}
