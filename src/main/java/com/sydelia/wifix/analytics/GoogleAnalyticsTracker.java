package com.sydelia.wifix.analytics;

import android.content.Context;

import com.sydelia.wifix.network.AppLog;

/**
 * Event and timing hits (category, action, label, value). No analytics SDK is part of the
 * project, so the hits are written to the app log.
 */
public class GoogleAnalyticsTracker {

    private static GoogleAnalyticsTracker instance;

    public static synchronized GoogleAnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new GoogleAnalyticsTracker();
        }
        return instance;
    }

    public void initialize(Context context) {
        AppLog.debug(getClass().getSimpleName() + " initialized");
    }

    public void sendEvent(String category, String action) {
        AppLog.debug("GA event " + category + " / " + action);
    }

    public void sendEventWithLabel(String category, String action, String label) {
        AppLog.debug("GA event " + category + " / " + action + " / " + label);
    }

    public void sendEventWithValue(String category, String action, long value) {
        AppLog.debug("GA event " + category + " / " + action + " = " + value);
    }

    public void sendEventWithLabelValue(String category, String action, String label, long value) {
        AppLog.debug("GA event " + category + " / " + action + " / " + label + " = " + value);
    }

    public void sendConnectBehavior(String action) {
        sendEvent("LJ_USER_CONNECT_BEHAVIOR", action);
    }

    public void sendSwitchBehavior(String action, String label) {
        sendEventWithLabel("LJ_USER_SWITCH_BEHAVIOR", action, label);
    }

    public void sendShareBehavior(String action, String label) {
        sendEventWithLabel("LJ_USER_SHARE_BEHAVIOR", action, label);
    }

    public void sendOtherBehavior(String action, String label) {
        sendEventWithLabel("LJ_USER_OTHER_BEHAVIOR", action, label);
    }

    public void sendAppExecutionValue(String action, long value) {
        sendEventWithValue("LJ_APPLICATION_EXECUTION", action, value);
    }

    public void sendAppExecutionTiming(String category, String variable, long millis) {
        AppLog.debug("GA timing " + category + " / " + variable + " = " + millis + " ms");
    }

    public void sendInternetOn(String action, String label) {
        sendEventWithLabel("LJ_INTERNET_ON", action, label);
    }

    public void sendInternetOff(String action, String label) {
        sendEventWithLabel("LJ_INTERNET_OFF", action, label);
    }
}
