/*
 * Turns a raw JSON reply into an ApInfoResult and hands it to one of two abstract hooks. Both
 * transport callbacks are final, so subclasses only implement onSuccess(ApInfoResult) and
 * onError(String). Transport failures, non-200 codes and malformed JSON all end in onError.
 */
package com.sydelia.wifix.apinfo2;

import android.content.Context;

import com.sydelia.wifix.net.ResponseListener;
import com.sydelia.wifix.network.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApInfoCallback implements ResponseListener {

    @Override
    public final void onSuccess(Context context, String result) {
        AppLog.debug("result:" + result);
        try {
            JSONObject jsonObject = new JSONObject(result);
            ApInfoResult informationResult = new ApInfoResult();
            // The status sits in a nested resultInfo object. If that object or its retCode is
            // missing, a JSONException is thrown and the catch below calls onError with an empty
            // message.
            JSONObject resultObject = jsonObject.getJSONObject("resultInfo");
            informationResult.setCode(resultObject.getInt("retCode"));

            if (informationResult.getCode() == 200) {
                // The token is read from the top level of the reply, not from resultInfo, and only
                // when retCode is 200.
                informationResult.setToken(jsonObject.getString("userToken"));
                onSuccess(informationResult);
            } else {
                onError(informationResult.getMessage());
            }

        } catch (JSONException e) {
            e.printStackTrace();
            onError("");
        }
    }

    @Override
    public final void onFailure(Context context, String msg) {
        AppLog.debug("msg:" + msg);
        onError(msg);
    }

    public abstract void onSuccess(ApInfoResult result);

    public abstract void onError(String message);
}
