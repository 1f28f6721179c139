/*
 * Builds the form body for the report-check request. It holds the user id, language, a location
 * object, the default locale's country, one of two commands chosen by useAlternateCmd, and the
 * devices string gzip-compressed by GzipUtil. Coordinates are copied from DeviceInfo when the
 * payload is constructed, not when params are built.
 */
package com.sydelia.wifix.reportcheck;

import com.sydelia.wifix.data.ApiCommands;
import com.sydelia.wifix.data.DeviceInfo;
import com.sydelia.wifix.data.entity.WifiHotspots;
import com.sydelia.wifix.net.FormParams;
import com.sydelia.wifix.network.AppLog;
import com.sydelia.wifix.network.GzipUtil;
import com.sydelia.wifix.request.BaseRequest;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportCheckPayload extends BaseRequest {

	private String userId;
	private String language;
	private String longitude;
	private String latitude;
	private String devices;
	private WifiHotspots hotspots;
	private boolean useAlternateCmd;

	public ReportCheckPayload(String userId, String language, String devices, WifiHotspots hotspots, boolean useAlternateCmd) {
		this.userId = userId;
		this.language = language;
		this.longitude = DeviceInfo.longitude;
		this.latitude = DeviceInfo.latitude;
		this.devices = devices;
		this.hotspots = hotspots;
		this.useAlternateCmd = useAlternateCmd;
	}

	/**
	 * Returns an object with long_t and lat_t. A null coordinate is left out, because put with a
	 * null value removes the key.
	 */
	private JSONObject locationJson() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("long_t", longitude);
			obj.put("lat_t", latitude);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	private String devicesOrEmpty() {
		return devices != null ? devices : "";
	}

	/**
	 * Returns null when userId is null, before any base parameters are built.
	 */
	public FormParams buildParams() {
		if (userId == null) {
			return null;
		}
		FormParams body = buildBaseParams();
		body.add("user_id", userId);
		body.add("lang", language);
		body.add("location", locationJson());
		body.add("national", Locale.getDefault().getCountry());
		if (useAlternateCmd) {
			body.add("cmd", ApiCommands.REPORT_CHECK_ALT_CMD);
		} else {
			body.add("cmd", ApiCommands.REPORT_CHECK_CMD);
		}
		// A null devices string is replaced by an empty one before compression. If compressing or
		// decompressing throws, devs is not added, but the rest of the body is still returned.
		String devs = devicesOrEmpty();
		try {
			String compressed = GzipUtil.compress(devs);
			AppLog.error("encode result" + compressed);
			String decompressed = GzipUtil.decompress(compressed);
			AppLog.error("uncompress " + decompressed);
			body.add("devs", compressed);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return body;
	}
}
