/*
 * Marks the chunk I/O rewrite module with a private enabled flag fixed at true.
 */
package com.solranex.c2me.rewrites.chunkio;

public class ModuleEntryPoint {

    private static final boolean enabled = true;

}
