/*
 * Shows a full-screen ad screen that appears over the keyguard and keeps the display on while it
 * is visible. Creation sets a static "showing" flag, gives TimeoutManager this activity's handler
 * and puts an OriginalFragment in the container. Each resume asks the shared Billboard for data; a
 * native result while resumed swaps in a NativeFragment, and a failure finishes the activity.
 * Finishing clears the flag and the handler registration. Display-type messages reach the handler
 * and are passed to the current fragment.
 */
package open.lib.supplies.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import app.timeout.TimeoutManager;

import ads.AdData;

import util.DLog;

import open.lib.supplies.R;
import open.lib.supplies.fragment.BaseFragment;
import open.lib.supplies.fragment.NativeFragment;
import open.lib.supplies.fragment.OriginalFragment;
import open.lib.supplies.view.display.Billboard;

public class LockScreenActivity extends AppCompatActivity {
    /**
     * When a message has this code, msg.obj must hold a boxed Integer display type; anything else
     * makes the unboxing cast throw.
     */
    public static final int MSG_AD_DATA = 2601;
    private Activity activity;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread, so handleMessage runs on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_AD_DATA:
                    int newDisplayType = (int) msg.obj;
                    // The fragment is told only about changes; with displayType 0, a message
                    // carrying 0 does nothing, while one carrying 1 is stored and forwarded.
                    if (newDisplayType != displayType) {
                        displayType = newDisplayType;
                        updateFragment(displayType);
                    }
                    break;
            }
        }
    };
    private FragmentManager fragmentManager;
    /**
     * Static, so isLockScreenShowing can be answered without an instance; it is set in
     * enableLockScreen and cleared in disableLockScreen.
     */
    private static boolean lockScreenShowing = false;
    /**
     * Gates ad display: Billboard results that arrive between onPause and the next onResume are
     * dropped.
     */
    private boolean resumed = false;
    private BaseFragment currentFragment;
    private int displayType = 0;
    /**
     * -1 matches no Billboard type, so the first native result always creates a NativeFragment.
     */
    private int currentAdType = -1;
    private Billboard billboard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DLog.info("---LockScreenActivity   onCreate");
        super.onCreate(savedInstanceState);
        this.activity = this;
        enableLockScreen();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        // One Billboard serves every request made by this activity and is the same object handed
        // to the native fragment.
        billboard = new Billboard(activity);

        setContentView(R.layout.ls_ad_activity_screen_lock);
        // The first fragment is not stored in currentFragment, so display-type updates and release
        // do not reach it.
        showFragment(new OriginalFragment());
    }

    private void enableLockScreen() {
        lockScreenShowing = true;
        TimeoutManager.setHandler(handler);
    }

    private void showFragment(Fragment fragment) {
        // The fragment manager is fetched on first use and cached for later transactions.
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // replace removes whatever fragment the container holds, so only one ad fragment is
        // attached at a time.
        ft.replace(R.id.lsad_main_fl_container, fragment);
        ft.commit();
    }

    private void updateFragment(int displayType) {
        // currentFragment stays null until a native ad is shown; changes before that are kept only
        // in displayType.
        if (currentFragment != null) {
            currentFragment.onDisplayTypeChanged(displayType);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        DLog.info("---LockScreenActivity   onResume");
        resumed = true;
        // A new request goes out on every resume, so returning to this screen loads fresh data.
        requestBillboardData();

    }

    private void requestBillboardData() {

        // The callbacks can arrive after the activity has paused, which is why the success path
        // checks resumed before changing fragments.
        billboard.requestLoadData(activity, new Billboard.BillboardListener() {
            @Override
            public void onSuccess(int adType, AdData adData) {
                DLog.info("Billboard requestLoadData: onSuccess");
                handleBillboardResult(adType);

            }

            @Override
            public void onFailed() {
                DLog.error("Billboard requestLoadData: onFailed");
                onBillboardFailed();
            }


        });
    }

    private void handleBillboardResult(int adType) {
        // Results that arrive while paused are discarded, not queued; the next onResume issues a
        // new request.
        if (resumed) {//当前是否在锁屏界面上
            if (adType == Billboard.TYPE_NATIVE) {
                showNativeAd();
            } else if (adType == 2) {
                showVideoAd();
            } else if (adType == 3) {
                showOriginalAd();
            }
        }

    }

    private void onBillboardFailed() {
        // Any load failure closes the screen, and the overridden finish also runs
        // disableLockScreen.
        finish();
    }

    private void showNativeAd() {
        // A repeated native result keeps the fragment already shown instead of rebuilding it.
        if (currentAdType != Billboard.TYPE_NATIVE) {
            //先把之前展示的广告资源释放
            if (currentFragment != null) {
                currentFragment.release();
            }
            currentAdType = Billboard.TYPE_NATIVE;
            currentFragment = new NativeFragment();
            // The Billboard is attached before the transaction is committed, so the fragment holds
            // it from the start.
            currentFragment.setBillboard(billboard);
            showFragment(currentFragment);
        }

    }

    private void showOriginalAd() {

    }

    private void showVideoAd() {

    }

    @Override
    protected void onPause() {
        DLog.info("---LockScreenActivity   onPause");
        super.onPause();
        // Cleared here so that later Billboard results are ignored until the next resume.
        resumed = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    public void finish() {
        DLog.info("---LockScreenActivity   finish");
        super.finish();
        // Cleared when finishing starts, not in onDestroy, so isLockScreenShowing turns false as
        // soon as finish is called.
        disableLockScreen();

        // Called after super.finish so the fade pair replaces the default exit animation.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void disableLockScreen() {
        lockScreenShowing = false;
        // Hands TimeoutManager null in place of this activity's handler.
        TimeoutManager.setHandler(null);
        onLockScreenClosed();
    }


    private void onLockScreenClosed() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DLog.info("onKeyDown  KEYCODE_BACK");
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            DLog.info("onKeyDown  KEYCODE_MENU");
        }
        // Returning true consumes both keys, so Back and Menu only log and never close this
        // screen.
        return true;
    }


    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        DLog.info("onKeyLongPress" + "  keyCode=" + keyCode);
        // Long presses of any key are consumed as well.
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        DLog.info("onKeyUp" + "  keyCode=" + keyCode);
        // Key releases of every key are also consumed.
        return true;
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

    }

    @Override
    protected void onDestroy() {
        DLog.info("---LockScreenActivity   onDestroy");
        super.onDestroy();
    }


    public static boolean isLockScreenShowing() {
        return lockScreenShowing;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        DLog.info("---LockScreenActivity   onNewIntent");
        super.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DLog.error("#  requestCode=" + requestCode);
        DLog.error("#  resultCode=" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
