/*
 * Keeps one ongoing notification with a custom RemoteViews layout, showing a Wi-Fi switch, a
 * hotspot switch and connect, home and share shortcuts. A single lazily created instance holds the
 * application context, the notification manager, one builder and one RemoteViews. setupActions
 * attaches click targets and sets the layout as the builder's content. The show and update methods
 * then change the same RemoteViews and builder and post again under id 0xe9, so each call replaces
 * the notification on screen. cancelNotification removes it.
 */
package com.sydelia.wifix.ui.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.sydelia.wifix.R;
import com.sydelia.wifix.network.AppLog;
import com.sydelia.wifix.ui.activity.WifiXEntryActivity;

/**
 * 通知帮助类
 */
public class NotificationHelper {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static NotificationHelper instance;
    Context context;
    Resources resources;
    NotificationManager notificationManager;
    NotificationCompat.Builder builder;
    RemoteViews remoteViews;

    private NotificationHelper(Context context) {
        this.context = context;
        this.resources = context.getResources();

        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.builder = new NotificationCompat.Builder(context);
        // One RemoteViews is reused for every update, so changes from earlier calls carry into
        // later posts.
        this.remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_wifix_notification);
    }

    /**
     * Double-checked locking, so only one instance is built even if threads race. Only the
     * application context is kept, and the context passed on later calls is ignored.
     */
    public static NotificationHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (NotificationHelper.class) {
                if (instance == null) {
                    instance = new NotificationHelper(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    public NotificationHelper setupActions() {
        Intent intent = new Intent("com.sydelia.wifix.SWITCH");
        // The SWITCH and APSWITCH broadcasts share request code 10087 but differ in action, so
        // they stay separate PendingIntents. The on view and the off view of each switch fire the
        // same broadcast.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 10087, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.notification_switch, pendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.notification_switch_off, pendingIntent);

        Intent intent_ap = new Intent("com.sydelia.wifix.APSWITCH");
        PendingIntent pendingIntent_ap = PendingIntent.getBroadcast(context, 10087, intent_ap, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.notification_ap_switch, pendingIntent_ap);
        remoteViews.setOnClickPendingIntent(R.id.notification_ap_switch_off, pendingIntent_ap);

        // The three activity shortcuts also share request code 10087 and differ by action.
        // FLAG_UPDATE_CURRENT refreshes the wifix_call_type extra (-10, -9 or -8) on any matching
        // PendingIntent that already exists.
        Intent intent_connect = new Intent(context, WifiXEntryActivity.class);
        intent_connect.putExtra("wifix_call_type", -10);
        intent_connect.setAction("com.notify.connect");
        PendingIntent pendingIntent_connect = PendingIntent.getActivity(context, 10087, intent_connect, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.notification_connect, pendingIntent_connect);

        Intent intent_home = new Intent(context, WifiXEntryActivity.class);
        intent_home.putExtra("wifix_call_type", -9);
        intent_home.setAction("com.notify.home");
        PendingIntent pendingIntent_home = PendingIntent.getActivity(context, 10087, intent_home, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.notification_home, pendingIntent_home);

        Intent intent_share = new Intent(context, WifiXEntryActivity.class);
        intent_share.putExtra("wifix_call_type", -8);
        intent_share.setAction("com.notify.share");
        PendingIntent pendingIntent_share = PendingIntent.getActivity(context, 10087, intent_share, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.notification_share, pendingIntent_share);

        // Ongoing, so the user cannot swipe it away; only cancelNotification or the system removes
        // it.
        builder.setContent(remoteViews).setPriority(Notification.PRIORITY_DEFAULT).setOngoing(true).setSmallIcon(R.drawable.icon_notify);
        return this;
    }

    /**
     * Changes only the text of the Wi-Fi switch view, not which of the on and off views is
     * visible. It then reposts under the shared id.
     */
    public void updateWifiSwitch(String ticker, String switchWifi) {
        remoteViews.setTextViewText(R.id.notification_switch, switchWifi);
        builder.setTicker(ticker);
        notificationManager.notify(0xe9, builder.build());
    }

    /**
     * The same string serves as both the hotspot switch label and the ticker.
     */
    public void updateApSwitch(String ticker) {
        remoteViews.setTextViewText(R.id.notification_ap_switch, ticker);
        builder.setTicker(ticker);
        notificationManager.notify(0xe9, builder.build());
    }

    /**
     * The on and off states are two separate views. One is made visible and the other invisible,
     * so only one shows at a time. The label is formatted with the argument "0".
     */
    public void showApOn() {
        AppLog.debug("switchAPOn");
        remoteViews.setViewVisibility(R.id.notification_ap_switch, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.notification_ap_switch_off, View.INVISIBLE);
        remoteViews.setTextViewText(R.id.notification_ap_switch, resources.getString(R.string.text_ap_not_open, "0"));
        builder.setSmallIcon(R.drawable.icon_notify);
        builder.setTicker(resources.getString(R.string.text_ap_on));
        notificationManager.notify(0xe9, builder.build());
    }

    /**
     * The null checks let this run safely even if a field was not set.
     */
    public void showApOff() {
        if (remoteViews != null) {
            remoteViews.setViewVisibility(R.id.notification_ap_switch, View.INVISIBLE);
            remoteViews.setViewVisibility(R.id.notification_ap_switch_off, View.VISIBLE);
            remoteViews.setTextViewText(R.id.notification_ap_switch_off, resources.getString(R.string.text_ap_off));
        }
        if (builder != null && notificationManager != null) {
            builder.setSmallIcon(R.drawable.icon_notify);
            builder.setTicker(resources.getString(R.string.text_ap_off));
            notificationManager.notify(0xe9, builder.build());
        }

    }

    public void showWifiOn() {
        AppLog.debug("switchWifiOn");
        remoteViews.setViewVisibility(R.id.notification_switch, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.notification_switch_off, View.INVISIBLE);
        remoteViews.setTextViewText(R.id.notification_switch, resources.getString(R.string.text_wifi_not_connected));
        builder.setSmallIcon(R.drawable.icon_notify);
        builder.setTicker(resources.getString(R.string.text_wifi_on));
        notificationManager.notify(0xe9, builder.build());
    }

    /**
     * Points the share shortcut at a PendingIntent for an empty Intent. No notify happens here, so
     * the change appears only at the next post from one of the show or update methods.
     */
    public void resetShareIntent() {
        PendingIntent pendingIntent_share = PendingIntent.getActivity(context, 10087, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
        if (remoteViews != null)
            remoteViews.setOnClickPendingIntent(R.id.notification_share, pendingIntent_share);
    }

    /**
     * Restores the same share target that setupActions sets. Like resetShareIntent, it only takes
     * effect at the next post.
     */
    public void setShareIntent() {
        Intent intent_share = new Intent(context, WifiXEntryActivity.class);
        intent_share.putExtra("wifix_call_type", -8);
        intent_share.setAction("com.notify.share");
        PendingIntent pendingIntent_share = PendingIntent.getActivity(context, 10087, intent_share, PendingIntent.FLAG_UPDATE_CURRENT);
        if (remoteViews != null)
            remoteViews.setOnClickPendingIntent(R.id.notification_share, pendingIntent_share);
    }

    public void showWifiOff() {
        if (remoteViews != null) {
            remoteViews.setViewVisibility(R.id.notification_switch, View.INVISIBLE);
            remoteViews.setViewVisibility(R.id.notification_switch_off, View.VISIBLE);
            remoteViews.setTextViewText(R.id.notification_switch_off, resources.getString(R.string.text_wifi_off));
        }
        if (builder != null && notificationManager != null) {
            builder.setSmallIcon(R.drawable.icon_notify);
            builder.setTicker(resources.getString(R.string.text_wifi_off));
            notificationManager.notify(0xe9, builder.build());
        }
    }

    /**
     * cancelAll removes every notification this app has posted, not only the one with id 0xe9.
     */
    public void cancelNotification() {
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }

}
