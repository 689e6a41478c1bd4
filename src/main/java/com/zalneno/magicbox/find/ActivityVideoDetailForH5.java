/*
 * Shows an H5 page in a webview as the first row of a comment list, loads that post's comments
 * once the page has finished, and lets a logged-in user post comments or replies with emoji. Data
 * flows from the intent extras to row 0, which loads webUrl; its onPageFinished starts getComment,
 * JsonToComment parses on a worker thread, and setCommentHandler swaps commentList and refreshes
 * CommentAdapter. Later pages come from LastMoreDataTask when the list settles at its last row.
 * Posting goes through postComment to HttpCenter, and the `handler` field inserts the posted
 * comment. The webview's JS bridge calls back into this activity for sharing, image download,
 * login, external links and native video playback. commentList, hotcomment_size, new_position,
 * page, isEnd, isReply and commentid are shared by all of these paths and must stay consistent.
 */
package com.zalneno.magicbox.find;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.callback.CallbackContext;
import com.example.view.SildingFinishLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalneno.comment.DetailsItem;
import com.zalneno.comment.GestureListener;
import com.zalneno.comment.Utils;
import com.zalneno.expression.Info_Emotion_main;
import com.zalneno.expression.InitEmotion;
import com.zalneno.expression.MyOnPageChangeListener;
import com.zalneno.magicbox.R;
import com.zalneno.magicbox.UI.view.MyShareDialog;
import com.zalneno.magicbox.base.BaseActivity;
import com.zalneno.magicbox.http.HttpCenter;
import com.zalneno.magicbox.info.InfoComment;
import com.zalneno.magicbox.share.socail.MoliheShareUtil;
import com.zalneno.magicbox.user.ActivityUserPage;
import com.zalneno.magicbox.usercenter.UC_LoginActivity;
import com.zalneno.magicbox.util.CommonUtil;
import com.zalneno.magicbox.util.EmotionUtil;
import com.zalneno.magicbox.util.Helper;
import com.zalneno.magicbox.util.JsonUtils;
import com.zalneno.magicbox.video.VideoViewVitamio;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.UMSsoHandler;
import com.dorrono.webviewbridge.CustomWebview;
import com.dorrono.webviewbridge.JsWebviewBridgeUtil;
import com.dorrono.webviewbridge.WebBridgeDownloadUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the click, touch, root-size, download and JS bridge listener interfaces itself, so
 * all of those callbacks land on this activity instance.
 */
public class ActivityVideoDetailForH5 extends BaseActivity implements
		View.OnClickListener, View.OnTouchListener, CustomRelativeLayout.OnSizeChangedListener,
		WebBridgeDownloadUtil.OnFileDownloadListener, CustomWebview.OnWebviewOptions,
		CustomWebview.OnJsWebviewBridgeListener{

	public static final String TAG = "ActivityVideoDetail";
	/**
	 * Intent extra key for the post id. When the id is empty, onPageFinished skips the comment
	 * fetch and only reveals the list.
	 */
	public static final String POSTID = "pid";// 接收postID
	public static final String HOT_TYPE = "content_type";
	/**
	 * Intent extra key for the URL that row 0 loads into its webview on first bind.
	 */
	public static final String H5_URL = "webUrl"; // H5页面展示的URL
	public static final int ACTIVITYFINDDETAIL = 3;
	/** 评论类型 */
	public String commentType = "1";
	/**
	 * Number of rows in the hot section, counting each hot comment and each of its sub-comments.
	 * It is also the commentList index where the newest section begins.
	 */
	private int hotcomment_size;
	private final String content_type = "1";
	/** 分享图片下载的标识 */
	private static final int ONSHARE_IMAGE = 1;
	private static final int ONDOWNLOAD_IMAGE = 2;
	private static final int ONDOWNLOAD_ZIPFILE = 3;
	private EditText commentEditText;
	private TextView postCommentView;
	private LinearLayout bottomInputLayout;
	private RelativeLayout head_back_layout;
	private Context mContext;
	/**
	 * Set when every comment is loaded. It makes the footer row show "no more" instead of the
	 * spinner; a LastMoreDataTask that returns no rows also sets it.
	 */
	private boolean isEnd;
	private RelativeLayout details_no;
	private RelativeLayout btn_back;
	private ImageView animationImageView;
	String commentText;
	String commentid;
	private boolean isHotComment;
	private boolean isReply;
	private View view_tocomment;
	public static final int CHECKLIKE_YES = 1; // 已点赞
	public static final int CHECKLIKE_NO = 0; // 没点赞
	private CustomRelativeLayout rootLayoutView;
	/** 底部遮障,透明区域,可以关闭键盘 */
	private View inputBgView;
	/** 顶部导容器 */
	private RelativeLayout titleLayoutView;
	/** 底部登录 */
	private RelativeLayout bottomLoginLayout;
	private InputMethodManager inputMethodManager;
	/** 显示评论的列表 */
	private ListView actualListView;
	/**
	 * Read in onCreate and after a successful login to decide which input setup to run; it starts
	 * false.
	 */
	private boolean isOpenInput = false;
	/** 评论区顶部的位置 */
	private int mTopPostion=3;
	private String currentUrl;
	public PullToRefreshListView mPullRefreshListView;
	private View empty_commentView;
	public DetailsItem detailsItem;
	public CommentAdapter adapter;
	/**
	 * Flat list holding the hot comments, each followed by its sub-comments, and then the newest
	 * comments with theirs. Both handlers replace the whole reference, so code that keeps an older
	 * reference sees stale data.
	 */
	public ArrayList<InfoComment> commentList = new ArrayList<InfoComment>();
	public InfoComment replyInfo = new InfoComment();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/** 滑动到最后一项 */
	private int lastVisibleItem;
	private TextView commentTopNumTextView;
	/** 表情按钮 */
	private RelativeLayout emojiLayout;
	private ImageView img_emoji;
	private ImageView keyboardImageView;
	private View view_emojilayout;
	private ViewGroup emoji_biaoshi;
	private ViewPager emoji_viewpager;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private AnimationDrawable animationDrawable;
	private GestureDetector gestureDetector;
	/**
	 * Created on the main thread, so handleMessage runs on the UI thread even though getComment
	 * posts from a worker. arg1 1 carries the parsed list in obj; arg1 -1 means the request
	 * failed.
	 */
	private Handler setCommentHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			actualListView.setVisibility(View.VISIBLE);
			animationImageView.setVisibility(View.GONE);
			if (msg.arg1 == 1) {
				commentList = (ArrayList<InfoComment>) msg.obj;
				// Places new top-level comments at the first row of the newest section. For
				// example, with 3 hot rows, a fresh post goes to commentList index 3.
				new_position = hotcomment_size;
				if (commentList.size() == 0 && page == 1) {
					empty_commentView.setVisibility(View.GONE);
				} else {
					// 隐藏空评论view
					empty_commentView.setVisibility(View.GONE);
				}
				if (commentList.size() > 0) {
					// Each parsed comment carries the server's totalCount, so the first entry is
					// enough to read the count.
					commentTopNumTextView.setText(commentList.get(0).getTotal_num() + "");
				} else {
					//当评论数目为零时显示0
					commentTopNumTextView.setText("0");
				}
				// Treats the list as complete when it holds as many rows as the total. For
				// example, 8 rows with total_num 8 sets isEnd, and the footer stops spinning.
				if (commentList.size() > 0
						&& commentList.size() == commentList.get(0).getTotal_num()) {
					isEnd = true;
				}
				adapter.notifyDataSetChanged();
			} else if (msg.arg1 == -1) {
				// On failure the header only shows the plain comment label, with no count.
				detailsItem.comment_total.setText(getString(R.string.comment));
			}

		}
	};
	/** 评论是否展开表情标识 */
	private boolean isShowEmoji = true;
	/**
	 * Adapter rows ahead of the first comment: the webview row (0) and the hot-section title (1).
	 */
	private final int HEADERSIZE = 2;
	public MyShareDialog myShareDialog;
	/** 是否是第一次加载评论 */
	private boolean firstLoading;
	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	private LoginSuccessReceiver loginSuccessReceiver = new LoginSuccessReceiver();
	// 右滑退出
	SildingFinishLayout mSildingFinishLayout;
	private WebBridgeDownloadUtil webBridgeDownloadUtil;
	/** 分享的三方平台 */
	private String sharePlat;
	/** 分享的标题信息 */
	private String sharetitle;
	/** 分享的默认描述信息 */
	private String sharedefaultdes;
	/** 带话题及链接的描述信息 */
	private String shareweibodes;
	/** 分享的链接 */
	private String shareurl;
	/** 分享的图片链接 */
	private String shareimg;
	private DisplayImageOptions options2;
	/** 详情页面分享icon */
	private View detailShareLayout;
	private static final String WEIXIN_SCOPE = "weixin";
	/**
	 * Platform scope sent by the page with an image share; WEIXIN_SCOPE makes onSuccess share
	 * straight to that platform instead of opening the dialog.
	 */
	private String mShareScope;
	/** 下载存储的文件名 */
	private String emotionFileName = "";
	/** 下载存储的文件路径 */
	private String emotionFilePath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.hotdetails_h5);
		// Shared download helper. This activity registers itself as its listener when the webview
		// row is first built.
		webBridgeDownloadUtil = WebBridgeDownloadUtil.getInstance(mContext);
		options2 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.comment_head)
				.showImageForEmptyUri(R.drawable.comment_head)
				.showImageOnFail(R.drawable.comment_head).cacheInMemory(true)
				.cacheOnDisc(true).build();
		// 获得手机界面像素
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int widthPixels = metric.widthPixels;
		postID = getIntent().getStringExtra(POSTID);
		webUrl = getIntent().getStringExtra(H5_URL);

		// initView has to run first, because initEmoji, checkConnect and initSliding all use views
		// and objects it assigns.
		initView();
		if (!isOpenInput) {
			showInitInput();
		}
		initEmoji();
		checkConnect();
		// Only warns here; checkConnect has already swapped in the no-network layout.
		if (!Helper.isConnect(this)) {
			Toast.makeText(this,
					getResources().getString(R.string.networkError01),
					Toast.LENGTH_SHORT).show();
		}
		initSliding();
		// All three login broadcasts lead to the same webview reload in LoginSuccessReceiver.
		IntentFilter filter = new IntentFilter();
		filter.addAction("APP_LOGIN_SUCCESS");
		filter.addAction("APP_LOGIN_SUCCESS_COMBINEHISTORY");
		filter.addAction("APP_LOGIN_SUCCESS_NOJOB");
		registerReceiver(loginSuccessReceiver, filter);
	}

	@Override
	public void onBackPressed() {
		if (Helper.isConnect(this)) {
			if (getCurrentWebview().webView.canGoBack()) {
				adapter.notifyDataSetChanged();
				getCurrentWebview().webView.goBack();
			}else{
				finish();
			}
		} else {
			finish();
		}
	}

	private void initEmoji() {
		// Builds the emoji pager that inserts into commentEditText, so it must run after initView
		// has assigned that field.
		view_emojilayout = findViewById(R.id.msg_bottom_reply_emoji);
		emoji_viewpager = (ViewPager) findViewById(R.id.msg_bottom_reply_emoji_viewpager);
		emoji_biaoshi = (ViewGroup) findViewById(R.id.msg_bottom_reply_emoji_zhishi);

		InitEmotion initEmotion = new InitEmotion();
		EmotionUtil.getInstance().initEmotionData();
		initEmotion.biaoqing(mContext, commentEditText, emoji_biaoshi,emoji_viewpager);
		emoji_viewpager.setOnPageChangeListener(new MyOnPageChangeListener(this,emoji_biaoshi));
		emojiLayout = (RelativeLayout) findViewById(R.id.emojiLayout);
		emojiLayout.setOnClickListener(this);
		img_emoji = (ImageView) findViewById(R.id.emojiImageView);
		keyboardImageView = (ImageView) findViewById(R.id.keyboardImageView);
		commentEditText.setOnTouchListener(this);
		commentEditText.addTextChangedListener(textWatcher);
		// 监听退格按钮
		commentEditText.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acts only on key-down of Delete, so each press removes at most one emoji token.
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_DEL) {
					// true consumes the key after a whole "[...]" token has been removed; false
					// lets the EditText delete a single character as usual.
					return deleteCommentChar();
				}
				return false;
			}
		});
	}
	
	/** 分享到指定平台 */
	 private void performShare(SHARE_MEDIA platform)
	 {
		 // Posts the content prepared earlier through MoliheShareUtil (by OnShareContent,
		 // OnShareUrl or onSuccess) to the chosen platform.
		 MoliheShareUtil.mController.postShare(mContext, platform, new SocializeListeners.SnsPostListener()
	        {
	            @Override
	            public void onStart()
	            {
	            }
	            @Override
	            public void onComplete(SHARE_MEDIA platform, int eCode,SocializeEntity entity) 
	            {
	                String showText = platform.toString();
	                // eCode 200 counts as success and shows nothing; any other code shows the
	                // platform name followed by a failure text.
	                if(eCode != 200){
	                	showText += "平台分享失败";
	                	Toast.makeText(mContext, showText, Toast.LENGTH_SHORT).show();
	                }
	            }
	        });
	 }

	View.OnClickListener shareClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Maps each dialog button to its platform; the empty-area view falls to default and
			// shares nothing.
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
			// The dialog closes after every click, including a tap on its empty area.
			myShareDialog.dismiss();
		}
	};

	public void initView() {
		// The share dialog is built before any view lookup, and every button, plus the empty area,
		// routes to shareClickListener.
		myShareDialog = new MyShareDialog(mContext, null);
		myShareDialog.share_dialog_empty.setOnClickListener(shareClickListener);
		myShareDialog.btn_share_wx.setOnClickListener(shareClickListener);
		myShareDialog.btn_share_wxc.setOnClickListener(shareClickListener);
		myShareDialog.btn_share_qzone.setOnClickListener(shareClickListener);
		myShareDialog.btn_share_qq.setOnClickListener(shareClickListener);
		myShareDialog.btn_share_sina.setOnClickListener(shareClickListener);
		myShareDialog.btn_share_tx.setOnClickListener(shareClickListener);
		myShareDialog.btn_share_renren.setOnClickListener(shareClickListener);
		//分享按钮
		detailShareLayout = findViewById(R.id.detailShareLayout);
		detailShareLayout.setOnClickListener(this);
		//评论按钮中的评论数目
		commentTopNumTextView = (TextView) findViewById(R.id.commentTopNumTextView);
		//点击取消输入条天的遮罩条
		inputBgView = findViewById(R.id.inputBgView);
		inputBgView.setOnClickListener(this);
		//输入评论内容的edittext
		commentEditText = (EditText) findViewById(R.id.commentEditText);
		//发布的btn
		postCommentView = (TextView) findViewById(R.id.postCommentView);
		postCommentView.setOnClickListener(this);
		// postCommentView also gets the touch listener, which recolours its text while pressed.
		postCommentView.setOnTouchListener(this);
		//未登录录显示的遮罩
		bottomLoginLayout = (RelativeLayout) findViewById(R.id.bottomLoginLayout);
		bottomLoginLayout.setOnClickListener(this);
		// 返回按钮layout
		head_back_layout = (RelativeLayout) findViewById(R.id.head_back_layout);
		//顶端的标题
		titleLayoutView = (RelativeLayout) findViewById(R.id.main_top);
		bottomInputLayout = (LinearLayout) findViewById(R.id.bottomInputLayout);
		//未登录显示遮罩
		if (!CommonUtil.getInstance().isLogin()) {
			// While logged out, the login overlay covers the input bar; onActivityResult hides it
			// after a successful login.
			bottomLoginLayout.setVisibility(View.VISIBLE);
		}
		//点击跳转到评论区
		view_tocomment = findViewById(R.id.view_tocomment);
		view_tocomment.setOnClickListener(this);
		rootLayoutView = (CustomRelativeLayout) findViewById(R.id.rootLayoutView);
		// rootLayoutView reports its size changes to onSizeChanged, which is how keyboard show and
		// hide are detected.
		rootLayoutView.setOnSizeChangedListener(this);
		//无网络时显示的布局
		details_no = (RelativeLayout) findViewById(R.id.details_no);
		btn_back = (RelativeLayout) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		adapter = new CommentAdapter();
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.xlistview);
		mPullRefreshListView.setOnScrollListener(onScrollListener);
		mPullRefreshListView.setScrollingWhileRefreshingEnabled(true);
		mPullRefreshListView.setOnRefreshListener(onRefreshListener2);
		// Pull gestures are turned off. Paging is driven by onScrollListener, although the refresh
		// listener stays attached.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		actualListView = mPullRefreshListView.getRefreshableView();
		detailsItem = new DetailsItem(mContext);
		// detailsItem sits ahead of the adapter rows, which is why onItemClickListener adds 2 to
		// the positions it compares.
		actualListView.addHeaderView(detailsItem);
		empty_commentView = findViewById(R.id.empty_comment_layout);

		actualListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		registerForContextMenu(actualListView);

		// Lets the newest-section title stay hidden on its first bind, before any comments have
		// arrived.
		firstLoading = true;
		actualListView.setAdapter(adapter);
		actualListView.setOnItemClickListener(onItemClickListener);
		gestureDetector = new GestureDetector(gestureListener);
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		animationImageView = (ImageView) findViewById(R.id.animationImageView);
		// The loading animation runs only when online; offline the comment input bar is hidden,
		// since nothing can be posted.
		if (Helper.isConnect(mContext)) {
			animationImageView.setVisibility(View.VISIBLE);
			animationDrawable = (AnimationDrawable) animationImageView
					.getDrawable();
			animationDrawable.start();
		} else {
			animationImageView.setVisibility(View.GONE);
			bottomInputLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * Fetches one page of comments on a new thread and passes the JSON to JsonToComment, which
	 * reports to `handler`. A null response is reported as arg1 -1.
	 */
	public void getComment(final Handler handler, final String postid,final int page) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				String result = HttpCenter.getCommentForH5(postid, page,"1");
				if (result != null) {
					JsonToComment(handler, result);
				} else if (handler != null) {
					Message m = new Message();
					m.arg1 = -1;
					handler.sendMessage(m);
				}
			}
		}).start();
	}

	/**
	 * Keeps the first entry for each comment id and preserves order, with a quadratic scan. For
	 * example, ids [5,7,5,9] become [5,7,9].
	 */
	public ArrayList<InfoComment> listRemoveRepeat(
			ArrayList<InfoComment> temp) {
		ArrayList<InfoComment> list = new ArrayList<InfoComment>();
		for (int i = 0; i < temp.size(); i++) {
			boolean flag = false;
			for (int j = 0; j < list.size(); j++) {
				if (temp.get(i).getCommentid().equals(list.get(j).getCommentid())) {
					flag = true;
				}
			}
			if (!flag) {
				list.add(temp.get(i));
			}
		}
		return list;
	}


	/**
	 * Switches between the detail and list views and the no-network layout, based on connectivity
	 * at the moment of the call.
	 */
	public void checkConnect() {
		if (Utils.isConnect(mContext)) {
			detailsItem.details_main.setVisibility(View.VISIBLE);
			detailsItem.details_loading.setVisibility(View.GONE);
			details_no.setVisibility(View.GONE);
			mPullRefreshListView.setVisibility(View.VISIBLE);
		} else {
			detailsItem.details_main.setVisibility(View.GONE);
			detailsItem.details_loading.setVisibility(View.GONE);
			mPullRefreshListView.setVisibility(View.GONE);
			details_no.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Turns one comment page into the flat list layout described on commentList, setting total_num
	 * on every entry. When a handler is given, it sends the result as arg1 1 with the list, or
	 * arg1 -1 on any failure; the list is returned either way.
	 */
	public ArrayList<InfoComment> JsonToComment(Handler handler,
			String jsonString) {
		ArrayList<InfoComment> list = new ArrayList<InfoComment>();
		try {
			JSONObject jo = new JSONObject(jsonString);
			int status = jo.optInt("status");
			final String msg = jo.optString("msg");
			// Server error: report failure and show the server's message text on the UI thread.
			if (status == -1) {
				if (handler != null) {
					Message m = new Message();
					m.arg1 = -1;
					handler.sendMessage(m);
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(ActivityVideoDetailForH5.this, msg, Toast.LENGTH_SHORT).show();
					}
				});
			} else {
				// Expects data to hold comments, an optional hotComments array and totalCount.
				JSONObject jsonArray_data = jo.optJSONObject("data");
				JSONArray jsonArray = jsonArray_data.optJSONArray("comments");
				int total_num = 0; // 评论总数
				try {
					// A missing or non-numeric totalCount leaves the total at 0.
					total_num = Integer.parseInt(jsonArray_data.optString("totalCount"));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				// An empty data object is treated as a failure.
				if (jsonArray_data.length() != 0) {
					JSONArray jsonArray_hot = jsonArray_data
							.optJSONArray("hotComments");
					if (jsonArray_hot != null) {
						// hotcomment_size is recounted from zero whenever the response contains
						// hotComments, including on later pages.
						hotcomment_size = 0;
						for (int i = 0; i < jsonArray_hot.length(); i++) {
							JSONObject js = jsonArray_hot.optJSONObject(i);
							InfoComment info = new InfoComment();
							info = JsonUtils.parseInfoCommentJson(js);
							info.setTotal_num(total_num);
							list.add(info);
							JSONArray JSONArray_subcomment = js
									.optJSONArray("subcomment");
							if (JSONArray_subcomment != null) {
								for (int j = 0; j < JSONArray_subcomment
										.length(); j++) {
									JSONObject js_subcomment = JSONArray_subcomment
											.optJSONObject(j);
									InfoComment info1 = new InfoComment();
									info1 = JsonUtils.parseInfoCommentJson(js_subcomment);
									info1.setTotal_num(total_num);
									// Each sub-comment carries the name of the user it answers. A
									// non-empty reply_username is what the adapter and handler use
									// to recognise sub-comment rows.
									JSONObject js_reply_userinfo = js_subcomment.optJSONObject("replyuser");
									info1.setReply_username(js_reply_userinfo.optString("username"));
									list.add(info1);
									hotcomment_size++;
								}
							}
							// Counts the hot comment itself after its sub-comments. For example,
							// two hot comments with 1 and 0 sub-comments give 1 + 1 + 1 = 3.
							hotcomment_size++;
						}
					}
					int contentSize = 0;
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject js = jsonArray.optJSONObject(i);
						InfoComment info = new InfoComment();
						info = JsonUtils.parseInfoCommentJson(js);
						info.setTotal_num(total_num);
						list.add(info);
						contentSize++;
						JSONArray JSONArray_subcomment = js.optJSONArray("subcomment");
						if (JSONArray_subcomment != null) {
							for (int j = 0; j < JSONArray_subcomment.length(); j++) {
								JSONObject js_subcomment = JSONArray_subcomment.optJSONObject(j);
								InfoComment info1 = new InfoComment();
								info1 = JsonUtils.parseInfoCommentJson(js_subcomment);
								info1.setTotal_num(total_num);
								JSONObject js_reply_userinfo = js_subcomment.optJSONObject("replyuser");
								info1.setReply_username(js_reply_userinfo.optString("username"));
								list.add(info1);
							}
						}
					}
					// With a null handler (LastMoreDataTask) the method only returns the list.
					if (handler != null) {
						Message m = new Message();
						m.arg1 = 1;
						m.obj = list;
						handler.sendMessage(m);
					}
					return list;
				} else {
					if (handler != null) {
						Message m = new Message();
						m.arg1 = -1;
						handler.sendMessage(m);
					}
				}
			}
		} catch (Exception e) {
			// Any parse exception reports arg1 -1, and the rows parsed before the error are still
			// returned.
			e.printStackTrace();
			if (handler != null) {
				Message m = new Message();
				m.arg1 = -1;
				handler.sendMessage(m);
			}
		}
		return list;
	}
	/**
	 * Holds the activity through a WeakReference, so messages waiting in the queue do not keep a
	 * finished activity alive; messages that arrive after it has been collected are dropped.
	 */
	static class VideoDetailHandler extends Handler {
		private WeakReference<ActivityVideoDetailForH5> mReference;

		public VideoDetailHandler(ActivityVideoDetailForH5 mActivityVideoDetail) {
			mReference = new WeakReference<ActivityVideoDetailForH5>(
					mActivityVideoDetail);
		}

		@Override
		public void handleMessage(Message msg) {
			ActivityVideoDetailForH5 mActivity = mReference.get();
			if (mActivity != null) {
				switch (msg.what) {
				case ONSHARE_IMAGE:
					
					break;
				}
				super.handleMessage(msg);
			}
		}

	}

	/**
	 * Sends an empty message to the given handler and returns "0" without reading jsonString.
	 */
	public static String JsonToDetails(Handler handler, String jsonString) {
		Message m = Message.obtain();
		m.obj = null;
		handler.sendMessage(m);
		return "0";
	}

	/**
	 * Pull-down only refreshes the "last updated" label; pull-up starts the next-page load.
	 */
	private PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			String label = DateUtils.formatDateTime(mContext,
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			// Update the LastUpdatedLabel
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			new LastMoreDataTask().execute();}
	};
	/**
	 * 用于获取下一页的评论数据
	 */
	private class LastMoreDataTask extends  AsyncTask<Void,Void,String[]>{
		/**
		 * The result is a one-element array holding either the raw JSON of the next page or an
		 * error code: "-1" for an exception, "-2" for no network, "-3" for an empty response.
		 */
		@Override
		protected String[] doInBackground(Void... params) {
			// The flag is set on the UI thread so it matches the onScrollListener check that stops
			// overlapping loads.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					isLoadMore = true;
					adapter.notifyDataSetChanged();
				}
			});

			String[] flag = new String[1];
			if (Utils.isConnect(mContext)) {
				// page is advanced before the request and stepped back on failure. For example,
				// after page 2 loads, a failed fetch of page 3 resets to 2, so the next attempt
				// asks for 3 again.
				page++;
				try {
					String result = HttpCenter.getCommentForH5(postID, page,"1");
					if (result != null && result.length() > 0) {
						flag[0] = result;
					} else {
						page--;
						flag[0] = "-3";
					}
				} catch (Exception e) {
					page--;
					flag[0] = "-1";
				}
			} else {
				flag[0] = "-2";
			}
			return flag;
		}
		@Override
		protected void onPostExecute(String[] result) {
			// Cleared before any branch, so a failed load can be retried by scrolling to the end
			// again.
			isLoadMore = false;
			if (result[0].equals("-1")) {
				Toast.makeText(mContext, R.string.net_fail, Toast.LENGTH_SHORT).show();
			} else if (result[0].equals("-3")) {

				Toast.makeText(mContext, R.string.service_error, Toast.LENGTH_SHORT).show();
			} else if (result[0].equals("-2")) {
				Toast.makeText(mContext, R.string.search_no_net,Toast.LENGTH_SHORT).show();
			} else {
				// Parsed without a handler, so setCommentHandler does not replace commentList; the
				// new rows are appended instead.
				ArrayList<InfoComment> temp = JsonToComment(null, result[0]);
				for (int i = 0; i < temp.size(); i++) {

				}
				if (temp.size() > 0) {
					commentList.addAll(temp);
					for (int i = 0; i < commentList.size(); i++) {
					}
				} else {
					// An empty page marks the end, so the footer shows the no-more text.
					isEnd = true;
				}
			}
			adapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}
		}
	/**
	 * 右滑退出view
	 */
	private void initSliding() {
		// Swiping the detail layout to the right finishes the activity.
		mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.layout_details);
		mSildingFinishLayout.setOnSildingFinishListener(new SildingFinishLayout.OnSildingFinishListener() {

			@Override
			public void onSildingFinish() {
				finish();
			}
		});
		// The list is registered as a touch view; the webview is added as a second touch view when
		// row 0 is built.
		mSildingFinishLayout.setTouchView(actualListView);
	}
	
	/**
	 * 发布评论
	 */
	private void postComment() {
		// enableToPost stays false while a post is in flight, so a second tap only shows the
		// "posting" message.
		if(!enableToPost){
			Toast.makeText(mContext, getResources().getString(R.string.commentPosting), Toast.LENGTH_SHORT).show();
		}else{
			String commentText = commentEditText.getText().toString();
			if (commentText != null && commentText.length() > 0) {
				// Treats the user as logged in only when both stored preference strings exist;
				// otherwise the login screen opens with request 1001.
				if (Helper.settings.getString("AUTH_KEY", null) != null && Helper.settings.getString("USER_LOGIN_JSONSTRING", null) != null) {
					if (commentText == null || commentText.length() == 0) {
						Toast.makeText(mContext, "内容不能为空", Toast.LENGTH_SHORT).show();
						enableToPost = true;
					} else {
						Toast.makeText(mContext, getResources().getString(R.string.commentPosting), Toast.LENGTH_SHORT).show();
						//评论发送中标识
						enableToPost = false;
						// Records a different analytics event for replies than for new top-level
						// comments.
						if(!isReply){
							MobclickAgent.onEvent(mContext, "post_comment");
						}else{
							MobclickAgent.onEvent(mContext, "comment_page_reply");
						}
						if(!isReply){
							// Replies send the target commentid. In both cases `handler` receives
							// the outcome through its arg1 1 and -1 branches.
							HttpCenter.postComment(handler, postID, commentText, null, commentType,"1");
						}else{
							HttpCenter.postComment(handler, postID, commentText, commentid, commentType,"1");
						}
						//友盟添加判断评论中是否添加了表情
						List<Info_Emotion_main> temp_EmotionList = EmotionUtil.getInstance().getEmotionList();
						// Records one analytics event if the text contains any known emoji in its
						// bracketed "[txt]" form; the loop stops at the first match.
						String matchEmotion = null;
						for(int i = 0; i < temp_EmotionList.size(); i ++){
							matchEmotion = "[" + temp_EmotionList.get(i).getTxt() + "]";
							if(commentText.contains(matchEmotion)){
								MobclickAgent.onEvent(mContext, "comment_contain_face");
								break;
							}
						}
					}
				} else {// 进入登录界面
					// Request code 1001 is matched in onActivityResult together with result 1002.
					Intent intent_toLogin = new Intent(this,UC_LoginActivity.class);
					startActivityForResult(intent_toLogin, 1001);
				}
			} else {
				Toast.makeText(mContext, "内容不能为空", Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**评论发送中标识,默认评论可发*/
	private boolean enableToPost = true;  
	/**
	 * Receives the post result on the UI thread. arg1 1 carries the new InfoComment in obj; arg1
	 * -1 carries an error message.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {
				Toast.makeText(mContext, "评论成功", Toast.LENGTH_SHORT).show();
				empty_commentView.setVisibility(View.GONE);
				InfoComment info = (InfoComment) msg.obj;
				replyInfo = info;
				if(commentList.size() > 0){
					// The new total is the current first row's total plus one, or 1 when the list
					// is empty. Every count shown below is taken from this value.
					info.setTotal_num(commentList.get(0).getTotal_num()+1);
				}else{
					info.setTotal_num(1);
				}
				ArrayList<InfoComment> list1 = new ArrayList<InfoComment>();
				// 回复的
				if (commentid != null) {
					// A reply goes right after the target comment's last sub-comment. For example,
					// in [A, a1, a2, B], a reply to A is inserted at index 3, before B.
					list1.addAll(commentList);
					int j = 0;
					for (InfoComment info_comment : commentList) {
						// Without isHotComment the loop keeps the last match, so a comment listed
						// both as hot and as newest gets the reply under its newest copy.
						if ((info_comment.getCommentid()).equals(commentid)) {
							j=list1.indexOf(info_comment);
							if(isHotComment){
								break;
							}
						}
					}
					// Walks past the rows that follow the target and have a non-empty
					// reply_username, which marks them as sub-comments.
					while (j +1 < list1.size() && commentList.get(j + 1).getReply_username() != null && !commentList.get(j + 1).getReply_username().equals("")) {
						j++;
					}
					if(j +1< list1.size()){
						list1.add((j + 1), info);
					}else{
						list1.add(info);
					}
				} else {
					//更新右上角评论数目
					setRightTopCommentNum();
					// A top-level comment is inserted at new_position, the first row of the newest
					// section.
					commentList.add(new_position, info);
					list1.addAll(commentList);
				}
				commentList = list1;
				if (commentList.size() > 0 && commentList.size() == info.getTotal_num()) {
					isEnd = true;
				}
				adapter.notifyDataSetChanged();
				// A reply inside the hot section makes it one row longer, so new_position moves
				// with it.
				if(isHotComment){
					hotcomment_size = hotcomment_size +1;
					new_position = hotcomment_size;
				} 
				detailsItem.comment_total.setText(getString(R.string.comment) + "(" + info.getTotal_num() + ")");
				// The first row's total is updated so that later posts add 1 to the correct count.
				commentList.get(0).setTotal_num(info.getTotal_num());
				commentTopNumTextView.setText(info.getTotal_num() + "");
				// Checks the first three entries of Helper.itemCards; a match with this post
				// broadcasts its card index and the new comment count.
				for (int j = 0; j < 3; j++) {
					if(Helper.itemCards[j].Id.equals(postID))
					{
						Intent intent = new Intent("ACTON_UPDATE_CONTENT");
			            intent.putExtra("cardIndex", j);
			            intent.putExtra("commentCount", info.getTotal_num());
			            mContext.sendBroadcast(intent);
						break;
					}
				}
				
				if (!isReply) {
					adapter.notifyDataSetChanged();
					// For a new top-level comment, scrolls to its row; the extra 4 + 2 covers the
					// rows ahead of it in the list.
					actualListView.setSelection(new_position + 4 + 2);
				}
				// Resets reply mode, hint, emoji toggle, keyboard and text, and re-enables posting
				// for the next comment.
				isReply = false;
				commentid = null;
				commentEditText.setHint(getResources().getString(R.string.default_hint));
				img_emoji.setVisibility(View.VISIBLE);
				keyboardImageView.setVisibility(View.GONE);
				isShowEmoji = true;
				cancelInput();
				enableToPost = true;
				commentEditText.setText("");
				isHotComment = false;
			} else if (msg.arg1 == -1) {
				String temp = msg.obj.toString();
				if(temp != null){
					Toast.makeText(ActivityVideoDetailForH5.this,msg.obj.toString(),Toast.LENGTH_SHORT).show();
				}
				// Posting is re-enabled after a failure so the user can send again.
				enableToPost = true;//评论失败，允许继续提交评论
			}
		}
	};
	public AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			if( commentList.size() != 0){
				// List positions are treated as adapter positions plus 2. For example, with
				// hotcomment_size 2, positions 6 (more-hot row) and 7 (newest title) are skipped,
				// and positions below 4 are headers.
				if (position >= HEADERSIZE+2 && position != HEADERSIZE+hotcomment_size+2 && position != HEADERSIZE+hotcomment_size+1+2) {
					if (view instanceof CommentItem) {
						
						String _nameString = ((CommentItem) view).comment_name.getText().toString(); 
						if (Utils.isConnect(mContext)) {
							// Replying requires login; a logged-out tap opens the login screen
							// instead.
							if (!CommonUtil.getInstance().isLogin()) {
								Intent intent_toLogin = new Intent(ActivityVideoDetailForH5.this,UC_LoginActivity.class);
								startActivityForResult(intent_toLogin, 1001);
							} else {
								InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
								imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
								commentEditText.requestFocus();
								InfoComment _info;
								// Hot rows map to commentList[position - 4]; newest rows skip two
								// more rows. For example, with hotcomment_size 2, position 8 maps
								// to index 2.
								if(position < (HEADERSIZE+2+hotcomment_size+1)){
									_info = commentList.get(position - 2 - HEADERSIZE);
									isHotComment = true;
								}else{
									_info = commentList.get(position - 2 - HEADERSIZE - 2);
									isHotComment = false;
								}
								commentid = _info.getCommentid();
								isReply = true;
								// The draft is cleared only when switching to a different reply
								// target, so tapping the same user again keeps the text.
								if(!commentEditText.getHint().toString().equals("回复: " + _nameString)){
									commentEditText.setText("");
								}
								commentEditText.setHint("回复: " + _nameString);
							}
						} else {
							Toast.makeText(mContext,R.string.no_connect, Toast.LENGTH_SHORT).show();
						}
					}
				}

			}

		}
	};
	/**
	 * Shows a toast for message what 1.
	 */
	public Handler checkURLHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(ActivityVideoDetailForH5.this,"抱歉，此视频暂时不能下载……",Toast.LENGTH_SHORT).show();
			}
		}
	};
	private boolean isLoadMore;

	public class CommentAdapter extends BaseAdapter {
		/**
		 * Row layout example with hotcomment_size 2 and 5 comments: 0 webview, 1 hot title, 2–3
		 * hot, 4 more-hot, 5 newest title, 6–8 newest, 9 footer.
		 */
		private final int TYPE_1 = 0;//H5 webview
		private final int TYPE_2 = 1;//精彩评论块的列表
		private final int TYPE_3 = 2;//精彩评论利于标题、网精彩评论线、最新评论分隔线
		private final int TYPE_4 = 3;//最新评论利于标题
		private final int TYPE_5 = 4; //加载更多热门评论的列表
		private final int TYPE_6 = 5; //加载更多
		private final int VIEW_TYPE = TYPE_6 + 1;
				/**
				 * A single holder shared by the adapter; getWebView and getCurrentWebview read the
				 * webview from it.
				 */
				webviewholder webviewholder = new webviewholder();
		@Override
		public int getCount() {
				// With no comments, only the four fixed rows exist and the footer is not shown;
				// otherwise there are five fixed rows plus one per comment.
				return commentList.size() == 0?4:commentList.size()+5;
		}

		@Override
		public InfoComment getItem(int position) {
			// Reads commentList at the raw index, without the header offsets that getView applies.
			return commentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return VIEW_TYPE;
		}

		public int getItemViewType(int position) {
			// The checks run in order. With no comments and no hot rows, row 2 becomes the
			// more-hot row and row 3 the newest title.
			int type;
			if (position == 0) {
				type = TYPE_1;
			} else if (position == 1) {
				type = TYPE_3;
			} else if(position == (HEADERSIZE+hotcomment_size)){
				type = TYPE_5;
			}else if(position == (HEADERSIZE+hotcomment_size+1)){
				type = TYPE_4;
			}else if(position == (commentList.size()+4) ){
				type = TYPE_6;
			}
			else {
				type = TYPE_2;
			}
			return type;
		}

		/**
		 * 返回当前活动的webview
		 */
		public CustomWebview getWebView() {
			return webviewholder.webView;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final int type = getItemViewType(position);
			if (type == TYPE_1) { // 处理H5
				// The webview is set up and loads webUrl only the first time row 0 is inflated;
				// later binds reuse it through the view tag.
				if (convertView == null) {
					convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_hot_typewebview_h5, null);
					webviewholder.webView = (CustomWebview) convertView.findViewById(R.id.layout_webview);
					webviewholder.webView.webView.setWebChromeClient(new WebChromeClient());
					webviewholder.webView.webView.getSettings().setJavaScriptEnabled(true);
					webviewholder.webView.webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH); 
					// Network images stay blocked until WebChromeClient sees progress reach 100,
					// so the page text appears first.
					webviewholder.webView.webView.getSettings().setBlockNetworkImage(true);
					webviewholder.webView.setActivity(ActivityVideoDetailForH5.this);
					// Needs webviewholder.webView to be assigned already, because
					// forSomeLocalStorageNotFound reads it through getCurrentWebview.
					forSomeLocalStorageNotFound();
					webviewholder.webView.setOnWebviewOptions(ActivityVideoDetailForH5.this);
					webviewholder.webView.setOnJsWebviewBridgeListener(ActivityVideoDetailForH5.this);
					webBridgeDownloadUtil.setOnFileDownloadListener(ActivityVideoDetailForH5.this);
					webviewholder.webView.webView.loadUrl(webUrl,CommonUtil.getInstance().loadWebviewHeader(mContext));
					convertView.setTag(R.drawable.ic_launcher, webviewholder);
					mSildingFinishLayout.setSecondTouchView(webviewholder.webView);
				} else {
					webviewholder = (webviewholder) convertView.getTag(R.drawable.ic_launcher);
				}
				// A new WebViewClient is installed on every bind of row 0. Its callbacks show or
				// hide the list around each page load.
				webviewholder.webView.webView.setWebViewClient(new WebViewClient() {

					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon) {
						actualListView.setVisibility(View.INVISIBLE);
						if (Helper.isConnect(mContext)) {
							animationImageView.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						// currentUrl is the page that onReloadWebview reloads after login.
						currentUrl = url;
						webviewholder.webView.setFocusableInTouchMode(true);
						webviewholder.webView.setFocusable(true);
						if(!TextUtils.isEmpty(postID)){
							// Each finished page load fetches the comment page currently held in
							// `page` for this post.
							getComment(setCommentHandler,postID,page);
						} else {
							actualListView.setVisibility(View.VISIBLE);
							animationImageView.setVisibility(View.GONE);
						}
					}
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						// http and https links load in the same webview with the app's headers,
						// and the share button is hidden until the page asks for it again.
						if (url.startsWith("http") || url.startsWith("https")) {
							detailShareLayout.setVisibility(View.GONE);
							view.loadUrl(url, CommonUtil.getInstance().loadWebviewHeader(mContext));
						}
						// Always returns true, so URLs with other schemes are not loaded.
						return true;
					}
				});
			} else if (type == TYPE_3) {
				class Header_hot {
					View view;
				}
				Header_hot header_hot = new Header_hot();
				if (convertView == null) {
					convertView = LayoutInflater.from(mContext).inflate(R.layout.header_hotdetail_hot, null);
					convertView.setTag(R.drawable.ic_launcher, header_hot);
					header_hot.view = convertView.findViewById(R.id.hotdetail_hot);
				} else {
					header_hot = (Header_hot) convertView.getTag(R.drawable.ic_launcher);
				}
				// The hot title shows only when there are hot rows.
				if (hotcomment_size == 0) {
					header_hot.view.setVisibility(View.GONE);
				} else {
					header_hot.view.setVisibility(View.VISIBLE);
				}
			} else if (type == TYPE_4) {
				class Header_new {
					View view;
					ImageView emptyComment;
				}
				Header_new header_new = new Header_new();
				if (convertView == null) {
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.header_hotdetail_new, null);
					header_new.view = convertView
							.findViewById(R.id.hotdetail_new);
					header_new.emptyComment = (ImageView) convertView.findViewById(R.id.emptycomment);
					convertView.setTag(R.drawable.img_comment_emoji, header_new);
				} else {
					header_new = (Header_new) convertView
							.getTag(R.drawable.img_comment_emoji);
				}
				// Hidden on the first bind only; later binds show the title and an empty marker
				// when there are no comments.
				if (firstLoading) {
					header_new.view.setVisibility(View.GONE);
					firstLoading = !firstLoading;
				} else {
					header_new.view.setVisibility(View.VISIBLE);
					if (commentList.size() == 0) {
						header_new.emptyComment.setVisibility(View.VISIBLE);
					} else {
						header_new.emptyComment.setVisibility(View.GONE);
					}
				}
			} else if (type == TYPE_5) {
				class Header_hot_more {
					View view;
				}
				Header_hot_more header_more = new Header_hot_more();
				if (convertView == null) {
					convertView = LayoutInflater.from(mContext).inflate(R.layout.header_hotdetail_morehot, null);
					convertView.setTag(R.drawable.img_comment_emoji, header_more);
					header_more.view = convertView.findViewById(R.id.img_morehot);
				} else {
					header_more = (Header_hot_more) convertView.getTag(R.drawable.img_comment_emoji);
				}
			} else if (type == TYPE_6) {
				class Header_hot_more {
					View view;
					TextView tishi;
					ImageView rotateImageView;
				}
				Header_hot_more header_more = new Header_hot_more();
				if (convertView == null) {
					convertView = LayoutInflater.from(mContext).inflate(R.layout.videodetail_loadmore, null);
					header_more.view = convertView.findViewById(R.id.videodetail_more_layout);
					header_more.rotateImageView = (ImageView) convertView.findViewById(R.id.videodetail_more_imageview);
					header_more.tishi = (TextView) convertView.findViewById(R.id.videodetail_more_tishi);
					convertView.setTag(R.drawable.img_comment_emoji, header_more);
				} else {
					header_more = (Header_hot_more) convertView.getTag(R.drawable.img_comment_emoji);
				}
				// The footer shows the no-more text when isEnd is set, and a rotating spinner with
				// a loading tip otherwise.
				if (isEnd) {
					header_more.view.setVisibility(View.VISIBLE);
					header_more.rotateImageView.setVisibility(View.GONE);
					header_more.tishi.setText(R.string.search_no_more);
					header_more.rotateImageView.clearAnimation();
				} else {
					header_more.view.setVisibility(View.VISIBLE);
					header_more.rotateImageView.setVisibility(View.VISIBLE);
					Animation rotateAnimation = AnimationUtils.loadAnimation(mContext, R.anim.anim_rotate);
					header_more.rotateImageView.startAnimation(rotateAnimation);
					header_more.tishi.setText(R.string.loading_tip);
				}
			} 
			else {
				// With no comments, a placeholder row is shown.
				if(commentList.size() == 0){
					if (convertView == null) {
						convertView = new EmptyCommentItem(mContext);
					}
				}else{
					if (commentList.size() != 0) {
						InfoComment info = null;
						
						// Uses the same mapping as the item click, without the +2: hot rows use
						// position - 2 and newest rows use position - 4.
						if (position < HEADERSIZE+hotcomment_size) {
							info = commentList.get(position - HEADERSIZE);
						} else if(position > HEADERSIZE+hotcomment_size+1){
							info = commentList.get(position - HEADERSIZE - 1 - 1);
						} 
							if (convertView == null || convertView instanceof EmptyCommentItem) {
								convertView = new CommentItem(mContext);
							}
							if (convertView instanceof CommentItem) {
								((CommentItem) convertView).init(info);
								// Hides the divider under the last newest row (position = size +
								// 3) and under the last hot row (position = hotcomment_size + 1).
								// For example, with 2 hot rows, row 3 loses its divider.
								if ((position - 3 == commentList.size()) || (hotcomment_size > 0 && position - 2 == (hotcomment_size-1))) {
									((CommentItem) convertView).comment_line.setVisibility(View.GONE);
								} else {
									((CommentItem) convertView).comment_line.setVisibility(View.VISIBLE);
								}
								((CommentItem) convertView).comment_head.setVisibility(View.VISIBLE);
								imageLoader.displayImage(info.getAvatar(),((CommentItem) convertView).comment_head, options2,animateFirstListener);
								((CommentItem) convertView).comment_head.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
											InfoComment tempInfo = null;
											// The row index is computed again at click time from
											// the position captured when the row was bound.
											if (position < HEADERSIZE+hotcomment_size) {
												tempInfo = commentList.get(position - HEADERSIZE);
											} else if(position > HEADERSIZE+hotcomment_size+1){
												tempInfo = commentList.get(position - HEADERSIZE - 1 - 1);
											} 
											// 进入用户详情页
											Intent intent = new Intent(ActivityVideoDetailForH5.this,ActivityUserPage.class);
											intent.putExtra("uid", tempInfo.getUserid());
											intent.putExtra("comesFrom", 0);
											startActivity(intent);
									}
								});
								infoNext = null;
								// Gives the commentList index of this row, so the next entry can
								// be checked against the list size.
								int listIndex = position < HEADERSIZE+hotcomment_size ? position - HEADERSIZE : position - HEADERSIZE - 1 - 1;
								if (listIndex + 1 < commentList.size()) {
									if (position < HEADERSIZE+hotcomment_size) {
										 infoNext = commentList.get(position - HEADERSIZE + 1);
									} else if(position > HEADERSIZE+hotcomment_size+1){
										 infoNext = commentList.get(position - HEADERSIZE - 1 - 1 + 1);
									} 
								}
								if(infoNext != null){
									// The solid line shows when the next row is a sub-comment,
									// joining a comment to its replies.
									if(!TextUtils.isEmpty(infoNext.getReply_username())){
										((CommentItem) convertView).solid_line.setVisibility(View.VISIBLE);
									}else {
										((CommentItem) convertView).solid_line.setVisibility(View.GONE);
									}
								} else {
									((CommentItem) convertView).solid_line.setVisibility(View.GONE);
								}
							}
						
					}
				}
			}
			return convertView;
		}
		/**
		 * Scratch field used only inside getView to hold the entry after the current row.
		 */
		private InfoComment infoNext;

		class webviewholder {
			CustomWebview webView;
			
		}
	}

	private void listViewToCommentTop() {
		// Jumps to the list position stored in mTopPostion.
		actualListView.setSelection(mTopPostion);
	}
	private void forSomeLocalStorageNotFound() {
		 // Below KitKat, gives the webview a private database directory so pages can use web
		 // storage; newer versions skip this.
		 if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
	            WebSettings webSettings = getCurrentWebview().webView.getSettings();
	            webSettings.setDatabaseEnabled(true);
	            String databasePath = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
	            webSettings.setDatabasePath(databasePath);
	        }
		
	}
	public AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// 当不滚动时
				// 判断滚动到底部
				if(mPullRefreshListView.isLastItemVisible()&&!isLoadMore){
					new LastMoreDataTask().execute();
				}
				
				imageLoader.resume();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				// Image loading pauses during drag and fling and resumes when the list stops.
				imageLoader.pause();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				imageLoader.pause();
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};

	/**
	 * Fades in each avatar URI the first time it loads. The record is a static synchronized list
	 * that onDestroy clears.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 0);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch is given to the gesture detector first; normal dispatch still runs
		// afterwards.
		gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	GestureListener gestureListener = new GestureListener() {
		public void doOnFling(String action) {
			if ("right".equals(action)) {
			} else if ("left".equals(action)) {
			}
		}
	};

	public String postID;
	public String webUrl;
	public String title;

	private void setRightTopCommentNum() {

		// Adds one to the count shown at the top right. For example, "0" becomes "1" and "12"
		// becomes "13"; an empty label is left as it is.
		if(!TextUtils.isEmpty(commentTopNumTextView.getText().toString())){
		String tempNumStrings = commentTopNumTextView.getText().toString();
		String rightTopNum = "0";
			if(commentTopNumTextView.getText().toString().equals("0")){
				rightTopNum = 1+"";
			}else{
				rightTopNum = (Integer.parseInt(commentTopNumTextView.getText().toString()) +1)+"";
			}
		commentTopNumTextView.setText(rightTopNum);
		}
	}
	
	private int new_position;
	/**
	 * Comment page number, starting at 1. LastMoreDataTask steps it forward and back.
	 */
	private int page = 1;
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Stores the text on each change and colours the post button one way when the text is
			// empty and another way otherwise.
			commentText = commentEditText.getText().toString();
			int textLength = 0;
			try {
				textLength = commentEditText.getText().toString().length();
				if (textLength == 0) {
					postCommentView.setTextColor(Color.parseColor("#A9A9A9"));
				} else {
					postCommentView.setTextColor(Color.parseColor("#28B5E2"));
				}

			} catch (Exception e) {
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	/**
	 * Hides the overlay, the emoji panel and the keyboard.
	 */
	private void cancelInput() {
		inputBgView.setVisibility(View.GONE);
		view_emojilayout.setVisibility(View.GONE);
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(commentEditText.getWindowToken(),0);
		// Reply mode is dropped only when the text is empty, so a half-written reply keeps its
		// target.
		if (commentEditText.getText().toString().length() == 0) {
			commentEditText.setHint(getResources().getString(R.string.default_hint));
			isReply = false;
			commentid = null;
		}
	}
	private void showInitInput() {
		// Hides the overlay and makes the comment field focusable.
		inputBgView.setVisibility(View.GONE);
		commentEditText.setFocusable(true);
		commentEditText.setFocusableInTouchMode(true);
	}
	private void showFirstInput() {
		// Closes the emoji panel, shows the keyboard on the comment field, and sends logged-out
		// users to login.
		view_emojilayout.setVisibility(View.GONE);
		InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		m.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
		commentEditText.requestFocus();
		if (!CommonUtil.getInstance().isLogin()) { 
			Intent intent_toLogin = new Intent(this, UC_LoginActivity.class);
			startActivityForResult(intent_toLogin, 1001);
		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 4 for request 3 needs no handling. 1001/1002 is the login result; every other
		// result goes to the share SSO handler and to CallbackContext.
		if (requestCode == 3 && resultCode == 4) {
			// 该结果无需处理
		} else if (requestCode == 1001 && resultCode == 1002) {
			// 登录成功
			boolean isLogin = data.getBooleanExtra("isLogin", false);
			// A successful login removes the login overlay and opens input when isOpenInput is
			// set; otherwise the overlay stays.
			if (isLogin) {
				bottomLoginLayout.setVisibility(View.GONE);
				if (isOpenInput) {
					showFirstInput();
				}
			} else {
				bottomLoginLayout.setVisibility(View.VISIBLE);
			}
		}else{
			UMSsoHandler ssoHandler  =  MoliheShareUtil.mController.getConfig().getSsoHandler(requestCode);
			if (ssoHandler != null) {
				ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
			CallbackContext.onActivityResult(requestCode, resultCode, data);
		}

	}

	private void cancelPostAffect() {
		// Restores the post button's normal colour after a press, based on whether the field has
		// text.
		if (commentEditText.getText().toString().length() == 0) {
			postCommentView.setTextColor(Color.parseColor("#A9A9A9"));
		} else {
			postCommentView.setTextColor(Color.parseColor("#28B5E2"));
		}
	}

	private class LoginSuccessReceiver extends BroadcastReceiver {

		/**
		 * All three accepted actions reload the current page, so it can pick up the logged-in
		 * headers.
		 */
		public void onReceive(Context mContext, Intent intent) {
			String action = intent.getAction();
			if (action.equals("APP_LOGIN_SUCCESS")) {
				onReloadWebview();
			} else if (action.equals("APP_LOGIN_SUCCESS_COMBINEHISTORY")) {
				onReloadWebview();
			} else if (action.equals("APP_LOGIN_SUCCESS_NOJOB")) {
				onReloadWebview();
			}
		}

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.inputBgView:
			cancelInput();
			break;
		case R.id.postCommentView:
			postComment();
			break;
		case R.id.emojiLayout:
			// Each tap toggles between the emoji panel, which hides the keyboard and shows the
			// overlay, and the keyboard, which hides the panel.
			isShowEmoji = !isShowEmoji;
			if(!isShowEmoji){
				img_emoji.setVisibility(View.GONE);
				keyboardImageView.setVisibility(View.VISIBLE);
				inputBgView.setVisibility(View.VISIBLE);
				inputMethodManager.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
				view_emojilayout.setVisibility(View.VISIBLE);
				MobclickAgent.onEvent(mContext, "click_face_icon");
			}else{
				img_emoji.setVisibility(View.VISIBLE);
				keyboardImageView.setVisibility(View.GONE);
				view_emojilayout.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
				commentEditText.requestFocus();
			}
			break;
		case R.id.bottomLoginLayout:
			if (!CommonUtil.getInstance().isLogin()) {
				Intent intent_toLogin = new Intent(this, UC_LoginActivity.class);
				startActivityForResult(intent_toLogin, 1001);
			}
			break;
		case R.id.detailShareLayout:
			if (Helper.isConnect(mContext)) {
				// Asks the page for its share data through the JS bridge; the page answers through
				// callbacks such as OnShareContent.
				getCurrentWebview().postParamsTojs("", "share");
			} 
			break;
		case R.id.view_tocomment:
			if (Helper.isConnect(mContext)) {
				listViewToCommentTop();
			}
			break;

		default:
			break;
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Recolours the post button while pressed and restores it on up or cancel. Touching the
		// field switches back from emoji to keyboard.
		switch (v.getId()) {
		case R.id.postCommentView:
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				postCommentView.setTextColor(Color.parseColor("#FFFFFF"));
				break;
			case MotionEvent.ACTION_MOVE:
				if (!postCommentView.isPressed()) {
					cancelPostAffect();
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				cancelPostAffect();
				break;
			}
			break;
		case R.id.commentEditText:
			view_emojilayout.setVisibility(View.GONE);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
			commentEditText.requestFocus(); 
			isShowEmoji = true;
			img_emoji.setVisibility(View.VISIBLE);
			keyboardImageView.setVisibility(View.GONE);
			break;
		}
		// Returns false so clicks and normal touch handling still run afterwards.
		return false;
	}

	private CustomWebview getCurrentWebview() {
		// Returns the webview from the adapter's holder, which is set only once row 0 has been
		// built.
		return adapter.getWebView();
	}
	/**
	 * Removes a whole "[name]" token that ends just before the cursor. For example, "ab[smile]"
	 * with the cursor at 9 becomes "ab" with the cursor at 2.
	 */
	private boolean deleteCommentChar() {
		
		String cmt=commentEditText.getText().toString();
		int _position=commentEditText.getSelectionStart();
		// Text shorter than 3 characters, or a cursor at the start, falls back to normal deletion.
		if(cmt.length()<3||_position==0){
			return false;
		}
		int _start = -1;
		int _end=-1;
		boolean _comming=false;
		if(cmt.charAt(_position-1)==']'){
			_end = _position - 1;
			_comming=true;
		}
		if(_comming==true){
			// Scans back from the ']' for a '[' and stops if it meets another ']' first, so only
			// one token can match.
			for(int i=_end;i>=0;i--){
				if(i!=_end&&cmt.charAt(i)==']'){
					break;
				}
				if(cmt.charAt(i)=='['){
					_start = i;
					break;
				}
			}
			if(_start == -1||_end==-1){
				return false;
			}
			String _dete=cmt.subSequence(_start, _end).toString();
			// Rebuilds the token with its closing bracket; its length is how far the cursor moves
			// back.
			String _newCommentString=new StringBuilder(_dete).append("]").toString();
			// 只删除光标前的表情，保留光标后的内容
			cmt=cmt.substring(0, _start) + cmt.substring(_position);
			commentEditText.setText(cmt);
			_position=_position-_newCommentString.length();
			if(_position<0){
				_position=0;
			}
			commentEditText.setSelection(_position);
			return true;
		}else{
			return false;
		}

	}
	
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		// A size of zero is the first layout and is ignored. A shrink means the keyboard opened; a
		// growth with the emoji panel closed means it closed and input is cancelled.
		if(oldw != 0){
			if(oldh != 0){
				if (oldh > h) {
					inputBgView.setVisibility(View.VISIBLE);
					commentEditText.requestFocus();
				} else if (oldh < h && view_emojilayout.getVisibility() != View.VISIBLE) {
					inputBgView.setVisibility(View.GONE);
					cancelInput();
				}
			}
		}
	}
	
	@Override
	public void onSuccess(int tag,final String result) {
		if(!TextUtils.isEmpty(result)){
			// Splits the saved path at its last '/'. For example, "/a/b/c.png" gives the name
			// "c.png" and the directory "/a/b/"; replace removes every occurrence of the name.
			String[] emotionNameAndPath = result.split("\\/");
			if(emotionNameAndPath.length > 0){
				emotionFileName = emotionNameAndPath[emotionNameAndPath.length - 1];
				emotionFilePath = result.replace(emotionFileName, "");
			}
			switch(tag){
			case ONSHARE_IMAGE:
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						final File file = new File(result);
						// If the shared image exists, it is saved to the gallery and set as the
						// share image. The share itself then goes to WEIXIN or to the dialog,
						// depending on mShareScope.
						if (file.exists()) {
								CommonUtil.getInstance().saveImgToGallery(result);
							MoliheShareUtil.getInstance(mContext).setShareJsWebviewImg(getResources().getString(R.string.share),result);
						}
						if(!TextUtils.isEmpty(mShareScope) && mShareScope.equals(WEIXIN_SCOPE)){
							//指定微信时直接分享到微信
							performShare(SHARE_MEDIA.WEIXIN);
						}else{
							myShareDialog.show();
						}
					}
					
				});
			
				break;
				
			// For tag 5, the downloaded image is saved to the gallery and a success toast is
			// shown.
			case 5:
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						CommonUtil.getInstance().saveImgToGallery(result);
						Toast.makeText(mContext, getResources().getString(R.string.jsweb_downloadsuccess), Toast.LENGTH_SHORT).show();
					}
					
				});
				break;
			}
		}
	}

	@Override
	public void onFailure(int tag,final String result) {
		//如果分享、下载失败(图片无效、网络中断等)，toast提示用户
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The toast says which failure applies: no network, or a failed download.
				if(!Helper.isConnect(mContext)){
					Toast.makeText(mContext, getResources().getString(R.string.search_no_net), Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(mContext, getResources().getString(R.string.jswebview_downloadfailed), Toast.LENGTH_SHORT).show();
				}
			}
			
		});
	}

	@Override protected void onPause() { 
		super.onPause();
		// Page-end and pause analytics come after super.onPause; onResume records them before
		// calling super.
		MobclickAgent.onPageEnd(TAG); // 统计页面
		MobclickAgent.onPause(this); // 统计时长
	}  

	@Override
	protected void onResume() {
		MobclickAgent.onPageStart(TAG); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
		
		super.onResume();
	}

	@Override
	public void OnCallSensor() {
		
	}

	@Override
	public void OnAndroidCallJs() {
		runOnUiThread(new Runnable() {

			public void run() {
				 String testString = "from Android";
				 // Calls the page's androidBridgeJsAction with a fixed string and then refreshes
				 // the list.
				 getCurrentWebview().webView.loadUrl("javascript:androidBridgeJsAction('"+testString+"')");
				 adapter.notifyDataSetChanged();
			}
		});  
		 
	}

	@Override
	public void OnJavacallHtml() {
		
	}

	@Override
	public void OnPlaybyNative(final String playTitle,final String playUrl) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (!Helper.isConnect(mContext)) {
					Toast.makeText(mContext, getResources().getString(R.string.search_no_net), Toast.LENGTH_SHORT).show();
				} else {
					// Opens the native player with type 2, the URL and the title supplied by the
					// page.
					Intent intent2Play = new Intent(ActivityVideoDetailForH5.this, VideoViewVitamio.class);
					intent2Play.putExtra("type", 2);
					intent2Play.putExtra("path", playUrl);
					intent2Play.putExtra("title", playTitle);
					startActivity(intent2Play);
				}
			}
		});
		
	}

	@Override
	public void OnLogin() {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(!Helper.isConnect(mContext)){
					Toast.makeText(mContext, getResources().getString(R.string.search_no_net), Toast.LENGTH_SHORT).show();
				}else{
					// The page can open the login screen without a request code, so
					// onActivityResult does not track this path.
					Intent intent2login = new Intent(mContext, UC_LoginActivity.class);
					startActivity(intent2login);
				}
			}
		});
		
	}
	/**
	 * Unblocks network images once progress reaches 100 and grants storage quota requests.
	 */
	public class WebChromeClient extends android.webkit.WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (newProgress >= 100) {
              view.getSettings().setBlockNetworkImage(false);
          }
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota,
				long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grants 5 * 1024 * 1024 = 5242880 bytes whenever the database quota is exceeded.
			quotaUpdater.updateQuota(5 * 1024 * 1024);
		}

	}

	@Override
	public void onCurrentProgress(int tag, int current) {
		
	}
	private void onReloadWebview() {
		// Reloads the last finished URL with fresh headers, then refreshes the adapter.
		getCurrentWebview().setWebviewUrl(currentUrl,  CommonUtil.getInstance().loadWebviewHeader(mContext));
		adapter.notifyDataSetChanged();
	}

	@Override
	public void OnHtmlSource(String htmlSource) {
		
	}

	@Override
	protected void onDestroy() {
		// Clears the static fade-in record and unregisters the login receiver; an unregister error
		// is only logged.
		AnimateFirstDisplayListener.displayedImages.clear();
		System.gc();
		if (loginSuccessReceiver != null) {
			try {
				unregisterReceiver(loginSuccessReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onDestroy();
	}

	@Override
	public void OnShareContent(String data) {
		//data是分享内容的拼起来的字符串,由","分隔
		int SHARECONTENT_LENGTH=6;
		String[] shareContents = null;
		if(!TextUtils.isEmpty(data)){
			shareContents = data.split(",");
			if(shareContents.length == SHARECONTENT_LENGTH){
				sharetitle = shareContents[0];
				sharedefaultdes = shareContents[1];
				shareweibodes = shareContents[2];
				shareurl = shareContents[3];
				shareimg = shareContents[4];
				sharePlat = shareContents[5];
			}
		 runOnUiThread(new Runnable() {
			 
			 public void run() {
				if(!Helper.isConnect(mContext)){
					Toast.makeText(mContext, getResources().getString(R.string.search_no_net), Toast.LENGTH_SHORT).show();
				}else{
					// Prepares the common share content, then shows the dialog when the platform
					// field contains "all" and shares to WEIXIN otherwise.
					MoliheShareUtil.getInstance(mContext).setShareCommon(mContext, shareimg,
							sharetitle, sharedefaultdes, shareurl, shareweibodes);
					 //是否是指定三方平台分享
					if(!TextUtils.isEmpty(sharePlat) && sharePlat.contains("all")){
						myShareDialog.show();
	                }else{
	                	//否则直接分享到微信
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
				// The page reveals the share button only when the device is online.
				if(!Helper.isConnect(mContext)){
					Toast.makeText(mContext, getResources().getString(R.string.search_no_net), Toast.LENGTH_SHORT).show();
				}else{
					detailShareLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void callHoplink(final String data) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				//null值判断
				if(!TextUtils.isEmpty(data)){
					// Passes non-empty link data to a CommonUtil helper.
					CommonUtil.getInstance().gotoTaobao(ActivityVideoDetailForH5.this, data);
			    }
			}
		});
	}
	
	@Override
	public void OnShareImage(String shareScope,final String shareImage) {
		//把分享的平台标识保存下来
		mShareScope = shareScope;
		// The image is downloaded on a new thread with tag ONSHARE_IMAGE, and the share continues
		// in onSuccess. mShareScope is stored first so onSuccess can read it.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if(!Helper.isConnect(mContext)){
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(mContext, getResources().getString(R.string.search_no_net), Toast.LENGTH_SHORT).show();
						}
					});
				}else{
					webBridgeDownloadUtil.setHttpTag(ONSHARE_IMAGE);
					String sharename = JsWebviewBridgeUtil.getInstance().getImgUrlName(shareImage);
					webBridgeDownloadUtil.execute(shareImage,JsWebviewBridgeUtil.IMAGE_DOWNLOAD_PATH,sharename);
				}
			}
		}).start();
		
	}

	@Override
	public void OnShareUrl(String shareUrl) {
		// Sets the share URL with the title field, then opens the share dialog when online.
		MoliheShareUtil.getInstance(mContext).setShareJsWebviewUrl(title,shareUrl);
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if(!Helper.isConnect(mContext)){
					Toast.makeText(mContext, getResources().getString(R.string.search_no_net), Toast.LENGTH_SHORT).show();
				}else{
					myShareDialog.show();
				}
			}

		});
	}

}
