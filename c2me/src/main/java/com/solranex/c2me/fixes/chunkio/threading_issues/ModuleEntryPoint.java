/*
 * Holds one private constant, enabled, set to true; nothing else.
 */
package com.solranex.c2me.fixes.chunkio.threading_issues;

public class ModuleEntryPoint {

    private static final boolean enabled = true;

}
