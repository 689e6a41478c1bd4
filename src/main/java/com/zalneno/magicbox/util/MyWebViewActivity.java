/*
 * Shows one web page with JavaScript on. The address comes from getUrl, which subclasses may
 * override, and the window title comes from the "title" extra. The back key walks the page history
 * before leaving.
 */
package com.zalneno.magicbox.util;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Plain web page: extras "URL" (the page) and "title" (the window title).
 */
public class MyWebViewActivity extends Activity {

	protected WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// With a WebViewClient set, links open inside this view instead of going to an external
		// browser.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		String title = getIntent().getStringExtra("title");
		if (title != null) {
			setTitle(title);
		}
		String url = getUrl();
		if (url != null) {
			webView.loadUrl(url);
		}
	}

	/**
	 * An override point so that subclasses can supply their own address; a null result leaves the
	 * view blank.
	 */
	protected String getUrl() {
		return getIntent().getStringExtra("URL");
	}

	@Override
	public void onBackPressed() {
		// Goes back through the page history first and leaves the activity only when no earlier
		// page exists.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
