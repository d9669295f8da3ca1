/*
 * Receives four lists of PermissionEnum values in one call (granted, denied, denied forever and
 * asked), so a caller can react to each group.
 */
package com.zennomex.addmusic.Utils.permissions.interfaces;

import com.zennomex.addmusic.Utils.permissions.enums.PermissionEnum;

import java.util.ArrayList;

public interface FullCallback {

    void result(ArrayList<PermissionEnum> permissionsGranted,
                ArrayList<PermissionEnum> permissionsDenied,
                ArrayList<PermissionEnum> permissionsDeniedForever,
                ArrayList<PermissionEnum> permissionsAsked);

}
