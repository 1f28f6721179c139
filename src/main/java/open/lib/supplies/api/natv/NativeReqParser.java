/*
 * Builds the JSON declaration for a native ad request from a NativeReq and wraps it in a
 * DeclaredAdRequest. The ad count is capped by a static limit. Each of the five fields (icon,
 * screenshots, title, desc, rank) goes either into "req", when the bean asks for it, or into
 * "prefer". Icon and screenshots may carry a size suffix, and title and desc a length suffix. For
 * example, adCount 10 with the default cap, a title of length 20 and no rank gives num 6,
 * "title:20" in req and "rank" in prefer.
 */
package open.lib.supplies.api.natv;

import android.content.Context;
import android.text.TextUtils;

import app.ads.AdParams;
import app.ads.AdRequest;
import app.ads.DeclaredAdRequest;

import util.DLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeReqParser {
    /**
     * Static and shared by every request; a change through setMaxReqCount applies to all later
     * requests.
     */
    private static int maxReqCount = 6;

    public static AdRequest parsingReq(Context context, NativeReq bean) {
        JSONObject json = buildRequestJson(bean);
        AdParams adParams = new AdParams();

        adParams.adType = 1;
        adParams.width = 0;
        adParams.height = 0;
        // The declaration is turned into a string once and carried in adParams.
        adParams.declareJson = json.toString();
        return new DeclaredAdRequest(context, adParams);
    }

    public static void setMaxReqCount(int maxReqCount) {
        // Zero or negative values are ignored, and the previous cap stays.
        if (maxReqCount > 0) {
            DLog.info("NativeReqParser set Max Req count:" + maxReqCount);
            NativeReqParser.maxReqCount = maxReqCount;
        }
    }

    private static JSONObject buildRequestJson(NativeReq bean) {
        int num = bean.adCount;
        // Only an upper bound is applied; an adCount of 0 or below is passed through unchanged,
        // while 10 becomes 6 with the default cap.
        if (num > maxReqCount) {
            num = maxReqCount;
        }
        JSONObject json = new JSONObject();
        List<String> reqList = new ArrayList<>();
        List<String> preferList = new ArrayList<>();
        // One builder is reused for every field and emptied before each new field, so no text from
        // one field reaches the next.
        StringBuilder surround = new StringBuilder();
        //拼装图标
        surround.append("icon");
        if (bean.haveIcon) {
            // The ":size" suffix is added only when a size string is present; otherwise the entry
            // is just "icon".
            if (!TextUtils.isEmpty(bean.getIconSize())) {
                surround.append(":");
                surround.append(bean.getIconSize());
            }
            reqList.add(surround.toString());
        } else {
            preferList.add(surround.toString());
        }
        //拼装背景
        surround.delete(0, surround.length());
        surround.append("screenshots");
        if (bean.haveBackground) {
            if (!TextUtils.isEmpty(bean.getBackgroundSize())) {
                surround.append(":");
                surround.append(bean.getBackgroundSize());
            }
            reqList.add(surround.toString());
        } else {
            preferList.add(surround.toString());
        }
        //拼装标题
        surround.delete(0, surround.length());
        surround.append("title");
        if (bean.haveTitle) {
            // The length suffix needs a positive value; a length of 0 gives a plain "title".
            if (bean.getTitleLength() > 0) {
                surround.append(":");
                surround.append(bean.getTitleLength());
            }
            reqList.add(surround.toString());
        } else {
            preferList.add(surround.toString());
        }
        //拼装描述信息
        surround.delete(0, surround.length());
        surround.append("desc");
        if (bean.haveDescription) {
            if (bean.getDescLength() > 0) {
                surround.append(":");
                surround.append(bean.getDescLength());
            }
            reqList.add(surround.toString());
        } else {
            preferList.add(surround.toString());
        }
        //拼装星级信息
        surround.delete(0, surround.length());
        surround.append("rank");
        // Rank never takes a suffix.
        if (bean.haveRank) {
            reqList.add(surround.toString());
        } else {
            preferList.add(surround.toString());
        }
        try {
            json.put("num", num);
            // Each field lands in exactly one list, so at least one key is written; a list that
            // stays empty is left out, and asking for all five fields gives no "prefer" key.
            if (reqList.size() > 0) {
                JSONArray array = new JSONArray();
                for (String s : reqList) {
                    array.put(s);
                }
                json.put("req", array);
            }
            if (preferList.size() > 0) {
                JSONArray array = new JSONArray();
                for (String s : preferList) {
                    array.put(s);
                }
                json.put("prefer", array);
            }
        } catch (JSONException e) {
            // On a JSON error the object built so far is still returned.
            DLog.error(e.getMessage(), e);
        }
        return json;
    }
}
