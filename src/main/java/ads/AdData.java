/*
 * Wraps one ad from a response together with its tracking EventSet, so show, load, click and close
 * reports all reach AdTracker with the same event. The construction time anchors the expiry check
 * in isReusable, and a reported click marks the ad as used. download reports a close, checks
 * AdTracker's rate gate, queues the file through DownloadHelper and hands the download id with the
 * event to DownloadReceiver.
 */
package ads;

import android.content.Context;
import android.widget.Toast;

import tracking.AdTracker;
import util.DLog;
import util.DownloadHelper;

import java.util.UUID;

import open.lib.supplies.R;
import open.lib.supplies.bean.ADInfo;
import open.lib.supplies.bean.EventSet;
import open.lib.supplies.receiver.DownloadReceiver;

public class AdData {
    private ADInfo.AD ad;
    private EventSet event;
    /**
     * Set by reportClick and never cleared; once true, isReusable returns false.
     */
    private boolean clicked = false;
    private String response;
    /**
     * Wall-clock millis at construction; isReusable adds ad.expire to it.
     */
    private long loadTime;

    public AdData(ADInfo.AD ad, String response) {
        this.ad = ad;
        this.response = response;
        this.loadTime = System.currentTimeMillis();
        this.event = createEvent(ad);
    }

    /**
     * Copies the raw response text into the event, so every report carries the response that
     * delivered this ad.
     */
    private EventSet createEvent(ADInfo.AD ad) {
        EventSet eventSet = new EventSet(ad);
        eventSet.responseData = response;
        return eventSet;
    }

    public void reportShow(Context context) {
         AdTracker.reportShow(context, event);
    }

    public void reportLoad(Context context) {
         AdTracker.reportLoad(context, event);
    }

    public void reportClick(Context context) {
        this.clicked = true;
        AdTracker.reportClick(context, event);
    }

    public void reportClose(Context context) {
        AdTracker.reportClose(context, event);
    }

    /**
     * Does nothing for a null url. The close is reported before the gate check, so it is sent even
     * when the download is refused. The file gets a random UUID name with an .apk suffix; an id of
     * zero or below shows the error toast instead of registering the download.
     */
    public void download(Context context, String url) {
        DLog.info("Downloading  url=" + url);
        if (url != null) {
            reportClose(context);
            if (AdTracker.isDownloadAllowed(event)) {
                long id = DownloadHelper.enqueueDownload(context, url, UUID.randomUUID().toString() + ".apk");
                if (id > 0) {
                    Toast.makeText(context, R.string.ls_ads_download_toast_message, Toast.LENGTH_LONG).show();
                    DLog.info("DownLoad ID:" + id);
                    if (event != null) DownloadReceiver.registerDownload(id, event);
                } else {
                    Toast.makeText(context, R.string.ls_ads_download_error_toast_message, Toast.LENGTH_LONG).show();
                }
            } else {
                DLog.error("Download req is frequently,please wait.");
            }
        }
    }

    public ADInfo.AD getAd() {
        return ad;
    }

    /**
     * Example: loadTime 1000 and expire 5000 give overdueTime 6000, so the ad is reusable at 5999
     * and not at 6000. A clicked or null ad returns false.
     */
    public boolean isReusable() {
        if (!clicked && ad != null) {
            DLog.info("AD expire time=" + ad.expire);
            if (ad.expire != 0) {
                long overdueTime = loadTime + ad.expire;
                long currentTime = System.currentTimeMillis();
                boolean isReusable = overdueTime > currentTime;
                if (isReusable) {
                    DLog.info("overdueTime=" + overdueTime + ";currentTime=" + currentTime + ";ADData is reusable");
                } else {
                    DLog.info("overdueTime=" + overdueTime + ";currentTime=" + currentTime + ";ADData is non-reusable");
                }
                return isReusable;
            }
            // an ad without an expire time never goes stale
            return true;
        }
        return false;
    }

}
