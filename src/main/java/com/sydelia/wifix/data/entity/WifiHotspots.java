package com.sydelia.wifix.data.entity;

import com.sydelia.wifix.network.WifiHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One scanned hotspot. Hotspots sharing an SSID are grouped by WifiHelper.groupHotspots: the
 * strongest becomes the head and holds the others as children. The natural order is by signal,
 * strongest first.
 */
public class WifiHotspots implements Serializable, Comparable<WifiHotspots> {

    private int index;
    private String ssid;
    private String bssid;
    // signal quality 0..100, set from the rssi by WifiHelper.toHotspots
    private float signalQuality;
    // 0 open, 1 WEP, 2 WPA
    private int securityType;
    /**
     * -1 means no saved network configuration. getConfiguredCount depends on this value.
     */
    private int networkId = -1;
    // passwords known for this hotspot (from the server, or typed and AES-encrypted)
    private List<String> passwords = new ArrayList<String>();
    private String passwordSource;
    private String shareState;
    // non-zero when the server's answer gives the hotspot's password
    private int freeState;
    private String longitude;
    private String latitude;
    /**
     * May be null; getGroupedHotspots and updateFromChildren both accept that.
     */
    private List<WifiHotspots> children;

    public void setIndex(int index) {
        this.index = index;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public void setSignalQuality(float signalQuality) {
        this.signalQuality = signalQuality;
    }

    public float getLevel() {
        return signalQuality;
    }

    public int getSecurityType() {
        return securityType;
    }

    public void setSecurityType(int securityType) {
        this.securityType = securityType;
    }

    public int getNetworkId() {
        return networkId;
    }

    public void setNetworkId(int networkId) {
        this.networkId = networkId;
    }

    /**
     * 1 when the hotspot is saved (networkId 0 or above), else 0.
     */
    public int getConfiguredCount() {
        return networkId > -1 ? 1 : 0;
    }

    public List<String> getPasswords() {
        return passwords;
    }

    public void setPasswords(List<String> passwords) {
        this.passwords = passwords;
    }

    public void clearPasswords() {
        // a new list, since the old one may be shared with the hotspot cache
        passwords = new ArrayList<String>();
    }

    /**
     * Returns an empty string, never null, when no password is known; otherwise the first one in
     * the list.
     */
    public String getPassword() {
        return passwords == null || passwords.isEmpty() ? "" : passwords.get(0);
    }

    /**
     * True as soon as one password is known, whatever its source.
     */
    public boolean isShared() {
        return passwords != null && !passwords.isEmpty();
    }

    public String getPasswordSource() {
        return passwordSource;
    }

    public void setPasswordSource(String passwordSource) {
        this.passwordSource = passwordSource;
    }

    public String getShareState() {
        return shareState;
    }

    public void setShareState(String shareState) {
        this.shareState = shareState;
    }

    public int getFreeState() {
        return freeState;
    }

    /**
     * Any non-zero freeState counts, not just 1.
     */
    public boolean isComFree() {
        return freeState != 0;
    }

    public void setFreeState(int freeState) {
        this.freeState = freeState;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    /**
     * Re-reads the saved network id, so the result screen sees whether the hotspot is saved now.
     */
    public void refreshState() {
        // Runs a WifiHelper lookup, so call it after the saved networks change and off any loop
        // that must stay fast.
        networkId = WifiHelper.getInstance().getNetworkIdForHotspot(this);
    }

    public List<WifiHotspots> getChildren() {
        return children;
    }

    public void setChildren(List<WifiHotspots> children) {
        this.children = children;
    }

    /**
     * A head without passwords takes those of the first child that has some.
     */
    public void updateFromChildren() {
        // A head that already has passwords keeps them, even when a child's differ.
        if (isShared() || children == null) {
            return;
        }
        for (WifiHotspots child : children) {
            if (child.isShared()) {
                // The head takes the child's list itself, not a copy, so a change to one list
                // shows in the other.
                passwords = child.getPasswords();
                // The source and states come from the same child, so they describe the passwords
                // just taken.
                passwordSource = child.getPasswordSource();
                shareState = child.getShareState();
                freeState = child.getFreeState();
                return;
            }
        }
    }

    /**
     * @return this hotspot followed by its children
     */
    public List<WifiHotspots> getGroupedHotspots() {
        // A new list on every call, with the head always first, even when there are no children.
        List<WifiHotspots> grouped = new ArrayList<WifiHotspots>();
        grouped.add(this);
        if (children != null) {
            grouped.addAll(children);
        }
        return grouped;
    }

    @Override
    public int compareTo(WifiHotspots another) {
        // The arguments are swapped so a stronger signal sorts first: with qualities 80 and 40,
        // the 80 hotspot compares as smaller.
        return Float.compare(another.signalQuality, signalQuality);
    }
}
