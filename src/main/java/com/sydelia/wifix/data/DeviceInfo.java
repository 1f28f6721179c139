package com.sydelia.wifix.data;

import com.sydelia.wifix.data.bean.ResultAD;
import com.sydelia.wifix.data.entity.FeedbackRequest;
import com.sydelia.wifix.data.entity.WifiHotspots;

import java.util.ArrayList;
import java.util.List;

/**
 * State shared by the screens, the requests and the service for the life of the process.
 */
public class DeviceInfo {

    public static String mac;
    public static String imei;
    public static String imsi;
    public static String androidId;
    public static String serialNumber;
    public static String latitude;
    public static String longitude;

    // the hotspot being connected or connected to (ssid and bssid are set once it is connected)
    public static FeedbackRequest.FeedbackHotspot feedbackHotspot = new FeedbackRequest.FeedbackHotspot();
    public static WifiHotspots selectedHotspot;
    // passwords the server returned, by bssid
    public static HotspotCache hotspotCache = new HotspotCache();
    public static List<WifiHotspots> unconfiguredHotspots;
    public static List<WifiHotspots> cachedHotspots;

    public static boolean busy;
    public static boolean handlingQuery;
    public static boolean preQuerying;
    public static int crackTries;
    public static int crackState;

    // native ads for the hotspot list, the drawer and the result screen
    public static List<ResultAD> resultAds = new ArrayList<ResultAD>();
    public static List<ResultAD> toolboxAds;
}
