/*
 * Implements a WebView that overlays its own ProgressBarView child and drives it from the load
 * progress reported to its WebChromeClient. The bar is shown while a page loads and hidden 200 ms
 * after progress reaches 100. Its WebViewClient loads requested URLs in this same view.
 */
package com.sydelia.wifix.ui.widget.portal;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ProgressWebView extends WebView {
	private ProgressBarView progressBar;
	private Handler    handler;
	private WebView    webView;
	private WebViewCallback callback;

	public void setCallBack(WebViewCallback callBack) {
		this.callback = callBack;
	}

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressBar = new ProgressBarView(context);
		progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		progressBar.setVisibility(GONE);
		addView(progressBar);
		// Created in the constructor, so the Handler is bound to the thread that builds the view
		// and runs hideProgressTask there.
		handler = new Handler();
		webView = this;
		setWebChromeClient(new ProgressChromeClient());
		setWebViewClient(new UrlLoadingClient());
	}

	private Runnable hideProgressTask = new Runnable() {
		@Override
		public void run() {
			progressBar.setVisibility(GONE);
		}
	};

	private class UrlLoadingClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true keeps navigation inside this WebView.
			webView.loadUrl(url);
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String
				failingUrl) {
		}
	}

	private class ProgressChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (newProgress == 100) {
				progressBar.setProgress(100);
				// The delay keeps the full bar visible briefly before hideProgressTask hides it.
				handler.postDelayed(hideProgressTask, 200);
			} else {
				if (progressBar.getVisibility() == GONE) {
					progressBar.setVisibility(VISIBLE);
				}
			}
			// Progress below 5 is raised to 5, so a load at 0 still draws 5% of the width; the
			// raised value is also what super receives.
			if (newProgress < 5) {
				newProgress = 5;
			}
			progressBar.setProgress(newProgress);
			super.onProgressChanged(view, newProgress);
		}
	}

	public interface WebViewCallback {
	}
}
