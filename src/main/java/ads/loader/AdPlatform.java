package ads.loader;

public enum AdPlatform {
    OP, DU, APPLOVIN, AMPIRI, ADMOB, MOBPOWER, KOALA, AN;

    /**
     * Matches the agency names sent by the server, not the enum names. "fb" is the name for AN.
     * Any unlisted or unknown name is unsupported.
     */
    public static boolean isSupported(String name) {
        boolean supported = true;
        if ("admob".equals(name)) {
            supported = true;
        } else if ("fb".equals(name)) {
            supported = true;
        } else if ("koala".equals(name)) {
            supported = true;
        } else if ("baidu".equals(name)) {
            supported = false;
        } else if ("applovin".equals(name)) {
            supported = false;
        } else if ("ampiri".equals(name)) {
            supported = false;
        } else if ("op".equals(name)) {
            supported = true;
        } else if ("mobpower".equals(name)) {
            supported = false;
        } else {
            supported = false;
        }
        return supported;
    }
}
