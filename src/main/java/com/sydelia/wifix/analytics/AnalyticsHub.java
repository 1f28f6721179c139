/*
 * Collects every analytics call the app makes behind one lazily created singleton and fans each
 * call out to several tracker singletons. init must run first, because it fetches the four
 * trackers and stores them in fields that stay null until then. Most track methods send a
 * categorized event to primaryTracker, then send the same event name to bundleTracker and
 * eventTracker, building a Bundle when there are several parameters. Timing, install and a few
 * toolbox methods reach only some of the trackers, and activityTracker is fed only by the resume
 * and pause hooks. trackNetworkStatus combines connectivity, Wi-Fi state and getSimStatus into one
 * status report.
 */
package com.sydelia.wifix.analytics;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.sydelia.wifix.WifixApplication;
import com.sydelia.wifix.network.AppLog;
import com.sydelia.wifix.network.DeviceUtils;
import com.sydelia.wifix.network.WifiHelper;

/**
 * Keeps no event state of its own. Its only state is the four tracker references set by init, so
 * every method simply forwards its arguments to them.
 */
public class AnalyticsHub {

    /**
     * Created on the first getInstance call and then reused for every later call in the process.
     */
    private static AnalyticsHub instance;
    /**
     * Receives category, action, label and value style events. It is the only destination for
     * timings and install events.
     */
    private GoogleAnalyticsTracker primaryTracker;
    /**
     * Receives event names with an optional single parameter, numeric value or Bundle, plus the
     * activity start and stop notices.
     */
    private LogTracker bundleTracker;
    /**
     * Used only by the resume and pause hooks; no track method calls it.
     */
    private ActivityTracker activityTracker;
    /**
     * Follows most of bundleTracker's calls, but the install, PH, toolbox and timing methods skip
     * it. For query successes it also receives the country alongside the count.
     */
    private FirebaseTracker eventTracker;

    /**
     * Private so that getInstance is the only way to obtain the hub.
     */
    private AnalyticsHub() {

    }

    /**
     * Checks for null once without locking, then again inside the class lock. This way two threads
     * racing on first use still construct only one hub, and later calls skip the lock entirely.
     */
    public static AnalyticsHub getInstance() {
        if (instance == null) {
            synchronized (AnalyticsHub.class) {
                if (instance == null) {
                    instance = new AnalyticsHub();
                }
            }
        }
        return instance;
    }

    /**
     * Must be called before any track or lifecycle method; until then the tracker fields are null
     * and those methods throw NullPointerException. Each tracker is initialized before its
     * reference is stored. GoogleAnalyticsTracker gets the application context, while the other
     * three get the application object itself.
     */
    public void init(WifixApplication application) {
        GoogleAnalyticsTracker.getInstance().initialize(application.getApplicationContext());
        primaryTracker = GoogleAnalyticsTracker.getInstance();

        LogTracker.getInstance().initialize(application);
        bundleTracker = LogTracker.getInstance();

        ActivityTracker.getInstance().initialize(application);
        activityTracker = ActivityTracker.getInstance();

        FirebaseTracker.getInstance().initialize(application);
        eventTracker = FirebaseTracker.getInstance();
    }

    /**
     * A resume is reported to both trackers as an activity start, and the pause hook below reports
     * a stop. Each visible stretch of an activity therefore produces one start and one stop.
     */
    public void onActivityResumed(Activity activity) {
        bundleTracker.activityStarted(activity);
        activityTracker.activityStarted(activity);
    }

    /**
     * Must notify the same two trackers as the resume hook so each tracker's start and stop calls
     * stay paired.
     */
    public void onActivityPaused(Activity activity) {
        bundleTracker.activityStopped(activity);
        activityTracker.activityStopped(activity);
    }

    /**
     * Writes a line to AppLog at error level. It then records the start under the execution
     * category for primaryTracker and as a bare event name for the other two trackers.
     */
    public void sendAppStartAnalytics() {
        AppLog.error("sendAppStartAnalytics");
        primaryTracker.sendEvent("LJ_APPLICATION_EXECUTION", "LJ_APP_START");
        bundleTracker.logEvent("LJ_APP_START");
        eventTracker.logEvent("LJ_APP_START");
    }


    /**
     * The category separates actions only inside primaryTracker. bundleTracker and eventTracker
     * see just the action name, so an action sent here looks the same to them as one sent through
     * trackNavigationBehavior.
     */
    public void trackOtherBehavior(String action) {
        primaryTracker.sendEvent("LJ_USER_OTHER_BEHAVIOR", action);
        bundleTracker.logEvent(action);
        eventTracker.logEvent(action);
    }

    public void trackNavigationBehavior(String action) {
        primaryTracker.sendEvent("LJ_USER_NAVIGATION_BEHAVIOR", action);
        bundleTracker.logEvent(action);
        eventTracker.logEvent(action);
    }

    /**
     * primaryTracker picks its own category inside sendConnectBehavior; the other two trackers
     * receive the behavior string as the event name.
     */
    public void trackUserBehavior(String behavior) {
        primaryTracker.sendConnectBehavior(behavior);
        bundleTracker.logEvent(behavior);
        eventTracker.logEvent(behavior);
    }


    /**
     * behavior becomes the event name, and reason is attached under the key USER_SWITCH for the
     * two name-based trackers.
     */
    public void trackUserSwitch(String behavior, String reason) {
        primaryTracker.sendSwitchBehavior(behavior, reason);
        bundleTracker.logEventWithParam(behavior, "USER_SWITCH", reason);
        eventTracker.logEventWithParam(behavior, "USER_SWITCH", reason);
    }

    /**
     * Same three-way split as trackUserSwitch, with reason attached under USER_SHARE;
     * trackUserOther below uses USER_OTHER.
     */
    public void trackUserShare(String behavior, String reason) {
        primaryTracker.sendShareBehavior(behavior, reason);
        bundleTracker.logEventWithParam(behavior, "USER_SHARE", reason);
        eventTracker.logEventWithParam(behavior, "USER_SHARE", reason);
    }

    public void trackUserOther(String behavior, String reason) {
        primaryTracker.sendOtherBehavior(behavior, reason);
        bundleTracker.logEventWithParam(behavior, "USER_OTHER", reason);
        eventTracker.logEventWithParam(behavior, "USER_OTHER", reason);
    }

    /**
     * bundleTracker files reason under the fixed key RESULT, whereas eventTracker uses behavior
     * itself as the key. For example, behavior CONNECT with reason TIMEOUT gives eventTracker the
     * pair CONNECT=TIMEOUT under event CONNECT.
     */
    public void trackResult(String behavior, String reason) {
        primaryTracker.sendEventWithLabel("LJ_USER_OTHER_BEHAVIOR",
                behavior, reason);
        bundleTracker.logEventWithParam(behavior, "RESULT", reason);
        eventTracker.logEventWithParam(behavior, behavior, reason);
    }

    /**
     * Timings go only to primaryTracker, with the same constant as both category and variable.
     * timeSpent is passed through unchanged, so its unit is whatever the caller measured.
     */
    public void trackFirstQueryTime(long timeSpent) {
        primaryTracker.sendAppExecutionTiming("LJ_FIRSTQUERY_TIME",
                "LJ_FIRSTQUERY_TIME", timeSpent);
    }


    /**
     * The refresh, pre, pass and float timings repeat the first-query shape, each with its own
     * constant.
     */
    public void trackRefreshQueryTime(long timeSpent) {
        primaryTracker.sendAppExecutionTiming("LJ_REFRESHQUERY_TIME",
                "LJ_REFRESHQUERY_TIME", timeSpent);
    }

    public void trackPreQueryTime(long timeSpent) {
        primaryTracker.sendAppExecutionTiming("LJ_PREQUERY_TIME",
                "LJ_PREQUERY_TIME", timeSpent);
    }

    public void trackPassQueryTime(long timeSpent) {
        primaryTracker.sendAppExecutionTiming("LJ_PASSQUERY_TIME",
                "LJ_PASSQUERY_TIME", timeSpent);
    }

    public void trackFloatQueryTime(long timeSpent) {
        primaryTracker.sendAppExecutionTiming("LJ_FLOATQUERY_TIME",
                "LJ_FLOATQUERY_TIME", timeSpent);
    }


    /**
     * passwordNum travels to primaryTracker as the numeric value and country as the label.
     * bundleTracker keeps only the count, while eventTracker receives the event name, country and
     * count together. For example, 4 passwords in country DE give label DE with value 4.
     */
    public void trackFirstQuerySuccess(int passwordNum, String country) {
        primaryTracker.sendEventWithLabelValue(
                "LJ_APPLICATION_EXECUTION",
                "LJ_FIRSTQUERY_SUCCESS", country, passwordNum);
        bundleTracker.logValue("LJ_FIRSTQUERY_SUCCESS", passwordNum);
        eventTracker.logEventWithInt("LJ_FIRSTQUERY_SUCCESS",
                country, passwordNum);
    }

    /**
     * Same shape as trackFirstQuerySuccess, and so are the pass, float and pre variants below;
     * only the event constant differs.
     */
    public void trackRefreshQuerySuccess(int passwordNum, String country) {
        primaryTracker.sendEventWithLabelValue(
                "LJ_APPLICATION_EXECUTION",
                "LJ_REFRESHQUERY_SUCCESS", country, passwordNum);

        bundleTracker.logValue("LJ_REFRESHQUERY_SUCCESS", passwordNum);
        eventTracker.logEventWithInt("LJ_REFRESHQUERY_SUCCESS",
                country, passwordNum);
    }

    public void trackPassQuerySuccess(int passwordNum, String country) {
        primaryTracker.sendEventWithLabelValue(
                "LJ_APPLICATION_EXECUTION",
                "LJ_PASSQUERY_SUCCESS", country, passwordNum);

        bundleTracker.logValue("LJ_PASSQUERY_SUCCESS", passwordNum);
        eventTracker.logEventWithInt("LJ_PASSQUERY_SUCCESS",
                country, passwordNum);
    }

    /**
     * The ssid goes to primaryTracker as the label and to eventTracker as a parameter, but
     * bundleTracker gets only the event name.
     */
    public void trackPassQueryStart(String ssid) {
        primaryTracker.sendEventWithLabel(
                "LJ_APPLICATION_EXECUTION",
                "LJ_PASSQUERY_START",
                ssid);

        bundleTracker.logEvent(
                "LJ_PASSQUERY_START");

        eventTracker.logEventWithParam("LJ_PASSQUERY_START",
                "LJ_PASSQUERY_START", ssid);
    }

    public void trackFloatQuerySuccess(int passwordNum, String country) {
        primaryTracker.sendEventWithLabelValue(
                "LJ_APPLICATION_EXECUTION",
                "LJ_FLOATQUERY_SUCCESS", country, passwordNum);

        bundleTracker.logValue("LJ_FLOATQUERY_SUCCESS", passwordNum);
        eventTracker.logEventWithInt("LJ_FLOATQUERY_SUCCESS",
                country, passwordNum);
    }

    public void trackPreQuerySuccess(int passwordNum, String country) {
        primaryTracker.sendEventWithLabelValue(
                "LJ_APPLICATION_EXECUTION",
                "LJ_PREQUERY_SUCCESS", country, passwordNum);

        bundleTracker.logValue("LJ_PREQUERY_SUCCESS", passwordNum);
        eventTracker.logEventWithInt("LJ_PREQUERY_SUCCESS",
                country, passwordNum);
    }

    /**
     * All query failure methods share one layout: the reason is the primaryTracker label and the
     * value under REASON for the other two trackers.
     */
    public void trackFirstQueryFailed(String reason) {

        primaryTracker.sendEventWithLabel("LJ_APPLICATION_EXECUTION",
                "LJ_FIRSTQUERY_FAILED", reason);

        bundleTracker.logEventWithParam("LJ_FIRSTQUERY_FAILED",
                "REASON", reason);

        eventTracker.logEventWithParam("LJ_FIRSTQUERY_FAILED",
                "REASON", reason);

    }

    public void trackRefreshQueryFailed(String reason) {

        primaryTracker.sendEventWithLabel("LJ_APPLICATION_EXECUTION",
                "LJ_REFRESHQUERY_FAILED", reason);

        bundleTracker.logEventWithParam("LJ_REFRESHQUERY_FAILED",
                "REASON", reason);

        eventTracker.logEventWithParam( "LJ_REFRESHQUERY_FAILED",
                "REASON", reason);

    }

    public void trackPreQueryFailed(String reason) {

        primaryTracker.sendEventWithLabel("LJ_APPLICATION_EXECUTION",
                "LJ_PREQUERY_FAILED", reason);

        bundleTracker.logEventWithParam("LJ_PREQUERY_FAILED",
                "REASON", reason);

        eventTracker.logEventWithParam( "LJ_PREQUERY_FAILED",
                "REASON", reason);
    }

    public void trackPassQueryFailed(String reason) {

        primaryTracker.sendEventWithLabel("LJ_APPLICATION_EXECUTION",
                "LJ_PASSQUERY_FAILED", reason);

        bundleTracker.logEventWithParam("LJ_PASSQUERY_FAILED",
                "REASON", reason);

        eventTracker.logEventWithParam( "LJ_PASSQUERY_FAILED",
                "REASON", reason);
    }

    public void trackFloatQueryFailed(String reason) {

        primaryTracker.sendEventWithLabel("LJ_APPLICATION_EXECUTION",
                "LJ_FLOATQUERY_FAILED", reason);

        bundleTracker.logEventWithParam("LJ_FLOATQUERY_FAILED",
                "REASON", reason);

        eventTracker.logEventWithParam( "LJ_FLOATQUERY_FAILED",
                "REASON", reason);
    }


    /**
     * signalLevel is an int but is stored with putFloat, so a level of 3 arrives in the Bundle as
     * 3.0 and must be read back as a float. The same Bundle object is handed to both trackers.
     */
    public void trackHotspotClick(String type, int signalLevel) {
        primaryTracker.sendEventWithLabelValue("LJ_USER_OTHER_BEHAVIOR",
                "LJ_CLICK_HOTSPOT", type, signalLevel);

        // Built only after the primaryTracker call, because primaryTracker takes the raw arguments
        // rather than a Bundle.
        Bundle payload = new Bundle();
        payload.putString("TYPE", type);
        payload.putFloat("SIGNAL_LEVEL", signalLevel);
        bundleTracker.logEventWithBundle("LJ_CLICK_HOTSPOT", payload);
        eventTracker.logEventWithBundle("LJ_CLICK_HOTSPOT", payload);
    }

    /**
     * Also writes the raw status to AppLog at error level before reporting. This is the only
     * method that uses the refresh category.
     */
    public void trackSearchClick(String status) {

        AppLog.error(status);
        primaryTracker.sendEventWithLabel("LJ_USER_REFRESH_BEHAVIOR",
                "LJ_CLICK_SEARCH",
                status);

        Bundle params = new Bundle();
        params.putString("STATUS", status);
        bundleTracker.logEventWithBundle("LJ_CLICK_SEARCH", params);
        eventTracker.logEventWithBundle("LJ_CLICK_SEARCH", params);

    }

    /**
     * Takes no parameters, so all three trackers receive just the event name.
     */
    public void trackEcDialogShown() {
        primaryTracker.sendEvent("LJ_USER_OTHER_BEHAVIOR",
                "LJ_EC_DIALOG_SHOWUP");

        bundleTracker.logEvent("LJ_EC_DIALOG_SHOWUP");
        eventTracker.logEvent("LJ_EC_DIALOG_SHOWUP");
    }

    /**
     * Uses the same payload keys as trackHotspotClick, TYPE and a float SIGNAL_LEVEL, but under
     * the connect category.
     */
    public void trackConnectWithoutInput(String type, int signalLevel) {

        primaryTracker.sendEventWithLabelValue(
                "LJ_USER_CONNECT_BEHAVIOR",
                "LJ_START_CONNECT_WITHOUTINPUT",
                type, signalLevel);

        Bundle params = new Bundle();
        params.putString("TYPE", type);
        params.putFloat("SIGNAL_LEVEL", signalLevel);
        bundleTracker.logEventWithBundle("LJ_START_CONNECT_WITHOUTINPUT",
                params);

        eventTracker.logEventWithBundle("LJ_START_CONNECT_WITHOUTINPUT",
                params);

    }

    public void trackStartConnectInput() {
        primaryTracker.sendEvent(
                "LJ_USER_CONNECT_BEHAVIOR",
                "LJ_START_CONNECT_INPUT");

        bundleTracker.logEvent(
                "LJ_START_CONNECT_INPUT");

        eventTracker.logEvent(
                "LJ_START_CONNECT_INPUT");

    }

    /**
     * The try count is written under the SIGNAL_LEVEL key as a float, so 2 tries appear as
     * SIGNAL_LEVEL 2.0. Anything reading this event must treat that key as a try count.
     */
    public void trackOnlinePassConnectSuccess(String passwordType, int usedTries) {
        primaryTracker.sendEventWithLabelValue(
                "LJ_USER_CONNECT_BEHAVIOR",
                "LJ_CONNECT_ONLINEPASS_SUCCESS",
                passwordType, usedTries);

        Bundle params = new Bundle();
        params.putString("TYPE", passwordType);
        params.putFloat("SIGNAL_LEVEL", usedTries);
        bundleTracker.logEventWithBundle("LJ_CONNECT_ONLINEPASS_SUCCESS",
                params);

        eventTracker.logEventWithBundle("LJ_CONNECT_ONLINEPASS_SUCCESS",
                params);

    }

    /**
     * Only a numeric value is reported: usedTries goes to primaryTracker as the value and into the
     * Bundle as a float under SIGNAL_LEVEL.
     */
    public void trackInputConnectSuccess(int usedTries) {
        primaryTracker.sendEventWithValue(
                "LJ_USER_CONNECT_BEHAVIOR",
                "LJ_CONNECT_INPUT_SUCCESS",
                usedTries);

        Bundle params = new Bundle();
        params.putFloat("SIGNAL_LEVEL", usedTries);
        bundleTracker.logEventWithBundle("LJ_CONNECT_INPUT_SUCCESS",
                params);

        eventTracker.logEventWithBundle("LJ_CONNECT_INPUT_SUCCESS",
                params);

    }

    /**
     * Same payload as trackConnectWithoutInput, so the start and success events carry matching
     * TYPE and SIGNAL_LEVEL entries.
     */
    public void trackConnectWithoutInputSuccess(String type, int signalLevel) {
        primaryTracker.sendEventWithLabelValue(
                "LJ_USER_CONNECT_BEHAVIOR",
                "LJ_CONNECT_WITHOUTINPUT_SUCCESS",
                type, signalLevel);

        Bundle params = new Bundle();
        params.putString("TYPE", type);
        params.putFloat("SIGNAL_LEVEL", signalLevel);
        bundleTracker.logEventWithBundle("LJ_CONNECT_WITHOUTINPUT_SUCCESS",
                params);

        eventTracker.logEventWithBundle("LJ_CONNECT_WITHOUTINPUT_SUCCESS",
                params);

    }


    /**
     * Failure payloads put the reason under REASON where the start and success events use TYPE.
     * The input and online-pass failures below share this layout.
     */
    public void trackConnectWithoutInputFailed(String reason, int signalLevel) {
        primaryTracker.sendEventWithLabelValue(
                "LJ_USER_CONNECT_BEHAVIOR",
                "LJ_CONNECT_WITHOUTINPUT_FAILED",
                reason, signalLevel);

        Bundle params = new Bundle();
        params.putString("REASON", reason);
        params.putFloat("SIGNAL_LEVEL", signalLevel);
        bundleTracker.logEventWithBundle("LJ_CONNECT_WITHOUTINPUT_FAILED",
                params);

        eventTracker.logEventWithBundle("LJ_CONNECT_WITHOUTINPUT_FAILED",
                params);
    }


    public void trackConnectInputFailed(String status, int signalLevel) {
        primaryTracker.sendEventWithLabelValue(
                "LJ_USER_CONNECT_BEHAVIOR",
                "LJ_CONNECT_INPUT_FAILED",
                status, signalLevel);

        Bundle params = new Bundle();
        params.putString("REASON", status);
        params.putFloat("SIGNAL_LEVEL", signalLevel);
        bundleTracker.logEventWithBundle("LJ_CONNECT_INPUT_FAILED",
                params);

        eventTracker.logEventWithBundle("LJ_CONNECT_INPUT_FAILED",
                params);
    }

    /**
     * As in the other connect failures, status goes under REASON and signalLevel is stored as a
     * float.
     */
    public void trackOnlinePassConnectFailed(String status, int signalLevel) {

        primaryTracker.sendEventWithLabelValue(
                "LJ_USER_CONNECT_BEHAVIOR",
                "LJ_CONNECT_ONLINEPASS_FAILED",
                status, signalLevel);

        Bundle params = new Bundle();
        params.putString("REASON", status);
        params.putFloat("SIGNAL_LEVEL", signalLevel);
        bundleTracker.logEventWithBundle("LJ_CONNECT_ONLINEPASS_FAILED",
                params);

        eventTracker.logEventWithBundle("LJ_CONNECT_ONLINEPASS_FAILED",
                params);

    }


    /**
     * Like the query timings, connect timings reach primaryTracker alone.
     */
    public void trackConnectWithoutInputTime(long timeSpent) {

        primaryTracker.sendAppExecutionTiming(
                "LJ_CONNECT_WITHOUTINPUT_TIME",
                "LJ_CONNECT_WITHOUTINPUT_TIME",
                timeSpent);

    }

    public void trackConnectInputTime(long timeSpent) {
        primaryTracker.sendAppExecutionTiming(
                "LJ_CONNECT_INPUT_TIME",
                "LJ_CONNECT_INPUT_TIME",
                timeSpent);

    }

    public void trackShareSuccess() {
        primaryTracker.sendEvent(
                "LJ_USER_SHARE_BEHAVIOR",
                "LJ_SHARE_SUCCESS");

        bundleTracker.logEvent(
                "LJ_SHARE_SUCCESS");

        eventTracker.logEvent(
                "LJ_SHARE_SUCCESS");
    }

    /**
     * Unlike the signal-level methods, the count is stored with putInt, so SCAN_RESULT_NUM must be
     * read as an int. primaryTracker receives it as an execution value with no label.
     */
    public void trackScanResult(int resultCount) {

        primaryTracker.sendAppExecutionValue(
                "LJ_SCAN_RESULT", resultCount);

        Bundle params = new Bundle();
        params.putInt("SCAN_RESULT_NUM", resultCount);
        bundleTracker.logEventWithBundle("LJ_SCAN_RESULT", params);
        eventTracker.logEventWithBundle("LJ_SCAN_RESULT", params);
    }

    /**
     * Sorts the device into one of five cases and reports that case once to each of the three
     * trackers. It first asks DeviceUtils whether any network is available, then checks the Wi-Fi
     * state and the current connection. getSimStatus is called afresh for each label and Bundle
     * entry, so the SIM state is queried several times per call.
     */
    public void trackNetworkStatus(Context context) {
        AppLog.error("sendNetworkAnalytics");

        // Filled by whichever branch runs, then shared by bundleTracker and eventTracker at the
        // end.
        Bundle params = new Bundle();

        if (!DeviceUtils.isNetworkAvailable(context)) {
            // With no network available, only a value equal to WIFI_STATE_DISABLED picks the
            // WIFI_DISABLED label; any other Wi-Fi state value reports WIFI_NC_ENABLED.
            if (WifiManager.WIFI_STATE_DISABLED == WifiHelper.getInstance().getWifiState()) {
                // The SIM suffix is appended directly, so disabled Wi-Fi with no SIM yields the
                // label WIFI_DISABLED_SIM_NO.
                primaryTracker.sendInternetOff(
                        "LJ_CHECK_NETWORK_STATUS",
                        "WIFI_DISABLED" + getSimStatus(context));
            } else {
                primaryTracker.sendInternetOff(
                        "LJ_CHECK_NETWORK_STATUS",
                        "WIFI_NC_ENABLED" + getSimStatus(context));
            }
            // In this offline branch the Bundle records WIFI_STATUS as WIFI_DISABLED whichever
            // label primaryTracker received above. The two therefore differ when Wi-Fi is enabled
            // but not connected.
            params.putString("WIFI_STATUS", "WIFI_DISABLED");
            params.putString("SIM_STATUS", getSimStatus(context));
            params.putString("INTERNET_STATUS", "LJ_INTERNET_OFF");
        } else {
            // Checked before the connection test, so a disabled Wi-Fi state is reported as
            // WIFI_DISABLED without consulting getCurrentConnection.
            if (WifiManager.WIFI_STATE_DISABLED == WifiHelper.getInstance().getWifiState()) {
                primaryTracker.sendInternetOn("LJ_CHECK_NETWORK_STATUS",
                        "WIFI_DISABLED" + getSimStatus(context));
                params.putString("WIFI_STATUS", "WIFI_DISABLED");
                params.putString("SIM_STATUS", getSimStatus(context));
                params.putString("INTERNET_STATUS", "LJ_INTERNET_ON");
            } else if (WifiHelper.getInstance().getCurrentConnection() != null) {
                primaryTracker.sendInternetOn("LJ_CHECK_NETWORK_STATUS",
                        "WIFI_CONNECTED" + getSimStatus(context));
                params.putString("WIFI_STATUS", "WIFI_CONNECTED");
                params.putString("SIM_STATUS", getSimStatus(context));
                params.putString("INTERNET_STATUS", "LJ_INTERNET_ON");
            } else {
                primaryTracker.sendInternetOn("LJ_CHECK_NETWORK_STATUS",
                        "WIFI_NC_ENABLED" + getSimStatus(context));
                params.putString("WIFI_STATUS", "WIFI_NC_ENABLED");
                params.putString("SIM_STATUS", getSimStatus(context));
                params.putString("INTERNET_STATUS", "LJ_INTERNET_ON");
            }
        }
        // Sent after the branches, so every case logs exactly one event to each of these two
        // trackers, with the keys WIFI_STATUS, SIM_STATUS and INTERNET_STATUS always set.
        bundleTracker.logEventWithBundle("LJ_CHECK_NETWORK_STATUS",
                params);
        eventTracker.logEventWithBundle("LJ_CHECK_NETWORK_STATUS",
                params);
    }

    /**
     * Returns a suffix that starts with an underscore, so it can be appended straight to a Wi-Fi
     * label. An absent SIM gives _SIM_NO. Otherwise, if a network is available and the mobile
     * network is connected, the result is _SIM_ENABLED. Every other path, including an exception
     * from the mobile check, gives _SIM_DISABLED.
     */
    public String getSimStatus(Context context) {

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
            return "_SIM_NO";
        }

        // Without any network the mobile check is skipped, so a SIM present on an offline device
        // reads as _SIM_DISABLED.
        if(DeviceUtils.isNetworkAvailable(context)) {
            try {
                return DeviceUtils.isMobileNetworkConnected(context) ? "_SIM_ENABLED" : "_SIM_DISABLED";
            }catch (Exception e){
                // A failing mobile check is printed and falls through to the _SIM_DISABLED return
                // rather than propagating to trackNetworkStatus.
                e.printStackTrace();
            }
        }

        return "_SIM_DISABLED";
    }


    /**
     * Menu events carry the caller's status under REASON and the signal level as a float. The
     * share, forgot and input-password menu methods below use the same layout.
     */
    public void trackAutoConnectMenu(String status, int signalLevel) {

        primaryTracker.sendEventWithLabelValue(
                "LJ_USER_CONNECT_BEHAVIOR",
                "LJ_MENU_AUTOCONNECT", status, signalLevel);

        Bundle params = new Bundle();
        params.putString("REASON", status);
        params.putFloat("SIGNAL_LEVEL", signalLevel);
        bundleTracker.logEventWithBundle("LJ_MENU_AUTOCONNECT",
                params);

        eventTracker.logEventWithBundle("LJ_MENU_AUTOCONNECT",
                params);


    }

    /**
     * Menus without a status send only the signal level: to primaryTracker as the value and into
     * the Bundle as a float. trackDisconnectMenu follows the same pattern.
     */
    public void trackSecurityMenu(int signalLevel) {

        primaryTracker.sendEventWithValue(
                "LJ_USER_CONNECT_BEHAVIOR",
                "LJ_MENU_SECURITY",
                signalLevel);

        Bundle params = new Bundle();
        params.putFloat("SIGNAL_LEVEL", signalLevel);
        bundleTracker.logEventWithBundle("LJ_MENU_SECURITY",
                params);

        eventTracker.logEventWithBundle("LJ_MENU_SECURITY",
                params);
    }


    public void trackShareMenu(String status, int signalLevel) {

        primaryTracker.sendEventWithLabelValue(
                "LJ_USER_CONNECT_BEHAVIOR",
                "LJ_MENU_SHARE", status, signalLevel);

        Bundle params = new Bundle();
        params.putString("REASON", status);
        params.putFloat("SIGNAL_LEVEL", signalLevel);
        bundleTracker.logEventWithBundle("LJ_MENU_SHARE",
                params);

        eventTracker.logEventWithBundle("LJ_MENU_SHARE",
                params);
    }

    public void trackDisconnectMenu(int signalLevel) {
        primaryTracker.sendEventWithValue(
                "LJ_USER_CONNECT_BEHAVIOR",
                "LJ_MENU_DISCONNECT",
                signalLevel);

        Bundle params = new Bundle();
        params.putFloat("SIGNAL_LEVEL", signalLevel);
        bundleTracker.logEventWithBundle("LJ_MENU_DISCONNECT", params);

        eventTracker.logEventWithBundle("LJ_MENU_DISCONNECT", params);
    }


    public void trackForgotMenu(String status, int signalLevel) {
        primaryTracker.sendEventWithLabelValue(
                "LJ_USER_CONNECT_BEHAVIOR",
                "LJ_MENU_FORGOT", status, signalLevel);

        Bundle params = new Bundle();
        params.putString("REASON", status);
        params.putFloat("SIGNAL_LEVEL", signalLevel);
        bundleTracker.logEventWithBundle("LJ_MENU_FORGOT", params);

        eventTracker.logEventWithBundle("LJ_MENU_FORGOT", params);
    }

    public void trackInputPwdMenu(String status, int signalLevel) {
        primaryTracker.sendEventWithLabelValue(
                "LJ_USER_CONNECT_BEHAVIOR",
                "LJ_MENU_INPUTPWD", status, signalLevel);

        Bundle params = new Bundle();
        params.putString("REASON", status);
        params.putFloat("SIGNAL_LEVEL", signalLevel);
        bundleTracker.logEventWithBundle("LJ_MENU_INPUTPWD", params);

        eventTracker.logEventWithBundle("LJ_MENU_INPUTPWD", params);

    }

    /**
     * A plain event; all three trackers receive only the name.
     */
    public void trackCancelMenu() {
        primaryTracker.sendEvent(
                "LJ_USER_CONNECT_BEHAVIOR",
                "LJ_MENU_CANCEL");

        bundleTracker.logEvent("LJ_MENU_CANCEL");
        eventTracker.logEvent("LJ_MENU_CANCEL");
    }


    /**
     * Each sidebar method from here through trackSidebarAbout sends one fixed action under the
     * other-behavior category with no parameters.
     */
    public void trackSidebarSwf() {
        primaryTracker.sendEvent(
                "LJ_USER_OTHER_BEHAVIOR",
                "LJ_SIDEBAR_SWF");
        bundleTracker.logEvent("LJ_SIDEBAR_SWF");
        eventTracker.logEvent("LJ_SIDEBAR_SWF");
    }


    public void trackSidebarFeedback() {
        primaryTracker.sendEvent(
                "LJ_USER_OTHER_BEHAVIOR",
                "LJ_SIDEBAR_FEEDBACK");

        bundleTracker.logEvent("LJ_SIDEBAR_FEEDBACK");
        eventTracker.logEvent("LJ_SIDEBAR_FEEDBACK");
    }

    public void trackSidebarRateUs() {
        primaryTracker.sendEvent(
                "LJ_USER_OTHER_BEHAVIOR",
                "LJ_SIDEBAR_RATEUS");


        bundleTracker.logEvent("LJ_SIDEBAR_RATEUS");
        eventTracker.logEvent("LJ_SIDEBAR_RATEUS");
    }

    public void trackSidebarLanguage() {
        primaryTracker.sendEvent(
                "LJ_USER_OTHER_BEHAVIOR",
                "LJ_SIDEBAR_LANGUAGE");


        bundleTracker.logEvent("LJ_SIDEBAR_LANGUAGE");
        eventTracker.logEvent("LJ_SIDEBAR_LANGUAGE");
    }

    public void trackSidebarCfu() {
        primaryTracker.sendEvent(
                "LJ_USER_OTHER_BEHAVIOR",
                "LJ_SIDEBAR_CFU");

        bundleTracker.logEvent("LJ_SIDEBAR_CFU");
        eventTracker.logEvent("LJ_SIDEBAR_CFU");
    }

    public void trackSidebarSetting() {
        primaryTracker.sendEvent(
                "LJ_USER_OTHER_BEHAVIOR",
                "LJ_SIDEBAR_SETTING");

        bundleTracker.logEvent("LJ_SIDEBAR_SETTING");
        eventTracker.logEvent("LJ_SIDEBAR_SETTING");
    }

    public void trackSidebarAbout() {
        primaryTracker.sendEvent(
                "LJ_USER_OTHER_BEHAVIOR",
                "LJ_SIDEBAR_ABOUT");

        bundleTracker.logEvent("LJ_SIDEBAR_ABOUT");
        eventTracker.logEvent("LJ_SIDEBAR_ABOUT");
    }

    /**
     * mode becomes the label for primaryTracker and the TYPE entry in the Bundle for the other two
     * trackers.
     */
    public void trackRateUsShow(String mode) {
        primaryTracker.sendEventWithLabel(
                "LJ_USER_OTHER_BEHAVIOR",
                "LJ_RATEUS_SHOWUP",
                mode);

        Bundle params = new Bundle();
        params.putString("TYPE", mode);
        bundleTracker.logEventWithBundle("LJ_RATEUS_SHOWUP",
                params);

        eventTracker.logEventWithBundle("LJ_RATEUS_SHOWUP",
                params);
    }

    /**
     * stars arrives as a String and is passed on unparsed, stored with putString under STARS.
     */
    public void trackRateUsStars(String stars) {
        primaryTracker.sendEventWithLabel(
                "LJ_USER_OTHER_BEHAVIOR",
                "LJ_RATEUS_CLICKSTAR",
                stars);

        Bundle params = new Bundle();
        params.putString("STARS", stars);
        bundleTracker.logEventWithBundle("LJ_RATEUS_CLICKSTAR",
                params);

        eventTracker.logEventWithBundle("LJ_RATEUS_CLICKSTAR",
                params);
    }

    public void trackRateUsOk() {
        primaryTracker.sendEvent(
                "LJ_USER_OTHER_BEHAVIOR",
                "LJ_RATEUS_OK");

        bundleTracker.logEvent("LJ_RATEUS_OK");
        eventTracker.logEvent("LJ_RATEUS_OK");
    }

    public void trackLangCancel() {
        primaryTracker.sendEvent(
                "LJ_USER_OTHER_BEHAVIOR",
                "LJ_LANG_CANCEL");

        bundleTracker.logEvent("LJ_LANG_CANCEL");
        eventTracker.logEvent("LJ_LANG_CANCEL");
    }

    /**
     * The chosen language goes in under TYPE, the same key trackRateUsShow uses for its mode.
     */
    public void trackLangOk(String lang) {
        primaryTracker.sendEventWithLabel(
                "LJ_USER_OTHER_BEHAVIOR",
                "LJ_LANG_OK",
                lang);

        Bundle params = new Bundle();
        params.putString("TYPE", lang);
        bundleTracker.logEventWithBundle("LJ_LANG_OK",
                params);

        eventTracker.logEventWithBundle("LJ_LANG_OK",
                params);
    }

    /**
     * The REC group uses its own category, and its dialog events carry no parameters.
     */
    public void trackRecDialogShown() {
        primaryTracker.sendEvent(
                "LJ_REC",
                "LJ_RECDIALOG_SHOWUP");

        bundleTracker.logEvent("LJ_RECDIALOG_SHOWUP");
        eventTracker.logEvent("LJ_RECDIALOG_SHOWUP");
    }

    public void trackRecDialogYes() {
        primaryTracker.sendEvent(
                "LJ_REC",
                "LJ_RECDIALOG_YES");

        bundleTracker.logEvent("LJ_RECDIALOG_YES");
        eventTracker.logEvent("LJ_RECDIALOG_YES");
    }

    public void trackRecDialogNo() {
        primaryTracker.sendEvent(
                "LJ_REC",
                "LJ_RECDIALOG_NO");

        bundleTracker.logEvent("LJ_RECDIALOG_NO");
        eventTracker.logEvent("LJ_RECDIALOG_NO");
    }

    /**
     * Retry counts are stored with putInt under TRIED, unlike signal levels, which are stored as
     * floats. The ok and cancel methods below use the same key.
     */
    public void trackRecRetryShown(int tried) {
        primaryTracker.sendEventWithValue(
                "LJ_REC",
                "LJ_RECRETRYDIALOG_SHOWUP",
                tried);

        Bundle params = new Bundle();
        params.putInt("TRIED", tried);
        bundleTracker.logEventWithBundle("LJ_RECRETRYDIALOG_SHOWUP",
                params);

        eventTracker.logEventWithBundle("LJ_RECRETRYDIALOG_SHOWUP",
                params);

    }

    public void trackRecRetryOk(int tries) {
        primaryTracker.sendEventWithValue(
                "LJ_REC",
                "LJ_RECRETRYDIALOG_OK", tries);

        Bundle params = new Bundle();
        params.putInt("TRIED", tries);
        bundleTracker.logEventWithBundle("LJ_RECRETRYDIALOG_OK",
                params);

        eventTracker.logEventWithBundle("LJ_RECRETRYDIALOG_OK",
                params);
    }

    public void trackRecRetryCancel(int tries) {
        primaryTracker.sendEventWithValue(
                "LJ_REC",
                "LJ_RECRETRYDIALOG_CANCEL",
                tries);

        Bundle params = new Bundle();
        params.putInt("TRIED", tries);
        bundleTracker.logEventWithBundle("LJ_RECRETRYDIALOG_CANCEL",
                params);

        eventTracker.logEventWithBundle("LJ_RECRETRYDIALOG_CANCEL",
                params);
    }

    /**
     * A timing only, so it reaches primaryTracker alone, like the other timings.
     */
    public void trackRecProcessTime(long duration) {
        primaryTracker.sendAppExecutionTiming(
                "LJ_RECPROCESS_TIME",
                "LJ_RECPROCESS_TIME",
                duration);
    }


    /**
     * Combines a TYPE string and an int TRIED in one Bundle. The failure variant below swaps TYPE
     * for REASON.
     */
    public void trackRecProcessSuccess(String type, int tried) {
        primaryTracker.sendEventWithLabelValue(
                "LJ_REC",
                "LJ_RECPROCESS_SUCCESS",
                type, tried);

        Bundle params = new Bundle();
        params.putString("TYPE", type);
        params.putInt("TRIED", tried);
        bundleTracker.logEventWithBundle("LJ_RECPROCESS_SUCCESS",
                params);

        eventTracker.logEventWithBundle("LJ_RECPROCESS_SUCCESS",
                params);
    }

    public void trackRecProcessFailed(String reason, int tries) {
        primaryTracker.sendEventWithLabelValue(
                "LJ_REC",
                "LJ_RECPROCESS_FAILED",
                reason, tries);

        Bundle params = new Bundle();
        params.putString("REASON", reason);
        params.putInt("TRIED", tries);
        bundleTracker.logEventWithBundle("LJ_RECPROCESS_FAILED",
                params);

        eventTracker.logEventWithBundle("LJ_RECPROCESS_FAILED",
                params);
    }

    /**
     * The boolean is turned into one of two label strings. That string becomes the primaryTracker
     * label and the value under a key equal to the event name for the other trackers.
     */
    public void trackShareCheckToggle(boolean checked) {
        String param = checked ?
                "SHARE_CHECKED" :
                "SHARE_UNCHECKED";
        primaryTracker.sendEventWithLabel(
                "LJ_USER_SWITCH_BEHAVIOR",
                "LJ_INPUTPWD_SHARE",
                param);

        bundleTracker.logEventWithParam("LJ_INPUTPWD_SHARE",
                "LJ_INPUTPWD_SHARE", param);

        eventTracker.logEventWithParam("LJ_INPUTPWD_SHARE",
                "LJ_INPUTPWD_SHARE", param);
    }

    /**
     * Same boolean-to-label pattern as trackShareCheckToggle, under the float switch event.
     */
    public void trackFloatSwitchToggle(boolean checked) {
        String param = checked ?
                "TURN_ON_FLOAT" :
                "TURN_OFF_FLOAT";

        primaryTracker.sendEventWithLabel(
                "LJ_USER_SWITCH_BEHAVIOR",
                "LJ_SETTING_FLOATSWITCH",
                param);
        bundleTracker.logEventWithParam("LJ_SETTING_FLOATSWITCH",
                "LJ_SETTING_FLOATSWITCH", param);

        eventTracker.logEventWithParam("LJ_SETTING_FLOATSWITCH",
                "LJ_SETTING_FLOATSWITCH", param);
    }

    /**
     * Widget taps share the other-behavior category with the sidebar events.
     */
    public void trackWidgetClick() {
        primaryTracker.sendEvent(
                "LJ_USER_OTHER_BEHAVIOR",
                "LJ_WIDGET_CLICK");

        bundleTracker.logEvent("LJ_WIDGET_CLICK");
        eventTracker.logEvent("LJ_WIDGET_CLICK");
    }

    /**
     * Uses the float category instead of other-behavior.
     */
    public void trackFreeNotificationClick() {
        primaryTracker.sendEvent(
                "LJ_FLOAT",
                "LJ_FREENOTIFICATION_CLICK");

        bundleTracker.logEvent("LJ_FREENOTIFICATION_CLICK");
        eventTracker.logEvent("LJ_FREENOTIFICATION_CLICK");
    }

    /**
     * Install events reach only primaryTracker; neither bundleTracker nor eventTracker is called,
     * and the referrer method below does the same.
     */
    public void trackInstallHappened() {
        primaryTracker.sendEvent(
                "LJ_INSTALL_BEHAVIOR",
                "LJ_INSTALL_HAPPENED");
    }

    public void trackInstallReferrer(String referrer) {
        primaryTracker.sendEventWithLabel(
                "LJ_INSTALL_BEHAVIOR",
                "LJ_INSTALL_REFERRER",
                referrer);
    }

    /**
     * Reported to primaryTracker only.
     */
    public void trackPhOpen() {
        primaryTracker.sendEvent(
                "LJ_USER_OTHER_BEHAVIOR",
                "LJ_PH_OPEN");
    }

    /**
     * Calls bundleTracker before primaryTracker and never calls eventTracker. status is stored
     * under TYPE.
     */
    public void trackPhSetPassword(String status) {
        bundleTracker.logEventWithParam("LJ_PH_SET_PASSWORD",
                "TYPE", status);

        primaryTracker.sendEventWithLabel(
                "LJ_USER_OTHER_BEHAVIOR",
                "LJ_PH_SET_PASSWORD",
                status);
    }

    /**
     * The toolbox and discovery methods report to primaryTracker and bundleTracker but skip
     * eventTracker.
     */
    public void trackToolboxPh() {
        primaryTracker.sendEvent(
                "LJ_USER_TOOLBOX_BEHAVIOR",
                "LJ_TOOLBOX_PH");

        bundleTracker.logEvent("LJ_TOOLBOX_PH");
    }

    public void trackDiscoveryNews() {
        primaryTracker.sendEvent(
                "LJ_USER_TOOLBOX_BEHAVIOR",
                "LJ_DISCOVERY_CLICK_NEWS");

        bundleTracker.logEvent("LJ_DISCOVERY_CLICK_NEWS");
    }

    public void trackDiscoveryFeedAds() {
        primaryTracker.sendEvent(
                "LJ_USER_TOOLBOX_BEHAVIOR",
                "LJ_DISCOVERY_CLICK_FEEDADS");

        bundleTracker.logEvent("LJ_DISCOVERY_CLICK_FEEDADS");
    }


    /**
     * status is the label for primaryTracker and, for bundleTracker, the value under a key equal
     * to the event name.
     */
    public void trackDiscoveryCategory(String status) {
        primaryTracker.sendEventWithLabel(
                "LJ_USER_TOOLBOX_BEHAVIOR",
                "LJ_DISCOVERY_CLICK_CATEGORY",
                status);

        bundleTracker.logEventWithParam("LJ_DISCOVERY_CLICK_CATEGORY",
                "LJ_DISCOVERY_CLICK_CATEGORY",
                status);
    }


    public void trackToolboxTabSelected() {
        primaryTracker.sendEvent(
                "LJ_USER_TOOLBOX_BEHAVIOR",
                "LJ_TOOLBOX_TAB_SELECTED");

        bundleTracker.logEvent("LJ_TOOLBOX_TAB_SELECTED");
    }

    /**
     * label is stored for bundleTracker under the key TEST_LABLE, and eventTracker is not called.
     */
    public void trackRemoteConfigTest(String label) {
        primaryTracker.sendEventWithLabel(
                "LJ_USER_OTHER_BEHAVIOR",
                "FIREBASE_REMOTE_CONFIG_TEST",
                label);

        bundleTracker.logEventWithParam("FIREBASE_REMOTE_CONFIG_TEST",
                "TEST_LABLE",
                label);
    }

}
