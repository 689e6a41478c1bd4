/*
 * Shows a user preference page served from a remote URL inside a WebView, with a back button, a
 * loading animation and a tappable error view that retries the load. onCreate wires the views,
 * starts the animation and makes the first load with headers from CommonUtil. MyWebViewClient then
 * swaps the WebView, loading views and error view as a page finishes or fails. A
 * SildingFinishLayout closes the activity on a slide, and onResume/onPause report page start and
 * end to MobclickAgent under TAG.
 */
package com.zalneno.magicbox.usercenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.view.SildingFinishLayout;
import com.example.view.SildingFinishLayout.OnSildingFinishListener;
import com.zalneno.magicbox.R;
import com.zalneno.magicbox.base.BaseActivity;
import com.zalneno.magicbox.base.LZX_Constant;
import com.zalneno.magicbox.util.CommonUtil;
import com.umeng.analytics.MobclickAgent;

public class UC_Prefer_SettingActivity extends BaseActivity implements
		OnClickListener {
	private final static String TAG = "UC_Prefer_SettingActivity";
	private Context context;
	private RelativeLayout headback;
	private TextView headtitle;
	private WebView webView;
	/**
	 * Built once when the field is initialised; the first load and every retry use this same URL.
	 */
	private String loadUrl = LZX_Constant.Base_API + "/user/cate"
			+ "?uniqid=" + LZX_Constant.Uniqid;
	private RelativeLayout webErrorView;
	private View view_loading;
	private AnimationDrawable animationDrawable;
	private ImageView animationImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_uc_prefer);
		context = this;
		this.headback = ((RelativeLayout) findViewById(R.id.backLayout));
		this.headback.setOnClickListener(this);
		this.headtitle = ((TextView) findViewById(R.id.head_title));
		this.headtitle.setText("偏好设置");
		this.view_loading = findViewById(R.id.rl_loading);
		this.webErrorView = ((RelativeLayout) findViewById(R.id.webErrorView));
		this.animationImageView = ((ImageView) this
				.findViewById(R.id.animationImageView));
		// The cast needs the layout to give this ImageView an AnimationDrawable, or onCreate
		// throws ClassCastException; it is started at once so it plays during the first load.
		this.animationDrawable = ((AnimationDrawable) this.animationImageView
				.getDrawable());
		this.animationDrawable.start();
		this.webErrorView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// webView is read when the error view is clicked, not when this listener is
				// created, so the assignment further down in onCreate is already in place.
				webView.loadUrl(loadUrl, CommonUtil.getInstance()
						.loadWebviewHeader(context));
				animationImageView.setVisibility(View.VISIBLE);
				webErrorView.setVisibility(View.GONE);
			}
		});

		this.webView = ((WebView) findViewById(R.id.ucprefer_webview));
		WebSettings setting = this.webView.getSettings();
		setting.setJavaScriptEnabled(true);
		// Set before the first loadUrl so that load's callbacks reach this client.
		this.webView.setWebViewClient(new MyWebViewClient());
		this.webView.loadUrl(loadUrl,
				CommonUtil.getInstance().loadWebviewHeader(context));

		initSliding();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backLayout:
			finish();
			break;
		}
	}

	private class MyWebViewClient extends WebViewClient {
		private MyWebViewClient() {
		}

		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Runs for every finished page, including one after a retry, and hides both loading
			// views.
			webView.setVisibility(View.VISIBLE);
			animationImageView.setVisibility(View.GONE);
			view_loading.setVisibility(View.GONE);

		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageStarted(view, url, favicon);
		}

		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Stops and clears the failed page, then hides the WebView with INVISIBLE (its space
			// stays in the layout) and shows the clickable error view for a retry.
			view.stopLoading();
			view.clearView();
			webView.setVisibility(View.INVISIBLE);
			webErrorView.setVisibility(View.VISIBLE);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			//当点击的是第一次选择的分类，而不是进入页面就有几个分类的
			if (url.contains("cate")&&!url.contains("uniqid")) {
				MobclickAgent.onEvent(context, "save_in_select_cat");
			}
			super.onLoadResource(view, url);
		}
	}

	private void initSliding() {
		SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.uc_prefer_settingLayout);
		mSildingFinishLayout
				.setOnSildingFinishListener(new OnSildingFinishListener() {

					@Override
					public void onSildingFinish() {
						UC_Prefer_SettingActivity.this.finish();
					}
				});

		// Needs webView to be assigned already, which is why initSliding is called last in
		// onCreate.
		mSildingFinishLayout.setTouchView(webView);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause, so each visible stretch is timed under TAG.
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
