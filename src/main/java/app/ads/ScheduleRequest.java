/*
 * Schedule request that replaces AdRequest's payload building with a fixed list of supported
 * agents and algorithms. It sends the result as a single form field.
 */
package app.ads;

import android.content.Context;

import com.manco.net.wrapper.HttpParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.DLog;

public class ScheduleRequest extends AdRequest {

    public ScheduleRequest(Context context) {
        super(context);
    }

    @Override
    public HttpParams buildHttpParams() {
        HttpParams params = new HttpParams();

        // The overridden buildPayload below never calls fillPayload, so fillPayload has no effect
        // on this request.
        JSONObject payload = buildPayload();
        DLog.info("JSON::" + payload.toString());

        // The whole JSON object is sent as the string value of the data parameter.
        params.add("data", payload.toString());

        return params;
    }

    @Override
    protected JSONObject buildPayload() {
        JSONObject jsonObject = new JSONObject();

        try {
            JSONArray arr = new JSONArray();
            arr.put("AN");
            arr.put("ADMOB");
            arr.put("KOALA");
            arr.put("OP");
            jsonObject.put("agents_supts", arr);

            // A new array is needed, because the agents array is already stored in the object and
            // appending to it would change that list.
            arr = new JSONArray();
            arr.put("sequence");
            jsonObject.put("algorithm_supts", arr);
        } catch (JSONException e) {
            DLog.error(e.getMessage(), e);
        }
        return jsonObject;
    }

    @Override
    protected void fillPayload(JSONObject payload) {
        // 不需要处理
    }

}
