package com.sydelia.wifix.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.sydelia.wifix.analytics.AnalyticsHub;
import com.sydelia.wifix.network.DeviceUtils;

/**
 * Common base of the app's screens: applies the saved language before the content is built and
 * reports resume/pause to the lifecycle trackers.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DeviceUtils.applySavedLanguage(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsHub.getInstance().onActivityResumed(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsHub.getInstance().onActivityPaused(this);
    }
}
