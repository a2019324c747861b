/*
 * Its only member is a private constant flag named enabled, true.
 */
package com.solranex.c2me.fixes.general.threading_issues;

public class ModuleEntryPoint {

    private static final boolean enabled = true;

}
