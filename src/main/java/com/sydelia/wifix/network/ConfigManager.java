package com.sydelia.wifix.network;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Remote-config values of the app, mirrored into PrefsUtil where the screens and the service read
 * them ("notification", "input_share", "test", ...). No remote-config service is reachable, so
 * the values in effect are the defaults given by setDefaults; load copies each one that the
 * preferences do not hold yet, so a value the user set in the settings stays.
 */
public class ConfigManager {

    private static ConfigManager instance;

    private Context context;
    /**
     * Defaults are held in memory. A later setDefaults with the same key replaces the earlier
     * value.
     */
    private final Map<String, Object> values = new HashMap<>();

    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    public void init(Context context) {
        // The application context, so the singleton holds no activity.
        this.context = context.getApplicationContext();
    }

    public void setDefaults(Map<String, Object> defaults) {
        values.putAll(defaults);
    }

    /**
     * init must run first, or PrefsUtil gets a null context.
     */
    public void load() {
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            // A key already present is skipped even when its stored type differs, so the first
            // stored type stays.
            if (PrefsUtil.prefs(context).contains(entry.getKey())) {
                continue;
            }
            if (value instanceof Boolean) {
                PrefsUtil.putBoolean(context, entry.getKey(), (Boolean) value);
            } else if (value instanceof Integer) {
                PrefsUtil.putInt(context, entry.getKey(), (Integer) value);
            } else if (value instanceof Long) {
                PrefsUtil.putLong(context, entry.getKey(), (Long) value);
            } else {
                // Any other type, Float and Double included, is stored as its string form, and a
                // null value becomes "null".
                PrefsUtil.putString(context, entry.getKey(), String.valueOf(value));
            }
        }
        AppLog.debug("remote config loaded: " + values);
    }
}
