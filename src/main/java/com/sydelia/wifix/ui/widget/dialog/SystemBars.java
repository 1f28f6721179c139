package com.sydelia.wifix.ui.widget.dialog;

import android.content.Context;

/**
 * Status bar size, read from the platform's status_bar_height dimension.
 */
public class SystemBars {

    /**
     * Height in px, or 0 when the platform does not define it.
     */
    public static int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when no such resource exists, which is what the id > 0 check
        // guards.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
