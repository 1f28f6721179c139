package dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import open.lib.supplies.R;

/**
 * Full-screen in-app landing page: a WebView with a loading indicator over it.
 */
public class AdWebDialog extends Dialog {
    private WebView webView;
    private View loading;

    public AdWebDialog(Context context) {
        super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
        setContentView(R.layout.layout_ads_web_dialog);
        webView = (WebView) findViewById(R.id.ads_web_view);
        loading = findViewById(R.id.ads_web_loading);
    }

    public WebView getWebView() {
        return webView;
    }

    public void setUrl(String url) {
        // The loading view is shown and hidden only by the caller. Nothing here ties it to page
        // progress.
        webView.loadUrl(url);
    }

    public void showLoading() {
        loading.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        loading.setVisibility(View.GONE);
    }
}
