package app.ads;

import android.content.Context;
import android.text.TextUtils;

import crypto.Crypto;

import com.manco.data.collector.CollectorManager;
import com.manco.net.wrapper.BaseHttpRequest;
import com.manco.net.wrapper.HttpParams;

import org.json.JSONException;
import org.json.JSONObject;

import util.DLog;
import util.DeviceInfo;

public abstract class AdRequest extends BaseHttpRequest {

	private static String advertisingId = "";

	protected Context context;

	public AdRequest(Context context) {

		this.context = context;
	}

	public static void setAdvertisingId(String aid) {
		DLog.info("Current  Advertising  Id=" + aid);
		advertisingId = aid;
	}

	@Override
	public HttpParams buildHttpParams() {
		HttpParams params = new HttpParams();

		JSONObject payload = buildPayload();
		DLog.info("JSON::" + payload.toString());

		params.add("data", Crypto.encode(context, payload.toString()));

		return params;
	}

	protected JSONObject buildPayload() {
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("version", "2.2.0");
			jsonObject.put("format", "json");
			jsonObject.put("test", 0);

			jsonObject.put("cver", "2.1.0");

			String channelID = DeviceInfo.getMetaData(context,
					"OPAD_CHANNEL_ID");
			if (channelID == null) {
				DLog.error("Can't get channelID.");
				channelID = "UNKNOW_CHANNEL";
			}

			if ("com.xinmei365.font".equals(context.getPackageName())) {
				channelID = DeviceInfo.getChannel(context);
				DLog.info("Get fontApp Channel =" + channelID);
			}
			String appKey = DeviceInfo.getMetaData(context, "OPAD_APP_KEY");
			String slotId = DeviceInfo.getMetaData(context, "OPAD_APP_SLOTID");

			if (appKey == null){
				DLog.error("SDK AppKey is Null.Please check parameters");
				appKey = "testAppKey";
			}
			if (slotId == null){
				DLog.error("SDK slodid is Null.Please check parameters");
				slotId = "testSlotid";
			}
			jsonObject.put("appkey", appKey);
			jsonObject.put("slotid", slotId);
			jsonObject.put("channel", channelID);

			if (!TextUtils.isEmpty(advertisingId)) {
				jsonObject.put("gaid", advertisingId);
			}
			jsonObject.put("bundle", context.getPackageName());
			jsonObject.put("bver", DeviceInfo.getVersionName(context));

			jsonObject.put("platform", CollectorManager.getDeviceOS());
			jsonObject.put("osv", CollectorManager.getDeviceOSVersion());
			jsonObject.put("dtype", CollectorManager.getDeviceType(context));
			jsonObject.put("dmodel", CollectorManager.getDeviceModel());
			jsonObject.put("brand", CollectorManager.getDeviceBrand());
	        jsonObject.put("resolution", CollectorManager.getResolution(context));
	        jsonObject.put("dpi", CollectorManager.getDPI(context));
			jsonObject.put("tzone", DeviceInfo.getTimeZoneName());
			jsonObject.put("timestamp", System.currentTimeMillis());

			jsonObject.put("locale", CollectorManager.getLanguage());
			jsonObject.put("country", CollectorManager.getCountry());

			jsonObject.put("adid", CollectorManager.getAndroidID(context));
			jsonObject.put("imei", CollectorManager.getIMEI(context));
			jsonObject.put("imsi", CollectorManager.getIMSI(context));
			jsonObject.put("mac", CollectorManager.getWifiMac(context));

			jsonObject.put("mcc", DeviceInfo.getMcc(context));
			jsonObject.put("mnc", DeviceInfo.getMnc(context));
			jsonObject.put("ntype", DeviceInfo.getNetworkCode(context));

			jsonObject.put("itype", DeviceInfo.getLocationType(context));
			jsonObject.put("lat", DeviceInfo.getLatitude(context));
			jsonObject.put("lon", DeviceInfo.getLongitude(context));
			jsonObject.put("laccu", 500.0);
			jsonObject.put("orientation", DeviceInfo.isLandscape(context) ? 3
					: 1);

		} catch (JSONException e) {
			DLog.error(e.getMessage(), e);
		}

		fillPayload(jsonObject);
		return jsonObject;
	}

	protected abstract void fillPayload(JSONObject payload);

}
