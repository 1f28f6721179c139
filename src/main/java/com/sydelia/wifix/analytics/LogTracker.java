package com.sydelia.wifix.analytics;

import android.app.Activity;
import android.os.Bundle;

import com.sydelia.wifix.WifixApplication;
import com.sydelia.wifix.network.AppLog;

/**
 * App-event log with activity start/stop. No analytics SDK is part of the project, so the events
 * are written to the app log.
 */
public class LogTracker {

    private static LogTracker instance;

    public static synchronized LogTracker getInstance() {
        if (instance == null) {
            instance = new LogTracker();
        }
        return instance;
    }

    public void initialize(WifixApplication application) {
        AppLog.debug(getClass().getSimpleName() + " initialized");
    }

    public void activityStarted(Activity activity) {
        AppLog.debug("log start " + activity.getClass().getSimpleName());
    }

    public void activityStopped(Activity activity) {
        AppLog.debug("log stop " + activity.getClass().getSimpleName());
    }

    public void logEvent(String name) {
        AppLog.debug("log event " + name);
    }

    public void logEventWithParam(String name, String key, String value) {
        AppLog.debug("log event " + name + " {" + key + "=" + value + "}");
    }

    public void logValue(String name, int value) {
        AppLog.debug("log event " + name + " = " + value);
    }

    public void logEventWithBundle(String name, Bundle params) {
        AppLog.debug("log event " + name + " " + params);
    }
}
