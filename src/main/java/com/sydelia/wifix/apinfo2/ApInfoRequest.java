/*
 * Wires up the token call. The constructor builds ApInfoParams with an app version read from a
 * string resource, and getUrl picks one of two endpoints by device country. The listener maps
 * ApInfoCallback outcomes to ResultCallback codes: 200 with the token, or 198 with an error text.
 */
package com.sydelia.wifix.apinfo2;

import android.content.Context;

import com.sydelia.wifix.R;
import com.sydelia.wifix.network.AppLog;
import com.sydelia.wifix.network.DeviceUtils;
import com.sydelia.wifix.net.FormParams;
import com.sydelia.wifix.net.ResponseListener;
import com.sydelia.wifix.request.ApiRequest;

public class ApInfoRequest extends ApiRequest {

    private ApInfoParams request;

    public ApInfoRequest(Context context, String language, String androidId, String national, int screenLength, int screenWidth, String networkModel) {
        super(context);
        String appVersion = context.getResources().getString(R.string.update_chanel);
        // screenLength goes into the screen-height slot, so it is sent as scrL.
        request = new ApInfoParams(language, androidId, national, screenLength, screenWidth, networkModel, appVersion);
    }

    @Override
    public String getUrl() {
        String country = DeviceUtils.getCountry(context);
        // Only the exact uppercase string "CN" selects the first host; any other value, including
        // lowercase "cn", uses the second.
        if (country.equals("CN")) {
            return "https://cn-api.example:9868/ap_info";
        } else {
            return "https://wifi-api.example/wifi/ap_info";
        }  }

    @Override
    public FormParams getRequestParams() {
        return request.buildParams();
    }

    @Override
    public ResponseListener createResponseListener(ResultCallback callback) {
        return new ApInfoCallback() {

            public void onSuccess(ApInfoResult result) {
                AppLog.debug("post device connectionInfo success");
                callback.onResult(200, result.getToken());
            }

            public void onError(String errorMsg) {
                AppLog.error("post device connectionInfo failure :" + errorMsg);
                // A null message is replaced by an empty string, so this path never passes null to
                // the callback.
                callback.onResult(198, errorMsg == null ? "" : errorMsg);
            }
        };
    }
}
