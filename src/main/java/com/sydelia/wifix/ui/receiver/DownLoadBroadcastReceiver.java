/*
 * Checks and opens a finished download. When the completed download's id equals the id stored
 * under the "plato" preference, it gets the local file path from DownloadManager, hashes that file
 * with Md5Util and compares the hash, ignoring case, with the stored "serverApkMd5" value. On a
 * match it opens the package installer for the downloaded file; on a mismatch it records an
 * analytics event and shows a toast.
 */
package com.sydelia.wifix.ui.receiver;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.widget.Toast;

import com.sydelia.wifix.R;
import com.sydelia.wifix.analytics.AnalyticsHub;
import com.sydelia.wifix.network.Md5Util;
import com.sydelia.wifix.network.PrefsUtil;

import java.io.File;
import java.io.IOException;

public class DownLoadBroadcastReceiver extends BroadcastReceiver {
	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {
		// An intent without the download id yields -1 here.
		long reference = intent.getLongExtra(
				DownloadManager.EXTRA_DOWNLOAD_ID, -1);

		long downloadId = PrefsUtil.getLong(context, "plato");
		if (downloadId == reference) {
			DownloadManager downloadManager = (DownloadManager) context
					.getSystemService(Context.DOWNLOAD_SERVICE);
			String apkPath = "";
			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(reference);
			Cursor c = downloadManager.query(query);
			if (c != null) {
				if (c.moveToFirst()) {
					apkPath = c
							.getString(c
									.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
				}
				c.close();
			}
			// An empty path, from a null cursor or from no row for this id, skips verification
			// entirely.
			if (!TextUtils.isEmpty(apkPath)) {
				File apkFile = new File(apkPath);
				// If hashing throws, this empty string is what gets compared with the stored hash.
				String md5Value = "";
				try {
					md5Value = Md5Util.computeMd5(apkFile);
				} catch (IOException e) {
					e.printStackTrace();
				}

				if (md5Value.equalsIgnoreCase(PrefsUtil.getString(context,
						"serverApkMd5"))) {
					Intent viewIntent = new Intent(Intent.ACTION_VIEW);
					viewIntent
							.setDataAndType(
									downloadManager
											.getUriForDownloadedFile(downloadId),
									"application/vnd.android.package-archive");
					// A receiver's context is not an Activity, so the installer has to be started
					// in a new task.
					viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						context.startActivity(viewIntent);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(context,
								context.getString(R.string.md5_not_match),
								Toast.LENGTH_LONG).show();
					}
				} else {
					AnalyticsHub.getInstance().trackNavigationBehavior(
							"LJ_UPDATE_NOT_MATCH");
					Toast.makeText(context,
							context.getString(R.string.md5_not_match),
							Toast.LENGTH_LONG).show();
				}
			}

		}

	}
}
