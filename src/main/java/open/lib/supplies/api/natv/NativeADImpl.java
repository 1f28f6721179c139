/*
 * Presents one AdData as a NativeADMeta. Its getters read fields of adData.getAd(), and the two
 * image URLs fall back to an empty string. The prepare, impress and click hooks report load, show
 * and click events through the same AdData. A click then opens the ad URL in an external app, or
 * in an in-app AdWebDialog whose WebView sends "market:" links out of the app and routes downloads
 * through a Wi-Fi check.
 */
package open.lib.supplies.api.natv;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ads.AdData;

import app.ads.AdLoader;

import dialog.AdWebDialog;
import dialog.DownloadConfirmDialog;
import dialog.DownloadConfirmListener;

import util.DeviceInfo;
import util.DLog;

public class NativeADImpl implements NativeADMeta {
    private AdData adData;
    /**
     * Created on the first in-app click and kept, so later clicks reuse it and its WebView is
     * configured only once.
     */
    private AdWebDialog webDialog;

    NativeADImpl(AdData adData) {
        this.adData = adData;
    }

    @Override
    public double getAppRank() {
        return adData.getAd().rank;
    }

    @Override
    public String getTitle() {
        return adData.getAd().title;
    }

    @Override
    public String getDesc() {
        return adData.getAd().desc;
    }


    @Override
    public String getADURL() {
        return adData.getAd().ad_url;
    }

    @Override
    public String getIconUrl() {
        String url = "";
        try {
            // If icon is null, the field read throws, the exception is logged and "" is returned.
            url = adData.getAd().icon.url;
        } catch (Exception e) {
            DLog.error(e.getMessage(), e);
        }
        return url;
    }


    @Override
    public long getExpireTime() {
        return adData.getAd().expire;
    }

    @Override
    public String getBackgroundUrl() {
        String url = "";
        try {
            // Uses only the first screenshot; a null or empty list leaves the result as "".
            if (adData.getAd().screenshots != null && adData.getAd().screenshots.size() > 0) {
                url = adData.getAd().screenshots.get(0).url;
            }
        } catch (Exception e) {
            DLog.error(e.getMessage(), e);
        }
        return url;
    }


    @Override
    public void onPrepared(Context context) {
        DLog.info("Invoke NativeADImpl onPrepared Context=" + context);
        adData.reportLoad(context);
    }

    @Override
    public void onImpressed(View view) {
        DLog.info("Invoke NativeADImpl onImpressed View=" + view.toString());
        adData.reportShow(view.getContext());
    }

    @Override
    public void onClicked(View view) {
        DLog.info("Invoke NativeADImpl onClicked View=" + view.toString());
        // The click is reported before either branch runs, so it is counted whether or not the URL
        // opens.
        adData.reportClick(view.getContext());
        // When AdLoader.enabled is set, the URL opens outside the app. Otherwise an in-app web
        // dialog is used and reused.
        if (AdLoader.enabled) {
            openUrl(view.getContext(), getADURL());
        } else {
            if (webDialog == null) {
                // The dialog is built with the context of the first clicked view and then reused
                // for later clicks.
                webDialog = new AdWebDialog(view.getContext());
                setupWebView(view.getContext(), webDialog.getWebView());
            }
            // The URL is set on every click, so a reused dialog always loads the current ad URL.
            webDialog.setUrl(getADURL());
            webDialog.show();
        }
    }


    private void downloadAd(Context context) {
        final String url = getADURL();
        DLog.info("onDownload url=" + url);
        // Downloads the ad's own URL, not one from the web page; a null URL is skipped.
        if (url != null) {
            adData.download(context, url);
        }
    }


    private void setupWebView(final Context context, final WebView webView) {

        webView.setWebViewClient(new WebViewClient() {


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (webDialog != null) {
                    webDialog.showLoading();
                }

                super.onPageStarted(view, url, favicon);
                DLog.info("onPageStarted  url=" + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (webDialog != null) {
                    webDialog.hideLoading();
                }
                super.onPageFinished(view, url);
                DLog.info("onPageFinished  url=" + url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                DLog.info("OverrideUrlLoading  url=" + url);
                boolean handled = false;
                // A "market:" link closes the dialog and goes to the system, and returning true
                // stops the WebView from loading it; other URLs get the default WebViewClient
                // handling.
                if (url != null && url.startsWith("market:")) {
                    if (webDialog != null) {
                        webDialog.hideLoading();
                    }
                    dismissWebDialog();
                    openUrl(view.getContext(), url);
                    handled = true;
                } else {
                    handled = super.shouldOverrideUrlLoading(view, url);
                }
                return handled;
            }
        });

        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);
        // JavaScript is turned on for the pages this dialog loads.
        settings.setJavaScriptEnabled(true);


        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                DLog.info("onDownloadStart  url=" + url);
                confirmDownload(context, url);
                // The dialog closes as soon as the download starts, even while a mobile-data
                // confirmation is still open.
                dismissWebDialog();

            }
        });
    }

    private void openUrl(Context context, String url) {
        DLog.info("jump url=" + url);
        try {
            Uri uri = Uri.parse(url);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            // The context may not be an Activity, so the new-task flag is needed to start an
            // activity from it.
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(it);
        } catch (Exception e) {
            // Failures such as no app handling the URI are logged and swallowed, so a click never
            // throws from here.
            DLog.error(e.getMessage(), e);
        }
    }

    private void dismissWebDialog() {
        // Dismisses only a dialog that exists and is showing.
        if (webDialog != null && webDialog.isShowing()) {
            webDialog.dismiss();
        }
    }

    private void confirmDownload(final Context context, final String url) {
        boolean wifi = DeviceInfo.isWifi(context);
        // On Wi-Fi the download starts at once; on other networks it waits for the user to
        // confirm, and a cancel only logs.
        if (wifi) {
            adData.download(context, url);
        } else {
            DownloadConfirmDialog dialog = new DownloadConfirmDialog(context, new DownloadConfirmListener() {
                @Override
                public void onConfirm() {
                    adData.download(context, url);
                }

                @Override
                public void onCancel() {
                    DLog.info("User cancel download.");
                }
            });
            dialog.show();
        }
    }


}
