package com.sydelia.wifix.request.apinfo;

import android.content.Context;

import com.sydelia.wifix.data.ApiCommands;
import com.sydelia.wifix.data.entity.WifiHotspots;
import com.sydelia.wifix.net.FormParams;
import com.sydelia.wifix.query.ApQueryRequest;

import java.util.List;

/**
 * Single-key password query: asks the server for the hotspot with the given bssid (key/value narrow the
 * question). The answer is read as a password query's ({@link ApQueryRequest}).
 */
public class ApListRequest extends ApQueryRequest {

    private String bssid;
    private String bssidRaw;
    private String key;
    private String value;

    public ApListRequest(Context context, String deviceId, String appVersion, String channel, String language, String country, String networkType, String token, String bssid, String bssidRaw, List<WifiHotspots> hotspots, String key, String value) {
        // The command is always ApiCommands.AP_LIST; the answer is matched against the given
        // hotspots like any password query's.
        super(context, deviceId, appVersion, channel, language, country, networkType, token, hotspots, ApiCommands.AP_LIST);
        this.bssid = bssid;
        this.bssidRaw = bssidRaw;
        this.key = key;
        this.value = value;
    }

    @Override
    public String getUrl() {
        return "http://wifi-api.example/wifi/ap_list";
    }

    @Override
    public FormParams getRequestParams() {
        // Starts from the full query form, hotspot list included, and adds the single-key fields
        // after it.
        FormParams params = super.getRequestParams();
        params.add("bssid", bssid);
        params.add("bssidRaw", bssidRaw);
        params.add("key", key);
        params.add("value", value);
        return params;
    }
}
