/*
 * Loads native ads for the AdCreator interface. It passes the parameters to NativeADFactory, wraps
 * each returned meta in an OPAd and maps empty or failed results to numeric error codes. The
 * Map-based overload only logs an error and never calls its listener.
 */
package open.lib.supplies.api;

import android.content.Context;

import util.DLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import open.lib.supplies.api.natv.NativeADFactory;
import open.lib.supplies.api.natv.NativeADMeta;
import open.lib.supplies.interf.Ad;
import open.lib.supplies.interf.AdCreator;
import open.lib.supplies.interf.AdReqListener;
import open.lib.supplies.param.NativeParameter;

public class OPCreator implements AdCreator {
    /**
     * Callers of this overload get no callback at all, neither success nor error.
     */
    @Deprecated
    @Override
    public void loadAd(Context context, Map<String, String> initialConfig, AdReqListener listener) {
        DLog.error("Can't invoke the OPCreator Deprecated Method--loadAd");
    }

    public void loadAd(Context context, NativeParameter parameter, final AdReqListener listener) {
        // parameter.toString() runs before the request, so a null parameter throws here.
        DLog.info("OPCreator loadAd,parameter:" + parameter.toString());
        NativeADFactory.requestData(context, parameter, new NativeADFactory.NativeAdListener() {
            @Override
            public void onADLoaded(List<NativeADMeta> adList) {
                // A loaded but empty list is reported as 1004, the same code as a no-data result;
                // for example, zero metas produce onAdError(1004).
                if (adList.size() > 0) {
                    DLog.info("OPCreator loadAd onADLoaded:size=" + adList.size());
                    // One OPAd per meta, in the order the factory returned them.
                    List<Ad> list = new ArrayList<>();
                    for (NativeADMeta meta : adList) {
                        list.add(new OPAd(meta));
                    }
                    listener.onAdLoaded(list);
                } else {
                    listener.onAdError(1004);
                }
            }

            @Override
            public void onNoADData(int errorCode) {
                DLog.error("OPCreator loadAd onNoADData:code=" + errorCode);
                // NativeADFactory.ERROR_KEY maps to 1001. Every other code, including
                // ERROR_NO_DATA, maps to 1004.
                if (errorCode == NativeADFactory.ERROR_KEY) {
                    listener.onAdError(1001);
                } else {
                    listener.onAdError(1004);
                }
            }
        });
    }
}
