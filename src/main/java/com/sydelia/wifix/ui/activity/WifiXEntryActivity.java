/*
 * Acts as the home screen and hands nearly all work to a WifiHomeController. onCreate stores the
 * package name in a static field and initialises SecureConfig. It then builds the controller with
 * a Handler whose messages are forwarded back to it, restores saved state and passes on the
 * launching intent. Lifecycle callbacks, permission results, new intents and state saving are
 * forwarded in turn. Back either closes the controller's drawer or shows a lazily built exit
 * dialog, and an activity result of 2 calls the controller's showCrackDialog.
 */
package com.sydelia.wifix.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.sydelia.wifix.R;
import com.sydelia.wifix.data.SecureConfig;
import com.sydelia.wifix.data.ExitDialog;
import com.sydelia.wifix.network.AppLog;
import com.sydelia.wifix.network.DeviceUtils;
import com.sydelia.wifix.ui.home.WifiHomeController;

public class WifiXEntryActivity extends BaseActivity {

    private WifiHomeController entryController;

    private ExitDialog exitDialog;

    /**
     * Set in onCreate, so it stays empty until the first instance is created.
     */
    public static String packageName = ""; //application package名称

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_wifix_activity_entry);
        packageName = getPackageName();
        // SecureConfig is initialised before the controller is built, in case the controller reads
        // it.
        SecureConfig.init(getApplicationContext());
        DeviceUtils.applyStatusBarTint(this, R.color.color_status_bar_half_tran);
        entryController = new WifiHomeController(this);
        // start receives the handler before restoreState and onNewIntent run.
        entryController.start(messageHandler);
        entryController.restoreState(savedInstanceState);
        // Notification shortcuts also arrive on a cold start.
        entryController.onNewIntent(getIntent());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The controller writes into outState before super saves the view hierarchy.
        entryController.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        entryController.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        AppLog.debug("onRestart");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The pairing is crossed: onStart calls the controller's onResume, onResume its onStart,
        // onPause its onStop, and onDestroy its onPause then onDestroy. Edits should keep this
        // pairing.
        entryController.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        entryController.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        entryController.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        entryController.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        // super.onDestroy runs before the controller is torn down.
        super.onDestroy();
        entryController.onPause();
        entryController.onDestroy();
        AppLog.debug("onDestroy");
    }

    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            entryController.handleMessage(msg);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if (KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
            // The dialog is built on the first Back press and reused afterwards; confirming the
            // exit finishes the activity.
            if (exitDialog == null) {
                exitDialog = new ExitDialog(this, new ExitDialog.ExitDialogListener() {
                    @Override
                    public void onConfirmExit() {
                        finish();
                    }
                });
            }
            // Back closes an open drawer first and asks to exit only when none is open;
            // the key is consumed either way.
            if (entryController.isDrawerOpen()) {
                entryController.closeDrawer();
            } else {
                exitDialog.show(this);
            }
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLog.error("result code " + resultCode);
        // Only result code 2 reaches showCrackDialog; the != 1 check adds nothing to that.
        if (resultCode != 1 && resultCode == 2) {
            entryController.showCrackDialog(resultCode);
        }
    }
}
