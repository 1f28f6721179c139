/*
 * Reads and writes int, long and boolean values in the default shared preferences. The first call,
 * with whatever context it gets, caches that preferences object in a static field, and every later
 * call reuses it.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefsHelper {

    private static SharedPreferences prefs = null;

    public static void putInt(Context context, String key, int value) {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
        // commit writes synchronously and blocks the calling thread until the value is stored; its
        // success flag is dropped.
        prefs.edit().putInt(key, value).commit();
    }

    public static int getInt(Context context, String key, int defValue) {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
        // Returns defValue when the key is absent.
        return prefs.getInt(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
        prefs.edit().putLong(key, value).commit();
    }

    public static long getLong(Context context, String key, long defValue) {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return prefs.getLong(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
        prefs.edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return prefs.getBoolean(key, defValue);
    }

}
