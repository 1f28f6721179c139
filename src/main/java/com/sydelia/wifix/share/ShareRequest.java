package com.sydelia.wifix.share;

import android.content.Context;

import com.sydelia.wifix.net.FormParams;
import com.sydelia.wifix.net.ResponseListener;
import com.sydelia.wifix.request.ApiRequest;
import com.sydelia.wifix.request.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Password share: uploads one hotspot's password (encrypted by the app) so later queries for the
 * hotspot get it. The result is the server's code and message (501 token invalid); an unreadable
 * answer gives 193, no answer 190.
 */
public class ShareRequest extends ApiRequest {

    private FormParams params;

    public ShareRequest(Context context, String deviceId, String appVersion, String channel, String language, String country, String networkType, String token, String bssid, String ssid, String password, String passwordSource, String shareState, int flag) {
        super(context);
        // All fields are fixed here, so getRequestParams returns this same object on every call.
        params = new BaseRequest().buildBaseParams();
        params.add("cmd", flag);
        params.add("token", token);
        params.add("dev_id", deviceId);
        params.add("appVer", appVersion);
        params.add("chan", channel);
        params.add("lang", language);
        params.add("national", country);
        params.add("netModel", networkType);
        params.add("bssid", bssid);
        params.add("ssid", ssid);
        params.add("pwd", password);
        params.add("pwdSource", passwordSource);
        params.add("shareState", shareState);
    }

    @Override
    public String getUrl() {
        return "http://wifi-api.example/wifi/share";
    }

    @Override
    public FormParams getRequestParams() {
        return params;
    }

    @Override
    public ResponseListener createResponseListener(final ResultCallback callback) {
        return new ResponseListener() {
            @Override
            public void onSuccess(Context c, String body) {
                try {
                    JSONObject obj = new JSONObject(body);
                    // Every retCode, 200 included, is passed through with msg, which is empty when
                    // absent; a body without retCode gives 193.
                    callback.onResult(obj.getInt("retCode"), obj.optString("msg"));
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
