/*
 * Request payload for ads of one given type at the shared fixed size WIDTH by HEIGHT, which is 864
 * by 534 unless changed.
 */
package app.ads;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.DLog;

public class InterstitialRequest extends AdRequest {

    private int adType;

    /**
     * These are static and not final, so a change applies to every InterstitialRequest filled
     * afterwards.
     */
    public static int WIDTH = 864;
    public static int HEIGHT = 534;
    public InterstitialRequest(Context context, AdParams params) {
        super(context);

        this.adType = params.adType;
    }

    @Override
    protected void fillPayload(JSONObject payload) {
        try {
            JSONArray arr = new JSONArray();
            // The supported types are sent as an array, here with exactly one entry.
            arr.put(this.adType);

            payload.put("adtype_supt", arr);
            		payload.put("w", WIDTH);
            		payload.put("h", HEIGHT);
        } catch (JSONException e) {
            DLog.error(e.getMessage(), e);
        }
    }

}
