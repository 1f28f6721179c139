/*
 * Turns any received response into an AssistResult with code 200 and message "success" without
 * reading the body. Any transport failure becomes code 198 carrying the error text, and subclasses
 * see only these typed results.
 */
package com.sydelia.wifix.assist;

import android.content.Context;

import com.sydelia.wifix.network.AppLog;
import com.sydelia.wifix.net.ResponseListener;

public abstract class AssistResponseHandler implements ResponseListener {

	@Override
	public void onSuccess(Context c, String msg) {
		AppLog.error("result:" + msg);
		AssistResult result = new AssistResult();
		result.setCode(200);
		result.setMessage("success");
		onSuccess(result);
	}

	@Override
	public void onFailure(Context c, String msg) {
		AppLog.error("msg:" + msg);
		AssistResult result = new AssistResult();
		result.setCode(198);
		result.setMessage(msg);
		onFailure(result);
	}

	public abstract void onSuccess(AssistResult result);

	public abstract void onFailure(AssistResult result);
}
