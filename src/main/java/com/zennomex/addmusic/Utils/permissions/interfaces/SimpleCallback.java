/*
 * Callback receiving one boolean flag named allPermissionsGranted.
 */
package com.zennomex.addmusic.Utils.permissions.interfaces;

public interface SimpleCallback {

    void result(boolean allPermissionsGranted);

}
