/*
 * Wraps ReportCheckPayload as an ApiRequest with one fixed endpoint. The constructor stamps the
 * current DeviceInfo coordinates onto the hotspots object before building the payload. The
 * listener reports code 200 as success and passes handler errors straight through.
 */
package com.sydelia.wifix.reportcheck;

import android.content.Context;

import com.sydelia.wifix.data.DeviceInfo;
import com.sydelia.wifix.data.entity.WifiHotspots;
import com.sydelia.wifix.net.FormParams;
import com.sydelia.wifix.net.ResponseListener;
import com.sydelia.wifix.network.AppLog;
import com.sydelia.wifix.request.ApiRequest;

public class ReportCheckRequest extends ApiRequest {

	private ReportCheckPayload payload;

	public ReportCheckRequest(Context context, String userId, String language, String devices, WifiHotspots hotspots, boolean useAlternateCmd) {
		super(context);
		// hotspots must not be null, since its setters are called before the payload exists.
		hotspots.setLongitude(DeviceInfo.longitude);
		hotspots.setLatitude(DeviceInfo.latitude);
		payload = new ReportCheckPayload(userId, language, devices, hotspots, useAlternateCmd);
	}

	@Override
	public String getUrl() {
		return "http://global-server.example/wf_report_check";
	}

	@Override
	public FormParams getRequestParams() {
		return payload.buildParams();
	}

	@Override
	public ResponseListener createResponseListener(final ResultCallback callback) {
		return new ReportCheckResponseHandler() {
			@Override
			public void onSuccess(ReportCheckResult result) {
				AppLog.debug("code:" + result.getCode());
				// Only code 200 reaches the callback from here; ReportCheckResponseHandler routes
				// every other code to onError.
				if (result.getCode() == 200) {
					callback.onResult(200, "success");
				}
			}

			@Override
			public void onError(int code, String msg) {
				callback.onResult(code, msg);
			}
		};
	}
}
