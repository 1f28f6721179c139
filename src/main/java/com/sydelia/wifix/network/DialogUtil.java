/*
 * Handles update checks and APK downloads. requestUpdate sends a version request, and on a
 * positive answer it shows either a forced or an optional update dialog, both of which lead to
 * downloadApk. checkUpdateOncePerDay limits automatic checks by storing a timestamp in PrefsUtil.
 * downloadApk stores the DownloadManager ID of its last download, so each new download first
 * cancels the previous one.
 */
package com.sydelia.wifix.network;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.widget.Toast;

import com.sydelia.wifix.R;
import com.sydelia.wifix.analytics.AnalyticsHub;
import com.sydelia.wifix.data.AppConfig;
import com.sydelia.wifix.data.SecureConfig;
import com.sydelia.wifix.data.crypto.CryptoManager;
import com.sydelia.wifix.request.ApiRequest;
import com.sydelia.wifix.update.UpdateCheckRequest;
import com.sydelia.wifix.update.UpdateInfo;
import com.sydelia.wifix.ui.widget.LoadingDialog;
import com.sydelia.wifix.ui.widget.dialog.ForceUpdateDialog;
import com.sydelia.wifix.ui.widget.dialog.UpdateDialog;

public class DialogUtil {

    /**
     * manualCk marks a user-started check: only then does a missing network show a toast, does the
     * loading dialog appear, and does an "already up to date" answer show a toast. Automatic
     * checks send the request even without a network.
     */
    public static void requestUpdate(final Activity mActivity, String appId, String udid, String utype, final boolean manualCk) {
        final Context mContext = mActivity.getApplicationContext();
        String country = DeviceUtils.getCountry(mActivity);
        String language = DeviceUtils.getLanguage(mActivity);
        final LoadingDialog loadingDlg = new LoadingDialog(mActivity, R.style.LoadingDialogStyle);
        if (!DeviceUtils.isNetworkAvailable(mActivity) && manualCk) {
            Toast.makeText(mActivity, mActivity.getResources().getString(R.string.naetwork_disable), Toast.LENGTH_SHORT).show();
            return;
        }
        if (manualCk)
            loadingDlg.setLoading(true);
        try {
            // The channel sent is the update_chanel string, then "_", then utype.
            new UpdateCheckRequest(mContext, appId, udid, mActivity.getText(R.string.update_chanel) + "_" + utype, country, language).sendRequest(new ApiRequest.ResultCallback() {
                @Override
                public void onResult(int resultCode, Object resultValue) {
                    loadingDlg.setLoading(false);
                    // Only result code 100 carries an UpdateInfo. Any other code is treated as no
                    // update available.
                    if (100 == resultCode) {
                        int type = Integer.parseInt(((UpdateInfo) resultValue).getType());
                        final String url = ((UpdateInfo) resultValue).getUrl();
                        final String md5 = ((UpdateInfo) resultValue).getMd5();
                        final String content = ((UpdateInfo) resultValue).getContent();
                        ((UpdateInfo) resultValue).getHead();
                        ((UpdateInfo) resultValue).getVersion();
                        // The server's MD5 for the APK is stored under "serverApkMd5" before any
                        // dialog appears.
                        PrefsUtil.putString(mContext, "serverApkMd5", md5);
                        // Type 1 shows a dialog that cannot be dismissed, so the user can only
                        // start the download. Every other type shows an optional dialog whose
                        // cancel button does nothing beyond closing it.
                        if (type == 1) {
                            final ForceUpdateDialog updateDlg = new ForceUpdateDialog(mActivity);
                            updateDlg.setTitleRes(R.string.new_version);
                            updateDlg.setContent(content);
                            updateDlg.setConfirmListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    downloadApk(mContext, url);
                                }
                            });
                            updateDlg.showDialog();
                            updateDlg.setDismissible(false);
                        } else {
                            UpdateDialog updateDlg = new UpdateDialog(mActivity);
                            updateDlg.setTitleRes(R.string.new_version);
                            updateDlg.setContent(content);
                            updateDlg.setCancelListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            updateDlg.setConfirmListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    downloadApk(mContext, url);
                                }
                            });
                            updateDlg.showDialog();
                            updateDlg.setDismissible(true);
                        }
                    } else {
                        if (manualCk)
                            Toast.makeText(mActivity, mActivity.getText(R.string.new_version_now), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            // Closes the loading dialog if building or sending the request throws, since the
            // callback will then never run.
            loadingDlg.setLoading(false);
            e.printStackTrace();
        }
    }


    public static void downloadApk(final Context mContext, String url) {
        AnalyticsHub.getInstance().trackNavigationBehavior("LJ_UPDATE");
        DownloadManager dm = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        // "plato" holds the ID of the last enqueued download; removing it first stops a repeated
        // update from leaving two downloads running.
        long pid = PrefsUtil.getLong(mContext, "plato");
        dm.remove(pid);

        Uri apkUri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(apkUri);
        // The file name is the part of the URL from its last "/" onwards, slash included. For
        // example, a URL ending in "/app.apk" is saved as "/app.apk" in the public "download"
        // directory.
        request.setDestinationInExternalPublicDir("download", url.substring(url.lastIndexOf("/")));
        request.setDescription(mContext.getText(R.string.app_name));
        /**
         * 设置通知
         */
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        /**
         * 设置类型
         */
        request.setMimeType("application/vnd.android.package-archive");
        /**
         * 在系统下载列表中显示
         */
        request.setVisibleInDownloadsUi(true);
        long reference = dm.enqueue(request);
        // The new ID is saved so the next call can remove this download.
        PrefsUtil.putLong(mContext, "plato", reference);

    }


    public static void checkUpdateOncePerDay(final Activity activity, boolean manualUpdate) {
        if(DeviceUtils.isNetworkAvailable(activity)) {
            long now = System.currentTimeMillis();
            final long then = PrefsUtil.getLong(activity, "checkUpdateTime");
            // Checks at most once per 86,400,000 ms (24 hours). The timestamp is saved as soon as
            // the request is sent, so a failed check also waits a full day.
            if (now - then >= 1000 * 60 * 60 * 24) {
                requestUpdate(activity, CryptoManager.getInstance().loadAndDecrypt(SecureConfig.APP_ID),
                        DeviceUtils.getAndroidId(activity), AppConfig.UPDATE_TYPE, manualUpdate);
                PrefsUtil.putLong(activity, "checkUpdateTime", now);
            }
        }
    }

    /**
     * Remembers whether the first password query after installation is still to come.
     */
    public static void setFirstRunFlag(Activity activity, boolean firstRun) {
        PrefsUtil.putBoolean(activity, "FIRST_RUN", firstRun);
    }

}
