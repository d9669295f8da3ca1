package com.zennomex.addmusic.Utils.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import com.zennomex.addmusic.Utils.permissions.constants.PermissionConstant;
import com.zennomex.addmusic.Utils.permissions.enums.PermissionEnum;
import com.zennomex.addmusic.Utils.permissions.interfaces.FullCallback;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Asks Android for permissions and hands the answer, sorted, to a FullCallback. The activity must
 * forward onRequestPermissionsResult to handleResult.
 */
public class PermissionManager {
    /**
     * The request waiting for its answer; a new ask replaces it.
     */
    private static PermissionManager pendingRequest;
    private int key = PermissionConstant.KEY_PERMISSION;
    private PermissionEnum[] permissions;
    private FullCallback fullCallback;

    public static PermissionManager Builder() {
        return new PermissionManager();
    }

    public PermissionManager key(int key) {
        this.key = key;
        return this;
    }

    public PermissionManager permission(PermissionEnum... permissions) {
        this.permissions = permissions;
        return this;
    }

    public PermissionManager callback(FullCallback fullCallback) {
        this.fullCallback = fullCallback;
        return this;
    }

    public void ask(Activity activity) {
        pendingRequest = this;
        String[] names = new String[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            names[i] = permissions[i].toString();
        }
        ActivityCompat.requestPermissions(activity, names, key);
    }

    /**
     * An interrupted request comes back empty, and then nothing counts as granted. A denied
     * permission counts as denied for ever when Android would show no rationale for it
     * any more, which is the case once the user chose not to be asked again.
     */
    public static void handleResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        PermissionManager request = pendingRequest;
        if (request == null || request.key != requestCode) {
            return;
        }
        pendingRequest = null;
        ArrayList<PermissionEnum> granted = new ArrayList<>();
        ArrayList<PermissionEnum> denied = new ArrayList<>();
        ArrayList<PermissionEnum> deniedForever = new ArrayList<>();
        ArrayList<PermissionEnum> asked = new ArrayList<>(Arrays.asList(request.permissions));
        for (int i = 0; i < permissions.length; i++) {
            PermissionEnum permission = PermissionEnum.fromManifestPermission(permissions[i]);
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                denied.add(permission);
            } else {
                deniedForever.add(permission);
            }
        }
        request.fullCallback.result(granted, denied, deniedForever, asked);
    }
}
