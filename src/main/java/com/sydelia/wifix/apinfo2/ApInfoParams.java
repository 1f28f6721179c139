/*
 * Builds the form body for the token command: the parent's base parameters, a cmd entry, and a
 * requestInfo JSON object describing the device. Constructor values are combined with static
 * DeviceInfo fields and OS build data, all read when buildParams runs. Each call therefore
 * reflects the current DeviceInfo state and carries a fresh timestamp.
 */
package com.sydelia.wifix.apinfo2;

import android.os.Build;

import com.sydelia.wifix.data.ApiCommands;
import com.sydelia.wifix.data.AppConfig;
import com.sydelia.wifix.data.DeviceInfo;
import com.sydelia.wifix.net.FormParams;
import com.sydelia.wifix.network.DeviceUtils;
import com.sydelia.wifix.request.BaseRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApInfoParams extends BaseRequest {

    private String language;
    private String androidId;
    private String national;
    private int screenHeight;
    private int screenWidth;
    private String networkModel;
    private String appVersion;

    public ApInfoParams(String language, String androidId, String national, int screenHeight, int screenWidth,
                        String networkModel, String appVersion ) {
        this.language = language;
        this.androidId = androidId;
        this.national = national;
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
        this.networkModel = networkModel;
        this.appVersion = appVersion;
    }


    public FormParams buildParams() {
        FormParams params = buildBaseParams();
        params.add("cmd", ApiCommands.TOKEN_CMD);

        JSONObject requestInfo = new JSONObject();
        try {
            requestInfo.put("origChanId", "googleplay");
            requestInfo.put("cmd", ApiCommands.TOKEN_CMD);
            // The timestamp is epoch milliseconds sent as a decimal string rather than as a JSON
            // number.
            requestInfo.put("ts", "" + System.currentTimeMillis());
            requestInfo.put("osVer", DeviceUtils.getOsVersion());
            // appVer is the constructor's version with AppConfig.VERSION_SUFFIX appended directly,
            // with no separator.
            requestInfo.put("appVer", appVersion + AppConfig.VERSION_SUFFIX);
            requestInfo.put("mac", DeviceInfo.mac);
            requestInfo.put("aid", androidId);
            requestInfo.put("imei", DeviceInfo.imei);
            requestInfo.put("imsi", DeviceInfo.imsi);
            requestInfo.put("gid", "");
            requestInfo.put("lang", language);
            requestInfo.put("national", national);
            requestInfo.put("netModel", networkModel);
            requestInfo.put("misc", Build.FINGERPRINT);
            requestInfo.put("lati", DeviceInfo.latitude);
            requestInfo.put("longi", DeviceInfo.longitude);
            // scrL carries the height value passed to the constructor.
            requestInfo.put("scrL", screenHeight);
            requestInfo.put("scrW", screenWidth);
            requestInfo.put("userToken", "");
            // Without a feedback hotspot, connSsid and connBssid are still sent as empty strings,
            // so both keys are present in either case.
            if (DeviceInfo.feedbackHotspot != null) {
                requestInfo.put("connSsid", DeviceInfo.feedbackHotspot.ssid);
                requestInfo.put("connBssid", DeviceInfo.feedbackHotspot.bssid);
            } else {
                requestInfo.put("connSsid", "");
                requestInfo.put("connBssid", "");
            }

            // For this command, the request-side fields, tryTimes, tryMsg and the aps array are
            // all sent empty.
            requestInfo.put("reqSsid", "");
            requestInfo.put("reqBssid", "");
            requestInfo.put("reqPwdProposal", "");
            requestInfo.put("reqPwdToken", "");
            requestInfo.put("pwdState", "");
            requestInfo.put("reqPwdId", "");
            requestInfo.put("aps", new JSONArray());
            requestInfo.put("tryTimes", "");
            requestInfo.put("tryMsg", "");

        } catch (JSONException e) {
            // A JSONException is only printed here. Keys put before the failure stay in place, and
            // the partly filled object is still added below.
            e.printStackTrace();
        }

        params.add("requestInfo", requestInfo);

        return params;
    }
}
