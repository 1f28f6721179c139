package com.sydelia.wifix.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydelia.wifix.R;
import com.sydelia.wifix.network.PrefsUtil;

/**
 * Settings: one switch per preference the app reads, "notification" (the Wi-Fi notification of
 * WiFiService) and "free_wifi_notification" (the free Wi-Fi notice of WiFiScreenService).
 */
public class WifiXSettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_wifix_setting);
        Toolbar toolbar = (Toolbar) findViewById(R.id.appbar);
        View titleView = toolbar.findViewById(R.id.toolbar_title_view);
        ImageView toolbarIcon = (ImageView) titleView.findViewById(R.id.toolbar_icon);
        toolbarIcon.setImageDrawable(getResources().getDrawable(R.drawable.selector_toolbar_back_menu));
        toolbarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) titleView.findViewById(R.id.toolbar_title)).setText(R.string.toolbar_title_setting);

        bindSwitch(R.id.switch_notification, "notification");
        bindSwitch(R.id.switch_free_wifi_notification, "free_wifi_notification");
    }

    private void bindSwitch(int id, final String key) {
        SwitchCompat switchView = (SwitchCompat) findViewById(id);
        switchView.setChecked(PrefsUtil.getBoolean(this, key));
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefsUtil.putBoolean(WifiXSettingActivity.this, key, isChecked);
            }
        });
    }
}
