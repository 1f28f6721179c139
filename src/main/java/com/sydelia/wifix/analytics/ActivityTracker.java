package com.sydelia.wifix.analytics;

import android.app.Activity;

import com.sydelia.wifix.WifixApplication;
import com.sydelia.wifix.network.AppLog;

/**
 * Session tracking: which activity is in front. No analytics SDK is part of the project, so the
 * starts and stops are written to the app log.
 */
public class ActivityTracker {

    private static ActivityTracker instance;

    public static synchronized ActivityTracker getInstance() {
        if (instance == null) {
            instance = new ActivityTracker();
        }
        return instance;
    }

    public void initialize(WifixApplication application) {
        AppLog.debug(getClass().getSimpleName() + " initialized");
    }

    public void activityStarted(Activity activity) {
        AppLog.debug("session start " + activity.getClass().getSimpleName());
    }

    public void activityStopped(Activity activity) {
        AppLog.debug("session stop " + activity.getClass().getSimpleName());
    }
}
