/*
 * Holds only a private constant enabled flag, fixed to true.
 */
package com.solranex.c2me.opts.allocs;

public class ModuleEntryPoint {

    private static final boolean enabled = true;

}
