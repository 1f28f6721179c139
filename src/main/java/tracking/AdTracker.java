package tracking;

import android.content.Context;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import open.lib.supplies.bean.EventSet;
import util.DLog;

/**
 * Reports an ad's events by calling its tracking urls, and spaces out its downloads.
 */
public class AdTracker {
    /**
     * 10 000 ms between two downloads of the same ad.
     */
    private static final long DOWNLOAD_INTERVAL = 10 * 1000; // ms

    public static void reportShow(Context context, EventSet event) {
        report(event, "show");
    }

    public static void reportLoad(Context context, EventSet event) {
        report(event, "load");
    }

    public static void reportClick(Context context, EventSet event) {
        report(event, "click");
    }

    public static void reportClose(Context context, EventSet event) {
        report(event, "close");
    }

    /**
     * One download per ad in each interval.
     */
    public static synchronized boolean isDownloadAllowed(EventSet event) {
        long now = System.currentTimeMillis();
        // 0 means never downloaded, so the first call is always allowed. Example: last at 1 000
        // ms, now 9 000 ms: 8 000 < 10 000, refused.
        if (event.lastDownloadTime != 0 && now - event.lastDownloadTime < DOWNLOAD_INTERVAL) {
            return false;
        }
        // Only an allowed download moves the time stamp, so refused calls do not extend the wait.
        event.lastDownloadTime = now;
        return true;
    }

    private static void report(EventSet event, final String name) {
        // An event name with no urls sends nothing.
        final List<String> urls = event.urls.get(name);
        if (urls == null) {
            return;
        }
        // One new thread per report keeps network calls off the caller's thread. Urls are called
        // in turn, and a failing one is only logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String url : urls) {
                    try {
                        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                        conn.setConnectTimeout(15 * 1000);
                        // getResponseCode() sends the request. The body is never read.
                        DLog.info("report " + name + " code=" + conn.getResponseCode());
                        conn.disconnect();
                    } catch (Exception e) {
                        DLog.error(e.getMessage(), e);
                    }
                }
            }
        }).start();
    }
}
