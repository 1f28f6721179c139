package com.sydelia.wifix.ui.widget;

import android.app.Activity;

/**
 * Hotspot helper kept by the connect page for its activity.
 */
public class HotspotHelper {
    private Activity activity;

    /**
     * Keeps the activity the connect page passes in.
     */
    public HotspotHelper(Activity activity) {
        this.activity = activity;
    }
}
