/*
 * Shows a web page whose address and header title arrive as intent extras, in a WebView with
 * JavaScript enabled, with a loading animation shown until the page finishes. onCreate wires the
 * views and checks connectivity. If connected, it loads the page with headers from CommonUtil; if
 * not, it hides the WebView and shows an error view, and tapping that view repeats the same check.
 * MyWebViewClient reveals the WebView once loading ends. A sliding layout closes the screen on
 * swipe, and onResume/onPause report this page to MobclickAgent under TAG.
 */
package com.zalneno.magicbox.UI.act;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.view.SildingFinishLayout;
import com.zalneno.magicbox.R;
import com.zalneno.magicbox.base.BaseActivity;
import com.zalneno.magicbox.util.CommonUtil;
import com.zalneno.magicbox.util.Helper;
import com.umeng.analytics.MobclickAgent;

public class OnlyloadUrlbyActivity extends BaseActivity {

	private WebView webView;
	/**
	 * 页面顶部显示活动Title
	 */
	private String activityTitle;

	/**
	 * Read once from the intent in onCreate and reused by each retry from the error view.
	 */
	private String loadingUrl;

	private Context context;

	/**
	 * 页面的返回键
	 */
	private View headback;

	/**
	 * 页面头部的标题
	 */
	private TextView headtitle;

	/**
	 * Overlay that is hidden only in onPageFinished, so it stays up while a load is pending.
	 */
	private View viewLoading;

	private RelativeLayout webErrorView;

	private ImageView animationImageView;

	private static final String TAG = "OnlyloadUrlbyActivity";

	private AnimationDrawable animationDrawable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_onlyload_urlby);
		context = OnlyloadUrlbyActivity.this;
		webView = (WebView) findViewById(R.id.summary_webview);
		viewLoading = (View) findViewById(R.id.rl_loading);
		animationImageView = (ImageView) findViewById(R.id.animationImageView);
		// The layout must give this ImageView an animation drawable, otherwise the cast throws
		// before anything else is set up.
		animationDrawable = (AnimationDrawable) animationImageView.getDrawable();
		animationDrawable.start();
		webErrorView = (RelativeLayout) findViewById(R.id.webErrorView);
		headtitle = (TextView) findViewById(R.id.head_title);
		activityTitle = getIntent().getStringExtra("activityTitle");
		headtitle.setText(activityTitle);
		headback = (View) findViewById(R.id.backLayout);
		headback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 设置webview里面支持javascrpit；
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		// 当页面过大的时候适应屏幕
		webSettings.setUseWideViewPort(true); // 设置此属性，可任意比例缩放
		webSettings.setLoadWithOverviewMode(true); // 页面自适应屏幕
		webView.setWebViewClient(new MyWebViewClient());
		webErrorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry path: the WebView is left hidden here and only becomes visible when
				// onPageFinished runs for the new load.
				if (Helper.isConnect(context)) {
					webView.loadUrl(loadingUrl, CommonUtil.getInstance().loadWebviewHeader(context));
					animationImageView.setVisibility(View.VISIBLE);
					webErrorView.setVisibility(View.GONE);
				} else {
					webView.setVisibility(View.GONE);
					animationImageView.setVisibility(View.GONE);
					webErrorView.setVisibility(View.VISIBLE);
				}
			}
		});
		// Set after the retry listener is attached, but before any tap can reach it, so the
		// listener always sees this value.
		loadingUrl = getIntent().getStringExtra("loadingUrl");
		if (Helper.isConnect(context)) {
			webView.loadUrl(loadingUrl, CommonUtil.getInstance().loadWebviewHeader(context));
		} else {
			webView.setVisibility(View.GONE);
			animationImageView.setVisibility(View.GONE);
			webErrorView.setVisibility(View.VISIBLE);
		}
		initSliding();
	}

	/**
	 * 页面加载完成后隐藏加载动画并显示webview；
	 */
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		/**
		 * Runs for any finished page, including later navigations, so it switches from the loading
		 * state to the page state each time.
		 */
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			viewLoading.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
			animationImageView.setVisibility(View.GONE);
		};

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);

		}
	}

	public void back(View v) {
		finish();
	}

	private void initSliding() {
		SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.onlyLoadLayout);
		mSildingFinishLayout.setOnSildingFinishListener(new SildingFinishLayout.OnSildingFinishListener() {

			@Override
			public void onSildingFinish() {
				OnlyloadUrlbyActivity.this.finish();
			}
		});
		// Both the WebView and the error view are given to the sliding layout, and one of them is
		// visible in each state.
		mSildingFinishLayout.setTouchView(webView);
		mSildingFinishLayout.setSecondTouchView(webErrorView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same TAG, so each visible period is reported
		// as one page view.
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}
}
