/*
 * Keeps the Wi-Fi and hotspot notification in step with system state and carries out the
 * notification's switch taps. Wi-Fi state and connection broadcasts update the notification text
 * and share intent through NotificationHelper. The custom SWITCH and APSWITCH actions toggle Wi-Fi
 * or the hotspot through WifiHelper. Hotspot state broadcasts and WiFiScreenService's
 * connected-count broadcast refresh the hotspot part. Each action is tested in its own if-block
 * rather than an else-if chain.
 */
package com.sydelia.wifix.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.WifiManager;

import com.sydelia.wifix.R;
import com.sydelia.wifix.analytics.AnalyticsHub;
import com.sydelia.wifix.service.WiFiScreenService;
import com.sydelia.wifix.ui.notify.NotificationHelper;
import com.sydelia.wifix.network.AppLog;
import com.sydelia.wifix.network.WifiHelper;

public class WifiStateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Resources resources = context.getResources();


		if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
			// A missing state extra counts as disabled, so such an intent shows the Wi-Fi-off
			// notification.
			int status = intent.getIntExtra(
					WifiManager.EXTRA_WIFI_STATE,
					WifiManager.WIFI_STATE_DISABLED);
			// Intermediate states such as enabling or disabling change nothing.
			if (WifiManager.WIFI_STATE_DISABLED == status) {
				NotificationHelper.getInstance(context).resetShareIntent();
				NotificationHelper.getInstance(context).showWifiOff();
			}

			if (WifiManager.WIFI_STATE_ENABLED == status) {
				NotificationHelper.getInstance(context).setShareIntent();
				NotificationHelper.getInstance(context).showWifiOn();
			}

		}

		if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
			NetworkInfo netInfo = intent
					.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

			if (netInfo != null) {
				DetailedState currentState = netInfo.getDetailedState();
				if (currentState != null) {

					String bssid = intent.getStringExtra(WifiManager.EXTRA_BSSID);

					// Disconnected with no BSSID is treated as not connected; the same message
					// fills both arguments of updateWifiSwitch.
					if (currentState.compareTo(DetailedState.DISCONNECTED) == 0
							&& bssid == null) {
						String message = resources.getString(
								R.string.text_wifi_not_connected);
						NotificationHelper.getInstance(context).resetShareIntent();
						NotificationHelper.getInstance(context)
								.updateWifiSwitch(message, message);
					}

					if (currentState.compareTo(DetailedState.CONNECTED) == 0
							&& bssid != null) {
						// The network name from getExtraInfo() may be wrapped in double quotes,
						// which are stripped before display; a null name leaves the notification
						// as it is.
						String message = netInfo.getExtraInfo();
						if (message != null) {
							message = message.replace("\"", "").trim();
							NotificationHelper.getInstance(context).setShareIntent();

							NotificationHelper.getInstance(context)
									.updateWifiSwitch(message, message);
						}
					}
				}
			}

		}

		if (action.equals("com.sydelia.wifix.SWITCH")) {
			// Only an enabled state switches Wi-Fi off; every other state, including enabling,
			// switches it on.
			if (WifiManager.WIFI_STATE_ENABLED == WifiHelper.getInstance()
					.getWifiState()) {

				AnalyticsHub.getInstance().trackUserSwitch(
						"LJ_CLICK_NOTIFICATION_SWITCH", "SWITCH_WIFI_OFF");

				try {
					WifiHelper.getInstance().disableWifi();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {

				AnalyticsHub.getInstance().trackUserSwitch(
						"LJ_CLICK_NOTIFICATION_SWITCH", "SWITCH_WIFI_ON");

				try {
					WifiHelper.getInstance().enableWifi();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		if (action.equals("com.sydelia.wifix.APSWITCH")) {
			int state = WifiHelper.getInstance().getApState();
			AppLog.error("ACTION_NOTIFICATION_AP_SWITCH " + state);
			// hotspot states: 10 disabling, 11 disabled, 12 enabling, 13 enabled, 14 failed
			switch (state) {
			// Disabled, disabling or failed hotspots are turned on, and enabled or enabling ones
			// are turned off; any other value is ignored.
			case 11:
			case 10:
			case 14:
				WifiHelper.getInstance().setApEnabled(null, true);
				break;
			case 13:
			case 12:
				WifiHelper.getInstance().setApEnabled(null, false);
				break;
			default:
				break;
			}
		}

		if (intent.getAction()
				.equals("android.net.wifi.WIFI_AP_STATE_CHANGED")) {
			// A missing extra defaults to 14, the failed state, so the hotspot is shown as off.
			int wifiState = intent.getIntExtra("wifi_state", 14);
			AppLog.error("NotificationReceiver " + wifiState);

			switch (wifiState) {
			case 12: {
				NotificationHelper.getInstance(context).showApOn();
				AppLog.error(
						"NotificationReceiver WIFI_AP_STATE_ENABLING");
			}
				break;
			case 13: {
				NotificationHelper.getInstance(context).showApOn();
				AppLog.error(
						"NotificationReceiver WIFI_AP_STATE_ENABLED");
			}
				break;
			case 10: {
				NotificationHelper.getInstance(context).showApOff();
				AppLog.error(
						"NotificationReceiver WIFI_AP_STATE_DISABLING");
			}
				break;
			case 11: {
				NotificationHelper.getInstance(context).showApOff();
				AppLog.error(
						"NotificationReceiver WIFI_AP_STATE_DISABLED");
			}
				break;
			case 14: {
				NotificationHelper.getInstance(context).showApOff();
				AppLog.error(
						"NotificationReceiver WIFI_AP_STATE_FAILED");
			}
				break;
			default: {
				AppLog.error(
						"NotificationReceiver default");
				NotificationHelper.getInstance(context).showApOff();
			}
				break;

			}

		}

		if (intent.getAction()
				.equals(WiFiScreenService.apConnectedAction)) {
			// The count defaults to 0 and is formatted into the text_ap_not_open string.
			int connectedCount = intent.getIntExtra("count", 0);
			AppLog.error(
					"received connected devices count " + connectedCount);
			NotificationHelper.getInstance(context)
					.updateApSwitch(context.getResources().getString(
							R.string.text_ap_not_open, connectedCount + ""));
		}
	}
}
