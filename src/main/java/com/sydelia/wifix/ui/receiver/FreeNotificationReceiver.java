/*
 * Handles a tap on the free notification: when the action equals
 * WiFiScreenService.notificationAction it logs, records the click in analytics, and opens
 * WifiXEntryActivity from the application context in a new task kept out of the recents list.
 */
package com.sydelia.wifix.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sydelia.wifix.analytics.AnalyticsHub;
import com.sydelia.wifix.service.WiFiScreenService;
import com.sydelia.wifix.ui.activity.WifiXEntryActivity;
import com.sydelia.wifix.network.AppLog;

public class FreeNotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(WiFiScreenService.notificationAction)) {
			AppLog.error("notification");
			AnalyticsHub.getInstance().trackFreeNotificationClick();
			try {
				Intent intentActivity = new Intent(
						context.getApplicationContext(),
						WifiXEntryActivity.class);
				intentActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
						| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				context.getApplicationContext().startActivity(intentActivity);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
}
