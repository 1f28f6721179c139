/*
 * Request whose payload lists one supported ad type, a caller-given width and height, and a
 * declare object parsed from the params' JSON string.
 */
package app.ads;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.DLog;

public class DeclaredAdRequest extends AdRequest {

    private int adType;

    private int width;
    private int height;

    private String declareJson;

    public DeclaredAdRequest(Context context, AdParams params) {
        super(context);
        this.adType = params.adType;
        this.width = params.width;
        this.height = params.height;
        // Values are copied here once, so later changes to the AdParams do not reach this request.
        this.declareJson = params.declareJson;

    }

    @Override
    protected void fillPayload(JSONObject payload) {
        try {
            JSONArray arr = new JSONArray();
            arr.put(this.adType);

            payload.put("adtype_supt", arr);

            payload.put("w", this.width);
            payload.put("h", this.height);
            // If declareJson is not valid JSON, the JSONException is logged and the payload keeps
            // the adtype_supt, w and h entries already put.
            payload.put("declare", new JSONObject(this.declareJson));
        } catch (JSONException e) {
            DLog.error(e.getMessage(), e);
        }
    }

}
