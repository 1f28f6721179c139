/*
 * Queues a file with the system DownloadManager into the app's external files directory under
 * DownloadAPK, typed as an Android package, with a notification that stays after completion. The
 * download id is returned, or -1 when the url or name is null or storage is not ready.
 */
package util;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

public class DownloadHelper {

    public static long enqueueDownload(Context context, String url, String fileName) {
        long downloadId = -1;
        if (url != null && fileName != null) {
            if (!isStorageReady(context)) {
                DLog.error("SD Card Unmounted or Not permission to access storage ");
            } else {
                DownloadManager downloadManager =
                        (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                Uri uri = Uri.parse(url);
                DownloadManager.Request request = new DownloadManager.Request(uri);
                request.setDestinationInExternalFilesDir(context, "DownloadAPK", fileName);
                request.allowScanningByMediaScanner();
                request.setTitle(fileName);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setMimeType("application/vnd.android.package-archive");
                downloadId = downloadManager.enqueue(request);
            }
        } else {
            DLog.error("downloadByManager url or fileName is NULL ");
        }
        return downloadId;
    }

    /**
     * Needs both mounted external storage and write-storage permission from PermissionHelper.
     */
    public static boolean isStorageReady(Context context) {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) &&
                PermissionHelper.hasStoragePermission(context);
    }
}
