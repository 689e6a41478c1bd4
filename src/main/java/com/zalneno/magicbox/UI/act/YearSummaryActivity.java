/*
 * Shows a year-summary web page in a WebView and lets the user share it through a dialog of social
 * platforms. When a page finishes loading, the client injects a script that sends the page's HTML
 * back to a Java bridge. On the UI thread, the bridge accepts that HTML only when the WebView's
 * current URL has the same host as mLoadUrl. It then parses the share image, texts and title with
 * Jsoup and passes them to the share utility. Every share button goes through one listener to
 * performShare, and SSO results returned to the activity are forwarded to the matching handler; a
 * load error swaps in an error view whose click reloads.
 */
package com.zalneno.magicbox.UI.act;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.view.SildingFinishLayout;
import com.zalneno.magicbox.R;
import com.zalneno.magicbox.UI.view.MyShareDialog;
import com.zalneno.magicbox.base.BaseActivity;
import com.zalneno.magicbox.base.LZX_Constant;
import com.zalneno.magicbox.share.socail.MoliheShareUtil;
import com.zalneno.magicbox.util.CommonUtil;
import com.zalneno.magicbox.util.Helper;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.UMSsoHandler;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

@SuppressLint("SetJavaScriptEnabled")
public class YearSummaryActivity extends BaseActivity implements View.OnClickListener {

	private WebView mWebView;
	private Context mContext;

	/**
	 * Initial address with the identity query; onCreate replaces it before the first load, and its
	 * host is what isSummaryPage accepts.
	 */
	private String mLoadUrl = LZX_Constant.API_YEARSUMMARY
			+ "?identity=" + LZX_Constant.Uniqid;

	private static final String TAG = "YearSummaryActivity";

	private TextView mHeadtitle;
	private View mHeadback;

	private ImageView mHeadShare;

	/** 分享对话框 */
	public MyShareDialog mShareDialog;

	/**
	 * One listener instance is shared by every button of the share dialog, which tells them apart
	 * by view id.
	 */
	private ShareClickListener mShareClickListener = new ShareClickListener();

	private RelativeLayout webErrorView;

	/**
	 * Page HTML handed in by the script bridge, read only by setShareContent.
	 */
	private String mHtmlSource;

	private String shareimgurl;

	private String sharedefaultdes;

	private String shareweibodes;

	private String shareimg;

	private String sharetitle;

	private ImageView animationImageView;

	private AnimationDrawable animationDrawable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yearsummary);

		mContext = this;

		mWebView = (WebView) findViewById(R.id.summary_webview);

		mHeadShare = (ImageView) findViewById(R.id.yearsummary_share);
		mHeadtitle = (TextView) findViewById(R.id.head_title);
		mHeadback = (RelativeLayout) findViewById(R.id.year_backLayout);
		mHeadback.setOnClickListener(this);
		mHeadShare.setOnClickListener(this);
		webErrorView = (RelativeLayout) findViewById(R.id.webErrorView);
		animationImageView = (ImageView) findViewById(R.id.animationImageView);
		// The image view's drawable must be an AnimationDrawable or this cast throws; the
		// animation plays until onPageFinished hides the view.
		animationDrawable = (AnimationDrawable) animationImageView
				.getDrawable();
		animationDrawable.start();

		mWebView.getSettings().setJavaScriptEnabled(true);
		// The name "imagelistner" must match window.imagelistner in the script injected by
		// addImageClickListner, or the HTML never reaches Java.
		mWebView.addJavascriptInterface(new JavascriptInterface(mContext),
				"imagelistner");
		mWebView.setWebViewClient(new MyWebViewClient());
		webErrorView.setOnClickListener(this);
		// The dialog must exist before addShareOnClick, which reads its button fields.
		mShareDialog = new MyShareDialog(mContext, null);

		// 绑定分享按钮点击
		addShareOnClick();
		// 推送
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		initSliding();

		mHeadtitle.setText(getResources().getString(R.string.setting_yearsummary));
		// This assignment replaces the field initializer, so the first load, the retry from the
		// error view and the host check in isSummaryPage all use this address.
		mLoadUrl = "http://service.test.magicbox.example/magicapi/index/summary2014";
		// The header map from CommonUtil goes with this load and with every navigation routed
		// through shouldOverrideUrlLoading.
		mWebView.loadUrl(mLoadUrl,
				CommonUtil.getInstance().loadWebviewHeader(mContext));
	}

	/**
	 * 设置分享内容
	 */
	private void setShareContent() {
		// Any exception while parsing or setting share data shows a network toast and hides the
		// WebView.
		try {
			Document doc = Jsoup.parse(mHtmlSource);
			Element img_content = doc.getElementById("summery2014-shareImg");
			Element desc_content = doc.select("div#share-tag").first();
			// If either element is missing, the share fields keep their earlier values and nothing
			// is sent to the share utility.
			if (img_content == null || desc_content == null) {
				return;
			}
			String url = img_content.attr("src");
			// The src is appended to the base API as is, with no separator added, so a relative
			// path such as "/a.png" becomes base + "/a.png".
			shareimgurl = LZX_Constant.MyBaseAPI + url;
			// These are custom attributes on div#share-tag; Jsoup's attr returns an empty string
			// for a missing one rather than null.
			sharedefaultdes = desc_content.attr("sharedefaultdes");
			shareweibodes = desc_content.attr("shareweibodes");
			shareimg = desc_content.attr("shareimg");
			sharetitle = desc_content.attr("sharetitle");
			
			
			// ////////////// 初始化分享数据 ///////////// //
			MoliheShareUtil
					.getInstance(mContext)
					.setShareYearSummary(mContext, shareimg, sharetitle, sharedefaultdes,
							mLoadUrl, shareweibodes);
		} catch (Exception e) {
			Toast.makeText(this, "网络好像有问题~", Toast.LENGTH_SHORT).show();
			mWebView.setVisibility(View.GONE);
		}
	}

	public class JavascriptInterface {

		private Context mContext;

		public JavascriptInterface(Context context) {
			this.mContext = context;
		}

		@android.webkit.JavascriptInterface
		public void openImage(final String html) {
			// Bridge calls arrive off the main thread, so the work is posted to the UI thread,
			// where mWebView.getUrl and the field writes happen.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Drops HTML coming from pages on another host, since the script is injected
					// after every finished page, including links followed inside the WebView.
					if (!isSummaryPage(mWebView.getUrl())) {
						return;
					}
					mHtmlSource = html;
					setShareContent();
				}
			});
		}
	}

	/**
	 * A null URL, or one without a host such as about:blank, gives false; hosts are compared
	 * ignoring case.
	 */
	private boolean isSummaryPage(String url) {
		if (url == null) {
			return false;
		}
		String host = Uri.parse(url).getHost();
		return host != null && host.equalsIgnoreCase(Uri.parse(mLoadUrl).getHost());
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Keeps every navigation inside this WebView with the same headers; returning true
			// tells the WebView the load has been handled here.
			view.loadUrl(url,
					CommonUtil.getInstance().loadWebviewHeader(mContext));
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			mWebView.setVisibility(View.VISIBLE);
			mHeadShare.setVisibility(View.VISIBLE);
			// Injection runs on every finished page, which is why openImage checks the host before
			// using the HTML.
			addImageClickListner();
			animationImageView.setVisibility(View.GONE);
			// The flag defaults to true and is written false after the first finished page.
			boolean isFirstClickIcon = Helper.settings.getBoolean(
					LZX_Constant.ISFIRSTCLICKICON, true);
			if (isFirstClickIcon) {
				Helper.settings.edit()
						.putBoolean(LZX_Constant.ISFIRSTCLICKICON, false)
						.commit();

			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Loading is stopped and the error view shown; INVISIBLE keeps the WebView's layout
			// space while it is hidden.
			view.stopLoading();
			view.clearView();
			mWebView.setVisibility(View.INVISIBLE);
			webErrorView.setVisibility(View.VISIBLE);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

	}

	/**
	 * 注入js函数
	 */
	private void addImageClickListner() {
		// 这段js把整个页面的html源码传给本地java接口，用于解析分享内容
		mWebView.loadUrl("javascript:window.imagelistner.openImage('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.year_backLayout:
			finish();
			break;
		case R.id.webErrorView:
			// Retry reloads the same address with the same headers and shows the loading image
			// again in place of the error view.
			mWebView.loadUrl(mLoadUrl,
					CommonUtil.getInstance().loadWebviewHeader(mContext));
			animationImageView.setVisibility(View.VISIBLE);
			webErrorView.setVisibility(View.GONE);
			mWebView.setVisibility(View.VISIBLE);
			break;
		case R.id.yearsummary_share:
			// The analytics event is sent before the dialog opens.
			MobclickAgent.onEvent(mContext, "clickShare2014Summary");
			mShareDialog.show();
			break;
		default:
			break;
		}
	}

	public void addShareOnClick() {
		// 分享窗口本身的点击关闭
		mShareDialog.share_dialog_empty.setOnClickListener(mShareClickListener);
		// 微信分享
		mShareDialog.btn_share_wx.setOnClickListener(mShareClickListener);
		// 朋友圈分享
		mShareDialog.btn_share_wxc.setOnClickListener(mShareClickListener);
		// qq 空间
		mShareDialog.btn_share_qzone.setOnClickListener(mShareClickListener);
		// qq 分享
		mShareDialog.btn_share_qq.setOnClickListener(mShareClickListener);
		// 新浪分享
		mShareDialog.btn_share_sina.setOnClickListener(mShareClickListener);
		// 腾讯微博分享
		mShareDialog.btn_share_tx.setOnClickListener(mShareClickListener);
		// 人人分享
		mShareDialog.btn_share_renren.setOnClickListener(mShareClickListener);
	}

	/**
	 * 分享点击监听
	 */
	public class ShareClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Ids without a case, such as the dialog's empty area, share nothing, but the dialog
			// is still dismissed below in every case.
			switch (v.getId()) {
			case R.id.btn_share_qzone:
				performShare(SHARE_MEDIA.QZONE);
				break;
			case R.id.btn_share_sina:
				performShare(SHARE_MEDIA.SINA);
				break;

			case R.id.btn_share_wx:
				performShare(SHARE_MEDIA.WEIXIN);
				break;

			case R.id.btn_share_wxc:
				performShare(SHARE_MEDIA.WEIXIN_CIRCLE);
				break;

			case R.id.btn_share_tx:
				performShare(SHARE_MEDIA.TENCENT);
				break;
			case R.id.btn_share_renren:
				performShare(SHARE_MEDIA.RENREN);
				break;
			case R.id.btn_share_qq:
				performShare(SHARE_MEDIA.QQ);
				break;
			default:
				break;
			}
			// 关闭分享窗口
			mShareDialog.dismiss();
		}
	}

	private void performShare(SHARE_MEDIA platform) {
		// Posts through MoliheShareUtil's static controller, so what gets shared is whatever
		// content that controller holds at the moment the button is pressed.
		MoliheShareUtil.mController.postShare(mContext, platform,
				new SocializeListeners.SnsPostListener() {

					@Override
					public void onStart() {
					}

					@Override
					public void onComplete(SHARE_MEDIA platform, int eCode,
							SocializeEntity entity) {
						String showText = platform.toString();
						// Result code 200 selects the success text; any other code selects the
						// failure text.
						if (eCode == 200) {
							showText = showText + "平台分享成功";
						} else {
							showText = showText + "平台分享失败";
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UMSsoHandler ssoHandler = MoliheShareUtil.mController.getConfig()
				.getSsoHandler(requestCode);
		// Only request codes with a registered SSO handler are forwarded; all others are ignored
		// here.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	private void initSliding(){
		// A finishing swipe on this layout closes the activity; setTouchView below lets swipes
		// that start on the WebView count too.
		SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.layout);  
			
        mSildingFinishLayout.setOnSildingFinishListener(new SildingFinishLayout.OnSildingFinishListener() {  
    		@Override  
            public void onSildingFinish() {  
				YearSummaryActivity.this.finish();
            }  
        });  
            //设置支持滑动的view
        mSildingFinishLayout.setTouchView(mWebView);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The page start/end calls pair up across onResume and onPause under the same TAG, so each
		// visit is timed.
		MobclickAgent.onPageStart(TAG); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
		
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}
}
