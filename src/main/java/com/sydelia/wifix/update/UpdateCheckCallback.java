/*
 * Parses the update-check reply into UpdateInfo and reports it through onSuccess or onError. Codes
 * 200 and 100 count as success, and 100 also carries upgrade details. Any other server code goes
 * to onError with the server's own code and message. Malformed JSON and transport failures go to
 * onError with code 198.
 */
package com.sydelia.wifix.update;

import android.content.Context;

import com.sydelia.wifix.net.ResponseListener;
import com.sydelia.wifix.network.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UpdateCheckCallback implements ResponseListener {

    @Override
    public void onSuccess(Context context, String result) {
        AppLog.debug("result:" + result);
        try {
            JSONObject object = new JSONObject(result);
            UpdateInfo updateInfo = new UpdateInfo();
            // rlt_info, its code and its msg are all required. If any is missing, an exception is
            // thrown and the result becomes code 198 with "Unknown Exception".
            JSONObject rlt_info = object.getJSONObject("rlt_info");
            updateInfo.setCode(rlt_info.getInt("code"));
            updateInfo.setMessage(rlt_info.getString("msg"));
            if (updateInfo.getCode() == 200 || updateInfo.getCode() == 100) {
                // 100 means an upgrade is available and its details are included
                if (updateInfo.getCode() == 100) {
                    // upgradeInfo itself must be present for code 100, but optString yields an
                    // empty string for any field missing inside it.
                    JSONObject upgradeInfo = object.getJSONObject("upgradeInfo");
                    updateInfo.setMd5(upgradeInfo.optString("md5"));
                    updateInfo.setType(upgradeInfo.optString("type"));
                    updateInfo.setUrl(upgradeInfo.optString("url"));
                    updateInfo.setVersion(upgradeInfo.optString("version"));
                    updateInfo.setHead(upgradeInfo.optString("head"));
                    updateInfo.setContent(upgradeInfo.optString("content"));
                }
                onSuccess(updateInfo);
            } else {
                onError(updateInfo);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            UpdateInfo updateInfo = new UpdateInfo();
            updateInfo.setCode(198);
            updateInfo.setMessage("Unknown Exception");
            onError(updateInfo);
        }
    }

    @Override
    public void onFailure(Context context, String msg) {
        AppLog.debug("msg:" + msg);
        UpdateInfo updateInfo = new UpdateInfo();
        updateInfo.setCode(198);
        // The transport message is passed through as is, with code 198 marking a failure that
        // never reached the server's status.
        updateInfo.setMessage(msg);
        onError(updateInfo);
    }

    public abstract void onSuccess(UpdateInfo info);

    public abstract void onError(UpdateInfo info);
}
