package com.sydelia.wifix.network;

import android.util.Log;

/**
 * The app's logger: everything goes to logcat under one tag.
 */
public class AppLog {

    private static final String TAG = "WifiX";

    public static void debug(String msg) {
        // String.valueOf turns a null message into "null"; Log would otherwise throw.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        // The tag only prefixes the message. The logcat tag stays WifiX.
        Log.e(TAG, tag + ": " + msg);
    }

    public static void error(String msg, Throwable tr) {
        Log.e(TAG, String.valueOf(msg), tr);
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(TAG, tag + ": " + msg, tr);
    }
}
