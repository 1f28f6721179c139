/*
 * Sends the update check to a fixed endpoint and forwards the outcome to ResultCallback under
 * UpdateInfo's code. On success the callback receives the whole UpdateInfo; on error it receives
 * only the message string. Receivers must therefore check the code before treating the result as
 * an UpdateInfo.
 */
package com.sydelia.wifix.update;

import android.content.Context;

import com.sydelia.wifix.net.FormParams;
import com.sydelia.wifix.net.ResponseListener;
import com.sydelia.wifix.request.ApiRequest;

public class UpdateCheckRequest extends ApiRequest {

    private UpdateParams request;

    public UpdateCheckRequest(Context context, String id, String devId, String localVersion, String national, String language) {
        super(context);
        request = new UpdateParams(id, devId, localVersion, national, language);
    }

    @Override
    public String getUrl() {
        return "https://wifi-api.example/wifi/check_update";
    }

    @Override
    public FormParams getRequestParams() {
        return request.buildParams();
    }

    @Override
    public ResponseListener createResponseListener(ResultCallback callback) {
        return new UpdateCheckCallback() {

            public void onSuccess(UpdateInfo info) {
                callback.onResult(info.getCode(), info);
            }

            public void onError(UpdateInfo info) {
                callback.onResult(info.getCode(), info.getMessage());
            }
        };
    }
}
