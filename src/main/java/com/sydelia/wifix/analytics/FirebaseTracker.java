package com.sydelia.wifix.analytics;

import android.os.Bundle;

import com.sydelia.wifix.WifixApplication;
import com.sydelia.wifix.network.AppLog;

/**
 * Named events with parameters. No analytics SDK is part of the project, so the events are
 * written to the app log.
 */
public class FirebaseTracker {

    private static FirebaseTracker instance;

    public static synchronized FirebaseTracker getInstance() {
        if (instance == null) {
            instance = new FirebaseTracker();
        }
        return instance;
    }

    public void initialize(WifixApplication application) {
        AppLog.debug(getClass().getSimpleName() + " initialized");
    }

    public void logEvent(String name) {
        logEventWithBundle(name, null);
    }

    public void logEventWithParam(String name, String key, String value) {
        Bundle params = new Bundle();
        params.putString(key, value);
        logEventWithBundle(name, params);
    }

    public void logEventWithInt(String name, String key, int value) {
        Bundle params = new Bundle();
        params.putInt(key, value);
        logEventWithBundle(name, params);
    }

    public void logEventWithBundle(String name, Bundle params) {
        AppLog.debug("event " + name + (params == null ? "" : " " + params));
    }
}
