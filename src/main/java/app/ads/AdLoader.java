/*
 * Entry points for fetching ads and the ad schedule config. The shorter loadAd overloads fill in
 * the ad URL through ServerConfig.url and a default InterstitialRequest. Every ad load ends in the
 * four-argument overload, which posts through a new AdClient. loadSchedule does the same with a
 * ScheduleRequest, against a URL that carries the app's package name and version.
 */
package app.ads;

import android.content.Context;
import android.content.pm.PackageManager;

import com.sydelia.wifix.request.ServerConfig;

import util.DLog;

public class AdLoader {
    private static String adUrl = "http://ads.example:8080/data";
    private static String scheduleUrl = "http://203.0.113.10:8090/config";
    public static boolean enabled = true;


    public static String buildScheduleUrl(Context context) {
        String packageName = context.getPackageName();


        PackageManager packageManager = context.getPackageManager();
        String verName = "";
        // If the version lookup throws, verName stays empty and the URL is still built with an
        // empty version value.
        try {
            verName = packageManager.getPackageInfo(packageName, 0).versionName;
        } catch (Exception e) {
            DLog.error(e.getMessage(), e);
        }
        // For package a.b at version 1.2, this appends ?appname=a.b&version=1.2 to the mapped
        // schedule URL; values are joined without URL encoding.
        String url = ServerConfig.url(scheduleUrl) + "?appname=" + packageName + "&version=" + verName;
        DLog.info("Now SCHEDULE_URL:" + url);
        return url;
    }

    public static void loadAd(Context context, AdCallback handle) {

        loadAd(context, ServerConfig.url(adUrl), handle);
    }

    public static void loadAd(Context context, String url, AdCallback handle) {

        AdParams params = new AdParams();
        // The default request asks for ad type 1 only, at InterstitialRequest's fixed width and
        // height.
        params.adType = 1;
        loadAd(context, url, new InterstitialRequest(context, params), handle);
    }

    public static void loadAd(Context context, AdRequest request, AdCallback handle) {
        loadAd(context, ServerConfig.url(adUrl), request, handle);
    }

    public static void loadAd(Context context, String url, AdRequest request, AdCallback handle) {
        DLog.info("request ADData url=" + url);
        // Each call makes a new client, so separate loads do not share request state.
        AdClient client = new AdClient(context);
        String mock_useragent = "Mozilla/5.0 (Linux; U; Android 4.4; zh-cn; Samsung Galaxy S7 Build/JLS36G) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0";
        client.setUserAgent(mock_useragent);
        client.setRequest(request);

        // The response reaches handle through the callback methods of ResponseCallback.
        client.request(url, handle);
    }

    public static void loadSchedule(Context context, ScheduleCallback handle) {
        // 广告配置下发
        ScheduleRequest request = new ScheduleRequest(context);

        loadSchedule(context, buildScheduleUrl(context), request, handle);
    }

    public static void loadSchedule(Context context, String url, AdRequest request, ScheduleCallback handle) {
        DLog.info("request Schedule url=" + url);
        AdClient client = new AdClient(context);
        // Unlike the ad path, no user agent is set on this client.
        client.setRequest(request);

        client.request(url, handle);
    }
}
