package com.sydelia.wifix.network;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences, all in one SharedPreferences file. Absent values read as null, -1, 0
 * and false.
 */
public class PrefsUtil {

    private static final String NAME = "wifix_prefs";

    /**
     * Package-private so ConfigManager can call contains. The application context is used, so any
     * context works.
     */
    static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        // apply writes to disk later, but reads in this process see the value at once.
        prefs(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key) {
        // The -1 default cannot be told apart from a stored -1; the same holds for 0L and false
        // below. Use contains to test presence.
        return prefs(context).getInt(key, -1);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key) {
        return prefs(context).getLong(key, 0L);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
