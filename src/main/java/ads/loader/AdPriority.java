package ads.loader;

import open.lib.supplies.interf.Ad;

public class AdPriority {
    private static final int EXPRESS_AD_RES_TYPE = 501;
    private static final int DEFAULT_AD_RES_TYPE = 600;

    /**
     * The platform name is compared in upper case. ADMOB and AMPIRI get 501, and every other
     * platform gets 600.
     */
    public static int getAdResType(Ad ad) {
        int resType;

        boolean isAdMob = "ADMOB".equals(ad.getPlatformName());
        boolean isAmpiri = "AMPIRI".equals(ad.getPlatformName());
        if (isAdMob || isAmpiri) {
            resType = EXPRESS_AD_RES_TYPE;
        } else {
            resType = DEFAULT_AD_RES_TYPE;
        }
        return resType;
    }
}
