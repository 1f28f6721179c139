package com.sydelia.wifix.data;

/**
 * Fixed values of this build.
 */
public class AppConfig {
    public static final String appName = "WifiX";
    // the app's id on its own servers (ad config, recommended apps)
    public static final String appId = "wifix";
    // appended to the version name sent as appVer
    public static final String VERSION_SUFFIX = "_gp";
    // update type, sent in local_version of the update check
    public static final String UPDATE_TYPE = "1";
}
