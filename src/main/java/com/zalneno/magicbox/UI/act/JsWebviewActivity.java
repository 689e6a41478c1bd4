/*
 * Hosts a web page in an activity and turns calls from its JavaScript bridge into native actions:
 * sharing through the social SDK dialog, downloading and unpacking an emotion archive, native
 * video playback, opening login, and returning cropped photos as Base64. The page URL, title and
 * emotion flag come from intent extras that are read before any view loads the page. Download
 * results come back through the OnFileDownloadListener callbacks, which are told apart by the
 * integer tag set on the shared download utility just before each execute call. The web clients
 * switch the screen between a loading animation, the page and an error view. A login broadcast
 * receiver, registered in onCreate and unregistered in onDestroy, reloads the page.
 */
package com.zalneno.magicbox.UI.act;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.callback.CallbackContext;
import com.example.view.SildingFinishLayout;
import com.zalneno.magicbox.R;
import com.zalneno.magicbox.UI.view.MyShareDialog;
import com.zalneno.magicbox.base.BaseActivity;
import com.zalneno.magicbox.share.socail.MoliheShareUtil;
import com.zalneno.magicbox.usercenter.UC_LoginActivity;
import com.zalneno.magicbox.util.CommonUtil;
import com.zalneno.magicbox.util.Helper;
import com.zalneno.magicbox.util.ImageUtil;
import com.zalneno.magicbox.util.ZipfileUtil;
import com.zalneno.magicbox.video.VideoViewVitamio;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.UMSsoHandler;
import com.dorrono.webviewbridge.CustomWebview;
import com.dorrono.webviewbridge.JsWebviewBridgeUtil;
import com.dorrono.webviewbridge.WebBridgeDownloadUtil;

import java.io.File;
import java.util.List;

/**
 * Acts as the listener for view clicks, webview options, bridge calls and download events. Most
 * bridge and download callbacks wrap their UI work in runOnUiThread, so it does not matter which
 * thread invokes them.
 */
public class JsWebviewActivity extends BaseActivity implements WebBridgeDownloadUtil.OnFileDownloadListener,CustomWebview.OnWebviewOptions,View.OnClickListener,CustomWebview.OnJsWebviewBridgeListener{
	private CustomWebview mCustomWebview;
	private AnimationDrawable animationDrawable;
	String mTitle;
	private Context context;
	private TextView head_title;
	private View head_back;
	private View head_close;
	private View shareView;
	public MyShareDialog myShareDialog;
	
	private ImageView animationImageView;
	/**
	 * Intent extra keys read by getTagIntent: the page URL, the share title, and an emotion flag
	 * where only the exact string "1" shows the download bar.
	 */
	public static final String OPENLINK="openLink";
	public static final String TITLE="title";
	public static final String ISEMOTION="isEmotion";
	private static final String WEIXIN_SCOPE="weixin";
	
	/**
	 * Tags passed to setHttpTag before each download so that onSuccess, onFailure and
	 * onCurrentProgress can route the result; onSuccess also handles the literal tag 0x05.
	 */
	private static final int ONSHARE_IMAGE=0x01;
	private static final int ONDOWNLOAD_IMAGE=0x02;
	private static final int ONDOWNLOAD_ZIPFILE=0x03;
	
	/**
	 * Obtained from getInstance, and holds the current tag that is read back in the callbacks.
	 */
	private WebBridgeDownloadUtil webBridgeDownloadUtil;
	
	private RelativeLayout webErrorView;
	private View mDownloadBottomLayout;
	private TextView btn_dl;
	private ProgressBar mDownloadProgressBar;

	private ImageView WeberrorAnimationImageView;
	
	
	private String isEmotion;
	
	/**
	 * Filled by onSuccess from the downloaded path: the last path segment and the text left after
	 * removing it.
	 */
	private String emotionFileName="";
	private String emotionFilePath="";
	
	SildingFinishLayout mSildingFinishLayout;
	//分享需要的参数
	private String sharetitle; //title
	private String sharedefaultdes;//默认分享内容
	private String shareweibodes;//新浪微博
	private String shareurl;//分享的地址
	private String shareimg;//分享的图片
	private String sharePlat;//分享的平台
	private String title,url;
	/**
	 * Guard the download bar: a click starts a download only when both are false, and onFailure
	 * for the archive tag resets both.
	 */
	private boolean isDownloading,isDownloaded;
	private ImageView imgDownloaded;
	/**
	 * Scope passed with OnShareImage; once the image has downloaded, "weixin" shares straight to
	 * the WEIXIN platform and any other value opens the share dialog.
	 */
	private String mShareScope;
	/**
	 * Set when a camera capture (request 1) is sent to cropping and cleared for a gallery pick
	 * (request 2), so request 3 knows which action name to pass to the page.
	 */
	private boolean photoByCamera;
    /**
     * Created with the field, so the null check in onDestroy only skips unregistering if the field
     * is cleared later.
     */
    private LoginSuccessReceiver loginSuccessReceiver=new LoginSuccessReceiver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jswebview);
		context=this;
		// The download utility is a single instance, so the listener set below replaces any
		// listener registered earlier.
		webBridgeDownloadUtil=WebBridgeDownloadUtil.getInstance(context);
		
		//初始化布局文件
		getTagIntent();
		// getTagIntent runs first because url must be set before setWebviewUrl below.
		head_title = (TextView)findViewById(R.id.head_title);
		head_back = findViewById(R.id.backLayout);
		head_close=findViewById(R.id.closeLayout);
		shareView= findViewById(R.id.jswebview_sharel_ayout);
		
		mDownloadBottomLayout = findViewById(R.id.downloadlayout);
		btn_dl = (TextView)findViewById(R.id.downloadButton);
		mDownloadProgressBar = (ProgressBar)findViewById(R.id.downloadprogress);
		mCustomWebview = (CustomWebview) findViewById(R.id.cusutomwebview);
		imgDownloaded= (ImageView) findViewById(R.id.jswebview_imgdownloaded);
		WeberrorAnimationImageView = (ImageView) findViewById(R.id.WeberrorAnimationImageView);
	
		// Must run after the header title and download bar are looked up, because its offline
		// branch hides them.
		initWebview();
		mCustomWebview.setActivity((Activity)context);
		forSomeLocalStorageNotFound();
		// The page is loaded with extra request headers from CommonUtil; the same headers are sent
		// on retry, on reload and on in-page navigation.
		mCustomWebview.setWebviewUrl(url,CommonUtil.getInstance().loadWebviewHeader(context));
		
		mCustomWebview.setOnWebviewOptions(this);
	    mCustomWebview.setOnJsWebviewBridgeListener(this);
	    webBridgeDownloadUtil.setOnFileDownloadListener(this);
		
		head_back.setOnClickListener(this);
		head_close.setOnClickListener(this);
		shareView.setOnClickListener(this);
		mDownloadBottomLayout.setOnClickListener(this);
		//初始化分享弹出框
		myShareDialog=new MyShareDialog(context, null);
		myShareDialog.share_dialog_empty.setOnClickListener(shareClickListener);
		myShareDialog.btn_share_wx.setOnClickListener(shareClickListener);
		myShareDialog.btn_share_wxc.setOnClickListener(shareClickListener);
		myShareDialog.btn_share_qzone.setOnClickListener(shareClickListener);
		myShareDialog.btn_share_qq.setOnClickListener(shareClickListener);
		myShareDialog.btn_share_sina.setOnClickListener(shareClickListener);
		myShareDialog.btn_share_tx.setOnClickListener(shareClickListener);
		myShareDialog.btn_share_renren.setOnClickListener(shareClickListener);
		
		// Setting these clients replaces any client set on the inner WebView earlier, so the
		// title, loading and error UI are driven by the clients defined below.
		mCustomWebview.webView.setWebViewClient(webViewClient);
		mCustomWebview.webView.setWebChromeClient(webChromeClient);
		initSliding();
		// These three actions are the ones LoginSuccessReceiver checks; each of them reloads the
		// page.
		IntentFilter filter = new IntentFilter();
		filter.addAction("APP_LOGIN_SUCCESS");
		filter.addAction("APP_LOGIN_SUCCESS_COMBINEHISTORY");
		filter.addAction("APP_LOGIN_SUCCESS_NOJOB");
		registerReceiver(loginSuccessReceiver, filter);
	}
	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
	private void forSomeLocalStorageNotFound() {
		// Only before KitKat is a database path set, since newer WebViews ignore setDatabasePath;
		// the directory is private to the app.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            WebSettings webSettings = mCustomWebview.webView.getSettings();
            webSettings.setDatabaseEnabled(true); 
            String dir = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
            webSettings.setDatabasePath(dir);        
        }
	}
	@Override
	public void onBackPressed() {
		// While online, back first walks the WebView history and finishes only when there is none;
		// while offline it always finishes.
		if (Helper.isConnect(this)) {
			if(mCustomWebview.webView.canGoBack()){
				mCustomWebview.webView.goBack();
				
			}else{
				finish();
			}
		}else{
			finish();
		}
	}
	//获取传递的参数
	private void getTagIntent(){
		url=getIntent().getStringExtra(OPENLINK);
		title=getIntent().getStringExtra(TITLE);
		isEmotion=getIntent().getStringExtra(ISEMOTION);
	}
	private void initWebview(){
		webErrorView = (RelativeLayout) findViewById(R.id.webErrorView);
		animationImageView = (ImageView) findViewById(R.id.animationImageView);
		// The image view's drawable must be an AnimationDrawable or this cast throws; the
		// animation then runs as the loading indicator.
		animationDrawable = (AnimationDrawable) animationImageView.getDrawable();
		animationDrawable.start();
		webErrorView.setOnClickListener(this);
		// Starting offline shows the error view instead of the page; onCreate still passes the URL
		// to the webview afterwards, and tapping the error view retries.
		if(!Helper.isConnect(context)){
			mCustomWebview.setVisibility(View.GONE);
			mDownloadBottomLayout.setVisibility(View.GONE);
			webErrorView.setVisibility(View.VISIBLE);
			head_title.setVisibility(View.GONE);
		}
	}
	// 初始化滑动布局，并且添加监听事件
	private void initSliding() {
		mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.layout_jswebview);
		mSildingFinishLayout.setOnSildingFinishListener(new SildingFinishLayout.OnSildingFinishListener() {
			
			@Override
			public void onSildingFinish() {
				finish();
			}
		});
		// The webview is given as the touch view, so swipes on the page can close the activity
		// through onSildingFinish.
		mSildingFinishLayout.setTouchView(mCustomWebview);
	}
	/**
	 * jswebview js 调用客户端分享
	 */
	@Override
	public void OnShareImage(String shareScope,String shareImage) {
		// The scope is stored before the thread starts so onSuccess can read it; the image is
		// downloaded off the UI thread under the ONSHARE_IMAGE tag, and onSuccess later saves and
		// shares it.
		mShareScope=shareScope;
		new Thread(new Runnable() {
			public void run() {
				if (!Helper.isConnect(context)) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, getResources().getString(R.string.search_no_net), Toast.LENGTH_SHORT).show();
						}
					});
				}else{
					webBridgeDownloadUtil.setHttpTag(ONSHARE_IMAGE);
					String sharename=JsWebviewBridgeUtil.getInstance().getImgUrlName(shareImage);
					webBridgeDownloadUtil.execute(shareImage,JsWebviewBridgeUtil.IMAGE_DOWNLOAD_PATH,sharename);
				}
			};
		}).start();
	}
	
	@Override
	public void OnShareUrl(String shareUrl) {
		// The share content (the title extra plus the given URL) is set before the network check,
		// so it changes even when the dialog is not shown.
		MoliheShareUtil.getInstance(context).setShareJsWebviewUrl(title,shareUrl);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!Helper.isConnect(context)) {
					 Toast.makeText(context, getResources().getString(R.string.search_no_net), Toast.LENGTH_SHORT).show();
				}else{
					myShareDialog.show();
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Retry only happens online: it restores the loading animation and webview and reloads the
		// original URL with headers.
		case R.id.webErrorView:
			if (Helper.isConnect(context)) {
				animationImageView.setVisibility(View.VISIBLE);
				webErrorView.setVisibility(View.GONE);
				mCustomWebview.setVisibility(View.VISIBLE);
				mCustomWebview.setWebviewUrl(url,CommonUtil.getInstance().loadWebviewHeader(context));
			} else {
				Toast.makeText(context, R.string.search_no_net, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.backLayout:
			onBackPressed();
			break;
		case R.id.closeLayout:
			finish();
			break;
		case R.id.jswebview_sharel_ayout:
			// The share button does not share directly; it posts "share" with empty params to the
			// page through the custom webview.
			mCustomWebview.postParamsTojs("","share");
			break;
		// Three states: downloading shows a toast, already downloaded shows a toast, otherwise the
		// bar and label switch to downloading and the archive is fetched under the
		// ONDOWNLOAD_ZIPFILE tag.
		case R.id.downloadlayout:
			if(isDownloading){
				Toast.makeText(context, getResources().getString(R.string.jsweb_downloading), Toast.LENGTH_SHORT).show();
			}else{
				if(isDownloaded){
					Toast.makeText(context, getResources().getString(R.string.jsweb_downloaded),Toast.LENGTH_SHORT).show();
				}else{
					isDownloading=true;
					mDownloadProgressBar.setVisibility(View.VISIBLE);
					btn_dl.setText(getResources().getString(R.string.jsweb_downloading));
					new Thread(new Runnable() {
						@Override
						public void run() {
							String downloadPath=JsWebviewBridgeUtil.IMAGE_DOWNLOAD_PATH;
							// The file name comes from the archive URL through the same helper
							// used for shared images, so the archive lands in IMAGE_DOWNLOAD_PATH.
							String downloadName =JsWebviewBridgeUtil.getInstance().getImgUrlName("http://downloads.example/Public/Magicapi/images/magicemo/emotion.zip");
							webBridgeDownloadUtil.setHttpTag(ONDOWNLOAD_ZIPFILE);
							WebBridgeDownloadUtil.getInstance(context).execute("http://downloads.example/Public/Magicapi/images/magicemo/emotion.zip",downloadPath,downloadName);
						}
					}).start();
				}
			}
			break;
		case R.id.WeberrorAnimationImageView:
			// Reloads the original URL through onReloadWebview.
			onReloadWebview();
			break;
		default:
			break;
		}
	}
	//分享的点击事件
	View.OnClickListener shareClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_share_wx:
				performShare(SHARE_MEDIA.WEIXIN);
				break;
			case R.id.btn_share_wxc:
				performShare(SHARE_MEDIA.WEIXIN_CIRCLE);
				break;
			case R.id.btn_share_qzone:
				performShare(SHARE_MEDIA.QZONE);
				break;
			case R.id.btn_share_qq:
				performShare(SHARE_MEDIA.QQ);
				break;
			case R.id.btn_share_sina:
				performShare(SHARE_MEDIA.SINA);
				break;
			case R.id.btn_share_tx:
				performShare(SHARE_MEDIA.TENCENT);
				break;
			case R.id.btn_share_renren:
				performShare(SHARE_MEDIA.RENREN);
				break;	
			default:
				break;
			}
			// The dialog is dismissed after any click, whether or not a share was started.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					myShareDialog.dismiss();
				}
			});
		}
	};
	private void performShare(SHARE_MEDIA platform) {
		final SHARE_MEDIA p=platform;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Shares the content set earlier in MoliheShareUtil to the chosen platform; in the
				// listener, eCode 200 counts as success.
				MoliheShareUtil.mController.postShare(context, p, new SocializeListeners.SnsPostListener() {

					@Override
					public void onStart() {
					}

					@Override
					public void onComplete(SHARE_MEDIA platform, int eCode,SocializeEntity entity) {
						String showText = platform.toString();
						if (eCode == 200) {
							showText += "平台分享成功";
						} else {
							showText += "平台分享失败";
						}
					}
				});
			}
		});
	}
	private WebChromeClient webChromeClient =new WebChromeClient() {
		@Override
		public void onReceivedTitle(WebView view, String webviewTitle) {
			// onPageStarted clears the title, and the page's own title is filled in here once the
			// page reports it.
			head_title.setText(webviewTitle);
		}
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota,
				long estimatedSize, long totalUsedQuota,
				WebStorage.QuotaUpdater quotaUpdater) {
			// Grants 5 * 1024 * 1024 = 5,242,880 bytes on every request, whatever the estimated
			// size.
			quotaUpdater.updateQuota(5 * 1024 * 1024);
		}
	};
	// webviewclient
	private WebViewClient webViewClient=new WebViewClient() {
		//在用app打开网页之后，还是可以内部浏览网页
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// http and https links load inside the same view with the headers, and the share
			// button is hidden until the page asks for it again through OnShowShareButton; every
			// URL returns true, so other schemes are not loaded at all.
			if (url.startsWith("http") || url.startsWith("https")) {
				shareView.setVisibility(View.GONE);
				Log.v("sss", url);
				// 加载网页之前设置连接属性
				view.loadUrl(url,CommonUtil.getInstance().loadWebviewHeader(context));
			}
			return true;
		}

		// The page is revealed only when online; the close button appears only when there is
		// history to go back through.
		public void onPageFinished(WebView view, String finishUrl) {
			super.onPageFinished(view, finishUrl);
			Log.v("sss", "onPageFinished");
			if (Helper.isConnect(context)) {
				if(mCustomWebview.webView.canGoBack()){
					head_close.setVisibility(View.VISIBLE);
				}else{
					head_close.setVisibility(View.GONE);
				}
				animationImageView.setVisibility(View.GONE);
				mCustomWebview.setVisibility(View.VISIBLE);
				head_title.setVisibility(View.VISIBLE);
				// The download bar is shown only for the exact flag "1"; null, empty or any other
				// value hides it.
				if(!TextUtils.isEmpty(isEmotion)&&isEmotion.equals("1")){
					mDownloadBottomLayout.setVisibility(View.VISIBLE);
				}else{
					mDownloadBottomLayout.setVisibility(View.GONE);
				}
			}
		}

		// Each page load hides the webview behind the loading animation and clears the title until
		// onPageFinished reveals it again.
		public void onPageStarted(WebView view, String finishUrl,
				Bitmap favicon) {
			super.onPageStarted(view, finishUrl, favicon);
			Log.v("sss", "onPageStarted");
			animationImageView.setVisibility(View.VISIBLE);
			mCustomWebview.setVisibility(View.GONE);
			head_title.setText("");
		}

		// Loading is stopped and the error view replaces the page and the download bar; tapping
		// the error view retries.
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			Log.v("sss", "onReceivedError" + errorCode + description);
			super.onReceivedError(view, errorCode, description, failingUrl);
			view.stopLoading();
			mCustomWebview.setVisibility(View.GONE);
			mDownloadBottomLayout.setVisibility(View.GONE);
			webErrorView.setVisibility(View.VISIBLE);
			head_title.setVisibility(View.GONE);
		}
	};
	@Override
	public void onFailure(final int tag, String result) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				 if (!Helper.isConnect(context)) {
					 Toast.makeText(context, getResources().getString(R.string.search_no_net), Toast.LENGTH_SHORT).show();
				 }else{
					 Toast.makeText(context, getResources().getString(R.string.jswebview_downloadfailed), Toast.LENGTH_SHORT).show();
				 }
				 switch (tag) {
				 case ONDOWNLOAD_ZIPFILE:
					 isDownloaded=false;
					 isDownloading=false;
					 mDownloadProgressBar.setVisibility(View.GONE);
					 btn_dl.setText(getResources().getString(R.string.jswebview_download));
					 break;

				 default:
					 break;
				 }
			}
		});
	}
	@Override
	public void onSuccess(int tag, final String result) {
		// An empty result is ignored for every tag.
		if(!TextUtils.isEmpty(result)){
			// The result is split on slashes: for "/sdcard/img/emotion.zip" the name is
			// "emotion.zip" and the path is "/sdcard/img/"; replace removes every occurrence of
			// the name, not only the trailing one.
			String[] emotionNameAndPath =result.split("\\/");
			if(emotionNameAndPath.length>0){
				emotionFileName=emotionNameAndPath[emotionNameAndPath.length-1];
				emotionFilePath=result.replace(emotionFileName, "");
			}
			switch (tag) {
			case ONSHARE_IMAGE:
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The image is saved to the gallery and set as the share image only if the
						// file exists; the share itself goes ahead either way.
						File file=new File(result);
						if(file.exists()){
							CommonUtil.getInstance().saveImgToGallery(result);
							//保持截取的最初图片为分享的图片.
							MoliheShareUtil.getInstance(context).setShareJsWebviewImg(getResources().getString(R.string.share),result);
						}
						if(!TextUtils.isEmpty(mShareScope)&&mShareScope.equals(WEIXIN_SCOPE)){
							performShare(SHARE_MEDIA.WEIXIN);
						}else{
							myShareDialog.show();
						}
					}
				});
				break;
		    case ONDOWNLOAD_ZIPFILE:
		    	runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						isDownloading=false;
						isDownloaded=true;
						// The bar is filled to its maximum before it is hidden, so a later view of
						// it shows a complete download.
						mDownloadProgressBar.setProgress(mDownloadProgressBar.getMax());
						mDownloadProgressBar.setVisibility(View.GONE);
						btn_dl.setText(getResources().getString(R.string.jsweb_downloadsuccess));
					
						String unZipPath=JsWebviewBridgeUtil.IMAGE_DOWNLOAD_PATH;
						// Unpacking runs inside this UI-thread runnable; if it fails,
						// unZipDownloadFile clears isDownloaded, so the downloaded mark below
						// stays hidden.
						unZipDownloadFile(unZipPath, result);
						if(isDownloaded){
							imgDownloaded.setVisibility(View.VISIBLE);
						}
						
					}
				});
				break;
			// The downloaded image is saved to the gallery and confirmed with a toast.
			case 0x05:
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						CommonUtil.getInstance().saveImgToGallery(result);
						Toast.makeText(context, getResources().getString(R.string.jsweb_downloadsuccess), Toast.LENGTH_SHORT).show();
					}
				});
				//下载图片
				break;
			default:
				break;
			}
		}
	}
	@Override
	public void OnCallSensor() {
		//调用传感器
		
	}
	@Override
	public void OnAndroidCallJs() {
		//android 调用 html方法
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String testString="from Android";
				// Calls the page function androidBridgeJsAction with a fixed test string through a
				// javascript: URL.
				mCustomWebview.webView.loadUrl("javascript:androidBridgeJsAction('" + testString + "')");
			}
		});
	}
	@Override
	public void OnJavacallHtml() {
	}
	@Override
	public void OnHtmlSource(String htmlSource) {
	}
	
	@Override
	public void OnPlaybyNative(final String playTitle,final String playUrl) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (!Helper.isConnect(context)) {
					 Toast.makeText(context, getResources().getString(R.string.search_no_net), Toast.LENGTH_SHORT).show();
				}else{
					// The player activity receives the type 2 together with the path and title
					// given by the page.
					Intent i = new Intent(JsWebviewActivity.this,VideoViewVitamio.class);
					i.putExtra("type", 2);
					i.putExtra("path", playUrl);
					i.putExtra("title", playTitle);
					startActivity(i);
				}
			}
		});
	}
	@Override
	public void OnLogin() {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				if (!Helper.isConnect(context)) {
					Toast.makeText(context, getResources().getString(R.string.search_no_net), Toast.LENGTH_SHORT).show();
				}else{
					startActivity(new Intent(context, UC_LoginActivity.class));
				}
				
			}
		});
		
	}
	
	 @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnIntent) { 
		 try{
			// The SSO handler for this request code, if any, receives the result first, then
			// phototalItem handles the photo codes; any exception is silently dropped.
			UMSsoHandler ssoHandler= MoliheShareUtil.mController.getConfig().getSsoHandler(requestCode) ;
		    if(ssoHandler != null){
		       ssoHandler.authorizeCallBack(requestCode, resultCode, imageReturnIntent);
		    }
	    	phototalItem( requestCode, resultCode, imageReturnIntent);
		 }catch(Exception e){
			 
		 }
	 }

	/**
	 * 处理选择图片逻辑
	 * */
	private void phototalItem(int requestCode, int resultCode,Intent imageReturnIntent) {
		// Request codes: 1 is a camera capture at mCameraImagePath/mCameraImageName, 2 is a
		// gallery pick, and both go to cropping; 3 is the crop result, which carries the bitmap in
		// the "data" extra.
		CallbackContext.onActivityResult(requestCode, resultCode, imageReturnIntent);
		if (requestCode == 1 && resultCode == RESULT_OK) {
			File picture = new File(mCustomWebview.mCameraImagePath, mCustomWebview.mCameraImageName);
			mCustomWebview.startPhotoZoom(Uri.fromFile(picture));
			photoByCamera=true;
		}
		if (requestCode == 2 && resultCode == RESULT_OK) {
			mCustomWebview.startPhotoZoom(imageReturnIntent.getData());
			photoByCamera=false;
		}
		if (requestCode == 3 && imageReturnIntent != null) {
			Bundle extras = imageReturnIntent.getExtras();
			if (extras != null) {
				Bitmap photo = extras.getParcelable("data");
				//保存图片
				String filePath=JsWebviewBridgeUtil.getInstance().saveBmpToSd(photo,mCustomWebview.mCameraImageName);
				if(TextUtils.isEmpty(filePath)){
					Toast.makeText(context,getResources().getString(R.string.jsweb_error), Toast.LENGTH_SHORT).show();
				}else{
					Bitmap bt= BitmapFactory.decodeFile(filePath);
					String postString=ImageUtil.getInstance().bitmapToBase64(JsWebviewBridgeUtil.getInstance().compressImagess(bt));
					// The page gets the Base64 data plus "camera" or "image", depending on how the
					// photo was obtained; the flag is then cleared for the next pick.
					if(photoByCamera){
						mCustomWebview.webView.loadUrl("javascript:androidBridgeJsAction('"+postString+"','camera')");
					}else{
						mCustomWebview.webView.loadUrl("javascript:androidBridgeJsAction('"+postString+"','image')");
					}
					photoByCamera=false;
				}
			} else {
				Toast.makeText(this, "extras == null", Toast.LENGTH_SHORT).show();
			}
		}
	}
	private void setDownloadProgress(int current){
		mDownloadProgressBar.setProgress(current);
	}
	
	@Override
	public void onCurrentProgress(int tag, final int current) {
		// Only archive downloads update the progress bar; progress for other tags is ignored.
		switch (tag) {
		case ONDOWNLOAD_ZIPFILE:
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setDownloadProgress(current);
				}
			});
			break;

		default:
			break;
		}
	}
	//解压zip包,并且保存到相册里面
	@SuppressWarnings("unused")
	private void unZipDownloadFile(String unZipPath,String zipPath){
		try{
			// Each extracted file is saved to the gallery, and the archive is deleted afterwards;
			// any exception resets the downloaded flag and the label and shows a failure toast.
			List<String> zipFileList=ZipfileUtil.getInstance().UnZipFolder(zipPath, unZipPath);
			for (String filePath : zipFileList) {
				CommonUtil.getInstance().saveImgToGallery(filePath);
			}
			File zipFile=new File(zipPath);
			if(zipFile.exists()){
				zipFile.delete();
			}
			
		}catch(Exception e){
			e.printStackTrace();
			isDownloaded=false;
			btn_dl.setText(getResources().getString(R.string.jswebview_download));
			Toast.makeText(context, getResources().getString(R.string.jswebview_downloadfailed), Toast.LENGTH_SHORT).show();
		}
	}
	  	//重新加载页面
		private void  onReloadWebview(){
			// Guards against a reload before the custom webview or its inner WebView exists; the
			// original intent URL is always used, not the current page.
			if(mCustomWebview!=null&&mCustomWebview.webView!=null){
				mCustomWebview.setWebviewUrl(url,CommonUtil.getInstance().loadWebviewHeader(context));
			}
		}
		@Override
		protected void onResume() {
			super.onResume();
		}
		 @Override
		 protected void onDestroy() {
			 super.onDestroy();
			 // Unregistering is wrapped in try/catch because unregisterReceiver throws
			 // IllegalArgumentException for a receiver that is not registered.
			 if(loginSuccessReceiver!=null){
		    	 try{
		    		 unregisterReceiver(loginSuccessReceiver);	 
		    	 }catch(Exception e){
		    		 e.printStackTrace();
		    	 }
			 }
		 }
		   /**
		    * 接收登录返回成功的广播事件    
		    *
		    */
		   private class LoginSuccessReceiver extends BroadcastReceiver{
			   @Override
			   public void onReceive(Context context, Intent intent) {
				   String action=intent.getAction();
				   // Every listed action reloads the page, so content that depends on login is
				   // fetched again with fresh headers.
				   if(action.equals("APP_LOGIN_SUCCESS")||action.equals("APP_LOGIN_SUCCESS_COMBINEHISTORY")||action.equals("APP_LOGIN_SUCCESS_NOJOB") ){
					   onReloadWebview();
				   }
			   }
		   }
		/**
		 * jsbrigde 分享内容
		 */
	  @Override
	  public void OnShareContent(String data) {
		   // data must hold exactly six comma-separated fields: title, default text, weibo text,
		   // URL, image, platform; for example "T,desc,wb,u,img,all" opens the dialog.
		   int SHARECONTENT_LENGTH=6;
		  if(!TextUtils.isEmpty(data)){
			  String[] shareContents=data.split(",");
			  // With any other field count the fields keep their previous values (null at first),
			  // and the share below still runs with them.
			  if(shareContents.length==SHARECONTENT_LENGTH){
				  sharetitle=shareContents[0];
				  sharedefaultdes=shareContents[1];
				  shareweibodes=shareContents[2];
				  shareurl=shareContents[3];
				  shareimg=shareContents[4];
				  sharePlat=shareContents[5];
			  }
			  runOnUiThread(new Runnable() {
					@Override
					public void run() {
						 if (!Helper.isConnect(context)) {
								Toast.makeText(context, getResources().getString(R.string.search_no_net), Toast.LENGTH_SHORT).show();
						 }else{
							  MoliheShareUtil.getInstance(context).setShareCommon(context, shareimg, sharetitle, sharedefaultdes,shareurl,shareweibodes);
							  // A platform field containing "all" opens the dialog; any other
							  // value, including empty, shares straight to WEIXIN.
							  if(!TextUtils.isEmpty(sharePlat)&&sharePlat.contains("all")){
								  myShareDialog.show();
							  }else{
								  //分享到微信的webview
								  performShare(SHARE_MEDIA.WEIXIN);
							  }
						 }
					}
				});
		  }
	  }
	@Override
	public void OnShowShareButton() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				 if (!Helper.isConnect(context)) {
					Toast.makeText(context, getResources().getString(R.string.search_no_net), Toast.LENGTH_SHORT).show();
				 }else{
					 // The share button is shown again only when online; shouldOverrideUrlLoading
					 // hides it on each navigation.
					 shareView.setVisibility(View.VISIBLE);
				 }
			}
		});
	}

	@Override
	public void callHoplink(final String data) {
		runOnUiThread(new Runnable() {		
			@Override
			public void run() {
		       // Non-empty data is passed as-is to a CommonUtil helper along with this activity;
		       // empty data does nothing.
		       if(!TextUtils.isEmpty(data)){
		    	   CommonUtil.getInstance().gotoTaobao(JsWebviewActivity.this, data);
		       }
			}
		  });
	}
}
