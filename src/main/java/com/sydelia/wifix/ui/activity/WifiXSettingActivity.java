package com.sydelia.wifix.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.widget.CompoundButton;

import com.sydelia.wifix.R;
import com.sydelia.wifix.network.PrefsUtil;
import com.sydelia.wifix.service.WiFiService;

/**
 * Settings: one switch per preference the app reads, "notification" (the Wi-Fi notification of
 * WiFiService) and "free_wifi_notification" (the free Wi-Fi notice of WiFiScreenService).
 */
public class WifiXSettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_wifix_setting);
        setBackToolbar(getString(R.string.toolbar_title_setting));

        bindSwitch(R.id.switch_notification, "notification");
        bindSwitch(R.id.switch_free_wifi_notification, "free_wifi_notification");
    }

    /**
     * Binds a switch to a boolean preference. It starts from the stored value and writes every
     * change at once.
     */
    private void bindSwitch(int id, final String key) {
        SwitchCompat switchView = (SwitchCompat) findViewById(id);
        switchView.setChecked(PrefsUtil.getBoolean(this, key));
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefsUtil.putBoolean(WifiXSettingActivity.this, key, isChecked);
                // The free Wi-Fi switch only writes its preference; no service is restarted for
                // it.
                if ("notification".equals(key)) {
                    // WiFiService reads the preference when it is created
                    stopService(new Intent(WifiXSettingActivity.this, WiFiService.class));
                    startService(new Intent(WifiXSettingActivity.this, WiFiService.class));
                }
            }
        });
    }
}
