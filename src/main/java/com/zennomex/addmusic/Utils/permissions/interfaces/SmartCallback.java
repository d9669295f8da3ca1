/*
 * Callback receiving two flags: all granted, and some denied forever.
 */
package com.zennomex.addmusic.Utils.permissions.interfaces;

public interface SmartCallback {

    void result(boolean allPermissionsGranted, boolean somePermissionsDeniedForever);

}
