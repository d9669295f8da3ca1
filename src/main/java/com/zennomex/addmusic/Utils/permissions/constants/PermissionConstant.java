/*
 * Defines one public static int constant, KEY_PERMISSION, for shared reference.
 */
package com.zennomex.addmusic.Utils.permissions.constants;

public class PermissionConstant {
    public static final int KEY_PERMISSION = 100;
}
