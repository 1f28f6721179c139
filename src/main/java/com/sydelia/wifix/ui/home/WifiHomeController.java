/*
 * Drives the Wi-Fi home screen for a host Activity by joining a home presenter and a toolbar
 * presenter, and forwards the Activity's lifecycle calls, permission results, new intents and
 * handler messages to them. start is the setup step: it stores the Handler, wires the switch and
 * refresh actions to one shared permission requester under request code 134, loads remote-config
 * defaults, starts WiFiScreenService and sets up the AES helpers with the native library's key and
 * IV. A broadcast receiver reacts to Wi-Fi state changes, scan results and a native-ad-loaded
 * action by updating both presenters. onResume registers that receiver and onDestroy drops it. The
 * static scanning flag is true between onStart and onStop, and scan-driven hotspot reloads happen
 * only while it is set.
 */
package com.sydelia.wifix.ui.home;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.View;

import com.sydelia.wifix.analytics.AnalyticsHub;
import com.sydelia.wifix.data.DeviceInfo;
import com.sydelia.wifix.data.crypto.AesDecryptor;
import com.sydelia.wifix.data.crypto.AesEncryptor;
import com.sydelia.wifix.permission.PermissionCallback;
import com.sydelia.wifix.permission.PermissionRequester;
import com.sydelia.wifix.network.AppLog;
import com.sydelia.wifix.network.ConfigManager;
import com.sydelia.wifix.network.DeviceUtils;
import com.sydelia.wifix.network.LocationHelper;
import com.sydelia.wifix.network.NativeLibInstaller;
import com.sydelia.wifix.network.PrefsUtil;
import com.sydelia.wifix.network.WifiHelper;
import com.sydelia.wifix.network.WifiMonitor;
import com.sydelia.wifix.service.WiFiScreenService;
import com.sydelia.wifix.ui.connect.WifiToolbarPresenter;

import java.util.HashMap;
import java.util.Map;

import open.lib.supplies.sdk.request.NativeRes;

public class WifiHomeController extends BaseController {
    private WifiHomePresenter homePresenter;
    private WifiToolbarPresenter toolbarPresenter;

    /**
     * Static and public, so it is shared by every instance and readable from outside. onStart sets
     * it and onStop clears it, and the receiver checks it before reloading hotspots on scan
     * results.
     */
    public static boolean scanning = false;

    public WifiHomeController(Activity activity) {
        super(activity);

        this.homePresenter = new WifiHomePresenter(activity);
        this.toolbarPresenter = new WifiToolbarPresenter(activity);

        // Home-screen state changes are reported to the toolbar presenter's listener, which keeps
        // the two presenters in step.
        this.homePresenter.setViewListener(toolbarPresenter.wifiStateListener);

        // The requester is created here, but its result callback is only attached in start.
        permissionHelper = new PermissionRequester(activity);
    }

    /**
     * Set in start before initView runs, because initView passes it to homePresenter.createView.
     */
    Handler handler;
    PermissionRequester permissionHelper;

    public void start(Handler handler) {
        this.handler = handler;
        try {
            // A failure here is only printed, and the rest of the setup still runs.
            WifiHelper.getInstance().init(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }

        toolbarPresenter.init();

        toolbarPresenter.setWifiSwitchListener(new WifiSwitchListener() {
            @Override
            public void onSwitchOn(boolean show) {
                AnalyticsHub.getInstance().trackUserSwitch("LJ_CLICK_WIFI_SWITCH", "SWITCH_WIFI_ON");
                // Wi-Fi is turned on only after both permissions are granted, in
                // onExecute below.
                permissionHelper.requestPermissions(new String[]{Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE}, 134);
            }

            // Turning the switch off needs no permission, so the home view is hidden and the
            // presenter disconnects right away.
            @Override
            public void onSwitchOff() {
                AnalyticsHub.getInstance().trackUserSwitch("LJ_CLICK_WIFI_SWITCH", "SWITCH_WIFI_OFF");
                homePresenter.setHomeVisible(false);
                homePresenter.disconnect();
            }
        });

        // Must come after the handler is stored in the first line of start, since the view is
        // built with it.
        initView();

        ConfigManager.getInstance().init(activity);
        // These defaults are handed to ConfigManager before load is called.
        Map<String, Object> defaults = new HashMap<>();
        defaults.put("input_share", false);
        defaults.put("free_wifi_notification", false);
        defaults.put("notification", false);
        defaults.put("result_ad_num", 3);
        defaults.put("toolbox_ad_num", 6);
        defaults.put("test", "0");
        ConfigManager.getInstance().setDefaults(defaults);
        ConfigManager.getInstance().load();

        // The "test" value is read from PrefsUtil, not from ConfigManager, and then reported to
        // analytics.
        String test = PrefsUtil.getString(activity, "test");
        AnalyticsHub.getInstance().trackRemoteConfigTest(test);

        // Never-ask-again, denied-again and plain denial all lead to the same rationale dialog,
        // whose button opens the app settings. Only a full grant reaches onExecute.
        permissionHelper.setCallback(new PermissionCallback() {
            @Override
            public void onNeverAsk(int requestCode) {
                showPermissionDialog();
            }

            @Override
            public void onDeniedAgain(int requestCode) {
                showPermissionDialog();
            }

            @Override
            public void onDenied(int requestCode) {
                showPermissionDialog();
            }

            @Override
            public void onExecute(int requestCode) {
                // 打开wifi
                try {
                    // The toolbar is marked on and the home view is shown only when enableWifi
                    // returns true. A false result or an exception leaves the UI unchanged.
                    if (WifiHelper.getInstance().enableWifi()) {
                        toolbarPresenter.markWifiOn();
                        homePresenter.setHomeVisible(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Runs on every start call.
        Intent startIntent = new Intent(activity, WiFiScreenService.class);
        activity.startService(startIntent);

        // The native library is installed first because the key and IV read on the next two lines
        // come from NativeLibInstaller.
        NativeLibInstaller.getInstance().installNativeLib(activity);
        // The decryptor and encryptor get the same transformation, key and IV, so each can read
        // what the other writes.
        AesDecryptor.getInstance().init("AES/CBC/PKCS5Padding", NativeLibInstaller.getKey(), NativeLibInstaller.getIv());
        AesEncryptor.getInstance().init("AES/CBC/PKCS5Padding", NativeLibInstaller.getKey(), NativeLibInstaller.getIv());
        // The device parameters are gathered from the application context and stored as a token
        // through WifiHelper.
        WifiHelper.saveToken(activity, DeviceUtils.getDeviceParams(activity.getApplicationContext()));
    }

    /**
     * Builds the home view with the stored handler, and sets the home screen's refresh action to
     * ask again for the two Wi-Fi permissions.
     */
    private View initView() {
        View wView = homePresenter.createView(handler);
        homePresenter.setActionHandler(new RefreshCallback() {
            @Override
            public void onRefresh() {
                requestWifiPermissions();
            }
        });

        return wView;
    }

    /**
     * Uses the same code 134 as the switch, so the result takes the same path:
     * onRequestPermissionsResult, then the callback set in start.
     */
    public void requestWifiPermissions() {
        permissionHelper.requestPermissions(new String[]{Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE}, 134);
    }

    private void showPermissionDialog() {
        toolbarPresenter.showPermissionRationale(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 设置
                DeviceUtils.openAppSettings(activity);
            }
        });
    }

    /**
     * Code 133 goes to the home presenter's own handling, and 134 goes to the shared requester,
     * which then calls the callback. Any other code is ignored.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 133:
                homePresenter.onPermissionResult(requestCode, permissions, grantResults);
                break;

            case 134:
                permissionHelper.onPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    public void onNewIntent(Intent intent) {
        homePresenter.handleNewIntent(intent);
    }

    /**
     * Handles the three actions added in registerReceiver, and logs each broadcast with a
     * timestamp computed in GMT+8.
     */
    BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Time t = new Time("GMT+8"); // 加上Time Zone资料。
            t.setToNow(); // 取得系统时间。
            int year = t.year;
            int month = t.month + 1; // Time counts months from 0
            int date = t.monthDay;

            int minute = t.minute;
            String time = "当前时间为：" + year + "年 " + month + "月 " + date + "日 " + t.hour + "时 " + minute + "分 " + t.second + "秒";
            AppLog.debug(time + " hook action = " + intent.getAction());

            if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                // The monitor's address list is cleared on every Wi-Fi state change, whatever the
                // new state.
                WifiMonitor.getInstance(activity).getAddresses().clear();
                // If the extra is missing, the default makes the broadcast count as Wi-Fi
                // disabled.
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                        WifiManager.WIFI_STATE_DISABLED);
                if (WifiManager.WIFI_STATE_DISABLED == wifiState) {
                    toolbarPresenter.setDrawerIconEnabled(false);
                    toolbarPresenter.showWifiDisabled();
                    // The 3 passed here is given as it stands; its meaning is set in the
                    // presenter.
                    homePresenter.resetScanState(3);
                }
                if (WifiManager.WIFI_STATE_ENABLED == wifiState) {
                    toolbarPresenter.setDrawerIconEnabled(true);
                    homePresenter.requestLocationPermission();
                    toolbarPresenter.switchWifiOn();

                    WifiInfo info = WifiHelper.getInstance().getCurrentConnection();
                    if (info != null) {
                        // Android reports the SSID wrapped in double quotes when it decodes as
                        // UTF-8, so the quotes are stripped before the name is shown. For example,
                        // "HomeNet" becomes HomeNet.
                        String cssid = info.getSSID().replace("\"", "");
                        if (!TextUtils.isEmpty(cssid)) {
                            // Code 30 carries the network name. Code 32, with empty text, is used
                            // both when there is no connection info and when the name is empty.
                            homePresenter.updateStatusText(30, cssid);
                        } else {
                            homePresenter.updateStatusText(32, "");
                        }
                    } else {
                        homePresenter.updateStatusText(32, "");
                    }

                    // Once Wi-Fi is fully enabled, the home view is hidden, whereas the enabling
                    // state below shows it along with the progress indicator.
                    homePresenter.setHomeVisible(false);
                }
                if (WifiManager.WIFI_STATE_ENABLING == wifiState) {
                    homePresenter.setProgressVisible(true);
                    homePresenter.setHomeVisible(true);
                }
            }

            if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                // A reload needs three things: scanning is set, DeviceInfo is not busy, and at
                // least 10000 ms have passed since the stored STS_SCAN_TIME. For example, with a
                // stored time of 1,000,000, a broadcast at 1,008,000 is skipped, and one at
                // 1,012,000 reloads and stores 1,012,000.
                if (scanning && (System.currentTimeMillis() - PrefsUtil.getLong(activity, "STS_SCAN_TIME")) >= 10000L && !DeviceInfo.busy) {
                    PrefsUtil.putLong(activity, "STS_SCAN_TIME", System.currentTimeMillis());
                    homePresenter.loadHotspots(2, 0L);
                }
            }

            if (intent.getAction().equals("com.native.listview.loaded")) {
                try {
                    // Takes the first entry of DeviceInfo.resultAds as a NativeRes. An empty list
                    // or a different ad type throws here, and the exception is caught and printed.
                    toolbarPresenter.showDrawerAd((NativeRes) DeviceInfo.resultAds.get(0).getAdData());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    };

    /**
     * Checks restart and the receiver is registered every time the screen resumes; an earlier
     * registration is dropped first, so each broadcast is handled once.
     */
    public void onResume() {
        homePresenter.startWifiChecks();
        unregisterReceiver();
        registerReceiver();
    }

    public void onStart() {
        homePresenter.refreshOnResume();

        scanning = true;
        WifiHomePresenter.canAutoQuery = true;
    }

    /**
     * The receiver stays registered while stopped, so clearing this flag is what keeps scan
     * broadcasts from reloading hotspots.
     */
    public void onStop() {
        scanning = false;
    }

    public void onDestroy() {
        unregisterReceiver();
        homePresenter.cleanup();
    }

    /**
     * Pause stops the presenter's work and location updates, but leaves the receiver registered.
     */
    public void onPause() {
        homePresenter.onStop();
        LocationHelper.getInstance(activity).stopLocation();
    }

    public void saveState(Bundle outState) {
        toolbarPresenter.saveDrawerState(outState);
    }

    public void restoreState(Bundle savedInstanceState) {
        toolbarPresenter.initDrawer(savedInstanceState);
    }

    public boolean isDrawerOpen() {
        return toolbarPresenter.isDrawerOpen();
    }

    /**
     * The presenter is asked to close the drawer only when it is open.
     */
    public void closeDrawer() {
        if (toolbarPresenter.isDrawerOpen()) {
            toolbarPresenter.closeDrawer();
        }
    }

    public void showCrackDialog(int tryTime) {
        homePresenter.showCrackDialog(tryTime);
    }

    public void handleMessage(Message msg) {
        homePresenter.dispatchMessage(msg);
    }

    /**
     * 注册广播消息
     */
    public void registerReceiver() {
        // The actions added here must match the checks in wifiReceiver.onReceive.
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction("com.native.listview.loaded");
        activity.registerReceiver(wifiReceiver, filter);
    }

    /**
     * 注销绑定
     */
    public void unregisterReceiver() {
        // The first onResume calls this before anything is registered. Activity.unregisterReceiver
        // throws IllegalArgumentException for an unregistered receiver, and the catch absorbs it.
        try {
            activity.unregisterReceiver(wifiReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registered with the toolbar presenter in start, which reports the user's switch toggles
     * through it.
     */
    public interface WifiSwitchListener {
        void onSwitchOn(boolean show);

        void onSwitchOff();
    }

    /**
     * Given to the home presenter in initView, and used there to ask for the Wi-Fi permissions
     * again.
     */
    public interface RefreshCallback {
        void onRefresh();
    }
}
