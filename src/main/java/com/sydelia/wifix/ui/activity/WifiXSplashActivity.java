package com.sydelia.wifix.ui.activity;

import android.content.Intent;
import android.os.Bundle;

/**
 * Launcher entry (also the target of the language restart and the home-screen shortcut): opens
 * the home screen and closes itself.
 */
public class WifiXSplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, WifiXEntryActivity.class));
        // Finished at once so that Back from the home screen does not return here.
        finish();
    }
}
