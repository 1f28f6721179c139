/*
 * Adapts the generic ResponseListener to typed callbacks. A received body is parsed as JSON with
 * retCode and msg. A retCode of 200 goes to onSuccess(ApInfoResult) and any other code goes to
 * onError, while parse and transport failures are reported as code 198.
 */
package com.sydelia.wifix.apinfo;

import android.content.Context;

import com.sydelia.wifix.network.AppLog;
import com.sydelia.wifix.net.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApInfoResponseHandler implements ResponseListener {
	@Override
	public void onSuccess(Context c, String msg) {
		AppLog.error("result:" + msg);
		try {
			JSONObject obj = new JSONObject(msg);
			ApInfoResult result = new ApInfoResult();
			// getInt and getString throw when retCode or msg is missing, which lands in the catch
			// below and reports 198 with the exception text.
			result.setCode(obj.getInt("retCode"));
			result.setMessage(obj.getString("msg"));
			if (result.getCode() == 200) {
				onSuccess(result);
			} else {
				onError(result.getCode(), result.getMessage());
			}
		} catch (JSONException e) {
			e.printStackTrace();
			onError(198, e.getMessage());
		}
	}

	@Override
	public void onFailure(Context c, String errorMsg) {
		AppLog.debug("msg:" + errorMsg);
		onError(198, errorMsg);
	}

	public abstract void onError(int code, String msg);

	public abstract void onSuccess(ApInfoResult result);
}
