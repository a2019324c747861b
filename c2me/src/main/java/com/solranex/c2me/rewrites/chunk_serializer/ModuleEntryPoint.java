/*
 * Marks the chunk serializer module with a private constant enabled flag set to true.
 */
package com.solranex.c2me.rewrites.chunk_serializer;

public class ModuleEntryPoint {

    private static final boolean enabled = true;

}
