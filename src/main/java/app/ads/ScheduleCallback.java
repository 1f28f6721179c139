/*
 * Parses schedule config responses from JSON into ScheduleInfo with Gson, without the Crypto
 * decoding step that AdCallback applies.
 */
package app.ads;

import android.content.Context;

import com.google.gson.Gson;

import open.lib.supplies.bean.ScheduleInfo;

import util.DLog;

public abstract class ScheduleCallback extends ResponseCallback<ScheduleInfo> {

    protected Context context;

    @Override
    protected ScheduleInfo parse(String result) {
        return parseSchedule(result);
    }

    public ScheduleCallback(Context context) {
        super();
        this.context = context;
    }

    protected ScheduleInfo parseSchedule(String result) {

        ScheduleInfo scheduleInfo = null;
        DLog.info("Schedule@parseADJSON raw:" + result);

        Gson gson = new Gson();

        try {
            scheduleInfo = gson.fromJson(result, ScheduleInfo.class);
        } catch (Exception e) {
            DLog.error(e.getMessage(), e);
        }
        // No empty fallback is made here. A parse failure is logged and returns null, which then
        // reaches deliver as Success data.
        if (scheduleInfo == null) {
            DLog.error("ScheduleInfo == null");
        }
        return scheduleInfo;
    }
}
