/*
 * Wraps AssistPayload as an ApiRequest. The constructor builds the payload from the feedback
 * session, and getUrl picks the endpoint by device country. getRequestParams delegates to the
 * payload, and the listener maps AssistResponseHandler's typed results onto the caller's
 * ResultCallback.
 */
package com.sydelia.wifix.assist;

import android.content.Context;

import com.sydelia.wifix.data.entity.FeedbackRequest;
import com.sydelia.wifix.net.FormParams;
import com.sydelia.wifix.net.ResponseListener;
import com.sydelia.wifix.network.DeviceUtils;
import com.sydelia.wifix.request.ApiRequest;

public class AssistRequest extends ApiRequest {

    private AssistPayload payload;

    public AssistRequest(Context context, String userToken, FeedbackRequest feedbackRequest, String national, String appVersion, String androidId, String lang, String netModel, int screenHeight, int screenWidth) {
        super(context);
        payload = new AssistPayload(userToken, feedbackRequest, national, appVersion, androidId, lang, netModel, screenHeight, screenWidth);
    }

    @Override
    public String getUrl() {
        String country = DeviceUtils.getCountry(context);
        // Only the country code "CN" selects the China endpoint; every other value uses the global
        // one.
        if (country.equals("CN")) {
            return "https://cn-server.example:9868/assist";
        }
        return "https://global-server.example/assist";
    }

    @Override
    public FormParams getRequestParams() {
        return payload.buildParams();
    }

    @Override
    public ResponseListener createResponseListener(final ResultCallback callback) {
        return new AssistResponseHandler() {
            @Override
            public void onSuccess(AssistResult result) {
                // Success always reports code 200 with the handler's message, which is always
                // "success".
                callback.onResult(200, result.getMessage());
            }

            @Override
            public void onFailure(AssistResult result) {
                callback.onResult(result.getCode(), result.getMessage());
            }
        };
    }
}
