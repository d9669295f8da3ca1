/*
 * Checks runtime permissions named by PermissionEnum, using its toString as the permission string.
 * Also builds, or starts, an intent for the system settings page of a given package.
 */
package com.zennomex.addmusic.Utils.permissions;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import com.zennomex.addmusic.Utils.permissions.enums.PermissionEnum;

public class PermissionUtils {
    public static boolean isGranted(Context context, PermissionEnum permissionEnum) {
        // Below Android 6.0 (API 23), permissions are granted at install, so this returns true
        // without checking.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                ContextCompat.checkSelfPermission(context, permissionEnum.toString()) == PackageManager.PERMISSION_GRANTED;
    }
    public static boolean isGranted(Context context, PermissionEnum... permissionEnums) {
        // Stops at the first denied permission. With no arguments the loop is skipped and the
        // result is true.
        for (PermissionEnum permissionEnum : permissionEnums) {
            if (!PermissionUtils.isGranted(context,permissionEnum))
                return false;
        }

        return true;
    }
    public static Intent openApplicationSettings(String packageName) {
        return new Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + packageName)
        );
    }

    public static void openApplicationSettings(Context context,String packageName) {
        // Starts the settings intent built by the one-argument overload.
        context.startActivity(openApplicationSettings(packageName));
    }
}
