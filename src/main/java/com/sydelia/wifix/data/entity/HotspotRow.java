package com.sydelia.wifix.data.entity;

import com.sydelia.wifix.data.bean.ResultAD;

/**
 * One row of the sectioned Wi-Fi list: a hotspot, an ad, or the empty-tips row of a section.
 */
public class HotspotRow {

    private int sectionId;
    private String sectionTitle;
    /**
     * The kind of a row follows from which of hotspot, ad and emptyTips is non-null. This class
     * does not keep more than one from being set.
     */
    private WifiHotspots hotspot;
    private ResultAD ad;
    private String emptyTips;

    public int getSectionId() {
        return sectionId;
    }

    public void setSectionId(int sectionId) {
        this.sectionId = sectionId;
    }

    public String getSectionTitle() {
        return sectionTitle;
    }

    public void setSectionTitle(String sectionTitle) {
        this.sectionTitle = sectionTitle;
    }

    public WifiHotspots getHotspot() {
        return hotspot;
    }

    public void setHotspot(WifiHotspots hotspot) {
        this.hotspot = hotspot;
    }

    public ResultAD getAd() {
        return ad;
    }

    public void setAd(ResultAD ad) {
        this.ad = ad;
    }

    public String getEmptyTips() {
        return emptyTips;
    }

    public void setEmptyTips(String emptyTips) {
        this.emptyTips = emptyTips;
    }
}
