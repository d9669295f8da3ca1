/*
 * Maps each permission the app asks for to its Android manifest name, both ways: toString gives
 * the name that goes into a request, and fromManifestPermission turns a name from an answer back
 * into its constant.
 */
package com.zennomex.addmusic.Utils.permissions.enums;

import android.Manifest;

/**
 * The permissions this app asks for. toString gives the manifest permission name.
 */
public enum PermissionEnum {
    CAMERA(Manifest.permission.CAMERA),
    WRITE_EXTERNAL_STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE),
    RECORD_AUDIO(Manifest.permission.RECORD_AUDIO),
    READ_EXTERNAL_STORAGE(Manifest.permission.READ_EXTERNAL_STORAGE);

    private final String permission;

    PermissionEnum(String permission) {
        this.permission = permission;
    }

    /**
     * Scans the constants in declaration order and returns the first whose name matches; a name
     * none of them holds, null included, gives null.
     */
    public static PermissionEnum fromManifestPermission(String permission) {
        for (PermissionEnum permissionEnum : values()) {
            if (permissionEnum.permission.equals(permission)) {
                return permissionEnum;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return permission;
    }
}
