// Stand-in for the material-dialogs library's GravityEnum: the callers centre the
// dialog's content text with GravityEnum.CENTER (WifiConnectPage, WifiHomePresenter).
package com.afollestad.materialdialogs;

import android.view.Gravity;

public enum GravityEnum {
    CENTER(Gravity.CENTER_HORIZONTAL);

    final int gravity;

    GravityEnum(int gravity) {
        this.gravity = gravity;
    }
}
