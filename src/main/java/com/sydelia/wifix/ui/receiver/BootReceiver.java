/*
 * Starts the app's background work whenever a broadcast with a non-null action arrives: it starts
 * WiFiScreenService, asks NativeLibInstaller to install its native library, then logs the action.
 */
package com.sydelia.wifix.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sydelia.wifix.service.WiFiScreenService;
import com.sydelia.wifix.network.AppLog;
import com.sydelia.wifix.network.NativeLibInstaller;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		AppLog.error("BootReceiver", "BootReceiver received!");
		String action = intent.getAction();
		// The action is never compared with any value, so every delivered broadcast that carries
		// one triggers the same start-up.
		if (action != null) {
			Intent serviceInt = new Intent(context, WiFiScreenService.class);
			context.startService(serviceInt);

			NativeLibInstaller.getInstance().installNativeLib(context);

			AppLog.error(intent.getAction());
		}
	}
}
