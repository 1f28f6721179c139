package com.sydelia.wifix.data;

import com.sydelia.wifix.data.entity.WifiHotspots;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Hotspots with the passwords the server returned, by bssid.
 */
public class HotspotCache {

    private final Map<String, WifiHotspots> hotspots = Collections.synchronizedMap(new HashMap<String, WifiHotspots>());

    public void putHotspot(String bssid, WifiHotspots hotspot) {
        hotspots.put(bssid, hotspot);
    }

    public WifiHotspots getHotspot(String bssid) {
        return hotspots.get(bssid);
    }

    public int size() {
        return hotspots.size();
    }
}
