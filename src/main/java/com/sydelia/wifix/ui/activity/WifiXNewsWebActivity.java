package com.sydelia.wifix.ui.activity;

import android.os.Bundle;

import com.sydelia.wifix.R;
import com.sydelia.wifix.ui.widget.portal.ProgressWebView;

/**
 * Shows a news article: the page at the "newsUrl" extra, under a toolbar with the "title" extra.
 */
public class WifiXNewsWebActivity extends BaseActivity {

    ProgressWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_wifix_news_web);
        setBackToolbar(getIntent().getStringExtra("title"));

        webView = (ProgressWebView) findViewById(R.id.news_web_view);
        // Both extras are used as given; no default title or URL is applied when the starter
        // leaves one out.
        webView.loadUrl(getIntent().getStringExtra("newsUrl"));
    }
}
