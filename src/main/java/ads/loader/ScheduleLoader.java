package ads.loader;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.timeout.TimeoutHandler;
import app.timeout.TimeoutManager;
import open.lib.supplies.bean.AgencyInfo;
import open.lib.supplies.interf.Ad;
import open.lib.supplies.interf.AdReqListener;
import open.lib.supplies.param.NativeParameter;
import open.lib.supplies.sdk.request.NativeClient;
import open.lib.supplies.sdk.request.NativeRes;
import util.DLog;

/**
 * Runs the scheduled agencies one after another, in schedule order, until one of them gives ads.
 * Only the first end is told to the listener: the ads, the last agency's error, or the timeout.
 */
public class ScheduleLoader {
    public static final int ERROR_NO_AD = 1004;
    public static final int ERROR_TIMEOUT = 1005;

    private Context context;
    private boolean finished = false;

    public ScheduleLoader(Context context) {
        this.context = context;
    }

    public void load(final NativeParameter parameter, final NativeClient.LoaderListener listener) {
        List<AgencyInfo> agencies = PlatformManager.getAgencies(context);
        RequestParamBuilder.setMaxReqCounts(agencies);
        TimeoutManager.getInstance().schedule(TimeoutHandler.getTimeout(), new TimeoutHandler.TimeoutListener() {
            @Override
            public void onTimeout() {
                DLog.error("RequestScheduler timeout");
                finish(listener, null, ERROR_TIMEOUT);
            }
        });
        loadNext(agencies, 0, parameter, listener, ERROR_NO_AD);
    }

    private void loadNext(final List<AgencyInfo> agencies, final int index, final NativeParameter parameter,
                          final NativeClient.LoaderListener listener, int lastError) {
        if (finished) {
            return;
        }
        if (index >= agencies.size()) {
            finish(listener, null, lastError);
            return;
        }
        AdPlatform platform = RequestParamBuilder.getAdPlatform(agencies.get(index));
        AdFactory.loadPlatformAd(context, platform, parameter, new AdReqListener() {
            @Override
            public void onAdLoaded(List<Ad> ads) {
                if (ads != null && ads.size() > 0) {
                    List<NativeRes> resList = new ArrayList<>();
                    for (Ad ad : ads) {
                        resList.add(new NativeRes(ad));
                    }
                    finish(listener, resList, 0);
                } else {
                    loadNext(agencies, index + 1, parameter, listener, ERROR_NO_AD);
                }
            }

            @Override
            public void onAdError(int errorCode) {
                DLog.error("RequestScheduler agency " + agencies.get(index) + " failed code=" + errorCode);
                loadNext(agencies, index + 1, parameter, listener, errorCode);
            }
        });
    }

    private void finish(NativeClient.LoaderListener listener, List<NativeRes> resList, int errorCode) {
        synchronized (this) {
            if (finished) {
                return;
            }
            finished = true;
        }
        if (resList != null) {
            listener.onLoaded(resList);
        } else {
            listener.onFailed(errorCode);
        }
    }
}
