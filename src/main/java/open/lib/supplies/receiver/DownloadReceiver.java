package open.lib.supplies.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import open.lib.supplies.bean.EventSet;
import util.DLog;

/**
 * When an ad's download is complete, offers the downloaded apk for installation.
 */
public class DownloadReceiver extends BroadcastReceiver {
    /**
     * Download ids this SDK started, with the ad's events. All access goes through the
     * synchronized static methods.
     */
    private static final Map<Long, EventSet> downloads = new HashMap<>();

    public static synchronized void registerDownload(long id, EventSet event) {
        downloads.put(id, event);
    }

    private static synchronized boolean unregisterDownload(long id) {
        return downloads.remove(id) != null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // -1 when the extra is missing. Removing the entry means a repeated broadcast for the same
        // id is ignored.
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        if (!unregisterDownload(id)) {
            return;
        }
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(id));
        if (cursor.moveToFirst()) {
            String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            DLog.info("Download complete id=" + id + " uri=" + localUri);
            // A download with no local uri is not offered for installation.
            if (localUri != null) {
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(Uri.parse(localUri), "application/vnd.android.package-archive");
                // NEW_TASK because a receiver's context is not an activity. READ_URI lets the
                // installer read the file.
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(install);
            }
        }
        cursor.close();
    }
}
