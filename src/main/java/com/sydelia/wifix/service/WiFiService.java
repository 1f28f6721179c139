/*
 * Runs a foreground service that keeps the Wi-Fi status notification in step with the device when
 * the "notification" preference is on. onCreate sets up the notification actions and registers one
 * WifiStateReceiver. That receiver hears the app's switch actions, Wi-Fi state, network state,
 * hotspot state and connected-device broadcasts, and refreshApState then pushes the current
 * hotspot state once. onStartCommand promotes the service to the foreground, and onDestroy
 * unregisters the receiver and cancels the notification. The receiver field is set only when the
 * preference was on, so it can be null in onDestroy.
 */
package com.sydelia.wifix.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.sydelia.wifix.network.AppLog;
import com.sydelia.wifix.network.PrefsUtil;
import com.sydelia.wifix.network.WifiHelper;
import com.sydelia.wifix.ui.notify.NotificationHelper;
import com.sydelia.wifix.ui.receiver.WifiStateReceiver;

public class WiFiService extends Service {

    private WifiStateReceiver receiver;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; catching it here lets the notification still be cancelled on the next line.
        try {
            if (receiver != null) {
                unregisterReceiver(receiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        NotificationHelper.getInstance(getApplicationContext()).cancelNotification();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 以前台服务方式运行
        Notification notification = new Notification();
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
        // A bare Notification, flagged ongoing and not clearable, under its own id (the platform
        // refuses 0; 0xe9 is the Wi-Fi notification's).
        startForeground(1, notification);
        // With START_NOT_STICKY the system does not recreate the service after killing it unless
        // new start intents are pending.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppLog.error("WiFiService onCreate");
        boolean notificationOn = PrefsUtil.getBoolean(this, "notification");
        AppLog.error("WiFiService onCreate bool=" + notificationOn);
        // The preference is read only in onCreate; the settings screen restarts the service when
        // it changes.
        if (notificationOn) {
            NotificationHelper.getInstance(getApplicationContext()).setupActions();
            receiver = new WifiStateReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.sydelia.wifix.SWITCH");
            filter.addAction("com.sydelia.wifix.APSWITCH");
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            filter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
            filter.addAction(WiFiScreenService.apConnectedAction);
            registerReceiver(receiver, filter);
            // The receiver only sees later state changes, so the current hotspot state is read
            // once here to set the notification right away.
            refreshApState();
        } else {
            NotificationHelper.getInstance(getApplicationContext()).cancelNotification();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Reads the raw hotspot state and picks a notification: for example 13 (enabled) gives
     * showApOn and 11 (disabled) gives showApOff; any other value leaves the notification
     * unchanged.
     */
    public void refreshApState() {
        int state = WifiHelper.getInstance().getApState();
        AppLog.error("ACTION_NOTIFICATION_AP_SWITCH " + state);
        // 12/13: 热点开启中/已开启; 10/11/14: 关闭中/已关闭/失败
        if (state == 13 || state == 12) {
            NotificationHelper.getInstance(getApplicationContext()).showApOn();
        } else if (state == 11 || state == 10 || state == 14) {
            NotificationHelper.getInstance(getApplicationContext()).showApOff();
        }
    }
}
