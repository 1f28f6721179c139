package com.sydelia.wifix.permission;

/**
 * Outcome of a runtime permission request made through PermissionRequester.
 */
public interface PermissionCallback {

    /** Denied for the first time. */
    void onDenied(int requestCode);

    /** Denied again after an earlier denial. */
    void onDeniedAgain(int requestCode);

    /** Denied with "don't ask again": only the settings screen can grant it now. */
    void onNeverAsk(int requestCode);

    /** Granted (or already held): the action can run. */
    void onExecute(int requestCode);
}
