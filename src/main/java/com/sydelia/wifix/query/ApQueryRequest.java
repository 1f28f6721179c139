package com.sydelia.wifix.query;

import android.content.Context;

import com.sydelia.wifix.data.entity.WifiHotspots;
import com.sydelia.wifix.net.FormParams;
import com.sydelia.wifix.net.ResponseListener;
import com.sydelia.wifix.request.ApiRequest;
import com.sydelia.wifix.request.BaseRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Password query: uploads the visible hotspots; the server answers the shared passwords it holds for
 * them. On 200 the result is the uploaded list, the hotspots the server knows carrying their passwords.
 * Other server codes (501 token invalid, ...) come with the server's message; an unreadable answer
 * gives 193, no answer 190.
 */
public class ApQueryRequest extends ApiRequest {

    private String deviceId;
    private String appVersion;
    private String channel;
    private String language;
    private String country;
    private String networkType;
    private String token;
    private List<WifiHotspots> hotspots;
    private int flag;

    public ApQueryRequest(Context context, String deviceId, String appVersion, String channel, String language, String country, String networkType, String token, List<WifiHotspots> hotspots, int flag) {
        super(context);
        this.deviceId = deviceId;
        this.appVersion = appVersion;
        this.channel = channel;
        this.language = language;
        this.country = country;
        this.networkType = networkType;
        this.token = token;
        this.hotspots = hotspots;
        this.flag = flag;
    }

    @Override
    public String getUrl() {
        return "http://wifi-api.example/wifi/query";
    }

    @Override
    public FormParams getRequestParams() {
        // Built anew on each call, so ApListRequest can add its own fields to the result.
        FormParams params = new BaseRequest().buildBaseParams();
        params.add("cmd", flag);
        params.add("token", token);
        params.add("dev_id", deviceId);
        params.add("appVer", appVersion);
        params.add("chan", channel);
        params.add("lang", language);
        params.add("national", country);
        params.add("netModel", networkType);
        // A JSONException stops the list at the hotspot that caused it; the hotspots before it are
        // still sent.
        JSONArray aps = new JSONArray();
        try {
            for (WifiHotspots hotspot : hotspots) {
                JSONObject ap = new JSONObject();
                ap.put("ssid", hotspot.getSsid());
                ap.put("bssid", hotspot.getBssid());
                ap.put("sec", hotspot.getSecurityType());
                aps.put(ap);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.add("aps", aps);
        return params;
    }

    @Override
    public ResponseListener createResponseListener(final ResultCallback callback) {
        return new ResponseListener() {
            @Override
            public void onSuccess(Context c, String body) {
                try {
                    JSONObject obj = new JSONObject(body);
                    // A missing retCode, like any malformed field below, ends in 193.
                    int code = obj.getInt("retCode");
                    if (code != 200) {
                        callback.onResult(code, obj.optString("msg"));
                        return;
                    }
                    JSONArray aps = obj.getJSONArray("aps");
                    // Hotspots are matched by bssid: every uploaded entry with that bssid is
                    // updated, and those the server doesn't name keep their earlier values.
                    // Entries updated before a malformed one stay updated even though the result
                    // is 193.
                    for (int i = 0; i < aps.length(); i++) {
                        JSONObject ap = aps.getJSONObject(i);
                        for (WifiHotspots hotspot : hotspots) {
                            if (ap.getString("bssid").equals(hotspot.getBssid())) {
                                List<String> passwords = new ArrayList<String>();
                                JSONArray pwds = ap.getJSONArray("pwds");
                                for (int j = 0; j < pwds.length(); j++) {
                                    passwords.add(pwds.getString(j));
                                }
                                hotspot.setPasswords(passwords);
                                hotspot.setPasswordSource(ap.optString("pwdSource"));
                                hotspot.setShareState(ap.optString("shareState"));
                                // 1 when the server gave at least one password, 0 for an empty
                                // pwds array.
                                hotspot.setFreeState(passwords.isEmpty() ? 0 : 1);
                            }
                        }
                    }
                    // A new list, but it holds the same hotspot objects that were updated above.
                    callback.onResult(200, new ArrayList<WifiHotspots>(hotspots));
                } catch (JSONException e) {
                    callback.onResult(193, e.getMessage());
                }
            }

            @Override
            public void onFailure(Context c, String errorMsg) {
                callback.onResult(190, errorMsg);
            }
        };
    }
}
