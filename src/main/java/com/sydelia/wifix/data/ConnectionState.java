package com.sydelia.wifix.data;

import com.sydelia.wifix.data.entity.WifiHotspots;

/**
 * The hotspot the device is connected to, as the home screen last saw it, plus the header type
 * shown for it and a latch that is set once the location-permission step has run.
 */
public class ConnectionState {

    private WifiHotspots hotspot;
    private String ssid;
    private boolean connected;
    private int type;
    private boolean suspended;

    public WifiHotspots getHotspot() {
        return hotspot;
    }

    public String getSsid() {
        return ssid;
    }

    public boolean isConnected() {
        return connected;
    }

    public void markConnected(WifiHotspots hotspot) {
        this.hotspot = hotspot;
        this.ssid = hotspot.getSsid();
        this.connected = true;
    }

    public void reset() {
        hotspot = null;
        ssid = null;
        connected = false;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isSuspended() {
        return suspended;
    }

    public void suspend() {
        suspended = true;
    }

    public void resume() {
        suspended = false;
    }
}
