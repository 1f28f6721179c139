package com.sydelia.wifix.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.sydelia.wifix.R;
import com.sydelia.wifix.data.ApiCommands;
import com.sydelia.wifix.data.entity.WifiHotspots;
import com.sydelia.wifix.network.AppLog;
import com.sydelia.wifix.network.DeviceUtils;
import com.sydelia.wifix.network.MainHandler;
import com.sydelia.wifix.network.PrefsUtil;
import com.sydelia.wifix.network.WifiHelper;
import com.sydelia.wifix.ui.receiver.FreeNotificationReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * Background service, started with the app and after boot. It starts the Wi-Fi notification
 * service, asks the server about the hotspots around and keeps those it knows passwords for. That
 * cache goes to the home screen as {@link #cacheAction} (extra "wificache") once it is loaded and
 * whenever the home screen asks with {@link #callCacheAction}. When the "free_wifi_notification"
 * setting is on and some of them are locked hotspots with a shared password, it posts the free
 * Wi-Fi notification, whose click broadcasts {@link #notificationAction}. While the personal hotspot
 * is on, it sends the number of devices connected to it as {@link #apConnectedAction} (extra
 * "count"), at once and every 10 s.
 */
public class WiFiScreenService extends Service {

    public static String cacheAction = "com.sydelia.wifix.CACHE";
    public static String callCacheAction = "com.sydelia.wifix.CALL_CACHE";
    public static String apConnectedAction = "com.sydelia.wifix.AP_CONNECTED";
    public static String notificationAction = "com.sydelia.wifix.FREE_NOTIFICATION";

    /**
     * Empty until the first query succeeds, so a callCacheAction request before then gets an empty
     * list.
     */
    private ArrayList<WifiHotspots> cache = new ArrayList<>();

    private BroadcastReceiver callCacheReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            sendCache();
        }
    };

    private boolean apOn;

    private Runnable countApDevices = new Runnable() {
        @Override
        public void run() {
            if (apOn) {
                // Reposts itself every 10 s while apOn holds; the first run after apOn turns false
                // ends the chain.
                sendBroadcast(new Intent(apConnectedAction).putExtra("count", DeviceUtils.getReachableArpHosts().size()));
                MainHandler.getBackgroundHandler().postDelayed(this, 10000);
            }
        }
    };

    private BroadcastReceiver apStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only state 13 counts as on; an intent without the extra falls back to 14 and counts
            // as off.
            apOn = intent.getIntExtra("wifi_state", 14) == 13;
            // Pending runs are dropped before posting, so each state change restarts the count
            // instead of adding a second chain.
            MainHandler.getBackgroundHandler().removeCallbacks(countApDevices);
            MainHandler.getBackgroundHandler().post(countApDevices);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        AppLog.error("WiFiScreenService onCreate");
        registerReceiver(callCacheReceiver, new IntentFilter(callCacheAction));
        // Each receiver registered here is unregistered in onDestroy.
        registerReceiver(apStateReceiver, new IntentFilter("android.net.wifi.WIFI_AP_STATE_CHANGED"));
        startService(new Intent(this, WiFiService.class));
        queryHotspots();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(callCacheReceiver);
        unregisterReceiver(apStateReceiver);
        // Ends the AP counting chain at its next run.
        apOn = false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void queryHotspots() {
        MainHandler.getBackgroundHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    WifiHelper.getInstance().init(WiFiScreenService.this);
                    WifiHelper.getInstance().scanNow(new WifiHelper.ResultCallback() {
                        @Override
                        public void onResult(Object msg, int code) {
                            // The scan's code isn't checked; msg is taken as the scan result list.
                            List<WifiHotspots> hotspots = WifiHelper.toHotspots((List) msg);
                            WifiHelper.uploadHotspots(WiFiScreenService.this, hotspots, ApiCommands.QUERY, new WifiHelper.ResultCallback() {
                                @Override
                                public void onResult(Object response, int code) {
                                    // On any other answer the previous cache stays and nothing is
                                    // broadcast.
                                    if (response != null && code == 200) {
                                        // A copy, so the cache doesn't share the list object the
                                        // callback handed over.
                                        cache = new ArrayList<>((List<WifiHotspots>) response);
                                        sendCache();
                                        showFreeNotification();
                                    }
                                }
                            });
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void sendCache() {
        Intent intent = new Intent(cacheAction);
        // An ArrayList goes as a Serializable extra, so WifiHotspots has to be serializable too.
        intent.putExtra("wificache", cache);
        sendBroadcast(intent);
    }

    private void showFreeNotification() {
        int count = 0;
        for (WifiHotspots hotspot : cache) {
            // Counts locked hotspots (security type not 0) for which isShared holds.
            if (hotspot.isShared() && hotspot.getSecurityType() != 0) {
                count++;
            }
        }
        // Nothing is posted when none qualify or the setting is off.
        if (count == 0 || !PrefsUtil.getBoolean(this, "free_wifi_notification")) {
            return;
        }
        Intent click = new Intent(this, FreeNotificationReceiver.class);
        click.setAction(notificationAction);
        // FLAG_IMMUTABLE is required for PendingIntents from Android 12 on; FLAG_UPDATE_CURRENT
        // reuses the same PendingIntent on a repost. The fixed notification id makes a new post
        // replace the one shown.
        Notification notification = new Notification.Builder(this)
                .setSmallIcon(R.drawable.icon_notify)
                .setContentTitle(getString(R.string.text_free_wifi_title))
                .setContentText(getString(R.string.text_free_wifi_content, count))
                .setContentIntent(PendingIntent.getBroadcast(this, 10088, click, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .setAutoCancel(true)
                .build();
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(0xea, notification);
    }
}
