// Stand-in for the aggregation plugin's KOALACreator (assets/aggregation.apk), the wrapper of the
// Koala ad network that AggregationLoader loads by name. No ad-network SDK is here, so it has
// no fill, reported to the listener as the SDK's own OPCreator reports one (error 1004).
package open.lib.aggregation.impl;

import android.content.Context;

import java.util.Map;

import open.lib.supplies.interf.AdCreator;
import open.lib.supplies.interf.AdReqListener;

public class KOALACreator implements AdCreator {

    @Override
    public void loadAd(Context context, Map<String, String> initialConfig, AdReqListener listener) {
        listener.onAdError(1004);
    }
}
