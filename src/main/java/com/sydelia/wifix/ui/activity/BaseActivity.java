package com.sydelia.wifix.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydelia.wifix.R;
import com.sydelia.wifix.analytics.AnalyticsHub;
import com.sydelia.wifix.network.DeviceUtils;

/**
 * Common base of the app's screens: applies the saved language before the content is built and
 * reports resume/pause to the lifecycle trackers.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Before super.onCreate, so the screen and everything it builds use the saved language.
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

    /** The toolbar's icon becomes a back button that closes the screen; its title shows the given text. */
    protected void setBackToolbar(CharSequence title) {
        // Call after setContentView: the layout must contain toolbar_icon and toolbar_title.
        ImageView toolbarIcon = (ImageView) findViewById(R.id.toolbar_icon);
        toolbarIcon.setImageResource(R.drawable.selector_toolbar_back_menu);
        toolbarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.toolbar_title)).setText(title);
    }
}
