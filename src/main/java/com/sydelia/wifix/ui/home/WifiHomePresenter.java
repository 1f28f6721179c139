package com.sydelia.wifix.ui.home;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sydelia.wifix.R;
import com.sydelia.wifix.analytics.AnalyticsHub;
import com.sydelia.wifix.data.ApiCommands;
import com.sydelia.wifix.data.AppConfig;
import com.sydelia.wifix.data.CacheStore;
import com.sydelia.wifix.data.ConnectionState;
import com.sydelia.wifix.data.DeviceInfo;
import com.sydelia.wifix.data.adapter.WifiListAdapter;
import com.sydelia.wifix.data.crypto.AesDecryptor;
import com.sydelia.wifix.data.crypto.AesEncryptor;
import com.sydelia.wifix.data.bean.AdData;
import com.sydelia.wifix.data.bean.ResultAD;
import com.sydelia.wifix.data.bean.ToolBoxItem;
import com.sydelia.wifix.data.entity.FeedbackRequest;
import com.sydelia.wifix.data.entity.WifiHotspots;
import com.sydelia.wifix.permission.PermissionCallback;
import com.sydelia.wifix.permission.PermissionRequester;
import com.sydelia.wifix.network.AppLog;
import com.sydelia.wifix.network.DeviceUtils;
import com.sydelia.wifix.network.DialogUtil;
import com.sydelia.wifix.network.LocationHelper;
import com.sydelia.wifix.network.MainHandler;
import com.sydelia.wifix.network.PrefsUtil;
import com.sydelia.wifix.network.WifiHelper;
import com.sydelia.wifix.request.ApiRequest;
import com.sydelia.wifix.reportcheck.ReportCheckRequest;
import com.sydelia.wifix.request.ServerConfig;
import com.sydelia.wifix.service.WiFiScreenService;
import com.sydelia.wifix.ui.activity.WifiXResultActivity;
import com.sydelia.wifix.ui.connect.WifiConnectPage;
import com.sydelia.wifix.ui.widget.dialog.HotspotMenuDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import open.lib.supplies.param.NativeParameter;
import open.lib.supplies.sdk.request.NativeClient;
import open.lib.supplies.sdk.request.NativeRes;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drives the home screen. It scans and orders hotspots, queries the server for shared keys,
 * follows connection changes through broadcasts, collects hotspot reports and loads toolbox and
 * result ads. The static flags below live for the whole process and are shared by every instance.
 */
public class WifiHomePresenter extends BaseController {

    /**
     * The list last applied to the adapter. It is null before the first applied update and after
     * cleanup.
     */
    List<WifiHotspots> hotspotList = null;
    /**
     * True until the first server query in the process reports back, which decides between
     * first-query and refresh analytics.
     */
    private static boolean firstRun = true;
    /**
     * Records whether the float button was ever pressed in this process, for the search-click
     * analytics.
     */
    private static boolean floatClicked = false;
    /**
     * The first query in the process uses ApiCommands.FIRST_QUERY. Any callback clears this flag,
     * failures included.
     */
    private static boolean firstQuery = true;
    /**
     * Gate for the hotspot report: loadHotspots clears it when a report is scheduled, and every
     * exit of reportHotspots and uploadReports sets it again.
     */
    private static boolean reportReady = true;
    WifiHomeController.RefreshCallback actionHandler;
    Resources resources;
    /**
     * Per instance, unlike the static flags. The scan-size analytics fire once per presenter.
     */
    AtomicBoolean firstLoaded = new AtomicBoolean(false);
    LocationHelper locationHelper;
    ConnectionState currentConnection = new ConnectionState();
    /**
     * While true, a connecting broadcast may trigger loadHotspots.
     */
    static boolean canAutoQuery = true;
    private boolean connecting = false;
    /**
     * Static, so onStop stops the periodic scan loop for every instance.
     */
    private static boolean scanLoopEnabled = true;
    PermissionRequester permissionHelper;
    private WifiListAdapter listAdapter;
    private WifiConnectPage homeView;
    /**
     * Reacts to Wi-Fi network state changes and to the cache broadcast from WiFiScreenService.
     * Other actions are only logged.
     */
    BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.debug("action = " + intent.getAction());
            if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo info = intent
                        .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (info != null) {

                    NetworkInfo.DetailedState detailedState = info.getDetailedState();
                    if (info.isConnectedOrConnecting() && info.isConnected()) {
                        if (detailedState.name().equals(
                                NetworkInfo.DetailedState.CONNECTED.name())) {
                            String bssid = intent
                                    .getStringExtra(WifiManager.EXTRA_BSSID);
                            // A null or "unknown" BSSID, or no current connection, means the
                            // connection is not usable yet. The broadcast is then ignored and
                            // connecting stays set.
                            if (bssid != null
                                    && !bssid.equals("unknown")
                                    && WifiHelper.getInstance().getCurrentConnection() != null) {
                                // The in-progress SSID is cleared on CONNECTED, so the list falls
                                // back to the real connection when deciding the head item.
                                WifiListAdapter.connectedSsid = "";
                                AppLog.error("broad " + bssid);
                                AppLog.error("WiFiListAdapter.SYSTEM_BSSID " + WifiListAdapter.connectedSsid);
                                // Message 9 checks whether the SSID changed and rescans only then.
                                sendDelayedMessage(9, null, 0);
                                connecting = false;
                            }
                        }
                    } else if (info.isConnectedOrConnecting()) {
                        // The SSID comes from getExtraInfo with its quotes stripped. It is kept
                        // while connecting so later list builds can put this network first.
                        if (info != null && info.getExtraInfo() != null) {
                            WifiListAdapter.connectedSsid = info
                                    .getExtraInfo().replace("\"", "");
                        }
                        if (!connecting && canAutoQuery & !DeviceInfo.handlingQuery) {
                            AppLog.error("WiFiListAdapter.SYSTEM_BSSID " + WifiListAdapter.connectedSsid);
                            AppLog.error("broad " + info.getExtraInfo()
                                    + " is connecting,current state is "
                                    + detailedState.name());
                            loadHotspots(2, 0);
                        }
                        // Set on every connecting broadcast, so only the first one in a connecting
                        // sequence triggers loadHotspots. It is cleared again on CONNECTED or
                        // DISCONNECTED.
                        connecting = true;
                    } else if (detailedState.compareTo(NetworkInfo.DetailedState.DISCONNECTED) == 0) {
                        String bssid = intent
                                .getStringExtra(WifiManager.EXTRA_BSSID);
                        // Only a DISCONNECTED broadcast without a BSSID counts as a real
                        // disconnect. The 500 ms delay on message 10 lets the connection state
                        // settle before rescanning.
                        if (bssid == null) {
                            DeviceInfo.feedbackHotspot = new FeedbackRequest.FeedbackHotspot();
                            WifiListAdapter.connectedSsid = "";
                            AppLog.error("broad dis connect");
                            AppLog.error("WiFiListAdapter.SYSTEM_BSSID " + WifiListAdapter.connectedSsid);
                            sendDelayedMessage(10, null, 500);
                            connecting = false;
                        }
                    }
                }
            }
            if (intent.getAction() != null && intent.getAction().equals(WiFiScreenService.cacheAction)) {
                // Any failure while reading the extra, such as a wrong payload type, is swallowed,
                // and the broadcast then has no effect.
                try {
                    ArrayList<WifiHotspots> list = (ArrayList<WifiHotspots>) (intent
                            .getExtras().get("wificache"));
                    // An empty or missing list from the service leaves hotspotCache unchanged.
                    if (list != null && list.size() > 0) {
                        WifiHelper.saveHotspots(list, DeviceInfo.hotspotCache);
                        showCachedHotspots();
                        AppLog.error("got cache wifi from service");
                    } else {
                        AppLog.error("wifi null from service");
                    }
                } catch (Exception e) {

                }
            }
        }
    };
    /**
     * Runs every 10000 ms on the main handler while scanLoopEnabled is true. Each call to
     * startWifiChecks with Wi-Fi on posts a new chain, and removeCallbacks in onStop removes all
     * pending ones.
     */
    Runnable periodicScan = new Runnable() {
        @Override
        public void run() {
            if (scanLoopEnabled) {
                MainHandler.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        WifiHelper.getInstance().isScanAvailable();
                    }
                });
                MainHandler.getMainHandler().postDelayed(this, 10000);
            }
        }
    };
    private HotspotListener hotspotListener = new HotspotListener() {

        @Override
        public void onItemClick(WifiHotspots spot, View v) {
            long lastClickTime = PrefsUtil.getLong(activity, "onItemClick");
            long currentTime = System.currentTimeMillis();
            long diff = currentTime - lastClickTime;
            // The last click time is kept in prefs, so the 1500 ms debounce also holds across
            // restarts. Example: last click at 10,000 ms and this one at 11,200 ms gives a
            // difference of 1,200, so the click is ignored. At 11,600 ms it passes.
            if (diff <= 1500) {
                AppLog.error("click too frequently ,return !");
                return;
            }
            PrefsUtil.putLong(activity, "onItemClick", currentTime);
            // Clicks do nothing until a list has been applied.
            if (hotspotList != null && hotspotList.size() > 0) {
                // Nothing in this class sets canAutoQuery back to true. After the first item
                // click, connecting broadcasts no longer reload the list for the rest of the
                // process.
                canAutoQuery = false;
                int networkId = WifiHelper.getInstance().getNetworkIdForHotspot(
                        spot);

                if (networkId > -1) {
                    spot.setNetworkId(networkId);
                }
                AppLog.debug("hotspot:" + spot.toString());

                // A null spot is reported with level -1.
                float level = spot != null ? spot.getLevel() : -1;
                AnalyticsHub.getInstance().trackHotspotClick(WifiHelper.getInstance().getHotspotStatus(spot), (int) level);
                homeView.showHotspotPopup(activity, spot);
            }
        }

        @Override
        public void onLongPress(int position, View view) {
            AnalyticsHub.getInstance().trackOtherBehavior("LJ_LONGPRESS_HOTSPOT");
        }

        @Override
        public void onMenuAction(WifiHotspots spot, int actionCode) {
            int actionId = 189;
            int callType = -1;
            FeedbackRequest.FeedbackHotspot feedbackHotspot = new FeedbackRequest.FeedbackHotspot();
            AppLog.error(spot.toString());
            switch (actionCode) {
                case 21:
                case 25:
                    feedbackHotspot.shareType = "private";
                    spot.refreshState();
                    String localPwd = spot.getPassword();

                    // For private shares the local password is encrypted and becomes the only
                    // entry in the spot's password list before the result screen opens.
                    String encryptedPwd = AesEncryptor.getInstance().encrypt(localPwd);
                    List<String> localList = new ArrayList<>();
                    localList.add(encryptedPwd);
                    spot.clearPasswords();
                    spot.setPasswords(localList);
                    callType = 14;
                    actionId = 188;
                    break;
                case 23:
                    feedbackHotspot.shareType = "shared";
                    spot.refreshState();
                    callType = 11;
                    break;
                case 26:
                    spot.refreshState();
                    // A configured network id marks the spot private. Without one, isShared
                    // decides the share type. callType is 11 in every branch.
                    int id = WifiHelper.getInstance().getNetworkIdForHotspot(spot);
                    if (id > -1) {
                        feedbackHotspot.shareType = "private";
                        spot.setNetworkId(id);
                        callType = 11;
                    } else {

                        if (spot.isShared()) {
                            feedbackHotspot.shareType = "shared";
                            callType = 11;
                        } else {
                            feedbackHotspot.shareType = "private";
                            callType = 11;
                        }
                    }
                    break;
                case 19:
                    feedbackHotspot.shareType = "private";
                    spot.refreshState();
                    String localPass = spot.getPassword();
                    String encryptedPass = AesEncryptor.getInstance().encrypt(localPass);
                    List<String> list = new ArrayList<>();
                    list.add(encryptedPass);
                    spot.clearPasswords();
                    spot.setPasswords(list);
                    callType = 12;
                    break;
                default:
                    actionId = 188;
                    break;
            }
            // Published before the result activity starts. Message 10 replaces it with a fresh
            // object on disconnect.
            DeviceInfo.feedbackHotspot = feedbackHotspot;
            openResultActivity(spot, actionId, callType);
        }

        @Override
        public void onClick(View v) {
            // This drops every pending message and runnable on the shared handler, including
            // delayed list updates and scans queued by sendDelayedMessage, before the click starts
            // its own work.
            handler.removeCallbacksAndMessages(null);
            switch (v.getId()) {
                case R.id.button_find_free_wifi_on_not_connected_header:
                case R.id.find_free_wifi:
                    AnalyticsHub.getInstance().trackOtherBehavior("LJ_CLICK_FIND_FREE_WIFI");
                    scanHotspots(3, 0);
                    break;
                case R.id.button_share_on_connected_header:
                    WifiHotspots connectedHotspot = currentConnection.getHotspot();
                    if (connectedHotspot != null) {
                        // Password dialog mode 110 is also used by the menu share action and the
                        // share notification.
                        homeView.showPasswordDialog(110, connectedHotspot);
                    }
                    break;
                case R.id.rl_wifi_state_center:
                    AnalyticsHub.getInstance().trackOtherBehavior("LJ_SECURITYDEECTION_CLICK");
                    WifiHotspots currentHotspot = currentConnection.getHotspot();
                    if (currentHotspot != null) {
                        AppLog.debug("spot.level = " + currentHotspot.getLevel());
                        openResultActivity(currentHotspot, 187, 13);
                    }
                    break;
                case R.id.btn_wifi_enable:
                    AnalyticsHub.getInstance().trackUserSwitch("LJ_CLICK_WIFI_ENABLE", null);
                    actionHandler.onRefresh();
                    break;
                case R.id.float_btn:
                    if (floatClicked) {
                        AnalyticsHub.getInstance().trackSearchClick("CLICK_HOTSPOT_BEFORE");
                    } else {
                        AnalyticsHub.getInstance().trackSearchClick("NOT_CLICK_HOTSPOT_BEFORE");
                    }
                    floatClicked = true;
                    WifiHomePresenter.this.homeView.showFloatButtonActive();
                    if (hotspotList == null) {
                        hotspotList = new ArrayList<>();
                    }
                    // hotspotList is created empty if needed, so message 8 never gets null. With
                    // an empty list queryHotspots shows the failed state.
                    sendDelayedMessage(8, hotspotList, 0);
                    break;
            }

        }

        @Override
        public void onMoreClick() {
            try {
                final HotspotMenuDialog builder = new HotspotMenuDialog(activity);
                final WifiHotspots hotspot = currentConnection.getHotspot();
                builder.setHotspot(hotspot);
                builder.setDetailClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        float level = hotspot != null ? hotspot.getLevel() : -1;
                        AnalyticsHub.getInstance().trackSecurityMenu((int) level);
                        WifiHotspots spot = currentConnection.getHotspot();
                        if (spot != null) {
                            AppLog.debug("spot.level = " + spot.getLevel());
                            openResultActivity(spot, 187, 13);
                        }

                        builder.dismiss();
                    }
                });
                builder.setShareClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        float level = hotspot != null ? hotspot.getLevel() : -1;
                        AnalyticsHub.getInstance().trackShareMenu(WifiHelper.getInstance().getHotspotStatus(hotspot), (int) level);
                        WifiHotspots spot = currentConnection.getHotspot();
                        if (spot != null) {
                            homeView.showPasswordDialog(110, spot);
                        }
                        builder.dismiss();
                    }
                });
                builder.setDisconnectClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        float level = hotspot != null ? hotspot.getLevel() : -1;
                        AnalyticsHub.getInstance().trackDisconnectMenu((int) level);
                        WifiHelper.getInstance().disconnectWifi();
                        builder.dismiss();
                    }
                });
                builder.setForgetClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        float level = hotspot != null ? hotspot.getLevel() : -1;
                        AnalyticsHub.getInstance().trackForgotMenu(WifiHelper.getInstance().getHotspotStatus(hotspot), (int) level);
                        WifiHotspots spot = currentConnection.getHotspot();
                        if (spot != null) {
                            onForget(spot);
                        }
                        builder.dismiss();
                    }
                });
                // The view-password entry appears only when a stored string exists for the SSID.
                // Any exception while building the menu, including one from a missing current
                // hotspot, leaves it unshown.
                if (!TextUtils.isEmpty(DeviceUtils.getStoredString(hotspot.getSsid()))) {
                    builder.setViewPasswordListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            new MaterialDialog.Builder(activity)
                                    .title(activity.getResources()
                                            .getString(R.string.view_psw_title,
                                                    hotspot.getSsid()))
                                    .content(AesDecryptor.getInstance().decrypt(DeviceUtils
                                            .getStoredString(hotspot.getSsid())))
                                    .contentGravity(GravityEnum.CENTER)
                                    .contentColor(activity.getResources().getColor(android.R.color.black))
                                    .negativeText(resources.getString(R.string.view_psw_copy))
                                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            ClipboardManager clip = (ClipboardManager) activity
                                                    .getSystemService(Context.CLIPBOARD_SERVICE);
                                            // Decrypted again for the clipboard and trimmed. The
                                            // dialog body shows the untrimmed text.
                                            clip.setText(AesDecryptor.getInstance()
                                                    .decrypt(DeviceUtils.getStoredString(hotspot.getSsid())).trim());
                                            Toast.makeText(
                                                    activity,
                                                    activity.getResources().getString(
                                                            R.string.view_psw_copied),
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    }).positiveText(R.string.OK).onPositive(new MaterialDialog.SingleButtonCallback() {

                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                }
                            }).show();
                            builder.dismiss();
                        }
                    });
                }
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        AnalyticsHub.getInstance().trackCancelMenu();
                    }
                });
                builder.show();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onForget(WifiHotspots spot) {
            String msgText = "";
            if (WifiHelper.getInstance().forgetHotspot(spot, activity)) {
                msgText = resources.getString(R.string.text_forget_success);
                loadHotspots(2, 0);
            } else {
                msgText = resources.getString(R.string.text_forget_failed);
            }
            Intent intent = new Intent("com.sydelia.wifix.android.WIFI_CONN_STATE");
            intent.putExtra("msg", msgText);
            intent.putExtra("wifi_conn_state", 1);
            activity.sendBroadcast(intent);
        }

        @Override
        public void onRequestWifi() {
            // 1 marks the first attempt: the dialog shows the first texts and resets the try
            // counters.
            showCrackDialog(1);
        }
    };
    private Handler handler;
    private final Handler receiverHandler = new Handler();

    /**
     * Both the never-ask and the execute callbacks go on to onPermissionGranted, which checks scan
     * availability itself. Denials offer a shortcut to the Wi-Fi settings.
     */
    private PermissionCallback permissionCallback = new PermissionCallback() {
        @Override
        public void onDenied(int requestCode) {
            homeView.showPermissionDialog(new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    DeviceUtils.openWifiSettings(activity);
                }
            });
        }

        @Override
        public void onNeverAsk(int request) {
            AppLog.debug("onPermissionNeverAsk");
            onPermissionGranted();
        }

        @Override
        public void onDeniedAgain(int requestCode) {
            homeView.showPermissionDialog(new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    DeviceUtils.openWifiSettings(activity);
                }
            });
        }

        @Override
        public void onExecute(int request) {
            AppLog.debug("onExecute");
            onPermissionGranted();
        }
    };

    /**
     * The handler is not set until createView, so nothing may send messages before that.
     */
    WifiHomePresenter(Activity activity) {
        super(activity);
        resources = activity.getResources();
        homeView = new WifiConnectPage(activity);
        permissionHelper = new PermissionRequester(activity);
    }

    void setViewListener(WifiConnectPage.ConnectStateListener listener) {
        homeView.setCallback(listener);
    }

    /**
     * Must be called before any path that reaches sendDelayedMessage, which uses the handler
     * stored here. Each device identifier is read in its own try, so one failure does not stop the
     * others.
     */
    public View createView(Handler callingHandler) {
        handler = callingHandler;
        View view = homeView.createView();
        homeView.setHotspotListener(hotspotListener);
        try {
            DeviceInfo.mac = DeviceUtils.getMac(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            DeviceInfo.androidId = DeviceUtils.getAndroidId(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            DeviceInfo.serialNumber = DeviceUtils.getSerialNumber(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        permissionHelper.setCallback(permissionCallback);
        // The ad config is fetched asynchronously, so loadResultAd below may read a "list" value
        // stored on an earlier launch.
        loadAdConfig();
        loadAds();
        return view;
    }

    void setActionHandler(WifiHomeController.RefreshCallback handler) {
        actionHandler = handler;
    }

    void setProgressVisible(boolean visible) {
        homeView.setWifiEnabling(visible);
    }

    void disconnect() {
        try {
            WifiHelper.getInstance().disableWifi();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateConnectionStatus(String ssid, int connectionType) {
        currentConnection.setType(connectionType);
        this.homeView.switchPage(connectionType, ssid);
    }

    /**
     * WifiInfo.getSSID wraps UTF-8 names in double quotes. They are stripped so the header and
     * SSID comparisons use the bare name. Type 30 means connected and 31 means not connected.
     */
    private void showCurrentSsid() {
        WifiInfo wifiInfo = WifiHelper.getInstance().getCurrentConnection();
        String ssid = null;
        int type = 31;
        if (wifiInfo != null) {
            ssid = wifiInfo.getSSID().replace("\"", "");
            type = 30;
            updateConnectionStatus(ssid, type);
        } else {
            updateConnectionStatus(ssid, type);
        }
    }

    void requestLocationPermission() {

        // onPermissionGranted suspends the connection state, so later calls do not ask again until
        // resetScanState resumes it. Request code 133.
        if (!currentConnection.isSuspended()) {
            AppLog.debug("showWifiOnView");
            permissionHelper.requestPermissions(new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION}, 133);
        }
    }

    /**
     * Resumes first so a later requestLocationPermission can ask again, then resets the connection
     * and switches to page 29.
     */
    void resetScanState(int wifiStatus) {
        currentConnection.resume();
        homeView.setWifiEnabling(false);
        homeView.updateWifiView(wifiStatus);
        currentConnection.reset();
        updateConnectionStatus(null, 29);
    }

    /**
     * Uses scanInBackground and applies hotspotCache after grouping, then orders the list the same
     * way as loadHotspots and sends it with the given code and delay.
     */
    private void scanHotspots(final int code, final long delay) {

        MainHandler.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                AppLog.debug("code = " + code);
                try {

                    WifiHelper.getInstance().scanInBackground(new WifiHelper.ResultCallback() {
                        @Override
                        public void onResult(Object msg, int retCode) {
                            // toHotspots expects msg to be a List of scan results.
                            List<WifiHotspots> scanHotspots = WifiHelper.toHotspots((List) msg);
                            if (firstLoaded.compareAndSet(false, true)) {
                                AnalyticsHub.getInstance().trackScanResult(scanHotspots.size());
                            }
                            List<WifiHotspots> sorted = new ArrayList<WifiHotspots>();
                            List<WifiHotspots> sharedSpots = new ArrayList<WifiHotspots>();
                            List<WifiHotspots> openSpots = new ArrayList<WifiHotspots>();
                            List<WifiHotspots> lockedSpots = new ArrayList<WifiHotspots>();
                            List<WifiHotspots> savedSpots = new ArrayList<WifiHotspots>();
                            sorted.addAll(WifiHelper.groupHotspots(scanHotspots));

                            WifiHelper.restoreHotspots(
                                    DeviceInfo.hotspotCache, sorted);
                            // The natural sort of WifiHotspots runs first. The loop below then
                            // splits the list into four buckets without reordering within a
                            // bucket, so the sort order survives inside each group. Order after
                            // the split: shared secured, saved secured (has a network id), open
                            // (security type 0), other secured. Example: after sorting [A open, B
                            // secured unsaved, C secured shared], the result is [C, A, B].
                            Collections.sort(sorted);
                            DeviceInfo.unconfiguredHotspots = new ArrayList<>();
                            for (int i = 0; i < sorted.size(); i++) {

                                if (sorted.get(i).getSecurityType() == 0) {
                                    openSpots.add(sorted.get(i));
                                } else {
                                    if (sorted.get(i).isShared()) {
                                        sharedSpots.add(sorted.get(i));
                                    } else if (WifiHelper.getInstance()
                                            .getNetworkIdForHotspot(sorted.get(i)) != -1) {
                                        savedSpots.add(sorted.get(i));
                                    } else {
                                        lockedSpots.add(sorted.get(i));
                                    }
                                }
                                // This check is separate from the bucket choice. Any secured
                                // hotspot whose own networkId field is -1 or lower is listed as
                                // unconfigured, shared ones included. The list is rebuilt from
                                // empty on every pass.
                                if (sorted.get(i).getSecurityType() != 0
                                        && sorted.get(i).getNetworkId() <= -1) {
                                    DeviceInfo.unconfiguredHotspots.add(sorted.get(i));
                                }
                            }
                            sorted.clear();
                            sorted.addAll(sharedSpots);
                            sorted.addAll(savedSpots);
                            sorted.addAll(openSpots);
                            sorted.addAll(lockedSpots);
                            WifiHotspots connected = WifiHelper
                                    .findConnectedHotspot(sorted);
                            // The connected hotspot is moved to the head. The connectedSsid pass
                            // below runs after this one, so a network still being connected to
                            // ends up ahead of it.
                            if (connected != null) {
                                AppLog.debug("spot.level: " + connected.getLevel());
                                currentConnection.markConnected(connected);
                                sorted.remove(connected);
                                sorted.add(0, connected);
                            }
                            if (!TextUtils.isEmpty(WifiListAdapter.connectedSsid)) {
                                // Moving element i to index 0 shifts only the elements before i,
                                // so the element at i + 1 keeps its index and none is skipped.
                                // Example with the match at Y: [X, Y, Z] becomes [Y, X, Z], and
                                // the loop goes on to Z. If several entries match, the last one
                                // found ends up first. The SSID comparison ignores case.
                                for (int i = 0; i < sorted.size(); i++) {
                                    WifiHotspots spot = sorted.get(i);
                                    if (WifiListAdapter.connectedSsid.equalsIgnoreCase(spot.getSsid())) {
                                        sorted.remove(spot);
                                        sorted.add(0, spot);
                                    }
                                }
                            }
                            sendDelayedMessage(code, sorted, delay);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    homeView.showSnackbar(resources.getString(R.string.text_scan_error));
                }
            }
        });
    }

    /**
     * Silent pre-query at start. It runs at most once at a time through DeviceInfo.preQuerying and
     * reports only to the pre-query analytics, never to the first or refresh ones.
     */
    private void queryPasswords() {
        if (DeviceInfo.preQuerying) {
            AppLog.error("isPreQuerying return");
            return;
        }
        // Without a network the flag stays clear and nothing is scanned.
        if (!DeviceUtils.isNetworkAvailable(activity)) {
            DeviceInfo.preQuerying = false;
            AnalyticsHub.getInstance().trackPreQueryFailed("NO_NETWORK");
            return;
        }
        DeviceInfo.preQuerying = true;
        MainHandler.getBackgroundHandler().post(new Runnable() {
            public void run() {
                try {
                    final long startTime = System.currentTimeMillis();
                    WifiHelper.getInstance().scanNow(new WifiHelper.ResultCallback() {

                        @Override
                        public void onResult(Object msg, int retCode) {
                            List<WifiHotspots> scanResult = WifiHelper.toHotspots((List) msg);
                            final List<WifiHotspots> groupSpots = new ArrayList<WifiHotspots>();
                            groupSpots.addAll(WifiHelper.groupHotspots(scanResult));
                            // Grouped hotspots are flattened so every member of each group is sent
                            // to the server.
                            final List<WifiHotspots> allSpots = new ArrayList<>();
                            for (int i = 0; i < groupSpots.size(); i++) {
                                allSpots.addAll(groupSpots.get(i).getGroupedHotspots());
                            }
                            // The displayed order is built from the local grouped scan, not from
                            // the server answer. The answer only fills hotspotCache and sets the
                            // hit count.
                            final List<WifiHotspots> sortedSpots = new ArrayList<WifiHotspots>(groupSpots);
                            WifiHelper.uploadHotspots(activity, allSpots, ApiCommands.QUERY, new WifiHelper.ResultCallback() {

                                @Override
                                public void onResult(Object msg, int code) {
                                    try {
                                        if (msg != null && code == 200) {
                                            List<WifiHotspots> gotList = (ArrayList<WifiHotspots>) msg;
                                            if (gotList != null && gotList.size() > 0) {
                                                WifiHelper.saveHotspots(gotList, DeviceInfo.hotspotCache);
                                            }
                                            List<WifiHotspots> list = WifiHelper.groupHotspots((ArrayList<WifiHotspots>) msg);

                                            final List<WifiHotspots> hasKeySpots = new ArrayList<>();
                                            for (int i = 0; i < list.size(); i++) {
                                                WifiHotspots spot = list.get(i);
                                                // A hit is a shared hotspot in the server answer
                                                // that needs a key.
                                                if (spot.isShared() && spot.getSecurityType() != 0) {
                                                    hasKeySpots.add(spot);
                                                }
                                            }
                                            AppLog.error(" query and set hasKeySpots : " + hasKeySpots);
                                            if (hasKeySpots.size() > 0) {
                                                AppLog.debug("hasKeySpots.size() = " + hasKeySpots.size());
                                                int hitCount = hasKeySpots.size();
                                                long time = System.currentTimeMillis() - startTime;
                                                DialogUtil.setFirstRunFlag(activity, false);
                                                AnalyticsHub.getInstance().trackPreQueryTime(time);
                                                AnalyticsHub.getInstance().trackPreQuerySuccess(hitCount, "GOT_PASSWORD");
                                            } else {
                                                long time = System.currentTimeMillis() - startTime;
                                                DialogUtil.setFirstRunFlag(activity, false);
                                                AnalyticsHub.getInstance().trackPreQueryTime(time);
                                                AnalyticsHub.getInstance().trackPreQuerySuccess(0, "NO_PASSWORD");
                                            }
                                            List<WifiHotspots> sharedSpots = new ArrayList<WifiHotspots>();
                                            List<WifiHotspots> openSpots = new ArrayList<WifiHotspots>();
                                            List<WifiHotspots> lockedSpots = new ArrayList<WifiHotspots>();
                                            List<WifiHotspots> savedSpots = new ArrayList<WifiHotspots>();
                                            WifiHelper.restoreHotspots(DeviceInfo.hotspotCache, sortedSpots);
                                            Collections.sort(sortedSpots);
                                            WifiHotspots currentSpot = null;
                                            DeviceInfo.unconfiguredHotspots = new ArrayList<>();
                                            for (int i = 0; i < sortedSpots.size(); i++) {
                                                if (sortedSpots.get(i).getSecurityType() == 0) {
                                                    openSpots.add(sortedSpots.get(i));
                                                } else {
                                                    if (sortedSpots.get(i).isShared()) {
                                                        sharedSpots.add(sortedSpots.get(i));
                                                    } else if (WifiHelper.getInstance().getNetworkIdForHotspot(sortedSpots.get(i)) != -1) {
                                                        savedSpots.add(sortedSpots.get(i));
                                                    } else {
                                                        lockedSpots.add(sortedSpots.get(i));
                                                    }
                                                }
                                                if (sortedSpots.get(i).getSecurityType() != 0
                                                        && sortedSpots.get(i).getNetworkId() <= -1) {
                                                    DeviceInfo.unconfiguredHotspots.add(sortedSpots.get(i));
                                                }
                                            }
                                            sortedSpots.clear();
                                            sortedSpots.addAll(sharedSpots);
                                            sortedSpots.addAll(savedSpots);
                                            sortedSpots.addAll(openSpots);
                                            sortedSpots.addAll(lockedSpots);
                                            WifiInfo wifiInfo = WifiHelper.getInstance().getCurrentConnection();
                                            int index = -1;
                                            for (int i = 0; i < sortedSpots.size(); i++) {
                                                WifiHotspots spot = sortedSpots.get(i);
                                                if (wifiInfo != null && WifiHelper.isConnectedTo(wifiInfo, spot)) {
                                                    index = i;
                                                    currentSpot = spot;
                                                    continue;
                                                }
                                                if (spot.isShared() && hasKeySpots != null && spot.getSecurityType() != 0) {
                                                    hasKeySpots.add(spot);
                                                }
                                            }
                                            if (index != -1 && currentSpot != null) {
                                                sortedSpots.remove(currentSpot);
                                                sortedSpots.add(0, currentSpot);
                                            }
                                            if (!TextUtils.isEmpty(WifiListAdapter.connectedSsid)) {
                                                for (int i = 0; i < sortedSpots.size(); i++) {
                                                    WifiHotspots spot = sortedSpots.get(i);
                                                    if (WifiListAdapter.connectedSsid.equalsIgnoreCase(spot.getSsid())) {
                                                        sortedSpots.remove(spot);
                                                        sortedSpots.add(0, spot);
                                                    }
                                                }
                                            }
                                            // An empty result leaves the shown list unchanged.
                                            if (sortedSpots != null && sortedSpots.size() > 0) {
                                                updateHotspotList(sortedSpots);
                                            }

                                        } else {
                                            String failReason = "";
                                            // Code 301 counts as a finished query with no
                                            // passwords. 191, 190, 501, 192 and 193 map to named
                                            // failures, and any other code is reported as "HTTP"
                                            // plus the code.
                                            if (code == 301) {
                                                long time = System.currentTimeMillis() - startTime;
                                                DialogUtil.setFirstRunFlag(activity, false);
                                                AnalyticsHub.getInstance().trackPreQueryTime(time);
                                                AnalyticsHub.getInstance().trackPreQuerySuccess(0, "NO_PASSWORD");
                                            } else if (code == 191) {
                                                failReason = "DNS_ERROR";
                                            } else if (code == 190) {
                                                failReason = "NET_ERROR";
                                            } else if (code == 501) {
                                                failReason = "TIMEOUT";
                                            } else if (code == 192) {
                                                failReason = "CONNECT_ERROR";
                                            } else if (code == 193) {
                                                failReason = "RESULT_ERROR";
                                            } else {
                                                failReason = "HTTP" + code;
                                            }
                                            AnalyticsHub.getInstance().trackPreQueryFailed(failReason);
                                        }
                                        // preQuerying is cleared on every callback path, including
                                        // the catch below.
                                        DeviceInfo.preQuerying = false;
                                    } catch (Exception e) {
                                        DeviceInfo.preQuerying = false;
                                        AnalyticsHub.getInstance().trackPreQueryFailed("RESULT_ERROR");
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    });
                } catch (Exception e) {
                    DeviceInfo.preQuerying = false;
                    AnalyticsHub.getInstance().trackPreQueryFailed("RESULT_ERROR");
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Scans with scanNow, schedules the hotspot report, applies hotspotCache before grouping and
     * sends the ordered list with the given code.
     */
    void loadHotspots(final int code, final long delay) {
        AppLog.debug("code = " + code);

        MainHandler.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                try {

                    WifiHelper.getInstance().scanNow(new WifiHelper.ResultCallback() {

                        @Override
                        public void onResult(Object msg, int retCode) {
                            List<WifiHotspots> scanHotspots = WifiHelper.toHotspots((List) msg);
                            if (firstLoaded.compareAndSet(false, true)) {
                                AnalyticsHub.getInstance().trackScanResult(scanHotspots.size());
                            }
                            // A report is scheduled at most once at a time and runs 150000 ms (2.5
                            // minutes) later on the background handler. The copy keeps its own
                            // membership, while the hotspot objects are shared with the scan list.
                            if (reportReady && scanHotspots != null && scanHotspots.size() > 0) {
                                final List<WifiHotspots> reportList = new ArrayList<>();
                                reportList.addAll(scanHotspots);
                                reportReady = false;
                                MainHandler.getBackgroundHandler().postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        new ReportTask(reportList).execute();
                                    }
                                }, 150000);
                            }
                            WifiHelper.restoreHotspots(DeviceInfo.hotspotCache, scanHotspots);
                            List<WifiHotspots> sorted = new ArrayList<WifiHotspots>();
                            sorted.addAll(WifiHelper.groupHotspots(scanHotspots));
                            List<WifiHotspots> sharedSpots = new ArrayList<WifiHotspots>();
                            List<WifiHotspots> openSpots = new ArrayList<WifiHotspots>();
                            List<WifiHotspots> lockedSpots = new ArrayList<WifiHotspots>();
                            List<WifiHotspots> savedSpots = new ArrayList<WifiHotspots>();
                            Collections.sort(sorted);
                            DeviceInfo.unconfiguredHotspots = new ArrayList<>();
                            for (int i = 0; i < sorted.size(); i++) {

                                if (sorted.get(i).getSecurityType() == 0) {
                                    openSpots.add(sorted.get(i));
                                } else {
                                    if (sorted.get(i).isShared()) {
                                        sharedSpots.add(sorted.get(i));
                                    } else if (WifiHelper.getInstance().getNetworkIdForHotspot(sorted.get(i)) != -1) {
                                        savedSpots.add(sorted.get(i));
                                    } else {
                                        lockedSpots.add(sorted.get(i));
                                    }
                                }
                                if (sorted.get(i).getSecurityType() != 0
                                        && sorted.get(i).getNetworkId() <= -1) {
                                    DeviceInfo.unconfiguredHotspots.add(sorted.get(i));
                                }
                            }
                            sorted.clear();
                            sorted.addAll(sharedSpots);
                            sorted.addAll(savedSpots);
                            sorted.addAll(openSpots);
                            sorted.addAll(lockedSpots);
                            WifiHotspots connected = WifiHelper.findConnectedHotspot(sorted);
                            if (connected != null) {
                                currentConnection.markConnected(connected);
                                sorted.remove(connected);
                                sorted.add(0, connected);
                            }
                            if (!TextUtils.isEmpty(WifiListAdapter.connectedSsid)) {
                                for (int i = 0; i < sorted.size(); i++) {
                                    WifiHotspots spot = sorted.get(i);
                                    if (WifiListAdapter.connectedSsid.equalsIgnoreCase(spot.getSsid())) {
                                        sorted.remove(spot);
                                        sorted.add(0, spot);
                                    }
                                }
                            }
                            sendDelayedMessage(code, sorted, delay);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    homeView.showSnackbar(resources.getString(R.string.text_scan_error));
                }
            }
        });

    }

    /**
     * Shows hotspotList again with the cache applied, or rescans when it is empty. Type 32 means a
     * non-empty cache and list with no current connection. The header update is posted so it runs
     * after the list message has been queued.
     */
    private void showCachedHotspots() {
        WifiInfo wifiInfo = WifiHelper.getInstance().getCurrentConnection();
        String ssid = null;
        int type = 31;
        if (wifiInfo != null) {
            ssid = wifiInfo.getSSID().replace("\"", "");
            type = 30;
        }
        if (hotspotList != null && hotspotList.size() > 0) {
            if (DeviceInfo.hotspotCache.size() > 0) {
                WifiHelper.restoreHotspots(DeviceInfo.hotspotCache, hotspotList);
                if (wifiInfo == null) {
                    type = 32;
                }
            }
            List<WifiHotspots> list = new ArrayList<WifiHotspots>();
            list.addAll(hotspotList);
            sendDelayedMessage(2, list, 0);
        } else {
            // An empty list starts a fresh scan, and its result arrives as message 2.
            scanHotspots(2, 0);
        }
        final String ssid_ = ssid;
        final int type_ = type;

        MainHandler.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                updateConnectionStatus(ssid_, type_);
            }
        });
    }

    /**
     * Sends every grouped member to the server and shows the server's answer in the same order
     * used elsewhere. Only one query runs at a time through DeviceInfo.handlingQuery, and the
     * float animation is stopped on every exit.
     */
    private void queryHotspots(final List<WifiHotspots> spotList, final boolean showSnackMessage) {
        if (DeviceInfo.handlingQuery) {
            AppLog.error("handle querying return");
            return;
        }
        // Offline with no Wi-Fi connection: confirm dialog 113 appears and the local list is shown
        // as it is.
        if ((!DeviceUtils.isNetworkAvailable(activity) && !DeviceUtils
                .isWifiConnected(activity))) {
            this.homeView.showConfirmDialog(113, null);
            updateHotspotList(filterHotspots(spotList));
            DeviceInfo.handlingQuery = false;
            this.homeView.stopFloatAnim();
            return;
        }
        DeviceInfo.handlingQuery = true;
        List<WifiHotspots> needSpotList = new ArrayList<>();
        for (int i = 0; i < spotList.size(); i++) {
            needSpotList.addAll(spotList.get(i).getGroupedHotspots());
        }
        // Groups with no members give an empty upload. This is treated like a query with no hits,
        // but without analytics.
        if (needSpotList.size() == 0) {
            if (showSnackMessage) {
                this.homeView.showQueryFailed();
            }
            this.homeView.stopFloatAnim();
            DeviceInfo.handlingQuery = false;
        } else {
            final long startTime = System.currentTimeMillis();
            AppLog.error("isFirstQuery " + firstQuery);
            int command = ApiCommands.QUERY;
            if (firstQuery)
                command = ApiCommands.FIRST_QUERY;
            WifiHelper.uploadHotspots(activity, needSpotList, command,
                    new WifiHelper.ResultCallback() {

                        @Override
                        public void onResult(Object msg, int code) {
                            firstQuery = false;
                            try {
                                // This is cleared before the result is dispatched. dispatchMessage
                                // drops message 2 while handlingQuery is true, so clearing it
                                // after sendDelayedMessage below could lose the list.
                                DeviceInfo.handlingQuery = false;
                                if (msg != null && code == 200) {
                                    List<WifiHotspots> gotList = (ArrayList<WifiHotspots>) msg;
                                    if (gotList != null && gotList.size() > 0) {
                                        WifiHelper.saveHotspots(gotList, DeviceInfo.hotspotCache);
                                    }
                                    List<WifiHotspots> list = WifiHelper
                                            .groupHotspots((ArrayList<WifiHotspots>) msg);
                                    final List<WifiHotspots> hasKeySpots = new ArrayList<>();
                                    List<WifiHotspots> sharedSpots = new ArrayList<>();
                                    List<WifiHotspots> openSpots = new ArrayList<>();
                                    List<WifiHotspots> lockedSpots = new ArrayList<>();
                                    List<WifiHotspots> savedSpots = new ArrayList<>();
                                    Collections.sort(list);
                                    DeviceInfo.unconfiguredHotspots = new ArrayList<>();
                                    for (int i = 0; i < list.size(); i++) {
                                        if (list.get(i).getSecurityType() == 0) {
                                            openSpots.add(list.get(i));
                                        } else {
                                            if (list.get(i).isShared()) {
                                                sharedSpots.add(list.get(i));
                                            } else if (WifiHelper.getInstance()
                                                    .getNetworkIdForHotspot(list.get(i)) != -1) {
                                                savedSpots.add(list.get(i));
                                            } else {
                                                lockedSpots.add(list.get(i));
                                            }
                                        }
                                        if (list.get(i).getSecurityType() != 0
                                                && list.get(i).getNetworkId() <= -1) {
                                            DeviceInfo.unconfiguredHotspots.add(list.get(i));
                                        }
                                    }
                                    list.clear();
                                    list.addAll(sharedSpots);
                                    list.addAll(savedSpots);
                                    list.addAll(openSpots);
                                    list.addAll(lockedSpots);
                                    WifiInfo currentConn = WifiHelper.getInstance().getCurrentConnection();
                                    int index = -1;
                                    WifiHotspots currentHs = null;
                                    for (int j = 0; j < list.size(); j++) {
                                        WifiHotspots currentHotspot = list.get(j);
                                        if (currentConn != null
                                                && WifiHelper.isConnectedTo(currentConn, currentHotspot)) {
                                            currentHs = currentHotspot;
                                            index = j;
                                        }
                                        if (currentHotspot.isShared() && currentHotspot.getSecurityType() != 0) {
                                            hasKeySpots.add(currentHotspot);
                                        }
                                    }
                                    if (index != -1 && currentHs != null) {
                                        list.remove(currentHs);
                                        list.add(0, currentHs);
                                    }
                                    if (!TextUtils.isEmpty(WifiListAdapter.connectedSsid)) {
                                        for (int i = 0; i < list.size(); i++) {
                                            WifiHotspots spot = list.get(i);
                                            if (WifiListAdapter.connectedSsid.equalsIgnoreCase(spot.getSsid())) {
                                                list.remove(spot);
                                                list.add(0, spot);
                                            }
                                        }
                                    }
                                    // Here the cache is applied after ordering, so cached data
                                    // cannot change bucket placement in this pass.
                                    WifiHelper.restoreHotspots(DeviceInfo.hotspotCache, list);
                                    sendDelayedMessage(2, list, 0);
                                    if (currentConn == null) {

                                        // Without a current connection the header switches to 32,
                                        // the same state showCachedHotspots uses for a list with
                                        // cache data.
                                        updateConnectionStatus(null, 32);
                                    }

                                    if (hasKeySpots.size() > 0) {
                                        MainHandler.getMainHandler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {

                                                homeView.showFreeGuide();
                                            }
                                        }, 0);
                                        // The success snackbar also needs the "guide_free" pref to
                                        // be true.
                                        if (showSnackMessage && PrefsUtil.getBoolean(activity, "guide_free")) {
                                            homeView.showSnackbar(activity.getString(R.string.query_success));
                                        }
                                        AppLog.debug("hasKeySpots.size() = " + hasKeySpots.size());
                                        int hitCount = hasKeySpots.size();
                                        long averageTime = System.currentTimeMillis() - startTime;
                                        // firstRun is static, so only the first answer in the
                                        // process goes to first-query analytics and clears the
                                        // dialog first-run flag. Every later answer goes to
                                        // refresh analytics.
                                        if (firstRun) {
                                            firstRun = false;
                                            DialogUtil.setFirstRunFlag(activity, false);
                                            AnalyticsHub.getInstance().trackFirstQueryTime(averageTime);
                                            AnalyticsHub.getInstance().trackFirstQuerySuccess(hitCount, "GOT_PASSWORD");
                                        } else {
                                            AnalyticsHub.getInstance().trackRefreshQueryTime(averageTime);
                                            AnalyticsHub.getInstance().trackRefreshQuerySuccess(hitCount, "GOT_PASSWORD");
                                        }
                                    } else {
                                        if (showSnackMessage) {
                                            homeView.showQueryFailed();
                                        }
                                        long averageTime = System.currentTimeMillis() - startTime;
                                        if (firstRun) {
                                            firstRun = false;
                                            DialogUtil.setFirstRunFlag(activity, false);
                                            AnalyticsHub.getInstance().trackFirstQueryTime(averageTime);
                                            AnalyticsHub.getInstance().trackFirstQuerySuccess(0, "NO_PASSWORD");
                                        } else {
                                            AnalyticsHub.getInstance().trackRefreshQueryTime(averageTime);
                                            AnalyticsHub.getInstance().trackRefreshQuerySuccess(0, "NO_PASSWORD");
                                        }
                                    }

                                } else {
                                    // 301 is reported as "no password" like an empty success, and
                                    // shows the failed state rather than the snackbar.
                                    if (code == 301) {

                                        if (showSnackMessage) {
                                            homeView.showQueryFailed();
                                        }
                                        long averageTime = System.currentTimeMillis() - startTime;
                                        if (firstRun) {
                                            firstRun = false;
                                            DialogUtil.setFirstRunFlag(activity, false);
                                            AnalyticsHub.getInstance().trackFirstQueryTime(averageTime);
                                            AnalyticsHub.getInstance().trackFirstQuerySuccess(0, "NO_PASSWORD");
                                        } else {
                                            AnalyticsHub.getInstance().trackRefreshQueryTime(averageTime);
                                            AnalyticsHub.getInstance().trackRefreshQuerySuccess(0, "NO_PASSWORD");
                                        }
                                    } else if (code == 191) {

                                        if (showSnackMessage) {
                                            homeView.showSnackbar(activity
                                                    .getString(R.string.query_failed));
                                        }
                                        if (firstRun) {
                                            firstRun = false;
                                            DialogUtil.setFirstRunFlag(activity, false);
                                            AnalyticsHub.getInstance().trackFirstQueryFailed("DNS_ERROR");
                                        } else {
                                            AnalyticsHub.getInstance().trackRefreshQueryFailed("DNS_ERROR");
                                        }
                                    } else if (code == 190) {
                                        if (showSnackMessage) {
                                            homeView.showSnackbar(activity
                                                    .getString(R.string.query_failed));
                                        }
                                        if (firstRun) {
                                            firstRun = false;
                                            DialogUtil.setFirstRunFlag(activity, false);
                                            AnalyticsHub.getInstance().trackFirstQueryFailed("NET_ERROR");
                                        } else {
                                            AnalyticsHub.getInstance().trackRefreshQueryFailed("NET_ERROR");
                                        }
                                    } else if (code == 501) {
                                        if (showSnackMessage) {
                                            homeView.showSnackbar(activity
                                                    .getString(R.string.query_failed));
                                        }
                                        if (firstRun) {
                                            firstRun = false;
                                            DialogUtil.setFirstRunFlag(activity, false);
                                            AnalyticsHub.getInstance().trackFirstQueryFailed("TIMEOUT");
                                        } else {
                                            AnalyticsHub.getInstance().trackRefreshQueryFailed("TIMEOUT");
                                        }
                                    } else if (code == 193) {
                                        if (showSnackMessage) {
                                            homeView.showSnackbar(activity
                                                    .getString(R.string.query_failed));
                                        }
                                        if (firstRun) {
                                            firstRun = false;
                                            DialogUtil.setFirstRunFlag(activity, false);
                                            AnalyticsHub.getInstance().trackFirstQueryFailed("RESULT_ERROR");
                                        } else {
                                            AnalyticsHub.getInstance().trackRefreshQueryFailed("RESULT_ERROR");
                                        }
                                    } else if (code == 192) {
                                        if (showSnackMessage) {
                                            homeView.showSnackbar(activity
                                                    .getString(R.string.query_failed));
                                        }
                                        if (firstRun) {
                                            firstRun = false;
                                            DialogUtil.setFirstRunFlag(activity, false);
                                            AnalyticsHub.getInstance().trackFirstQueryFailed("CONNECT_ERROR");
                                        } else {
                                            AnalyticsHub.getInstance().trackRefreshQueryFailed("CONNECT_ERROR");
                                        }
                                    } else {
                                        if (showSnackMessage) {
                                            homeView.showSnackbar(activity
                                                    .getString(R.string.query_failed));
                                        }
                                        String failReason = "HTTP" + code;
                                        if (firstRun) {
                                            firstRun = false;
                                            DialogUtil.setFirstRunFlag(activity, false);
                                            AnalyticsHub.getInstance().trackFirstQueryFailed(failReason);
                                        } else {
                                            AnalyticsHub.getInstance().trackRefreshQueryFailed(failReason);
                                        }
                                    }
                                }
                                homeView.stopFloatAnim();
                            } catch (Exception e) {
                                if (showSnackMessage) {
                                    homeView.showSnackbar(activity
                                            .getString(R.string.query_failed));
                                }
                                e.printStackTrace();
                                if (firstRun) {
                                    firstRun = false;
                                    DialogUtil.setFirstRunFlag(activity, false);
                                    AnalyticsHub.getInstance().trackFirstQueryFailed("RESULT_ERROR");
                                } else {
                                    AnalyticsHub.getInstance().trackRefreshQueryFailed("RESULT_ERROR");
                                }
                                // On an exception the list that was queried is shown again after
                                // 100 ms.
                                sendDelayedMessage(2, spotList, 100);
                                homeView.stopFloatAnim();
                                DeviceInfo.handlingQuery = false;
                            }
                        }
                    });
        }
    }

    private List<WifiHotspots> filterHotspots(List<WifiHotspots> spotList) {
        // This local list shadows the hotspotList field. The field is never read or changed here.
        List<WifiHotspots> hotspotList = new ArrayList<WifiHotspots>();
        if (spotList == null) {
            hotspotList = new ArrayList<>();
            return hotspotList;
        }
        List<WifiHotspots> needSpotList = new ArrayList<>();
        for (int i = 0; i < spotList.size(); i++) {
            needSpotList.addAll(spotList.get(i).getGroupedHotspots());
        }
        List<WifiHotspots> groupedSpots = WifiHelper
                .groupHotspots(needSpotList);
        if (groupedSpots != null && groupedSpots.size() > 0) {
            hotspotList.addAll(groupedSpots);
            if (DeviceInfo.hotspotCache.size() > 0) {
                WifiHelper.restoreHotspots(DeviceInfo.hotspotCache, hotspotList);
            }
        } else {
            hotspotList = new ArrayList<WifiHotspots>();
        }
        return hotspotList;
    }

    /**
     * Publishes the selection and connect type in static fields, then passes the hotspot, a copy
     * of hotspotList (empty if null) and the hotspot status in the intent. Request code 0.
     */
    private void openResultActivity(WifiHotspots selectedHotspot,
                                    int startType, int goType) {
        DeviceInfo.selectedHotspot = selectedHotspot;
        ConnectConfig.connectType = startType;
        // Clearing the flag makes updateHotspotList ignore every new list for as long as it stays
        // false.
        WifiHomeController.scanning = false;
        Intent intent = new Intent();
        intent.putExtra("start_type", startType);
        intent.putExtra("go_type", goType);
        Bundle bundle = new Bundle();
        bundle.putSerializable("WifiHotspot", selectedHotspot);
        List<WifiHotspots> res = new ArrayList<WifiHotspots>();
        if (hotspotList != null)
            res.addAll(hotspotList);
        bundle.putSerializable("WifiHotspotList", (ArrayList<WifiHotspots>) res);
        String hotspotType = WifiHelper.getInstance().getHotspotStatus(
                selectedHotspot);
        bundle.putSerializable("WifiHotspot_type", hotspotType);
        intent.putExtras(bundle);
        intent.setClass(activity, WifiXResultActivity.class);
        activity.startActivityForResult(intent, 0);
        activity.overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
    }

    /**
     * The next applied list builds a new adapter.
     */
    private void clearCurrentData() {
        AppLog.debug("clearCurrentData");
        listAdapter = null;
        hotspotList = null;
    }

    /**
     * The synchronized keyword only covers posting the runnable; the body runs later on the main
     * thread, so two calls can still apply their lists in either order. A list is applied only
     * while WifiHomeController.scanning is true and more than 1000 ms have passed since the last
     * applied list, a time kept in prefs so it also holds across restarts. Lists that fail the
     * check are dropped, not queued. The argument must not be the hotspotList field itself,
     * because clear() would empty it before addAll copies it.
     */
    private synchronized void updateHotspotList(final List<WifiHotspots> spotList) {
        MainHandler.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                long lastTimes = PrefsUtil.getLong(activity, "UPDATE_LIST_TIME");
                long currentTimes = System.currentTimeMillis();
                // Worked example: the last list was applied at 5,000 ms. One arriving at 5,800 ms
                // gives a difference of 800, which is not over 1000, so it is ignored. One
                // arriving at 6,200 ms gives 1,200 and is applied.
                if (WifiHomeController.scanning
                        && (currentTimes - lastTimes) > 1000) {
                    if (hotspotList == null)
                        hotspotList = new ArrayList<>();
                    hotspotList.clear();
                    hotspotList.addAll(spotList);
                    for (int i = 0; hotspotList != null && i < hotspotList.size(); i++) {
                        WifiHotspots spot = hotspotList.get(i);
                        int networkId = WifiHelper.getInstance()
                                .getNetworkIdForHotspot(spot);
                        if (networkId > -1) {
                            hotspotList.get(i).setNetworkId(networkId);
                        }
                    }
                    // The first adapter is built from the spotList argument. Later updates hand it
                    // the hotspotList field, which holds the same entries but is a different list
                    // object.
                    if (listAdapter == null) {
                        listAdapter = new WifiListAdapter(activity, spotList);
                        homeView.setWifiListAdapter(listAdapter);
                    } else if (hotspotList != null) {
                        listAdapter.updateHotspots(hotspotList);
                    }
                    PrefsUtil.putLong(activity, "UPDATE_LIST_TIME", currentTimes);
                }
            }
        });
    }

    /**
     * Requires the handler set in createView. The delay is in milliseconds.
     */
    private void sendDelayedMessage(int code, Object msg, long delay) {
        Message message = Message.obtain();
        message.what = code;
        message.obj = msg;
        handler.sendMessageDelayed(message, delay);
    }

    /**
     * msg.obj must be an ArrayList of WifiHotspots, or null, for the list codes. Codes: 2 show a
     * list, 3 query after 200 ms, 4 replace hotspotList and show it, 8 query the server and share
     * one cached key, 9 connected, 10 disconnected, 15 reload, 16 ask the service for its cache
     * and reload.
     */
    @SuppressWarnings("unchecked")
    void dispatchMessage(Message msg) {
        AppLog.error("connect mode handleMessage " + msg.what);
        switch (msg.what) {
            case 2:
                // Lists arriving while a server query runs are dropped, because the query's own
                // result will replace them.
                if (!DeviceInfo.handlingQuery) {
                    final List<WifiHotspots> list = DeviceInfo.cachedHotspots = (ArrayList<WifiHotspots>) msg.obj;
                    // The cache is applied to the list and the list applied on a later main-thread
                    // turn.
                    MainHandler.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            WifiHelper.restoreHotspots(DeviceInfo.hotspotCache, list);
                            updateHotspotList(list);
                        }
                    });
                }
                break;
            case 3:
                List<WifiHotspots> list = DeviceInfo.cachedHotspots = (ArrayList<WifiHotspots>) msg.obj;
                sendDelayedMessage(8, list, 200);
                break;
            case 4:
                list = DeviceInfo.cachedHotspots = (ArrayList<WifiHotspots>) msg.obj;
                if (hotspotList == null) {
                    hotspotList = new ArrayList<WifiHotspots>();
                }
                hotspotList.clear();
                hotspotList.addAll(list);
                // showCachedHotspots sends a copy of hotspotList as message 2, so
                // updateHotspotList never receives the field itself on this path.
                showCachedHotspots();
                break;
            case 8:
                queryHotspots((List<WifiHotspots>) msg.obj, true);
                shareHotspotKey();
                break;
            case 9:
                WifiInfo info = WifiHelper.getInstance()
                        .getCurrentConnection();
                if (info != null) {
                    final String currentSsid = info.getSSID().replace("\"", "");
                    DeviceInfo.feedbackHotspot.ssid = info.getSSID().replace("\"", "");
                    DeviceInfo.feedbackHotspot.bssid = info.getBSSID();
                    // A rescan happens only when nothing was connected before or the SSID changed.
                    // Repeated CONNECTED broadcasts for the same network only refresh the feedback
                    // data and the header.
                    if (!currentConnection.isConnected()
                            || !currentConnection.getSsid().equals(currentSsid))
                        scanHotspots(4, 0);
                } else {
                    showCachedHotspots();
                }

                showCurrentSsid();
                break;
            case 10:
                // Acts only if a connection had been recorded, so repeated disconnect broadcasts
                // do nothing.
                if (currentConnection.isConnected()) {

                    DeviceInfo.feedbackHotspot = new FeedbackRequest.FeedbackHotspot();
                    scanHotspots(4, 500);
                    currentConnection.reset();
                    MainHandler.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            showCurrentSsid();
                        }
                    });

                }
                break;
            case 15:
                // Code 15 ignores the list it carries and runs a fresh loadHotspots instead. It is
                // skipped entirely while a server query is running.
                if (!DeviceInfo.handlingQuery)
                    loadHotspots(2, 200);
                break;
            case 16:
                MainHandler.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.sendBroadcast(new Intent(WiFiScreenService.callCacheAction));
                    }
                }, 2000);
                loadHotspots(2, 0);
                break;
        }
    }

    private void registerWifiReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // This action is registered, but the receiver only acts on the Wi-Fi state and cache
        // actions.
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction(WiFiScreenService.cacheAction);
        activity.registerReceiver(wifiStateReceiver, filter);
    }

    private void unregisterWifiReceiver() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException. That
        // happens when onStop runs before the delayed registration in startWifiChecks has fired.
        try {
            activity.unregisterReceiver(wifiStateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void handleNewIntent(Intent intent) {
        AppLog.debug("onNewIntent");
        // Notification call types: -10 connect, -9 home, -8 share. -8 opens the share dialog for
        // the current network when there is one, and page 1 is selected either way.
        int actionType = intent.getIntExtra("wifix_call_type", -1);
        intent.getAction();
        switch (actionType) {
            case -10:
                AnalyticsHub.getInstance().trackUserBehavior("LJ_CLICK_NOTIFICATION_CONNECT");
                break;
            case -9:
                AnalyticsHub.getInstance().trackUserOther("LJ_CLICK_NOTIFICATION_HOME", null);
                break;
            case -8:
                AnalyticsHub.getInstance().trackUserShare("LJ_CLICK_NOTIFICATION_SHARE", null);
                WifiInfo info = WifiHelper.getInstance().getCurrentConnection();
                if (info != null) {
                    WifiHotspots currentHotspot = new WifiHotspots();
                    currentHotspot.setSsid(info.getSSID().replace("\"", ""));
                    currentHotspot.setBssid(info.getBSSID());
                    homeView.showPasswordDialog(110, currentHotspot);
                }
                homeView.selectPage(1);
                break;
        }
    }

    public void startWifiChecks() {
        AppLog.error("onStart");
        // The receiver is registered 2000 ms after start. cleanup removes this pending
        // registration.
        receiverHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                registerWifiReceiver();
            }
        }, 2000);
        int wifiState = WifiHelper.getInstance().getWifiState();
        switch (wifiState) {
            case 1:
                MainHandler.getMainHandler().removeCallbacks(periodicScan);
            // State 1 falls through into this case, so it removes the periodic scan and then also
            // resets the scan state.
            case 2:
                resetScanState(wifiState);
                break;
            case 3:
                AppLog.debug("WIFI_ON");
                scanLoopEnabled = true;
                MainHandler.getMainHandler().post(periodicScan);
                requestLocationPermission();
                String token = CacheStore.getInstance(activity).getString("token");
                // The cache request goes out before the token check, whichever token path is
                // taken.
                sendDelayedMessage(16, null, 0);
                // Without a cached token, the pre-query waits for a token sync and runs only when
                // it answers 200. If the sync call throws, the pre-query runs anyway.
                if (TextUtils.isEmpty(token)) {
                    AppLog.error("onStart token null ");
                    MainHandler.getBackgroundHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                WifiHelper.getInstance().syncToken(activity, new WifiHelper.ResultCallback() {

                                    @Override
                                    public void onResult(Object msg, int code) {
                                        AppLog.error(code + " ");
                                        if (code == 200) {
                                            PrefsUtil.putString(activity, "token", (String) msg);
                                            // The token is kept both in prefs and in CacheStore
                                            // with a limited lifetime, and CacheStore is what the
                                            // start check reads.
                                            CacheStore.getInstance(activity).putStringExpiring("token", (String) msg, 86400);
                                            AppLog.error("onStart token saved");
                                            queryPasswords();
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                                queryPasswords();
                            }
                        }
                    }, 0);
                } else {
                    AppLog.error("onStart token present");
                    queryPasswords();
                }
                break;
            default:
                break;
        }
    }

    void refreshOnResume() {

        showCurrentSsid();
        emptyHook();
    }

    void onPermissionResult(int requestCode, String[] permissions,
                            int[] grantResults) {
        permissionHelper.onPermissionsResult(requestCode, permissions,
                grantResults);
    }

    public void onStop() {
        // The flag is static and cleared first, so any chain still posted for another instance
        // stops at its next run as well.
        scanLoopEnabled = false;
        MainHandler.getMainHandler().removeCallbacks(periodicScan);
        unregisterWifiReceiver();
        homeView.dismissPopup();
    }

    void cleanup() {
        receiverHandler.removeCallbacksAndMessages(null);
        homeView.onDestroy();
        clearCurrentData();
    }

    private void onPermissionGranted() {
        try {
            if (WifiHelper.getInstance().isScanAvailable()) {
                // Suspending blocks further location permission requests until resetScanState.
                currentConnection.suspend();
                homeView.showWifiOnView();
                showCurrentSsid();
                scanHotspots(
                        DeviceInfo.hotspotCache.size() > 0 ? 4 : 15,
                        1200);
                homeView.selectPage(1);
                try {
                    locationHelper = LocationHelper
                            .getInstance(activity);
                    locationHelper
                            .setLocationCallback(new LocationHelper.LocationCallback() {
                                @Override
                                public void onLocation(String lat, String lng) {
                                    // Coordinates are stored as the strings LocationHelper
                                    // delivers.
                                    DeviceInfo.latitude = lat;
                                    DeviceInfo.longitude = lng;
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                homeView.showPermissionDialog(new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        DeviceUtils.openWifiSettings(activity);
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void emptyHook() {

    }

    /**
     * Callbacks from the home view. Item and menu actions lead to the result screen, forget, or
     * the key request dialog.
     */
    public interface HotspotListener {
        void onMoreClick();

        void onLongPress(int position, View view);

        void onClick(View v);

        void onForget(WifiHotspots spot);

        void onMenuAction(WifiHotspots spot, int actionCode);

        void onItemClick(WifiHotspots spot, View v);

        void onRequestWifi();
    }

    void setHomeVisible(boolean visible) {
        homeView.setRefreshing(visible);
    }

    /**
     * Adds each scanned hotspot with a non-empty SSID and BSSID to a numbered store keyed "1" to
     * REPORT_NUM, skipping exact duplicates. It uploads when the thresholds below are met. Every
     * exit that does not upload sets reportReady again.
     */
    private void reportHotspots(List<WifiHotspots> gotList) {

        try {
            if (gotList == null || gotList.size() == 0) {
                reportReady = true;
                return;
            }
            for (int i = 0; i < gotList.size(); i++) {
                if (gotList.get(i).getBssid().equals("")) {
                    continue;
                }
                if (gotList.get(i).getSsid().equals("")) {
                    continue;
                }
                // The counter is read again for every hotspot, because a new entry increments it
                // inside this loop. A second new hotspot in the same batch therefore gets the next
                // index instead of overwriting the first.
                String cache = CacheStore.getInstance(activity).getString(
                        "REPORT_NUM");
                int reportLength = 0;
                if (cache == null || cache.equals("")) {
                } else {
                    reportLength = Integer.parseInt(cache);
                }
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("ssid", gotList.get(i).getSsid());
                jsonObject.put("bssid", gotList.get(i).getBssid());
                int securityType = gotList.get(i).getSecurityType();
                // Security types 0, 1 and 2 map to open, wep and wpa. Anything else is reported as
                // unknown.
                String type = "unknown";
                if (securityType == 0) {
                    type = "open";
                } else if (securityType == 1) {
                    type = "wep";
                } else if (securityType == 2) {
                    type = "wpa";
                }
                jsonObject.put("type", type);
                if (reportLength > 0) {
                    boolean hasReport = false;
                    int j;
                    for (j = 1; j <= reportLength; j++) {
                        JSONObject jsonObjectCache = CacheStore.getInstance(
                                activity).getJson(j + "");
                        // Entries are compared by their JSON text, built with keys in the order
                        // ssid, bssid, type. Stored entries that come back null are skipped but
                        // still count toward REPORT_NUM.
                        if (jsonObjectCache != null
                                && jsonObject != null
                                && jsonObjectCache.toString().equals(
                                jsonObject.toString())) {
                            hasReport = true;
                            break;
                        }
                    }
                    if (!hasReport) {
                        CacheStore.getInstance(activity).putString("REPORT_NUM",
                                (++reportLength) + "");
                        CacheStore.getInstance(activity).putJson(
                                reportLength + "", jsonObject,
                                60 * 60 * 1000);
                    }

                } else {
                    CacheStore.getInstance(activity).putString("REPORT_NUM",
                            "1");
                    CacheStore.getInstance(activity).putJson("1",
                            jsonObject, 60 * 60 * 1000);
                }
            }
            String dataCache = CacheStore.getInstance(activity).getString(
                    "REPORT_NUM");
            int totalReportLength = 0;
            if (dataCache == null || dataCache.equals("")) {
            } else {
                totalReportLength = Integer.parseInt(dataCache);
            }
            long reportLastTime = PrefsUtil.getLong(activity, "REPORT_LAST_TIME");
            long currentTime = System.currentTimeMillis();
            // An upload needs more than 15 stored entries and more than 4 * 60 * 60 * 1000 =
            // 14,400,000 ms since the last successful upload. Example: 16 entries with the last
            // upload 5 hours ago triggers it. 16 entries with the last upload 3 hours ago, or 15
            // entries at any time, only re-arms reportReady.
            if (totalReportLength > 15
                    && currentTime - reportLastTime > 4 * 60 * 60 * 1000) {
                uploadReports();
            } else {
                reportReady = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            reportReady = true;
        }

    }

    /**
     * Sends all stored entries in one request. It needs a network and a current hotspot, and every
     * other exit only re-arms reportReady.
     */
    private void uploadReports() {
        if (DeviceUtils.isNetworkAvailable(activity)) {
            String dataCache = CacheStore.getInstance(activity).getString(
                    "REPORT_NUM");
            int totalReportLength = 0;
            if (dataCache == null || dataCache.equals("")) {
            } else {
                totalReportLength = Integer.parseInt(dataCache);
            }
            // The count read before sending limits how many entries are deleted on success.
            final int reportTotal = totalReportLength;
            JSONArray jsonArray = new JSONArray();
            for (int i = 1; i <= totalReportLength; i++) {
                JSONObject jsonObject = CacheStore.getInstance(activity)
                        .getJson(i + "");
                if (jsonObject != null) {
                    jsonArray.put(jsonObject);
                }
            }
            AppLog.error(jsonArray.toString());
            String appVersion = DeviceUtils.getAppVersionName(activity);
            try {
                if (currentConnection.getHotspot() != null) {
                    ReportCheckRequest request = new ReportCheckRequest(
                            activity, DeviceUtils.getAndroidId(activity),
                            DeviceUtils.getLanguage(activity), jsonArray.toString(), currentConnection.getHotspot(), false);
                    request.sendRequest(new ApiRequest.ResultCallback() {
                        @Override
                        public void onResult(int code, Object result) {
                            if (code == 200) {
                                if (reportTotal > 0) {
                                    // Entries are removed from the highest index down, and
                                    // REPORT_NUM is lowered after each removal. If this stops
                                    // partway, the counter still equals the highest index left,
                                    // and it ends at 0.
                                    for (int i = reportTotal; i > 0; i--) {
                                        CacheStore.getInstance(activity).remove(i + "");
                                        CacheStore.getInstance(activity)
                                                .putString("REPORT_NUM", (i - 1) + "");
                                    }
                                }
                                PrefsUtil.putLong(activity, "REPORT_LAST_TIME",
                                        System.currentTimeMillis());
                                reportReady = true;
                                AppLog.error("REPORT SUCCESS" + code);
                            } else {
                                reportReady = true;
                            }

                        }
                    });
                } else {
                    reportReady = true;
                }
            } catch (Exception e) {
                reportReady = true;
                e.printStackTrace();
            }
        } else {
            reportReady = true;
        }
    }

    void updateStatusText(int statusCode, String message) {

        this.homeView.switchPage(statusCode, message);
    }

    void showCrackDialog(final int tryTime) {
        // This bound uses integer division. Example: with crackFactor 100 the bound is 4, so the
        // dialog appears while crackTries is 0 to 4 and the fail dialog appears from 5 on.
        // crackFactor must not be 0.
        if (DeviceInfo.crackTries <= 400 / ConnectConfig.crackFactor) {
            MaterialDialog dialog = new MaterialDialog.Builder(activity)
                    .title(R.string.text_crack_title_first)
                    .content(R.string.text_crack_content_first)
                    .positiveText(R.string.OK)
                    .negativeText(R.string.text_cancel_upper_case)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // tryTime 1 is the first offer. Any other value is a retry and reports
                            // the current crackState.
                            if (tryTime == 1) {
                                AnalyticsHub.getInstance().trackRecDialogNo();
                            } else {
                                AnalyticsHub.getInstance().trackRecProcessFailed("NOT_RETRY", DeviceInfo.crackState);
                                AnalyticsHub.getInstance().trackRecRetryCancel(DeviceInfo.crackState);

                            }
                            // Cancelling clears the selection and both counters.
                            DeviceInfo.selectedHotspot = new WifiHotspots();
                            DeviceInfo.crackTries = 0;
                            DeviceInfo.crackState = 0;
                        }

                    }).onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            if (tryTime == 1) {
                                AnalyticsHub.getInstance().trackRecDialogYes();
                            } else {
                                AnalyticsHub.getInstance().trackRecRetryOk(DeviceInfo.crackState);
                            }
                            openResultActivity(DeviceInfo.selectedHotspot,
                                    204, -1);
                        }
                    }).show();
            // The first offer resets the counters after showing. A retry keeps them and swaps in
            // the second title and text on the open dialog.
            if (tryTime == 1) {
                AnalyticsHub.getInstance().trackRecDialogShown();
                DeviceInfo.crackTries = 0;
                DeviceInfo.crackState = 0;
            } else {
                AnalyticsHub.getInstance().trackRecRetryShown(DeviceInfo.crackState);
                dialog.setTitle(R.string.text_crack_title_second);
                dialog.setContent(resources.getString(R.string.text_crack_content_second));
            }
        } else {

            new MaterialDialog.Builder(activity)
                    .title(R.string.text_crack_title_fail)
                    .content(R.string.text_crack_content_fail)
                    .positiveText(R.string.OK)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            DeviceInfo.selectedHotspot = new WifiHotspots();
                            DeviceInfo.crackTries = 0;
                            DeviceInfo.crackState = 0;
                        }
                    }).show();
            // Shown once crackTries passes the bound. OK clears the selection and counters.
            AnalyticsHub.getInstance().trackRecProcessFailed("DEAD_END", 200);
        }
    }

    /**
     * Runs 3000 ms later on the background handler and shares only the first entry of SHARE_CACHE.
     */
    private void shareHotspotKey() {
        AppLog.error("shareKey");
        MainHandler.getBackgroundHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<WifiHotspots> cacheList = (ArrayList<WifiHotspots>) CacheStore
                            .getInstance(activity).getList("SHARE_CACHE");
                    if (cacheList != null && cacheList.size() > 0) {
                        WifiHelper.sharePassword(activity, cacheList.get(0),
                                ApiCommands.SHARE, new WifiHelper.ResultCallback() {
                                    @Override
                                    public void onResult(Object msg, int code) {
                                        if (code == 200) {
                                            AnalyticsHub.getInstance().trackShareSuccess();
                                            try {
                                                ArrayList<WifiHotspots> cacheList = (ArrayList<WifiHotspots>) CacheStore
                                                        .getInstance(activity).getList(
                                                                "SHARE_CACHE");
                                                if (cacheList != null) {
                                                    ArrayList<WifiHotspots> tempList = new ArrayList<WifiHotspots>();
                                                    // Only the head of SHARE_CACHE is removed, and only
                                                    // after the server answers 200. The cache is read
                                                    // again here so entries added in the meantime are
                                                    // kept. One entry is shared per call.
                                                    for (int i = 1; i < cacheList.size(); i++) {
                                                        tempList.add(cacheList.get(i));
                                                    }
                                                    CacheStore
                                                            .getInstance(activity).putList(
                                                            "SHARE_CACHE", tempList);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });
                    }
                } catch (Exception e) {
                   e.printStackTrace();
                }
            }
        }, 3000);
    }

    private void loadAds() {
        loadLocalAd();
        loadServerAd();
        loadToolboxAd();
        loadResultAd();
    }

    /**
     * Requests one native ad. Each result becomes a toolbox item and is also kept in
     * DeviceInfo.toolboxAds. An empty result changes nothing.
     */
    private void loadToolboxAd() {
        AppLog.error("toolbox startNews loadLJAdGuess");
        NativeClient nativeClient = new NativeClient(activity);
        NativeParameter nativeParameter = new NativeParameter();
        nativeParameter.setReqCount(1);
        nativeParameter.setMetaType(101);
        Map<String, String> agencyAdUnitIDs = new HashMap<String, String>();
        agencyAdUnitIDs.put("AN",
                activity.getResources().getString(R.string.facebook_placement_id_toolbox));
        nativeParameter.setAgencyAdUnitIDs(agencyAdUnitIDs);
        nativeClient.load(nativeParameter, new NativeClient.LoaderListener() {
            @Override
            public void onLoaded(List<NativeRes> nativeResList) {
                AppLog.error("toolbox end loadLJAdGuess");
                if (nativeResList.size() > 0) {
                    ArrayList<ToolBoxItem> itemList = new ArrayList<ToolBoxItem>();
                    ArrayList<ResultAD> ads = new ArrayList<>();
                    for (int i = 0; i < nativeResList.size(); i++) {
                        NativeRes nativeRes = nativeResList.get(i);
                        AppLog.error(nativeRes.toString());
                        ToolBoxItem toolBoxItem = new ToolBoxItem();
                        toolBoxItem.type = 5;
                        toolBoxItem.sortOrder = 13;
                        toolBoxItem.payload = nativeRes;
                        toolBoxItem.event = "";
                        itemList.add(toolBoxItem);
                        ResultAD resultAD = new ResultAD(nativeRes, 3);
                        ads.add(resultAD);
                    }
                    DeviceInfo.toolboxAds = ads;
                    homeView.onLoadToolBoxItems(itemList);
                    homeView.onLoadToolBoxAds();
                }
            }

            @Override
            public void onFailed(int errorCode) {
                AppLog.error("toolbox loadLJAdGuess onFailed code=" + errorCode);
            }
        });
    }

    /**
     * Requests two native ads. They are published only when the stored "list" config is 1 or -1,
     * and then after 1 s together with a broadcast and a list reload.
     */
    private void loadResultAd() {
        AppLog.error("toolbox startNews loadLJAdResult");
        NativeClient nativeClient = new NativeClient(activity);
        NativeParameter nativeParameter = new NativeParameter();
        nativeParameter.setReqCount(2);
        nativeParameter.setMetaType(101);
        Map<String, String> agencyAdUnitIDs = new HashMap<String, String>();
        agencyAdUnitIDs.put("AN",
                activity.getResources().getString(R.string.facebook_placement_id_result));
        nativeParameter.setAgencyAdUnitIDs(agencyAdUnitIDs);
        nativeClient.load(nativeParameter, new NativeClient.LoaderListener() {
            @Override
            public void onLoaded(List<NativeRes> nativeResList) {
                AppLog.error("toolbox end loadLJAdResult");
                if (nativeResList.size() > 0) {
                    List<ToolBoxItem> itemList = new ArrayList<ToolBoxItem>();
                    final ArrayList<ResultAD> resultAds = new ArrayList<>();
                    for (int i = 0; i < nativeResList.size(); i++) {
                        NativeRes nativeRes = nativeResList.get(i);
                        AppLog.error(nativeRes.toString());
                        ResultAD resultAD = new ResultAD(nativeRes, 3);
                        resultAds.add(resultAD);
                    }

                    // Written by loadAdConfig from the server's "list" field.
                    int resultAdType = PrefsUtil.getInt(activity, "list");
                    if (1 == resultAdType || -1 == resultAdType) {
                        int mills = 1 * 1000;
                        MainHandler.getMainHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                DeviceInfo.resultAds = resultAds;
                                activity.sendBroadcast(new Intent("com.native.listview.loaded"));
                                loadHotspots(2, 0);
                            }
                        }, mills);
                    }
                }
            }

            @Override
            public void onFailed(int errorCode) {
                AppLog.error("toolbox loadLJAdResult onFailed code=" + errorCode);
            }
        });
    }

    private String serverUrl = "http://wifi-server.example";

    private void loadServerAd() {
        AsyncHttpClient client = new AsyncHttpClient();
        // This local shadows the serverUrl field. Only the local chooses the request host, and the
        // country check picks between the two hosts.
        String serverUrl;
        if ((DeviceUtils.getCountry(activity)).equals("CN")) {
            serverUrl = "http://ad-cn.example:9868";
        } else {
            serverUrl = "http://wifi-server.example";
        }
        AppLog.error(serverUrl);
        client.get(ServerConfig.url(serverUrl + "/app_recomment?cver="
                        + activity.getResources().getString(R.string.update_chanel) + AppConfig.appId),
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        AppLog.error("loadServerAD startNews");
                    }

                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        AppLog.error("loadServerAD onSuccess");
                        AppLog.error(content);
                        ArrayList<ToolBoxItem> itemsAds = new ArrayList<ToolBoxItem>();
                        try {
                            // For any country other than "CN" the field is set to the same host
                            // the non-CN request used.
                            if (!(DeviceUtils.getCountry(activity)).equals("CN")) {
                                WifiHomePresenter.this.serverUrl = "http://wifi-server.example";
                            }
                            // Each array element becomes a type 1 toolbox item. Missing fields
                            // become "" through optString.
                            JSONArray array = new JSONArray(content);
                            if (array != null && array.length() > 0) {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject adJson = array.optJSONObject(i);
                                    AdData adData = new AdData();
                                    adData.setIcon(adJson.optString("icon"));
                                    adData.setTitle(adJson.optString("title"));
                                    adData.setDescription(adJson.optString("des"));
                                    adData.setAdUrl(adJson.optString("adUrl"));
                                    ToolBoxItem toolBoxItem = new ToolBoxItem();
                                    toolBoxItem.sortOrder = 13;
                                    toolBoxItem.type = 1;
                                    toolBoxItem.payload = adData;
                                    toolBoxItem.event = TextUtils.isEmpty(adJson.optString("event")) ? ""
                                            : adJson.optString("event");
                                    itemsAds.add(toolBoxItem);
                                }
                                homeView.onLoadToolBoxItems(itemsAds);
                            } else {
                                AppLog.error("server no data ");

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        AppLog.error("loadServerAD failed " + content);
                    }
                });
    }

    /**
     * Parses a fixed JSON array in the same format as the server ads, giving type 3 items.
     */
    private void loadLocalAd() {
        ArrayList<ToolBoxItem> itemsAds = new ArrayList<ToolBoxItem>();
        try {
            String strLocal = "[]";
            if (!(DeviceUtils.getCountry(activity)).equals("CN")) {
                serverUrl = "http://wifi-server.example";
            }
            AppLog.error(strLocal);
            JSONArray array = new JSONArray(strLocal);

            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject adJson = array.optJSONObject(i);
                    AdData adData = new AdData();
                    adData.setIcon(adJson.optString("icon"));
                    adData.setTitle(adJson.optString("title"));
                    adData.setDescription(adJson.optString("des"));
                    adData.setAdUrl(adJson.optString("adUrl"));
                    ToolBoxItem toolBoxItem = new ToolBoxItem();
                    toolBoxItem.sortOrder = 13;
                    toolBoxItem.type = 3;
                    toolBoxItem.payload = adData;
                    toolBoxItem.event = TextUtils.isEmpty(adJson.optString("event")) ? "" : adJson
                            .optString("event");
                    itemsAds.add(toolBoxItem);
                }
                homeView.onLoadToolBoxItems(itemsAds);
            } else {
                AppLog.error("local no data ");

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Stores the server's "splash" and "list" values as ints. optInt stores 0 for a missing field,
     * and a malformed body leaves the old values.
     */
    private void loadAdConfig() {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            client.get(ServerConfig.url("http://ad-config.example:8090/al_ad?app=" + activity.getPackageName()
                    + "&app=" + AppConfig.appId), new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    AppLog.error("startNews");
                }

                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);
                    AppLog.error("queryAD" + content);
                    try {

                        JSONObject json = new JSONObject(content);
                        int start_id = json.optInt("splash");
                        int list_id = json.optInt("list");
                        PrefsUtil.putInt(activity, "splash", start_id);
                        PrefsUtil.putInt(activity, "list", list_id);

                    } catch (JSONException e) {

                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    AppLog.error(content);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // The hotspot report is collected while the task is constructed, on the posting thread.
    private class ReportTask extends AsyncTask<Void, Void, Void> {

        ReportTask(List<WifiHotspots> list) {
            reportHotspots(list);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

}
