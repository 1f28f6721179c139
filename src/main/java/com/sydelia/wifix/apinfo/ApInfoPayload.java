/*
 * Builds the form body for the access-point info request. The constructor stores user, locale,
 * screen and requested-network values. buildParams merges them with static device data from
 * DeviceInfo into one JSON object under the requestInfo key, on top of the base parameters from
 * BaseRequest. The command sent depends on whether reqPwdProposal is "1", and the numeric pwdState
 * is turned into a readable tryMsg string.
 */
package com.sydelia.wifix.apinfo;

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

public class ApInfoPayload extends BaseRequest {

    private String bssid;
    private String ssid;
    private String password;
    private int securityType;
    private String userId = null;
    private String appVersion = null;
    private String aid = null;
    private String language = null;
    private String country = null;
    private String netModel = null;
    private int screenHeight;
    private int screenWidth;

    private String userToken;
    private String reqSsid;
    private String reqBssid;
    private String reqPwdId;
    /**
     * Compared against the string "1" to choose the password-proposal command; null or any other
     * value selects the plain AP-info command.
     */
    private String reqPwdProposal;
    /**
     * Outcome code of a password attempt. buildParams maps 0 to 4 and 6 to fixed text, and maps
     * any other value, including 5, to "other reason".
     */
    private int pwdState;
    private String reqPwdToken;


    public ApInfoPayload(String userId, String appVersion, String aid, String language, String country, String netModel, int screenHeight, int screenWidth, String userToken, String reqSsid, String reqBssid, String reqPwdId, String reqPwdProposal, int pwdState, String reqPwdToken) {
        this.userId = userId;
        this.appVersion = appVersion;
        this.aid = aid;
        this.language = language;
        this.country = country;
        this.netModel = netModel;
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
        this.userToken = userToken;
        this.reqSsid = reqSsid;
        this.reqBssid = reqBssid;
        this.reqPwdId = reqPwdId;
        this.reqPwdProposal = reqPwdProposal;
        this.pwdState = pwdState;
        this.reqPwdToken = reqPwdToken;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSecurityType(int securityType) {
        this.securityType = securityType;
    }

    /**
     * Returns null when userId is null, so callers must handle a missing body. Otherwise the
     * result holds cmd at top level and the whole requestInfo JSON as a single entry.
     */
    public FormParams buildParams() {
        FormParams dataList = buildBaseParams();
        if (userId == null) {
            return null;
        }
        // The same reqPwdProposal test picks cmd here and again inside requestInfo, so the two
        // copies always agree.
        if ("1".equals(reqPwdProposal)) {
            dataList.add("cmd", ApiCommands.AP_INFO_PWD_CMD);
        } else {
            dataList.add("cmd", ApiCommands.AP_INFO_CMD);
        }
        JSONObject requestInfo = new JSONObject();
        try {
            requestInfo.put("origChanId", "googleplay");
            if ("1".equals(reqPwdProposal)) {
                requestInfo.put("cmd", ApiCommands.AP_INFO_PWD_CMD);
            } else {
                requestInfo.put("cmd", ApiCommands.AP_INFO_CMD);
            }
            // The timestamp is sent as a decimal string of epoch milliseconds, not as a JSON
            // number.
            requestInfo.put("ts", "" + System.currentTimeMillis());
            requestInfo.put("osVer", DeviceUtils.getOsVersion());
            // AppConfig's version suffix is appended to the passed value, so appVersion must not
            // already carry it.
            requestInfo.put("appVer", appVersion + AppConfig.VERSION_SUFFIX);
            requestInfo.put("mac", DeviceInfo.mac);
            // JSONObject.put with a null value removes the key, so a null aid, language, country
            // or netModel leaves that key out instead of sending null.
            requestInfo.put("aid", aid);
            requestInfo.put("imei", DeviceInfo.imei);
            requestInfo.put("imsi", DeviceInfo.imsi);
            requestInfo.put("gid", "");
            requestInfo.put("lang", language);
            requestInfo.put("national", country);
            requestInfo.put("netModel", netModel);
            requestInfo.put("misc", Build.FINGERPRINT);
            requestInfo.put("lati", DeviceInfo.latitude);
            requestInfo.put("longi", DeviceInfo.longitude);
            requestInfo.put("scrL", screenHeight);
            requestInfo.put("scrW", screenWidth);
            requestInfo.put("userToken", userToken);
            // When no feedback hotspot is recorded, empty strings are sent rather than leaving the
            // keys out, so connSsid and connBssid are always present.
            if (DeviceInfo.feedbackHotspot != null) {
                requestInfo.put("connSsid", DeviceInfo.feedbackHotspot.ssid);
                requestInfo.put("connBssid", DeviceInfo.feedbackHotspot.bssid);
            } else {
                requestInfo.put("connSsid", "");
                requestInfo.put("connBssid", "");
            }
            requestInfo.put("reqSsid", reqSsid);
            requestInfo.put("reqBssid", reqBssid);
            requestInfo.put("reqPwdProposal", reqPwdProposal);
            requestInfo.put("reqPwdToken", reqPwdToken);
            requestInfo.put("pwdState", pwdState);
            requestInfo.put("reqPwdId", reqPwdId);
            requestInfo.put("tryTimes", "");
            String pwdStateAt = "";
            // Example: pwdState 2 gives tryMsg "connect failure", while pwdState 5 falls to the
            // default branch and gives "other reason".
            switch (this.pwdState) {
                case 0:
                    pwdStateAt = "wrong pwd";
                    break;
                case 1:
                    pwdStateAt = "right pwd";
                    break;
                case 2:
                    pwdStateAt = "connect failure";
                    break;
                case 3:
                    pwdStateAt = "connect timeout";
                    break;
                case 4:
                    pwdStateAt = "operation fail";
                    break;
                case 6:
                    pwdStateAt = "aes error";
                    break;
                default:
                    pwdStateAt = "other reason";
                    break;
            }
            requestInfo.put("tryMsg", pwdStateAt);
            requestInfo.put("aps", new JSONArray());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dataList.add("requestInfo", requestInfo);
        return dataList;
    }
}
