package com.sydelia.wifix.data.entity;

import java.util.List;

/**
 * A user's feedback about hotspots, sent by the assist request.
 */
public class FeedbackRequest {

    private List<FeedbackHotspot> hotspots;
    private FeedbackHotspot connectedHotspot;
    /**
     * Coordinates are strings, the same form LocationHelper passes to its callback.
     */
    private String latitude;
    private String longitude;
    private String operator;
    private int tryTimes;
    // JSON text, e.g. {"email": "..."}
    private String other;
    private String content;

    public List<FeedbackHotspot> getHotspots() {
        return hotspots;
    }

    public FeedbackHotspot getConnectedHotspot() {
        return connectedHotspot;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getOperator() {
        return operator;
    }

    public int getTryTimes() {
        return tryTimes;
    }

    /**
     * Null until setOther is called. When set, it is JSON text, not a parsed object.
     */
    public String getOther() {
        return other;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setOther(String other) {
        this.other = other;
    }

    /**
     * The hotspot being connected or shared: also the record of the current connection.
     */
    public static class FeedbackHotspot {
        /**
         * Public fields without accessors; a field that is never set stays null or 0.
         */
        public String ssid;
        public String bssid;
        public int strength;
        public String keySource;
        // "private" or "shared"
        public String shareType;
    }
}
