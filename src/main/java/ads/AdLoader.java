/*
 * Turns ad-server responses into AdData lists for an AdListener, calling onHaveData with the list
 * or onNoData for a null response, missing or empty ads, or a failure. requestNativeAd converts a
 * NativeReq into an AdRequest and keeps every non-null ad. requestAd keeps only the first ad and
 * is throttled by a counter and timestamp held in static fields, so the throttle spans all
 * AdLoader instances.
 */
package ads;

import android.content.Context;
import android.view.View;

import app.ads.AdCallback;
import app.ads.AdRequest;
import app.ads.ResponseCallback;
import util.DLog;

import java.util.ArrayList;
import java.util.List;

import open.lib.supplies.api.natv.NativeReq;
import open.lib.supplies.api.natv.NativeReqParser;
import open.lib.supplies.bean.ADInfo;

public class AdLoader {

    private Context context;
    private AdListener listener;
    /**
     * Counts requestAd calls since it was last reset; shared by every instance.
     */
    private static int requestCount = 0; //每2分钟能请求的次数300次
    /**
     * Time of the last requestAd call, a refused one included; the two-minute window is measured
     * from it.
     */
    private static long lastRequestTime = 0;//上一次请求的时间

    public AdLoader(Context context, AdListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static void clearView(View view) {
    }

    public static void bindView(View view) {
    }

    /**
     * Not subject to the requestAd throttle. The count passed to onHaveData is the number of
     * non-null ads, so it can be below ads.size(), and is 0 with an empty list when every entry is
     * null.
     */
    public void requestNativeAd(NativeReq nativeReq) {
        AdRequest adRequest = NativeReqParser.parsingReq(context, nativeReq);
        app.ads.AdLoader.loadAd(context, adRequest, new AdCallback(context) {
            @Override
            public void deliver(ResponseCallback<ADInfo>.Success response) {
                if (response == null) {
                    DLog.error("requestNativeAD - - - ResponseData  is  NULL");
                    listener.onNoData();
                } else {
                    DLog.info("RequestNativeAD Data onResponse");
                    ADInfo adInfo = response.data;
                    if (adInfo != null) {
                        if (adInfo.ads != null && adInfo.ads.size() > 0) {
                            DLog.info("Native ADS size=" + adInfo.ads.size());
                            List<AdData> adDataList = new ArrayList<>();
                            for (int i = 0; i < adInfo.ads.size(); i++) {
                                ADInfo.AD ad = adInfo.ads.get(i);
                                if (ad != null) {
                                    AdData adData = new AdData(ad, adInfo.responseData);
                                    adDataList.add(adData);
                                }
                            }
                            listener.onHaveData(adDataList.size(), adDataList);
                            return;
                        }
                        DLog.error("Native ads no data!");
                    }
                    listener.onNoData();
                }
            }

            @Override
            public void deliver(ResponseCallback<ADInfo>.Failure error) {
                DLog.error("RequestNativeAD Data   onError");
                if (error != null) {
                    DLog.error("code=" + error.code);
                    DLog.error("msg=" + error.message);
                }
                listener.onNoData();
            }
        });
    }

    /**
     * The counter resets only after a gap of at least two minutes since lastRequestTime, and every
     * call moves that time forward, so steady calls never reset it. Example: with calls less than
     * two minutes apart, requestCount runs from 0 to 300 while 301 loads go out; the next call
     * sees 301 and is refused, and each refusal restarts the window.
     */
    public void requestAd() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastRequestTime < 2 * 60 * 1000) {
            DLog.info("Interval-Time:" + (currentTime - lastRequestTime));
            if (requestCount > 300) {
                DLog.error("Request-Count more than MAX_NUM");
                lastRequestTime = currentTime;
                listener.onNoData();
                return;
            }
        } else {
            requestCount = 0;
        }
        app.ads.AdLoader.loadAd(context, new AdCallback(context) {
            @Override
            public void deliver(ResponseCallback<ADInfo>.Success response) {
                if (response == null) {
                    DLog.error("requestADData - - - ResponseData  is  NULL");
                    listener.onNoData();
                } else {
                    DLog.info("RequestAD Data onResponse");
                    ADInfo adInfo = response.data;
                    if (adInfo != null) {
                        if (adInfo.ads != null && adInfo.ads.size() > 0) {
                            DLog.info("ADS size=" + adInfo.ads.size());
                            // Only the first entry is used; if it is null, onNoData follows even
                            // when later entries exist.
                            ADInfo.AD ad = adInfo.ads.get(0);
                            if (ad != null) {
                                AdData adData = new AdData(ad, adInfo.responseData);
                                List<AdData> adDataList = new ArrayList<>();
                                adDataList.add(adData);
                                listener.onHaveData(1, adDataList);
                                return;
                            }
                        } else {
                            DLog.error("ADinfo ads no data!");
                        }
                    }
                    listener.onNoData();
                }
            }

            @Override
            public void deliver(ResponseCallback<ADInfo>.Failure error) {
                DLog.error("RequestAD Data   onError");
                if (error != null) {
                    DLog.error("code=" + error.code);
                    DLog.error("msg=" + error.message);
                }
                listener.onNoData();
            }
        });
        // Counted as soon as the load starts, whatever the response turns out to be.
        requestCount++;
        lastRequestTime = currentTime;
    }

}
