/*
 * Wraps ApInfoPayload as an ApiRequest. The constructor reads the app version from a string
 * resource and builds the payload, and getUrl picks an endpoint by device country.
 * getRequestParams delegates to the payload, and the listener forwards the handler's code and
 * message to the caller's ResultCallback.
 */
package com.sydelia.wifix.apinfo;

import android.content.Context;

import com.sydelia.wifix.R;
import com.sydelia.wifix.net.FormParams;
import com.sydelia.wifix.net.ResponseListener;
import com.sydelia.wifix.network.DeviceUtils;
import com.sydelia.wifix.request.ApiRequest;

public class ApInfoRequest extends ApiRequest {

    private ApInfoPayload payload;

    public ApInfoRequest(Context context, String userId, String aid, String lang, String national, String netModel, int screenHeight, int screenWidth, String userToken, String ssid, String bssid, String reqPwdId, String reqPwdProposal, int pwdState, String reqPwdToken) {
        super(context);
        // The version comes from the update_chanel resource; ApInfoPayload appends the build
        // suffix to it later.
        String appVersion = context.getResources().getString(R.string.update_chanel);
        payload = new ApInfoPayload(userId, appVersion, aid, lang, national, netModel, screenHeight, screenWidth, userToken, ssid, bssid, reqPwdId, reqPwdProposal, pwdState, reqPwdToken);
    }

    public class ApInfoData {

        public String ssid;
        public String bssid;
        public String password;
        public int securityType;
    }

    /**
     * Copies ssid, bssid, security type and password from an ApInfoData onto the payload through
     * its setters.
     */
    public void applyData(ApInfoData data) {
        payload.setSsid(data.ssid);
        payload.setBssid(data.bssid);
        payload.setSecurityType(data.securityType);
        payload.setPassword(data.password);
    }

    @Override
    public String getUrl() {
        String country = DeviceUtils.getCountry(context);
        // Only the exact country code "CN" selects the China endpoint; every other value,
        // including an empty string, uses the global one.
        if (country.equals("CN")) {
            return "https://cn-server.example:9868/ap_info";
        }
        return "https://global-server.example/wifi/ap_info";
    }


    @Override
    public FormParams getRequestParams() {
        return payload.buildParams();
    }

    @Override
    public ResponseListener createResponseListener(final ResultCallback callback) {
        return new ApInfoResponseHandler() {
            @Override
            public void onSuccess(ApInfoResult result) {
                // The callback gets the server's retCode, which ApInfoResponseHandler only routes
                // here when it equals 200.
                callback.onResult(result.getCode(), "success");
            }

            @Override
            public void onError(int code, String msg) {
                callback.onResult(code, msg);
            }
        };
    }
}
