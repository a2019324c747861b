/*
 * Holds only a private constant enabled flag, fixed to true.
 */
package com.solranex.c2me.opts.chunk_access;

public class ModuleEntryPoint {

    private static final boolean enabled = true;

}
