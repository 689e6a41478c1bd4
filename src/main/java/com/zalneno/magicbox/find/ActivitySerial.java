/*
 * Shows a series page in a WebView and opens the video detail screen when the page's JavaScript
 * passes an item. onCreate binds the header and error views, builds loadUrl from the "seriesid"
 * extra, then loads it with the headers from CommonUtil. The bridge method runs on a WebView
 * thread, so it posts the array to toFindHandler. The handler launches ActivityVideoDetail only
 * while the current page is on the same host as loadUrl. A loading error swaps the WebView for an
 * error view, and tapping that view reloads.
 */
package com.zalneno.magicbox.find;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalneno.magicbox.R;
import com.zalneno.magicbox.base.LZX_Constant;
import com.zalneno.magicbox.util.CommonUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * Activity_专题列表
 */
public class ActivitySerial extends Activity implements View.OnClickListener {

	public static final String ACT_SERIESID = "seriesid";
	private static final String TAG = "AcivitySerial";

	private Context mContext;
	private RelativeLayout backLayout;
	private WebView webview;
	private TextView headtitle;

	/**
	 * getUrl appends the id once, so an id of "15" gives API_INDEX_SERIES + "?id=15"; if the extra
	 * is absent, getStringExtra returns null and the text "null" is appended.
	 */
	private String loadUrl = LZX_Constant.API_INDEX_SERIES + "?id=";
	private String seriesid = "0";

	private AnimationDrawable animationDrawable;
	private ImageView animationImageView;

	private RelativeLayout webErrorView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_serial);
		mContext = this;
		backLayout = (RelativeLayout) findViewById(R.id.backLayout);
		backLayout.setOnClickListener(this);
		headtitle = (TextView) findViewById(R.id.head_title);
		// Call order matters: the WebView callbacks use animationImageView and webErrorView, and
		// loadUrl must be complete before initWebView loads it.
		initErroWebView();
		getUrl();
		initWebView();
	}

	private void initErroWebView() {
		webErrorView = (RelativeLayout) findViewById(R.id.webErrorView);
		animationImageView = (ImageView) findViewById(R.id.animationImageView);
		animationDrawable = (AnimationDrawable) animationImageView
				.getDrawable();
		animationDrawable.start();
		webErrorView.setOnClickListener(this);
	}

	private void getUrl() {
		seriesid = getIntent().getStringExtra(ACT_SERIESID);
		loadUrl += seriesid;
	}

	private void initWebView() {
		webview = (WebView) findViewById(R.id.serial_webview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				headtitle.setText(title);
			}

			public void onProgressChanged(WebView view, int newProgress) {
				// Hides the loading animation once half the page has loaded; onPageFinished hides
				// it again in case progress reporting skips this point.
				if (newProgress >= 50) {
					animationImageView.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, newProgress);
			};
		});
		webview.setWebViewClient(new MyWebViewClient());
		// The object is exposed to page scripts under the name "webview". WebView invokes its
		// methods off the main thread, so jsAnd only hands the array to the main-thread handler.
		webview.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void jsAnd(String[] array) {
				Message msg = Message.obtain();
				msg.obj = array;
				toFindHandler.sendMessage(msg);
			}
		}, "webview");
		webview.loadUrl(loadUrl,
				CommonUtil.getInstance().loadWebviewHeader(mContext));
	}
	private Handler toFindHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// On the main thread webview.getUrl can be read; the bridge exists on every page this
			// WebView loads, so only a page whose host matches loadUrl's host opens a detail
			// screen.
			if (webview == null || !isSameHost(webview.getUrl(), loadUrl)) {
				return;
			}
			Intent intent_findDetail = new Intent(ActivitySerial.this,
					ActivityVideoDetail.class);
			// The array is read as [url, id, title]; fewer than three elements throws
			// ArrayIndexOutOfBoundsException.
			intent_findDetail.putExtra("url", ((String[]) msg.obj)[0]);
			intent_findDetail.putExtra("id", ((String[]) msg.obj)[1]);
			intent_findDetail.putExtra("title", ((String[]) msg.obj)[2]);
			intent_findDetail.putExtra("commentFrom", "6");
			startActivity(intent_findDetail);
		};
	};

	private static boolean isSameHost(String url, String baseUrl) {
		if (url == null || baseUrl == null) {
			return false;
		}
		String host = Uri.parse(url).getHost();
		return host != null && host.equalsIgnoreCase(Uri.parse(baseUrl).getHost());
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			animationImageView.setVisibility(View.GONE);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Clears the failed page and replaces the WebView with the error view, which onClick
			// uses to retry.
			view.stopLoading();
			view.clearView();
			webview.setVisibility(View.INVISIBLE);
			webErrorView.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng page tracking under TAG, paired with onPageEnd in onPause.
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.webErrorView:
			webview.setVisibility(View.VISIBLE);
			// The retry reloads loadUrl without the header map that the first load sent.
			webview.loadUrl(loadUrl);
			animationImageView.setVisibility(View.VISIBLE);
			webErrorView.setVisibility(View.GONE);
			break;
		case R.id.backLayout:
			finish();
			break;
		default:
			break;
		}
	}
}
