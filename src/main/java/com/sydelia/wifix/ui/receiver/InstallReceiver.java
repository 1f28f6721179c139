/*
 * Records an install and its referrer. It tracks the install, joins every intent extra into one "
 * key->value" string ("unknown" when there are no extras), reports that string as the referrer,
 * then passes the same intent to Google Analytics' CampaignTrackingReceiver.
 */
package com.sydelia.wifix.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.sydelia.wifix.analytics.AnalyticsHub;
import com.sydelia.wifix.network.AppLog;

public class InstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    	try {
	        AppLog.error("InstallReceiver Context: " + context);
	        
			AnalyticsHub.getInstance().trackInstallHappened();
	
			String extras = "";
	        Bundle b = intent.getExtras();
	        if(b!=null){
		        AppLog.error("InstallReceiver Extras:");
		        for(String key:b.keySet()){
		        	AppLog.error("InstallReceiver " + key + " -> " + b.get(key));
		        	extras += " " + key + "->" + b.get(key); 
		        }
	        } else {
	        	AppLog.error("InstallReceiver Extras are null");
	        	extras = "unknown";
	        }
	        
			AnalyticsHub.getInstance().trackInstallReferrer(extras);
			
	        // Runs last, so both analytics calls above have already been made; any exception is
	        // caught and printed below.
	        new CampaignTrackingReceiver().onReceive(context, intent);   
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
}
