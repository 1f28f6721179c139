/*
 * Builds the form body for the assist request from a FeedbackRequest session plus device and
 * locale values. buildParams adds the base parameters, flat device fields and a body entry.
 * buildBody assembles that entry from three helpers, each turning part of the session into a JSON
 * string, or into null when there is nothing to send, so empty parts are left out. Nested values
 * such as connected_ap and user_has_aps are stored as JSON strings inside the body object, so a
 * reader must decode them a second time.
 */
package com.sydelia.wifix.assist;

import android.os.Build;

import com.sydelia.wifix.data.ApiCommands;
import com.sydelia.wifix.data.AppConfig;
import com.sydelia.wifix.data.DeviceInfo;
import com.sydelia.wifix.data.entity.FeedbackRequest;
import com.sydelia.wifix.data.entity.FeedbackRequest.FeedbackHotspot;
import com.sydelia.wifix.net.FormParams;
import com.sydelia.wifix.network.DeviceUtils;
import com.sydelia.wifix.request.BaseRequest;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AssistPayload extends BaseRequest {

    private FeedbackRequest session;
    private String userId = null;
    private String appVersion = null;
    private String national = null;
    private String aid = null;
    private String language = null;
    private String netModel = null;
    private int screenWidth;
    private int screenHeight;


    public AssistPayload(String userToken, FeedbackRequest feedbackRequest, String national, String appVersion, String androidId, String lang, String netModel, int screenHeight, int screenWidth) {
        this.session = feedbackRequest;
        // The first constructor argument is kept as userId and drives only the null check in
        // buildParams; the userToken key itself is sent empty.
        userId = userToken;
        this.national = national;
        // The build suffix is appended once here, so buildParams sends appVersion as stored.
        this.appVersion = appVersion + AppConfig.VERSION_SUFFIX;
        this.aid = androidId;
        this.language = lang;
        this.netModel = netModel;
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
    }


    /**
     * Returns a JSON array string with ssid, bssid and strength for each hotspot, or null when the
     * list is null or empty, so buildBody omits user_has_aps. Example: two hotspots give a
     * two-element array string.
     */
    private String apListJson() {
        String apList = null;
        JSONArray array = null;
        JSONObject obj = null;
        try {
            List<FeedbackHotspot> hotspots = session.getHotspots();
            if (hotspots != null && hotspots.size() > 0) {
                array = new JSONArray();
                for (int i = 0; i < hotspots.size(); i++) {
                    FeedbackHotspot h = hotspots.get(i);
                    obj = new JSONObject();
                    obj.put("ssid", h.ssid);
                    obj.put("bssid", h.bssid);
                    obj.put("strength", h.strength);
                    array.put(obj);
                }
                apList = array.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return apList;
    }

    /**
     * Writes lat_p and long_p only for the coordinates that are present; with neither of them it
     * returns null rather than "{}".
     */
    private String locationJson() {
        String json = null;
        try {
            JSONObject obj = new JSONObject();
            String lati = session.getLatitude();
            String longi = session.getLongitude();
            if (lati != null) {
                obj.put("lat_p", lati);
            }
            if (longi != null) {
                obj.put("long_p", longi);
            }
            if (obj.length() > 0) {
                json = obj.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Serialises the connected hotspot, including key_source, which the hotspot list omits; a
     * missing hotspot or a JSON failure returns null.
     */
    private String connectedApJson() {
        String connectedApJson = null;
        JSONObject obj = null;
        FeedbackHotspot h = session.getConnectedHotspot();
        if (h != null) {
            try {
                obj = new JSONObject();
                obj.put("ssid", h.ssid);
                obj.put("bssid", h.bssid);
                obj.put("strength", h.strength);
                obj.put("key_source", h.keySource);
                connectedApJson = obj.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return connectedApJson;
    }

    /**
     * try_times is always written, and every other key only when its helper or getter returns
     * non-null. If anything throws, the whole method returns null.
     */
    private String buildBody() {
        String body = null;
        try {
            JSONObject obj = null;
            String connectedAp = connectedApJson();
            obj = new JSONObject();
            if (connectedAp != null) {
                obj.put("connected_ap", connectedAp);
            }
            String op = session.getOperator();
            if (op != null) {
                obj.put("operator", op);
            }
            String apList = apListJson();
            if (apList != null) {
                obj.put("user_has_aps", apList);
            }
            String location = locationJson();
            if (location != null) {
                obj.put("user_location", location);
            }
            obj.put("try_times", session.getTryTimes());
            String other = session.getOther();
            if (other != null) {
                obj.put("other", other);
            }
            body = obj.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return body;
    }

    /**
     * Returns null when userId is null. Otherwise cmd is fixed to the assist command and ts holds
     * epoch milliseconds.
     */
    public FormParams buildParams() {
        if (userId == null) {
            return null;
        }
        FormParams body = buildBaseParams();
        body.add("origChanId", "googleplay");
        body.add("cmd", ApiCommands.ASSIST_CMD);
        body.add("ts", System.currentTimeMillis());
        String contact = "";
        // The session's other field is parsed as JSON to pull out an email for contact. If it is
        // not valid JSON, contact stays empty. If the email key is missing, optString returns an
        // empty string, so contact is empty in that case too.
        String other = session.getOther();
        if (other != null) {
            try {
                JSONObject obj = new JSONObject(other);
                contact = obj.optString("email");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        body.add("contact", contact);
        if (session != null) {
            body.add("content", session.getContent());
        }
        body.add("osVer", DeviceUtils.getOsVersion());
        body.add("appVer", appVersion);
        body.add("mac", DeviceInfo.mac);
        body.add("aid", aid);
        body.add("imei", DeviceInfo.imei);
        body.add("imsi", DeviceInfo.imsi);
        body.add("gid", "");
        body.add("lang", language);
        body.add("national", national);
        body.add("netModel", netModel);
        body.add("misc", Build.FINGERPRINT);
        // Missing coordinates are sent as empty strings at top level, while buildBody leaves them
        // out of user_location.
        body.add("longi", session.getLongitude() == null ? "" : session.getLongitude());
        body.add("lati", session.getLatitude() == null ? "" : session.getLatitude());
        body.add("scrL", screenHeight);
        body.add("scrW", screenWidth);
        // userToken, connSsid and connBssid are fixed empty strings here, and aps is an empty
        // array.
        body.add("userToken", "");
        body.add("connSsid", "");
        body.add("connBssid", "");
        body.add("aps", new JSONArray());
        // buildBody returns null when serialisation fails, and that value is added as it is.
        body.add("body", buildBody());
        return body;
    }
}
