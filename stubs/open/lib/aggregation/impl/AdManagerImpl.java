// Stand-in for the aggregation plugin's AdManagerImpl (assets/aggregation.apk), which AggregationLoader
// loads by name to fetch the advertising id. No ad-network SDK is here, so it sends the empty id, the
// way AggregationLoader's own fallback does.
package open.lib.aggregation.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import open.lib.supplies.interf.AdManager;

public class AdManagerImpl implements AdManager {

    @Override
    public void getAdvertisingIdInfo(Context context, Handler handler) {
        Message msg = Message.obtain();
        msg.obj = "";
        handler.sendMessage(msg);
    }
}
