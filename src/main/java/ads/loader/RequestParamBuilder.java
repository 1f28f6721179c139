package ads.loader;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import open.lib.supplies.api.natv.NativeReqParser;
import open.lib.supplies.bean.AgencyInfo;
import open.lib.supplies.param.AdParameter;
import util.DLog;

/**
 * The per-platform request caps are static, so all builder instances share them. Server agency
 * entries overwrite them through setMaxReqCounts.
 */
public class RequestParamBuilder extends BaseParamBuilder {
    private static int anMaxReqCount = 6;
    private static int koalaMaxReqCount = 6;
    private static int appLovinMaxReqCount = 6;
    private static int mobPowerMaxReqCount = 6;
    private static int duMaxReqCount = 8;

    @Override
    protected ParamBuilder createBuilder(AdPlatform type) {
        ParamBuilder paramBuilder = null;
        if (type == AdPlatform.ADMOB) {
            paramBuilder = new AdMobParamBuilder();
        } else if (type == AdPlatform.AN) {
            paramBuilder = new AnParamBuilder();
        } else if (type == AdPlatform.KOALA) {
            paramBuilder = new KoalaParamBuilder();
        } else if (type == AdPlatform.DU) {
            paramBuilder = new DuParamBuilder();
        } else if (type == AdPlatform.APPLOVIN) {
            paramBuilder = new AppLovinParamBuilder();
        } else if (type == AdPlatform.AMPIRI) {
            paramBuilder = new AmpiriParamBuilder();
        } else if (type == AdPlatform.MOBPOWER) {
            paramBuilder = new MobPowerParamBuilder();
        } else {
            paramBuilder = new EmptyParamBuilder();
        }

        return paramBuilder;
    }

    /**
     * Maps server agency names to platforms, with "fb" to AN and "baidu" to DU. Unknown names give
     * null.
     */
    public static AdPlatform getAdPlatform(AgencyInfo agencyInfo) {
        AdPlatform platformType = null;
        DLog.info("RequestScheduler getAdPlatform:agencyName =" + agencyInfo.name);
        if ("fb".equals(agencyInfo.name)) {
            platformType = AdPlatform.AN;
        } else if ("admob".equals(agencyInfo.name)) {
            platformType = AdPlatform.ADMOB;
        } else if ("op".equals(agencyInfo.name)) {
            platformType = AdPlatform.OP;
        } else if ("baidu".equals(agencyInfo.name)) {
            platformType = AdPlatform.DU;
        } else if ("koala".equals(agencyInfo.name)) {
            platformType = AdPlatform.KOALA;
        } else if ("applovin".equals(agencyInfo.name)) {
            platformType = AdPlatform.APPLOVIN;
        } else if ("ampiri".equals(agencyInfo.name)) {
            platformType = AdPlatform.AMPIRI;
        } else if ("mobpower".equals(agencyInfo.name)) {
            platformType = AdPlatform.MOBPOWER;
        } else {
            DLog.error("RequestScheduler getAdPlatform:can't get AdPlatform");
        }
        return platformType;
    }

    /**
     * Each agency's numOnce becomes the request cap for its platform. A null or empty list leaves
     * the current caps unchanged.
     */
    public static void setMaxReqCounts(List<AgencyInfo> agencyList) {
        if (agencyList != null && agencyList.size() > 0) {
            for (AgencyInfo info : agencyList) {
                AdPlatform adPlatform = RequestParamBuilder.getAdPlatform(info);
                DLog.info("Set adPlatform:" + adPlatform.name() + " ; Max:" + info.numOnce);
                setMaxReqCount(adPlatform, info.numOnce);
            }
        }
    }

    /**
     * The count is stored without range checks. ADMOB and AMPIRI have no cap, and OP's cap is kept
     * in NativeReqParser instead of here.
     */
    public static void setMaxReqCount(AdPlatform adPlatform, int count) {
        if (adPlatform == AdPlatform.AN) {
            RequestParamBuilder.anMaxReqCount = count;
            DLog.info("NativeParser Current Max ReqCount:AN = " + anMaxReqCount);
        } else if (adPlatform == AdPlatform.DU) {
            RequestParamBuilder.duMaxReqCount = count;
            DLog.info("NativeParser Current Max ReqCount:DN = " + duMaxReqCount);
        } else if (adPlatform == AdPlatform.APPLOVIN) {
            RequestParamBuilder.appLovinMaxReqCount = count;
            DLog.info("NativeParser Current Max ReqCount:APPLOVIN = " + appLovinMaxReqCount);
        } else if (adPlatform == AdPlatform.KOALA) {
            RequestParamBuilder.koalaMaxReqCount = count;
            DLog.info("NativeParser Current Max ReqCount:KOALA = " + koalaMaxReqCount);
        } else if (adPlatform == AdPlatform.MOBPOWER) {
            RequestParamBuilder.mobPowerMaxReqCount = count;
            DLog.info("NativeParser Current Max ReqCount:MOBPOWER = " + mobPowerMaxReqCount);
        } else if (adPlatform == AdPlatform.OP) {
            NativeReqParser.setMaxReqCount(count);
            DLog.info("NativeParser Current Max ReqCount:OP = " + count);
        }
    }

    /**
     * These builders are inner classes, so each needs an enclosing RequestParamBuilder instance.
     */
    class AnParamBuilder implements ParamBuilder {
        private final String placementIdKey = "AN_PLACEMENT_ID";
        private final String deviceHashKey = "Device_HASH";
        private final String reqCountKey = "reqCount";

        @Override
        public Map<String, String> build(AdParameter adParameter) {
            Map<String, String> map = new HashMap<>();

            String placementId = null;
            Map<String, String> unitIds = adParameter.getAgencyAdUnitIDs();
            if (unitIds != null) {
                placementId = unitIds.get("AN");
            }

            String testDeviceHash = adParameter.getTestDeviceHash();
            int reqCount = adParameter.getReqCount();
            // The count is clamped to 1..cap. For example, with a cap of 6, a request of 0 becomes
            // 1 and a request of 9 becomes 6.
            if (reqCount < 1) {
                reqCount = 1;
            } else if (reqCount > anMaxReqCount) {
                DLog.info("ANBuilder@ reqCount=" + reqCount + "; AN_Max=" + anMaxReqCount);
                reqCount = anMaxReqCount;
            }

            // Empty or missing ids are left out of the map rather than stored as empty strings.
            if (!TextUtils.isEmpty(placementId)) {
                map.put(placementIdKey, placementId);
            }

            if (!TextUtils.isEmpty(testDeviceHash)) {
                map.put(deviceHashKey, testDeviceHash);
            }

            map.put(reqCountKey, String.valueOf(reqCount));

            return map;
        }
    }


    class KoalaParamBuilder implements ParamBuilder {
        private final String placementIdKey = "KOALA_PLACEMENT_ID";
        private final String deviceHashKey = "Device_HASH";
        private final String reqCountKey = "reqCount";

        @Override
        public Map<String, String> build(AdParameter adParameter) {
            Map<String, String> map = new HashMap<>();

            String placementId = null;
            Map<String, String> unitIds = adParameter.getAgencyAdUnitIDs();
            if (unitIds != null) {
                placementId = unitIds.get("KOALA");
            }

            String testDeviceHash = adParameter.getTestDeviceHash();
            int reqCount = adParameter.getReqCount();
            if (reqCount < 1) {
                reqCount = 1;
            } else if (reqCount > koalaMaxReqCount) {
                DLog.info("KOALABuilder@ reqCount=" + reqCount + "; KOALA_Max=" + koalaMaxReqCount);
                reqCount = koalaMaxReqCount;
            }

            if (!TextUtils.isEmpty(placementId)) {
                map.put(placementIdKey, placementId);
            }

            if (!TextUtils.isEmpty(testDeviceHash)) {
                map.put(deviceHashKey, testDeviceHash);
            }

            map.put(reqCountKey, String.valueOf(reqCount));

            return map;
        }
    }

    class AdMobParamBuilder implements ParamBuilder {
        private final String unitIdKey = "ADMOB_UNIT_ID";
        private final String deviceHashKey = "Device_HASH";
        private final String widthKey = "ADMMOB_SIZE_WIDTH";
        private final String heightKey = "ADMMOB_SIZE_HEIGHT";

        @Override
        public Map<String, String> build(AdParameter adParameter) {
            Map<String, String> map = new HashMap<>();

            String unitId = null;
            Map<String, String> unitIds = adParameter.getAgencyAdUnitIDs();
            if (unitIds != null) {
                unitId = unitIds.get("ADMOB");
            }

            String deviceHash = adParameter.getTestDeviceHash();

            int width = adParameter.getAdContainerWidth();
            int height = adParameter.getAdContainerHeight();

            if (!TextUtils.isEmpty(unitId)) {
                map.put(unitIdKey, unitId);
            }

            if (!TextUtils.isEmpty(deviceHash)) {
                map.put(deviceHashKey, deviceHash);
            }

            // Width and height are always put, even when they are 0.
            map.put(widthKey, String.valueOf(width));
            map.put(heightKey, String.valueOf(height));
            return map;
        }
    }

    /**
     * Ampiri passes only the unit id, with no request count or device hash.
     */
    class AmpiriParamBuilder implements ParamBuilder {
        private final String unitIdKey = "AMPIRI_UNIT_ID";

        @Override
        public Map<String, String> build(AdParameter adParameter) {
            Map<String, String> map = new HashMap<>();

            String unitId = null;
            Map<String, String> unitIds = adParameter.getAgencyAdUnitIDs();
            if (unitIds != null) {
                unitId = unitIds.get("AMPIRI");
            }
            if (!TextUtils.isEmpty(unitId)) {
                map.put(unitIdKey, unitId);
            }
            return map;
        }
    }

    class MobPowerParamBuilder implements ParamBuilder {
        private final String placementIdKey = "MOBPOWER_PLACEMENT_ID";
        private final String reqCountKey = "reqCount";

        @Override
        public Map<String, String> build(AdParameter adParameter) {
            Map<String, String> map = new HashMap<>();

            String placementId = null;
            Map<String, String> unitIds = adParameter.getAgencyAdUnitIDs();
            if (unitIds != null) {
                placementId = unitIds.get("MOBPOWER");
            }

            int reqCount = adParameter.getReqCount();
            if (reqCount < 1) {
                reqCount = 1;
            } else if (reqCount > mobPowerMaxReqCount) {
                DLog.info("MOBPOWERBuilder@ reqCount=" + reqCount + "; MOBPOWER_Max=" + mobPowerMaxReqCount);
                reqCount = mobPowerMaxReqCount;
            }

            if (!TextUtils.isEmpty(placementId)) {
                map.put(placementIdKey, placementId);
            }

            map.put(reqCountKey, String.valueOf(reqCount));

            return map;
        }
    }

    class AppLovinParamBuilder implements ParamBuilder {
        private final String placementIdKey = "APPLOVIN_PLACEMENT_ID";
        private final String reqCountKey = "reqCount";

        @Override
        public Map<String, String> build(AdParameter adParameter) {
            Map<String, String> map = new HashMap<>();

            String placementId = null;
            Map<String, String> unitIds = adParameter.getAgencyAdUnitIDs();
            if (unitIds != null) {
                placementId = unitIds.get("APPLOVIN");
            }

            int reqCount = adParameter.getReqCount();
            if (reqCount < 1) {
                reqCount = 1;
            } else if (reqCount > appLovinMaxReqCount) {
                DLog.info("APPLOVINBuilder@ reqCount=" + reqCount + "; APPLOVIN_Max=" + appLovinMaxReqCount);
                reqCount = appLovinMaxReqCount;
            }

            if (!TextUtils.isEmpty(placementId)) {
                map.put(placementIdKey, placementId);
            }

            map.put(reqCountKey, String.valueOf(reqCount));

            return map;
        }
    }

    class DuParamBuilder implements ParamBuilder {
        private final String placementIdKey = "DU_PLACEMENT_ID";
        private final String reqCountKey = "reqCount";

        @Override
        public Map<String, String> build(AdParameter adParameter) {
            Map<String, String> map = new HashMap<>();

            String placementId = null;
            Map<String, String> unitIds = adParameter.getAgencyAdUnitIDs();
            if (unitIds != null) {
                placementId = unitIds.get("DU");
            }

            String testDeviceHash = adParameter.getTestDeviceHash();
            int reqCount = adParameter.getReqCount();
            if (reqCount < 1) {
                reqCount = 1;
            } else if (reqCount > duMaxReqCount) {
                DLog.info("DUBuilder@ reqCount=" + reqCount + "; DU_Max=" + duMaxReqCount);
                reqCount = duMaxReqCount;
            }

            if (!TextUtils.isEmpty(placementId)) {
                map.put(placementIdKey, placementId);
            }

            // The test device hash is read, but it is never added to the DU map.
            if (!TextUtils.isEmpty(testDeviceHash)) {
                // the device hash is not passed on for DU
            }

            map.put(reqCountKey, String.valueOf(reqCount));

            return map;
        }
    }

    /**
     * Returns null, so buildParams can hand a null map to the creator.
     */
    class EmptyParamBuilder implements ParamBuilder {
        @Override
        public Map<String, String> build(AdParameter adParameter) {
            return null;
        }
    }
}
