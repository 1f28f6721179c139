/*
 * Shows the about screen: the app name, and an intro sentence built by joining two string
 * resources around AppConfig.appName. The toolbar icon finishes the activity. The check-update
 * button records an analytics event and passes DialogUtil.requestUpdate the decrypted app id, the
 * device's Android ID, AppConfig.UPDATE_TYPE and true. All setup happens in onCreate.
 */
package com.sydelia.wifix.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydelia.wifix.R;
import com.sydelia.wifix.analytics.AnalyticsHub;
import com.sydelia.wifix.data.AppConfig;
import com.sydelia.wifix.data.SecureConfig;
import com.sydelia.wifix.data.crypto.CryptoManager;
import com.sydelia.wifix.network.DeviceUtils;
import com.sydelia.wifix.network.DialogUtil;

public class WifiXAboutActivity extends BaseActivity {

    Toolbar toolbar;

    ImageView toolbarIcon;

    TextView toolbarTitle;

    TextView versionText, versionIntroText;

    Button checkUpdateButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_wifix_about);
        versionText = (TextView) findViewById(R.id.tv_version_about);
        versionText.setText(AppConfig.appName);
        versionIntroText = (TextView) findViewById(R.id.tv_version_intro);
        versionIntroText.setText(getString(R.string.version_introduce_head) + AppConfig.appName + getString(R.string.version_introduce_tail));

        toolbar = (Toolbar) findViewById(R.id.appbar);
        checkUpdateButton = (Button) findViewById(R.id.btn_check_update);
        DeviceUtils.applyStatusBarTint(this, R.color.bar_back);
        View titleView = toolbar.findViewById(R.id.toolbar_title_view);
        toolbarIcon = (ImageView) titleView.findViewById(R.id.toolbar_icon);
        // The back arrow is set on the title view's own icon rather than as the toolbar navigation
        // icon, so this icon's click listener is what closes the screen.
        toolbarIcon.setImageDrawable(getResources().getDrawable(R.drawable.selector_toolbar_back_menu));
        toolbarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WifiXAboutActivity.this.finish();
            }
        });
        toolbarTitle = (TextView) titleView.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.toolbar_about);
        checkUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsHub.getInstance().trackOtherBehavior("LJ_ABOUT_CHECK_UPDATES");
                // The app id is kept encrypted in SecureConfig and is decrypted through
                // CryptoManager on every click rather than cached here.
                DialogUtil.requestUpdate(WifiXAboutActivity.this,
                        CryptoManager.getInstance().loadAndDecrypt(SecureConfig.APP_ID),
                        DeviceUtils.getAndroidId(WifiXAboutActivity.this),
                        AppConfig.UPDATE_TYPE, true);
            }
        });
    }
}
