/*
 * Reads the report-check response body as a plain status code rather than JSON. A code of 200 goes
 * to onSuccess, and every other code, parse error or transport failure goes to onError.
 */
package com.sydelia.wifix.reportcheck;

import android.content.Context;

import com.sydelia.wifix.network.AppLog;
import com.sydelia.wifix.net.ResponseListener;

public abstract class ReportCheckResponseHandler implements ResponseListener {

	@Override
	public void onSuccess(Context c, String msg) {
		if(msg != null) {
			AppLog.error("result " + msg);
		}
		// An empty response counts as success; otherwise the body is the status code.
		if (msg == null || msg.equals("")) {
			try {
				ReportCheckResult result = new ReportCheckResult();
				result.setCode(200);
				if (result.getCode() == 200) {
					onSuccess(result);
				} else {
					onError(result.getCode(), result.getMessage());
				}
			} catch (Exception e) {
				onError(198, e.getMessage());
				e.printStackTrace();
			}

		} else {
			try {
				ReportCheckResult result = new ReportCheckResult();
				// Integer.parseInt accepts only a bare integer. A body such as "ok" throws and is
				// reported as 198 with the exception message. Example: the body "403" gives
				// onError(403, "403").
				result.setCode(Integer.parseInt(msg));
				if (result.getCode() == 200) {
					onSuccess(result);
				} else {
					onError(result.getCode(), msg);
				}
			} catch (Exception e) {
				onError(198, e.getMessage());
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onFailure(Context c, String errorMsg) {
		// Transport failures are reported with code 198 and the error text.
		onError(198, errorMsg);
	}

	public abstract void onError(int code, String msg);

	public abstract void onSuccess(ReportCheckResult result);
}
