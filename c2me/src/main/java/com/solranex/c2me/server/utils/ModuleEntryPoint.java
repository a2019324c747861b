/*
 * Marks the server utilities module with a private constant enabled flag set to true.
 */
package com.solranex.c2me.server.utils;

public class ModuleEntryPoint {

    private static final boolean enabled = true;

}
