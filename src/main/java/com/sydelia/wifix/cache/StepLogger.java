package com.sydelia.wifix.cache;

import android.content.Context;

import com.sydelia.wifix.network.AppLog;

/**
 * Step log of the Wi-Fi operations (scan, connect, forget): each result is logged under the tag
 * given to init.
 */
public class StepLogger {

    private String tag;

    public void init(Context context, String tag) {
        this.tag = tag;
    }

    public void onResult(String result) {
        AppLog.debug(tag + ": " + result);
    }
}
