package ads.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.ads.AdLoader;
import app.ads.AdRequest;
import app.ads.ResponseCallback;
import app.ads.ScheduleCallback;
import open.lib.supplies.bean.AgencyInfo;
import open.lib.supplies.bean.AlgorithmInfo;
import open.lib.supplies.bean.ScheduleInfo;
import open.lib.supplies.param.AdParameter;
import open.lib.supplies.sdk.OpenPlatform;
import util.DLog;

public class PlatformManager {
    private static boolean initialized = false;//Whether the server schedule config has been received

    private static List<AdPlatform> platforms;
    private static List<AdPlatform> nonAdMobPlatforms;
    private static List<AdPlatform> adMobPlatforms;
    private static List<AgencyInfo> agencyList;
    private static AggregationLoader aggregationLoader;

    /**
     * The no-argument Handler binds to the looper of the thread that first loads this class.
     */
    private static Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DLog.info("PlatformManager init handle the message");
            // An empty id, which AggregationLoader sends as its fallback, leaves the advertising
            // id unchanged.
            if (msg.obj != null) {
                String advertisingId = (String) msg.obj;
                if (!TextUtils.isEmpty(advertisingId)) {
                    AdRequest.setAdvertisingId(advertisingId);
                }
            }
        }
    };

    public static void init(final Context context, final OpenPlatform.InitListener listener) {
        // The flag is reset first, so isServerConfigEnabled reports false while a request is in
        // flight and after a failed one.
        initialized = false;

        AdLoader.loadSchedule(context, new ScheduleCallback(context) {
            @Override
            public void deliver(ResponseCallback<ScheduleInfo>.Success result) {
                if (result != null && result.data != null) {
                    ScheduleInfo scheduleInfo = result.data;
                    DLog.info("PlatformManager get server config: scheduleInfo=" + scheduleInfo.toString());
                    // Set only when data is present. A null result still calls onSuccess below.
                    initialized = true;

                    applyScheduleInfo(scheduleInfo);
                } else {
                    DLog.error("PlatformManager get server config data is NULL.");
                }

                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void deliver(ResponseCallback<ScheduleInfo>.Failure error) {
                DLog.error("PlatformManager get server config error.");
                if (error != null) {
                    DLog.error("code =" + error.code + "; msg=" + error.message);
                }
                if (listener != null) {
                    // onSuccess is also called on error, so waiting loads proceed with whatever
                    // agencies are current.
                    listener.onSuccess();
                }
            }
        });
    }

    public static void fetchAdvertisingId(Context context) {
        getLoader().fetchAdvertisingId(context, messageHandler);
    }

    /**
     * Only the "sequence" algorithm is used, and a later "sequence" entry replaces an earlier one.
     * Agencies are sorted by idx before unsupported ones are removed. An empty agency list keeps
     * the previous list.
     */
    public static void applyScheduleInfo(ScheduleInfo scheduleInfo) {
        List<AlgorithmInfo> algorithms = scheduleInfo.algorithms;
        if (algorithms != null && algorithms.size() > 0) {
            for (AlgorithmInfo info : algorithms) {
                if ("sequence".equals(info.name)) {
                    if (info.agencyList != null && info.agencyList.size() > 0) {
                        agencyList = sortAgencies(info.agencyList);
                        agencyList = filterSupportedAgencies(agencyList);
                    }
                }
            }
        }
    }

    private static List<AgencyInfo> filterSupportedAgencies(List<AgencyInfo> srcList) {
        List<AgencyInfo> destList = new ArrayList<>();

        DLog.info("PlatformManager  filteringAgencyInfoList --raw:" + srcList);

        if (srcList != null && srcList.size() > 0) {
            for (AgencyInfo info : srcList) {
                if (info.name != null && AdPlatform.isSupported(info.name)) {
                    DLog.info("AgencyInfo:" + info + " is Support platform");
                    destList.add(info);
                } else {
                    DLog.error("AgencyInfo:" + info + " is not Supported");
                }
            }
        }
        DLog.info("PlatformManager  filteringAgencyInfoList --result:" + destList);
        return destList;
    }

    /**
     * Returns a copy, so callers cannot change the stored list. The defaults are used until a
     * schedule has been applied.
     */
    private static List<AgencyInfo> getAgencyInfos(Context context) {
        List<AgencyInfo> agencies = null;
        if (agencyList == null) {
            agencies = defaultAgencies();
        } else {
            agencies = new ArrayList<>(agencyList);
        }
        return agencies;
    }

    /**
     * Sorts a copy in ascending idx order. Collections.sort is stable, so equal idx values keep
     * their server order.
     */
    public static List<AgencyInfo> sortAgencies(List<AgencyInfo> agencyList) {
        List<AgencyInfo> destList = new ArrayList<>(agencyList);

        Collections.sort(destList, new Comparator<AgencyInfo>() {
            @Override
            public int compare(AgencyInfo first, AgencyInfo second) {
                return compareIndex(first, second);
            }

            public int compareIndex(AgencyInfo first, AgencyInfo second) {
                return Integer.valueOf(first.idx).compareTo(second.idx);
            }
        });

        return destList;
    }

    /**
     * Ignores the server config and always returns AN and ADMOB.
     */
    public static List<AdPlatform> getAllPlatforms(Context context) {
        List<AdPlatform> allPlatforms;

        allPlatforms = defaultPlatforms();

        DLog.info("All Platform: ...");
        return allPlatforms;
    }

    private static List<AdPlatform> defaultPlatforms() {
        List<AdPlatform> allPlatforms = new ArrayList<>();
        allPlatforms.add(AdPlatform.AN);
        allPlatforms.add(AdPlatform.ADMOB);
        return allPlatforms;
    }

    /**
     * Computed once and cached. The ADMOB and non-ADMOB lists are split from the same result.
     */
    public static List<AdPlatform> getPlatforms(Context context) {
        if (platforms == null) {
            platforms = getAllPlatforms(context);
            if (platforms != null) {
                nonAdMobPlatforms = new ArrayList<>();
                adMobPlatforms = new ArrayList<>();
                for (AdPlatform platform : platforms) {
                    if (platform == AdPlatform.ADMOB) {
                        adMobPlatforms.add(platform);
                    } else {
                        nonAdMobPlatforms.add(platform);
                    }
                }
            } else {
                nonAdMobPlatforms = null;
                adMobPlatforms = null;
            }
        }

        return platforms;
    }

    public static List<AgencyInfo> getAgencies(Context context) {
        return getAgencyInfos(context);
    }

    /**
     * Fallback order is koala (idx 1), then fb (idx 2), each with a numOnce of 6.
     */
    public static List<AgencyInfo> defaultAgencies() {
        List<AgencyInfo> agencies = new ArrayList<>();

        final int INDEX_KOALA = 1;
        AgencyInfo koalaInfo = new AgencyInfo();
        koalaInfo.idx = INDEX_KOALA;
        koalaInfo.name = "koala";
        koalaInfo.numOnce = 6;
        agencies.add(koalaInfo);

        final int INDEX_FB = 2;
        AgencyInfo fbInfo = new AgencyInfo();
        fbInfo.idx = INDEX_FB;
        fbInfo.name = "fb";
        fbInfo.numOnce = 6;
        agencies.add(fbInfo);

        return agencies;
    }

    /**
     * Meta type 102 selects the ADMOB list, and every other type selects the non-ADMOB list.
     */
    public static List<AdPlatform> getPlatformsFor(Context context, AdParameter adParameter) {
        getPlatforms(context);
        int type = adParameter.getMetaType();
        return (type == 102) ? adMobPlatforms : nonAdMobPlatforms;
    }

    public static AggregationLoader getLoader() {
        if (aggregationLoader == null) {
            aggregationLoader = new AggregationLoader();
        }
        return aggregationLoader;
    }

    public static boolean isServerConfigEnabled() {
        return initialized;
    }
}
