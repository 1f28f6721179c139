package com.sydelia.wifix;

import android.app.Application;

import com.sydelia.wifix.analytics.AnalyticsHub;

/**
 * The app's Application: gives static access to the application context and sets up the
 * analytics trackers before any screen, service or receiver runs.
 */
public class WifixApplication extends Application {

    private static WifixApplication instance;

    public static WifixApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AnalyticsHub.getInstance().init(this);
        AnalyticsHub.getInstance().sendAppStartAnalytics();
    }
}
