package ads.loader;

import open.lib.supplies.interf.Ad;

public class AdPriority {
    private static final int ADMOB_LOAD_TIMEOUT = 501;
    private static final int DEFAULT_LOAD_TIMEOUT = 600;

    /**
     * The platform name is compared in upper case. ADMOB and AMPIRI get 501, and every other
     * platform gets 600.
     */
    public static int getLoadTimeout(Ad ad) {
        int timeout;

        boolean isAdMob = "ADMOB".equals(ad.getPlatformName());
        boolean isAmpiri = "AMPIRI".equals(ad.getPlatformName());
        if (isAdMob || isAmpiri) {
            timeout = ADMOB_LOAD_TIMEOUT;
        } else {
            timeout = DEFAULT_LOAD_TIMEOUT;
        }
        return timeout;
    }
}
