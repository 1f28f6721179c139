// Stand-in for Google Analytics' install-campaign receiver: InstallReceiver passes the install
// referrer broadcast on with new CampaignTrackingReceiver().onReceive(context, intent). No
// analytics SDK is here, so it takes the broadcast and keeps nothing.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CampaignTrackingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
