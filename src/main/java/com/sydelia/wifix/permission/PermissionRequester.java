package com.sydelia.wifix.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Asks for runtime permissions and routes the answer to the callback. Permissions already held
 * (or any permission below Android 6) go straight to onExecute.
 */
public class PermissionRequester {

    private final Activity activity;
    private PermissionCallback callback;
    // whether the permissions of the pending request had been denied before it was made
    private boolean deniedBefore;

    public PermissionRequester(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(PermissionCallback callback) {
        this.callback = callback;
    }

    public void requestPermissions(String[] permissions, int requestCode) {
        // Below Android 6 permissions are granted at install, so there is nothing to ask.
        if (Build.VERSION.SDK_INT < 23) {
            callback.onExecute(requestCode);
            return;
        }
        boolean granted = true;
        // A rationale being offered now means the user already denied this permission once without
        // choosing "don't ask again".
        deniedBefore = false;
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                deniedBefore |= activity.shouldShowRequestPermissionRationale(permission);
            }
        }
        if (granted) {
            callback.onExecute(requestCode);
        } else {
            activity.requestPermissions(permissions, requestCode);
        }
    }

    /**
     * Forward Activity.onRequestPermissionsResult here. Only the first denied permission decides
     * the callback; after a denial, no rationale means "don't ask again".
     */
    public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                if (!activity.shouldShowRequestPermissionRationale(permissions[i])) {
                    callback.onNeverAsk(requestCode);
                } else if (deniedBefore) {
                    callback.onDeniedAgain(requestCode);
                } else {
                    callback.onDenied(requestCode);
                }
                return;
            }
        }
        // an empty result means the request was cancelled
        if (grantResults.length > 0) {
            callback.onExecute(requestCode);
        }
    }
}
