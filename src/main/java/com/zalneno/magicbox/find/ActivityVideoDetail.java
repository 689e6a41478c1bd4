/*
 * Shows one post's detail page: a web view row with the post's page, a flattened list of hot and
 * new comments, a comment box with an emoji panel, and like, share and player controls. The web
 * page loads first, and only when it finishes are comments fetched on a worker thread and
 * delivered to setCommentHandler, which replaces commentList and redraws. CommentAdapter maps list
 * positions onto commentList using hotcomment_size and HEADERSIZE, so those two fields,
 * new_position and commentList have to change together. Posting goes through HttpCenter to
 * handler, which splices the new comment or reply into commentList. Like state is tracked as
 * isOldLike and isLike and reported when the activity finishes.
 */
package com.zalneno.magicbox.find;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.view.SildingFinishLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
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
import com.zalneno.magicbox.user.FavoriteListFragment;
import com.zalneno.magicbox.usercenter.UC_LoginActivity;
import com.zalneno.magicbox.util.CommonUtil;
import com.zalneno.magicbox.util.EmotionUtil;
import com.zalneno.magicbox.util.Helper;
import com.zalneno.magicbox.util.JsonUtils;
import com.zalneno.magicbox.util.NetWorkUtil;
import com.zalneno.magicbox.util.RealstatusUtil;
import com.zalneno.magicbox.util.UmengParamUtil;
import com.zalneno.magicbox.video.VideoViewFrame;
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

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click, size-change and touch listener; onClick, onSizeChanged and
 * onTouch each branch on the view id or on the sizes they receive.
 */
@SuppressLint("NewApi")
public class ActivityVideoDetail extends BaseActivity implements
		OnClickListener, CustomRelativeLayout.OnSizeChangedListener, OnTouchListener {

	/**
	 * Intent extra keys read by getTagIntent; commentFrom must be present, because commentType is
	 * compared with equals during startup.
	 */
	public static final String ACT_URL = "url";
	public static final String ACT_TITLE = "title";
	public static final String ACT_ID = "id";
	public static final String ACT_COMMENT_FROM = "commentFrom";
	public static final String ACT_VIDEO_WIDTH = "videoWidth";
	public static final String ACT_VIDEO_HEIGHT = "videoHeight";
	public static final String ACT_PLAY_LINK = "playlink";
	public static final String ACT_UID = "uid";
	public static final String ACT_IS_ME = "isMe";
	public static final String ACT_IMG_COVER = "imgcover";
	
	/**
	 * Request code for the player activity; onActivityResult reads the like state only for this
	 * code together with result code 4.
	 */
	public static final int ACTIVITYFINDDETAIL = 3;
	public static final int CHECKLIKE_YES = 1;
	public static final int CHECKLIKE_NO = 0;
	
	public static final String TAG = "ActivityVideoDetail";

	private final String content_type = "0";
	private Context mContext;

	/**
	 * Flattened rows: the first hotcomment_size entries are hot comments with their replies, and
	 * the rest are new comments with their replies; setCommentHandler and the post handler replace
	 * it, and load-more appends to it.
	 */
	public ArrayList<InfoComment> commentList = new ArrayList<InfoComment>();
	/**
	 * Holds the comment most recently returned by a successful post.
	 */
	public InfoComment replyInfo = new InfoComment();
	public PullToRefreshListView mPullRefreshListView;
	public CommentAdapter adapter;

	private AnimationDrawable animationDrawable;
	private DisplayImageOptions options2;
	private ImageView animationImageView;
	private ImageView keyboardImageView;
	private ViewPager emoji_viewpager;
	public DetailsItem detailsItem;
	private VideoViewFrame videoViewFrame;
	private ViewGroup emoji_biaoshi;
	private View empty_commentView;
	private View view_emojilayout;
	private RelativeLayout emojiLayout;
	private RelativeLayout details_no;
	private RelativeLayout bottomLoginLayout;
	private RelativeLayout titleLayoutView;
	private View detailShareLayout;
	private RelativeLayout btn_back;
	private ImageView img_like;
	private ImageView img_emoji;
	private View inputBgView;
	private EditText commentEditText;
	private TextView commentTopNumTextView;
	private TextView postCommentView;
	private TextView commentTopline;
	private CustomRelativeLayout rootLayoutView;

	private String uid = "";
	public String title;
	private String movieJson;
	private View view_tocomment;
	private String playLink = "";
	private String coverUrl = "";
	private int movieWidth;
	private int movieHeight;
	private int videoviewFrameHeight;

	public String postID;
	public String commentType = "0";
	/**
	 * Comment page number; it starts at 1, the first fetch uses it, and LastMoreDataTask moves it
	 * forward and back.
	 */
	private int page = 1;

	private GestureDetector gestureDetector;
	private InputMethodManager inputMethodManager;
	private boolean iscollect;
	/**
	 * isLoadMore stops the scroll listener from starting a second load while one is pending; isEnd
	 * turns the footer spinner into a "no more" label.
	 */
	private boolean isLoadMore;
	private boolean isEnd;
	/**
	 * isOldLike holds the like state as first known, so finish can tell whether isLike changed
	 * while the page was open.
	 */
	private boolean isOldLike;
	private boolean isLike;
	private boolean playLike;
	private ListView actualListView;
	public MyShareDialog myShareDialog;
	private boolean isMeFlag = false;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	/**
	 * While false, onCreate only makes the edit box focusable; after a login returns,
	 * showFirstInput runs only when this is true.
	 */
	private boolean isOpenInput = false;
	
	private RelativeLayout head_back_layout;
	private LinearLayout bottomInputLayout;
	/**
	 * List position passed to setSelection to scroll down to the comment section.
	 */
	private int mTopPostion = 3;
	SildingFinishLayout mSildingFinishLayout;

	/**
	 * Holds the activity through a WeakReference only, so a queued message does not keep a
	 * finished activity in memory.
	 */
	private VideoDetailHandler mVideoDetailHandler;
	@SuppressLint("HandlerLeak")
	private Handler setCommentHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// The web view client hid the list and showed the loading animation when the page
			// started; both are reversed here.
			actualListView.setVisibility(View.VISIBLE);
			animationImageView.setVisibility(View.GONE);

			if (msg.arg1 == 1) {
				// The whole list is replaced, and new_position is set to the first slot after the
				// hot section, which is where a new top-level comment will be inserted.
				commentList = (ArrayList<InfoComment>) msg.obj;
				new_position = hotcomment_size;
				if ( commentList.size() == 0) {
					if (page == 1) {
						empty_commentView.setVisibility(View.GONE);
					} else {
						empty_commentView.setVisibility(View.GONE);
					}
				} else {
					empty_commentView.setVisibility(View.GONE);
				}
				if (commentList.size() > 0) {
					// Every parsed item carries the same totalCount, so the first one stands for
					// the whole thread.
					commentTopNumTextView.setText(commentList.get(0).getTotal_num() + "");
				}else{
					commentTopNumTextView.setText("0");
				}

				// The end is reached once every comment is loaded, e.g. 12 rows with a total of
				// 12; replies are rows too and count toward the size.
				if (commentList.size() > 0 && commentList.size() == commentList.get(0).getTotal_num()) {
					isEnd = true;
				}
				adapter.notifyDataSetChanged();

				if (commentType.equals("0")) {
					// scroll the list to the comment section
					listViewToCommentTop();
				}
			} else if (msg.arg1 == -1) {
				// On failure the header shows only the comment label, with no count.
				detailsItem.comment_total.setText(getString(R.string.comment));
			}
		};
	};

	/**
	 * Fetches one comment page off the main thread and reports back only through handler messages;
	 * onPageFinished calls it with the current page.
	 */
	public void getComment(final Handler handler, final String postid,
			final int page) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// JsonToComment runs on this worker thread, which is given a Looper.
				Looper.prepare();
				String result = HttpCenter
						.getComment(postid, page);
				// A null response is reported to the handler as a failed load.
				if (result != null) {
					JsonToComment(handler, result);
				} else {
					Message m = new Message();
					m.arg1 = -1;
					handler.sendMessage(m);
				}
			}
		}).start();
	}

	/**
	 * Index in commentList where a new top-level comment is inserted, kept equal to
	 * hotcomment_size.
	 */
	private int new_position;
	/**
	 * Adapter rows ahead of the first hot comment: the web view row and the hot-section header.
	 */
	private int HEADERSIZE = 2;

	/**
	 * Drops messages whose activity has already been collected; other messages go to the base
	 * Handler.
	 */
	static class VideoDetailHandler extends Handler { 
		private WeakReference<ActivityVideoDetail> mReference;
		
		public VideoDetailHandler(ActivityVideoDetail mActivityVideoDetail) {
			this.mReference = new WeakReference<ActivityVideoDetail>(mActivityVideoDetail);
		}
		
		public void handleMessage(Message msg) {
			ActivityVideoDetail mActivity = mReference.get();
			if (mActivity != null) {
				int what = msg.what;
				super.handleMessage(msg);
			}
		};
	}
	
	/**
	 * Order matters: the intent is read before initView because initView uses postID and
	 * commentType, and initEmoji and initSliding come after it because they use commentEditText
	 * and actualListView.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.copyofact_details2);
		// Avatar options: the default head image is shown while loading, for empty URIs and on
		// failure, and results are cached in memory and on disc.
		options2 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.comment_head)
				.showImageForEmptyUri(R.drawable.comment_head)
				.showImageOnFail(R.drawable.comment_head)
				.cacheInMemory(true).cacheOnDisc(true).build();
		mVideoDetailHandler = new VideoDetailHandler(this);
		getTagIntent();
		DisplayMetrics metric = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int widthPixels = metric.widthPixels;
		initView();
		
		// 初次进入不软键盘弹出
		if (!isOpenInput) {
			showInitInput();
		}
		initEmoji();

		// Without a connection the detail body and list are swapped for the no-network layout.
		if (!Utils.isConnect(this))
			checkConnect();
		
		// handle no wifi
		if (!Helper.isConnect(this)) {
			Toast.makeText(this,
					getResources().getString(R.string.networkError01),
					Toast.LENGTH_SHORT).show();
		}	
		// Must come before the first adapter bind, because binding the web view row calls
		// mSildingFinishLayout; binding happens at layout time, after onCreate returns.
		initSliding();
	}

	/**
	 * Copies the launch extras into fields; width and height default to 0, and the other values
	 * stay null when an extra is missing.
	 */
	private void getTagIntent() {
		videoUrl = getIntent().getStringExtra(ACT_URL);
		title = getIntent().getStringExtra(ACT_TITLE);
		postID = getIntent().getStringExtra(ACT_ID);
		commentType = getIntent().getStringExtra(ACT_COMMENT_FROM);
		playLink = getIntent().getStringExtra(ACT_PLAY_LINK);
		coverUrl = getIntent().getStringExtra(ACT_IMG_COVER);
		movieWidth = getIntent().getIntExtra(ACT_VIDEO_WIDTH, 0);
		movieHeight = getIntent().getIntExtra(ACT_VIDEO_HEIGHT, 0);
		uid = getIntent().getStringExtra(ACT_UID);
		isMeFlag = getIntent().getBooleanExtra(ACT_IS_ME, false);
		// Only the source value "3" marks the post as opened from a collection, and the player
		// receives that flag.
		iscollect = commentType.equals("3") ? true : false;
	}

	/**
	 * 表情布局的初始化
	 */
	private void initEmoji() {
		// Builds the emoji pager and its page indicator into commentEditText, then links the edit
		// box to the touch, text and key handlers below.
		view_emojilayout = findViewById(R.id.msg_bottom_reply_emoji);
		emoji_viewpager = (ViewPager) findViewById(R.id.msg_bottom_reply_emoji_viewpager);
		emoji_biaoshi = (ViewGroup) findViewById(R.id.msg_bottom_reply_emoji_zhishi);
		InitEmotion initEmotion = new InitEmotion();
		EmotionUtil.getInstance().initEmotionData();
		initEmotion.biaoqing(mContext, commentEditText, emoji_biaoshi, emoji_viewpager);
		emoji_viewpager.setOnPageChangeListener(new MyOnPageChangeListener(this, emoji_biaoshi));
		emojiLayout = (RelativeLayout) findViewById(R.id.emojiLayout);
		emojiLayout.setOnClickListener(this);
		img_emoji = (ImageView) findViewById(R.id.emojiImageView);
		keyboardImageView = (ImageView) findViewById(R.id.keyboardImageView);
		commentEditText.setOnTouchListener(this);
		commentEditText.addTextChangedListener(textWatcher);
		commentEditText.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only a key-down of DEL is handled here; returning true consumes it, so a whole
				// emoji token is removed in one step instead of one character.
				if(event.getAction() == KeyEvent.ACTION_DOWN){
					if(keyCode == KeyEvent.KEYCODE_DEL){
						return deleteCommentChar();
					}
			   }
			   return false;
			}
		});	
		
	}

	
	/**
	 * Deletes a bracketed emoji token that ends just before the cursor and reports whether it did;
	 * with false the edit box deletes one character as usual. Example: text "ab[smile]" with the
	 * cursor at 9 gives _end 8 and _start 2, the token "[smile]" of length 7 is cut out, the text
	 * becomes "ab", and the cursor moves to 9-7 = 2.
	 */
	private boolean deleteCommentChar() {
			String cmt = commentEditText.getText().toString();
			// 得到焦点位置
			int _position = commentEditText.getSelectionStart();
			boolean isEmoji = false;
			String _newCommentString = "";

			// _start stays -1 unless a '[' is found, and that leaves the normal one-character
			// delete in place.
			int _start = -1;
			int _end = 0;
			// 如果是"]"
			if (cmt.length() > 2) {
				// Text of length 2 or less always falls back to the normal delete, and so does a
				// cursor at 0.
				if (_position != 0) {
					if (cmt.charAt(_position - 1) == ']') {
						_end = _position - 1;
						// 得到聊天内容中的最后一个"["
						for (int j = _end; j >= 0; j--) {
							// A ']' other than the one just before the cursor stops the backward
							// scan, so the search never joins a '[' from an earlier token.
							if (j != _end && cmt.charAt(j) == ']') {
								break;
							}
							if (cmt.charAt(j) == '[') {
								_start = j;
								break;
							}
						}
						if (_start >= 0) {
							_newCommentString = cmt.subSequence(_start, _end)
									.toString()
									+ "]";
							cmt = cmt.substring(0, _start) + cmt.substring(_position);
							commentEditText.setText(cmt);
							isEmoji = true;
							// The cursor moves back by the token length, clamped at 0.
							_position = _position - _newCommentString.length();
							if (_position < 0) {
								_position = 0;
							}
							commentEditText.setSelection(_position);
						}
					}
				}
			}
			return isEmoji;
	}
	/**
	 * Loads movieJson into the share helper and wires the platform buttons; movieJson stays null
	 * until getOneMovieHandler has handled the post-detail response.
	 */
	public void shareFindDetailMovie() {
		//设置分享的视频参数
		MoliheShareUtil.getInstance(mContext).setShareFindDetailMovie(movieJson);
		
		myShareDialog.btn_share_wx.setOnClickListener(shareClickListener);
		myShareDialog.btn_share_wxc.setOnClickListener(shareClickListener);
		myShareDialog.btn_share_qzone.setOnClickListener(shareClickListener);
		myShareDialog.btn_share_qq.setOnClickListener(shareClickListener);
		myShareDialog.btn_share_sina.setOnClickListener(shareClickListener);
		myShareDialog.btn_share_tx.setOnClickListener(shareClickListener);
		myShareDialog.btn_share_renren.setOnClickListener(shareClickListener);
		myShareDialog.show();

	}

	/**
	 * Maps each dialog button to its share platform; the dialog's empty area uses the same
	 * listener and lands in default.
	 */
	View.OnClickListener shareClickListener = new View.OnClickListener() {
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
			// Every click, including one on the empty area, closes the dialog.
			myShareDialog.dismiss();
		}
	};

	/**
	 * Posts the share through the share controller; the result is handled only in onComplete.
	 */
	private void performShare(SHARE_MEDIA platform) {

		MoliheShareUtil.mController.postShare(mContext, platform,
				new SocializeListeners.SnsPostListener() {

					@Override
					public void onStart() {

					}

					@Override
					public void onComplete(SHARE_MEDIA platform, int eCode,
							SocializeEntity entity) {
						String showText = platform.toString();
						// Code 200 is the only success; the stats calls carry the network type
						// number as a string.
						if (eCode == 200) {
							showText += "平台分享成功";
							String share_ns = NetWorkUtil.getInstance(
									ActivityVideoDetail.this).getNetworkType()
									.getWifiNum()
									+ "";
							// Only posts opened from source "1" also send the find-share record.
							if (commentType.equals("1")) {
								RealstatusUtil.getInstance().sendFindShareData(
										postID, share_ns);
							}
							// Sources 3, 1, 4, 5 and 7 each map to a label; any other source sends
							// an empty label.
							String shareFrom = "";
							if(commentType.equals("3")){
								shareFrom = "shareFromCollect" ;
							}else if(commentType.equals("1")){
								shareFrom = "shareFromHot" ;
							}else if(commentType.equals("4")){
								shareFrom = "shareFromMessage" ;
							}else if(commentType.equals("5")){
								shareFrom = "shareFromPush" ;
							}else if(commentType.equals("7")){
								shareFrom = "shareFromCommment" ;
							}
							RealstatusUtil.getInstance().sendShareTypeData(
									postID, share_ns, platform, shareFrom);
						} else {
							showText += "平台分享失败";
						}
					}
				});
	}

	/**
	 * Starts the post-detail request, looks up the views and wires their listeners, sets up the
	 * comment list with DetailsItem as its header, and starts the loading animation.
	 */
	public void initView() {
		// Asynchronous: the response reaches getOneMovieHandler, which fills movieJson for
		// sharing, the player and the finish broadcast.
		HttpCenter.getOneMolihe(getOneMovieHandler, postID);
		myShareDialog = new MyShareDialog(mContext, null);
		myShareDialog.share_dialog_empty.setOnClickListener(shareClickListener);
		detailShareLayout = findViewById(R.id.detailShareLayout);
		detailShareLayout.setOnClickListener(this);
		commentTopNumTextView = (TextView) findViewById(R.id.commentTopNumTextView);
		inputBgView = findViewById(R.id.inputBgView);
		inputBgView.setOnClickListener(this);
		commentEditText = (EditText) findViewById(R.id.commentEditText);
		postCommentView = (TextView) findViewById(R.id.postCommentView);
		postCommentView.setOnClickListener(this);
		postCommentView.setOnTouchListener(this);
		rootLayoutView = (CustomRelativeLayout) findViewById(R.id.rootLayoutView);
		bottomLoginLayout = (RelativeLayout) findViewById(R.id.bottomLoginLayout);
		bottomLoginLayout.setOnClickListener(this);
		head_back_layout = (RelativeLayout) findViewById(R.id.head_back_layout);
		titleLayoutView = (RelativeLayout) findViewById(R.id.main_top);
		bottomInputLayout = (LinearLayout) findViewById(R.id.bottomInputLayout);
		commentTopline = (TextView) findViewById(R.id.commentTopline);
		
		// The bottom login bar is shown only to users who are not logged in; onActivityResult
		// hides it after a login.
		if(!CommonUtil.getInstance().isLogin()){
			bottomLoginLayout.setVisibility(View.VISIBLE);
		}
		
		// 收藏 like：已收藏和收藏
		img_like = (ImageView) findViewById(R.id.detailLikeImageView);
		// img_like has to be assigned before checkLike, which sets its image right away or when
		// the task finishes.
		img_like.setOnClickListener(this);
		// 检查收藏
		checkLike();
		if (commentType.equals("1")) {
			RealstatusUtil.getInstance().sendFindViewLog(postID);
		}

		view_tocomment = findViewById(R.id.view_tocomment);
		view_tocomment.setOnClickListener(this);
		
		rootLayoutView.setOnSizeChangedListener(this);
		details_no = (RelativeLayout) findViewById(R.id.details_no);
		btn_back = (RelativeLayout) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		adapter = new CommentAdapter();
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.xlistview);
		mPullRefreshListView.setOnScrollListener(onScrollListener);
		mPullRefreshListView.setScrollingWhileRefreshingEnabled(true);
		mPullRefreshListView.setOnRefreshListener(onRefreshListener2);
		// Pulling is turned off; further pages come from the scroll listener when the last row
		// becomes visible.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		actualListView = mPullRefreshListView.getRefreshableView();
		detailsItem = new DetailsItem(mContext);
		// The DetailsItem header is added before setAdapter; together with the other leading rows
		// this is why click positions run two ahead of adapter positions in onItemClickListener.
		actualListView.addHeaderView(detailsItem);
		
		empty_commentView = findViewById(R.id.empty_comment_layout);
		actualListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		registerForContextMenu(actualListView);
		// Makes the first bind of the new-comments header hide it, so it is not shown before any
		// comments have loaded.
		firstLoading = true;
		actualListView.setAdapter(adapter);
		actualListView.setOnItemClickListener(onItemClickListener);
		gestureDetector = new GestureDetector(gestureListener);
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		animationImageView = (ImageView) findViewById(R.id.animationImageView);
		
		// The animation is the drawable already set on animationImageView; without a network, the
		// animation and the input bar are both hidden.
		if(Helper.isConnect(mContext)){
			animationImageView.setVisibility(View.VISIBLE);
			animationDrawable = (AnimationDrawable) animationImageView.getDrawable();
			animationDrawable.start();
		}else{
			animationImageView.setVisibility(View.GONE);
			bottomInputLayout.setVisibility(View.GONE);
		}
		
	}

	
	/**
	 * Returns a new list with duplicate comment ids dropped, keeping the first occurrence in
	 * order; e.g. ids [5, 7, 5] give [5, 7]. The pairwise scan is quadratic in the list size.
	 */
	public ArrayList<InfoComment> listRemoveRepeat(ArrayList<InfoComment> temp){
		ArrayList<InfoComment> list = new ArrayList<InfoComment>();
		for (int i = 0; i < temp.size(); i++){
			boolean flag = false;
			for(int j = 0; j < list.size(); j++){
				if (temp.get(i).getCommentid().equals(list.get(j).getCommentid())){
					flag = true;
				}
			}
			if (flag == false){
				list.add(temp.get(i));	
			}
		}
		return list;
	}
	/**
	 * 判断网络
	 */
	public void checkConnect() {
		// Switches between the detail body with the list and the no-network layout, depending on
		// the current connection.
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

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The gesture detector sees every touch before normal dispatch; its result is ignored, so
		// dispatch always continues.
		gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onDestroy() {
		// The fade-in record is static, so it is cleared here to make avatars fade in again on the
		// next visit.
		AnimateFirstDisplayListener.displayedImages.clear();
		super.onDestroy();
		System.gc();
	}

	/**
	 * Before closing, reports the like state: a caller result when needed, and a "likeaction"
	 * broadcast with the post id and movieJson.
	 */
	@Override
	public void finish() {
		// Opened from the user's own favorites and no longer liked: result code 3 with dellike
		// tells the caller to drop the entry.
		if (isMeFlag && isLike == false) {
			Intent intent_like = new Intent(this, FavoriteListFragment.class);
			intent_like.putExtra("dellike", true);
			setResult(3, intent_like);
		}
		Intent like = new Intent();
		like.setAction("likeaction");
		like.putExtra("movieId", postID);
		// ischagelike is true when isLike still equals isOldLike and false when it changed.
		like.putExtra("ischagelike", isOldLike != isLike ? false : true);
		like.putExtra("moviejson", movieJson);
		like.putExtra("fromLike", isMeFlag);
		sendBroadcast(like);
		super.finish();
	}

	/**
	 * Parses one comment page into a flat list, hot comments first, each followed by its replies,
	 * then new comments the same way; the list is also posted to handler when one is given. It
	 * also resets hotcomment_size when hotComments is present, which shifts the adapter layout
	 * even when handler is null.
	 */
	public ArrayList<InfoComment> JsonToComment(Handler handler, String jsonString) {

		ArrayList<InfoComment> list = new ArrayList<InfoComment>();
		try {
			JSONObject jo = new JSONObject(jsonString);
			int status = jo.optInt("status");
			final String msg = jo.optString("msg");
			// Status -1 signals failure and shows the server's msg through runOnUiThread, because
			// this can run on a worker thread.
			if (status == -1) {
				if (handler != null) {
					Message m = new Message();
					m.arg1 = -1;
					handler.sendMessage(m);
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(ActivityVideoDetail.this, msg, Toast.LENGTH_SHORT).show();
					}
				});
			} else {
				JSONObject jsonArray_data = jo.optJSONObject("data");

				JSONArray jsonArray = jsonArray_data.optJSONArray("comments");
				
				int total_num = 0;
				// A totalCount that is not a number leaves 0 on every parsed item.
				try {
					total_num = Integer.parseInt(jsonArray_data
							.optString("totalCount"));
				} catch (NumberFormatException e1) {
					e1.printStackTrace();
				}

				// An empty data object counts as a failed load.
				if (jsonArray_data.length() != 0) {
					JSONArray jsonArray_hot = jsonArray_data
							.optJSONArray("hotComments");
					if (jsonArray_hot != null) {
						// Counts every hot row, replies included: two hot comments, the first with
						// one reply, give 3.
						hotcomment_size = 0;
						for (int i = 0; i < jsonArray_hot.length(); i++) {
							JSONObject js = jsonArray_hot.optJSONObject(i);
							InfoComment info = new InfoComment();
							info = JsonUtils.parseInfoCommentJson(js);
							info.setTotal_num(total_num);
							list.add(info);

							//得到热门评论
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
									JSONObject js_reply_userinfo = js_subcomment
											.optJSONObject("replyuser");
									// Only replies get a reply_username; the adapter and the reply
									// splice use a non-empty name to tell replies from top-level
									// comments.
									info1.setReply_username(js_reply_userinfo.optString("username"));
									list.add(info1);
									hotcomment_size++;
								}

							}
							hotcomment_size++;
						}
					}

					//得到最新评论
					int contentSize = 0;
					// New comments follow the hot rows, so their list indices begin at
					// hotcomment_size.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject js = jsonArray.optJSONObject(i);
						InfoComment info = new InfoComment();
						info = JsonUtils.parseInfoCommentJson(js);
						info.setTotal_num(total_num);
						list.add(info);
						contentSize++;
						JSONArray JSONArray_subcomment = js
								.optJSONArray("subcomment");
						if (JSONArray_subcomment != null) {
							for (int j = 0; j < JSONArray_subcomment.length(); j++) {
								JSONObject js_subcomment = JSONArray_subcomment
										.optJSONObject(j);
								InfoComment info1 = new InfoComment();
								info1 = JsonUtils.parseInfoCommentJson(js_subcomment);
								info1.setTotal_num(total_num);
								JSONObject js_reply_userinfo = js_subcomment
										.optJSONObject("replyuser");
								info1.setReply_username(js_reply_userinfo
										.optString("username"));
								list.add(info1);
							}
						}
					}

					// Load-more passes a null handler and uses the returned list directly.
					if (handler != null) {
						Message m = new Message();
						m.arg1 = 1;
						m.obj = list;
						handler.sendMessage(m);
					}
				} else {
					if (handler != null) {
						Message m = new Message();
						m.arg1 = -1;
						handler.sendMessage(m);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		// Any exception is caught and the rows parsed so far are returned, with no further
		// message.
		return list;
	}

	/**
	 * Ignores jsonString, always sends one message with a null obj to handler, and returns "0".
	 */
	public static String JsonToDetails(
			Handler handler, String jsonString) {
		Message m = Message.obtain();
		m.obj = null;
		handler.sendMessage(m);
		return "0";
	}

	// 评论回复相关
	/**
	 * 刷新ListView
	 */
	public class CommentAdapter extends BaseAdapter {
		/**
		 * Row layout with h = hotcomment_size and n = commentList size: 0 web view, 1 hot header,
		 * 2..h+1 hot rows, h+2 more-hot, h+3 new header, h+4..n+3 new rows, n+4 load-more footer.
		 */
		private final int TYPE_1 = 0;
		private final int TYPE_2 = 1;
		private final int TYPE_3 = 2;
		private final int TYPE_4 = 3;
		private final int TYPE_5 = 4;
		private final int TYPE_6 = 5;
		private final int VIEW_TYPE = 6;
		private InfoComment infoNext;

		@Override
		public int getCount() {
			// Example: h 2 and n 5 give 10 rows, the footer being at 9; an empty list gives 4
			// rows, the header rows only, with no footer.
			return commentList.size() == 0 ? 4 : commentList.size() + 5;
		}

		@Override
		public InfoComment getItem(int position) {
			// Indexes commentList with the raw adapter position; getView applies its own position
			// mapping.
			return commentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Six view types, so recycled views are handed back only to rows of the same type.
			return VIEW_TYPE;
		}

		@Override
		public int getItemViewType(int position) {
			// With h 2 and n 5: 4 is more-hot, 5 is the new header and 9 is the footer, while 2, 3
			// and 6 to 8 are comment rows.
			int type;
			if (position == 0) {
				type = TYPE_1;
			} else if (position == 1) {
				type = TYPE_3;
			} else if (position == hotcomment_size + HEADERSIZE) {
				type = TYPE_5;
			} else if (position == hotcomment_size + HEADERSIZE + 1) {
				type = TYPE_4;
			} else if (position == commentList.size() + 4) {
				type = TYPE_6;
			} else {
				type = TYPE_2;
			}
			return type;
		}
		public WebView getWebView() {
			return webviewholder.webView;
		}
		/**
		 * One holder shared by the adapter, so getWebView returns the web view from the most
		 * recent bind of row 0.
		 */
		webviewholder webviewholder = new webviewholder();

		@SuppressWarnings("unused")
		@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			int type = getItemViewType(position);

			switch (type) {
			case TYPE_1:
				
				// The web view is built and its first URL loaded only when the row is first
				// inflated; recycled rows reuse the holder from the tag.
				if(convertView == null){
					convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_type1, null);
					webviewholder.webView = (WebView) convertView.findViewById(R.id.layout_webview);
					webviewholder.webView.setWebChromeClient(new WebChromeClient());
					webviewholder.webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
					// Network images stay blocked until WebChromeClient reports 100% progress.
					webviewholder.webView.getSettings().setBlockNetworkImage(true);
					webviewholder.webView.loadUrl(videoUrl,CommonUtil.getInstance().loadWebviewHeader(mContext));
					
					// View.setTag with a key requires an app resource id as the key, so a drawable
					// id serves as that key.
					convertView.setTag(R.drawable.ic_launcher, webviewholder);
					mSildingFinishLayout.setSecondTouchView(webviewholder.webView);
				}else{
					webviewholder = (webviewholder) convertView.getTag(R.drawable.ic_launcher);
				}
				
				// The client is replaced on every bind; its callbacks reach the activity's list,
				// animation and comment loader.
				webviewholder.webView.setWebViewClient(new WebViewClient() {
					
					public void onPageStarted(WebView view, String url, Bitmap favicon) {
						actualListView.setVisibility(View.INVISIBLE);
						if(Helper.isConnect(mContext)){
							animationImageView.setVisibility(View.VISIBLE);
						}
						super.onPageStarted(view, url, favicon);
					}

					public void onPageFinished(WebView view, String url) {

						webviewholder.webView.setFocusableInTouchMode(true);
						webviewholder.webView.setFocusable(true);
						// Comments are fetched only after the page finishes loading, so a page
						// that never finishes leaves the list hidden.
						getComment(setCommentHandler, postID, page);
						super.onPageFinished(view, url);
					}

					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						// For play links the path is the text after the first '=' and before the
						// next '&'.
						if (url.contains("magic://play")) {
							String ss = "";
							String[] ss1 = url.split("=");
							ss = ss1[1].split("&")[0];
							playOnlineVideo(ss, title);

						} else if (url.contains("magic://series")) {
							// Series links open only when the remote switch allows it and the URL
							// splits on "id=" into exactly two parts.
							if (!TextUtils.isEmpty(url)
									&& UmengParamUtil.getInstance(mContext).getIsSeriesOpenParam()) {
								String[] seriesidArray = url.split("id=");
								if (seriesidArray.length == 2) {
									String seriesid = url.split("id=")[1];
									Intent intent_series = new Intent(mContext,
											ActivitySerial.class);
									intent_series.putExtra("seriesid",
											seriesid);
									mContext.startActivity(intent_series);
									MobclickAgent.onEvent(mContext, "series_in_detail");
								}
							}
						} else{
							// Any other URL loads in the same web view with the app's headers.
							view.loadUrl(url,CommonUtil.getInstance().loadWebviewHeader(mContext));
						}
							
						// Always true, so the web view never follows a link by itself.
						return true;
					}
				});
				
				break;
			case TYPE_3:
				class Header_hot {
					View view;
				}
				Header_hot header_hot = new Header_hot();
				if (convertView == null) {

					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.header_hotdetail_hot, null);
					convertView.setTag(R.drawable.ic_launcher, header_hot);
					header_hot.view = convertView.findViewById(R.id.hotdetail_hot);

				} else {
					header_hot = (Header_hot) convertView
							.getTag(R.drawable.ic_launcher);
				}
				// The hot-section title is hidden when there are no hot rows.
				if (hotcomment_size == 0) {
					header_hot.view.setVisibility(View.GONE);
				} else {
					header_hot.view.setVisibility(View.VISIBLE);

				}
				break;
			case TYPE_4:
				class Header_new {
					View view;
					ImageView emptyComment;
				}
				Header_new header_new = new Header_new();
				if (convertView == null) {

					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.header_hotdetail_new, null);
					header_new.view = convertView.findViewById(R.id.hotdetail_new);
					header_new.emptyComment = (ImageView) convertView.findViewById(R.id.emptycomment);

					// TYPE_4, TYPE_5 and TYPE_6 share this tag key; getItemViewType keeps a
					// recycled view within its own type, so each cast finds its own holder.
					convertView.setTag(R.drawable.img_comment_emoji, header_new);

				} else {
					header_new = (Header_new) convertView
							.getTag(R.drawable.img_comment_emoji);
				}
				// The first bind hides the header and flips the flag; later binds show it, with
				// the empty marker when the list is empty.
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

				break;
			case TYPE_5: {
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
				break;
			}
			case TYPE_6: {
				class Header_hot_more {
					TextView tishi;
					ImageView rotateImageView;
					View view;
				}
				Header_hot_more headerfoot = new Header_hot_more();
				if (convertView == null) {
					convertView = LayoutInflater.from(mContext).inflate(R.layout.videodetail_loadmore, null);
					headerfoot.view = convertView.findViewById(R.id.videodetail_more_layout);
					headerfoot.rotateImageView = (ImageView) convertView.findViewById(R.id.videodetail_more_imageview);
					headerfoot.tishi = (TextView) convertView.findViewById(R.id.videodetail_more_tishi);
					convertView.setTag(R.drawable.img_comment_emoji, headerfoot);
				} else {
					headerfoot = (Header_hot_more) convertView.getTag(R.drawable.img_comment_emoji);
				}
				// After the end, the footer shows "no more" and stops the spinner; otherwise it
				// spins with the loading text.
				if (isEnd) {
					headerfoot.view.setVisibility(View.VISIBLE);
					headerfoot.rotateImageView.setVisibility(View.GONE);
					headerfoot.tishi.setText(R.string.search_no_more);
					headerfoot.rotateImageView.clearAnimation();
				} else {
					headerfoot.view.setVisibility(View.VISIBLE);
					headerfoot.rotateImageView.setVisibility(View.VISIBLE);
					
					Animation rotateAnimation = AnimationUtils.loadAnimation(mContext, R.anim.anim_rotate);
					headerfoot.rotateImageView.startAnimation(rotateAnimation);
					headerfoot.tishi.setText(R.string.loading_tip);
				}

				break;
			}
			default:
				// With no comments, an EmptyCommentItem is used, and a recycled one is kept as it
				// is.
				if (commentList.size() == 0) {
					if (convertView == null) {
						convertView = new EmptyCommentItem(mContext);
					}

				} else {
					InfoComment info = null;
					// Hot rows map to position - 2 and new rows to position - 4; e.g. with h 2,
					// position 6 is commentList[2].
					if (position < HEADERSIZE + hotcomment_size) {
						info = commentList.get(position - HEADERSIZE);
					} else if (position > HEADERSIZE + hotcomment_size + 1) {
						info = commentList.get(position - HEADERSIZE - 1
								- 1);
					}
					if (convertView == null
							|| convertView instanceof EmptyCommentItem) {
						convertView = new CommentItem(mContext);
					}

					if (convertView instanceof CommentItem) {
						((CommentItem) convertView).init(info);
						Log.i(TAG, "comment_line: "+ (position - 3) + " count: "+commentList.size());
						// The divider is hidden on the last comment row (position n+3) and on the
						// last hot row (position h+1).
						if (position - 3 == commentList.size()
								|| (hotcomment_size > 0 && position - 2 == hotcomment_size - 1)) {
							((CommentItem) convertView).comment_line.setVisibility(View.GONE);
						} else
							((CommentItem) convertView).comment_line.setVisibility(View.VISIBLE);
						((CommentItem) convertView).comment_head.setVisibility(View.VISIBLE);

						// Avatars go through the shared loader so each image fades in only the
						// first time it is seen.
						imageLoader.displayImage(info.getAvatar(),
								((CommentItem) convertView).comment_head,
								options2, animateFirstListener);// 头像
						((CommentItem) convertView).comment_head
								.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {

										// The row is looked up again on click, with the same
										// mapping used when binding.
										InfoComment tempInfo = null;
										if (position < HEADERSIZE
												+ hotcomment_size) {
											tempInfo = commentList
													.get(position
															- HEADERSIZE);
										} else if (position > HEADERSIZE
												+ hotcomment_size + 1) {
											tempInfo = commentList
													.get(position
															- HEADERSIZE
															- 1 - 1);
										}
										Intent intent = new Intent(
												ActivityVideoDetail.this,
												ActivityUserPage.class);
										intent.putExtra("uid", tempInfo
												.getUserid());
										intent.putExtra("comesFrom", 0);
										startActivity(intent);

									}
								});

						// infoNext is the following entry in commentList, or null at the end of
						// the list.
						infoNext = null;
						if (position < HEADERSIZE + hotcomment_size) {
							if (position - HEADERSIZE + 1 < commentList.size()) {
								infoNext = commentList.get(position
										- HEADERSIZE + 1);
							}
						} else if (position > HEADERSIZE
								+ hotcomment_size + 1) {
							if (position - HEADERSIZE - 1 - 1 + 1 < commentList.size()) {
								infoNext = commentList.get(position
										- HEADERSIZE - 1 - 1 + 1);
							}
						}

						// The solid line is shown only when the next entry is a reply, so a
						// comment and its replies appear as one block.
						if (infoNext != null) {
							if (!TextUtils.isEmpty(infoNext.getReply_username())) {
								((CommentItem) convertView).solid_line.setVisibility(View.VISIBLE);
							} else {
								((CommentItem) convertView).solid_line.setVisibility(View.GONE);
							}
						} else {
							((CommentItem) convertView).solid_line.setVisibility(View.GONE);
						}
					}

				}
				break;
			}

			return convertView;
		}

		class webviewholder {
			WebView webView;
		}
	}

	/**
	 * The pull labels show the current time; pulling up starts the same load-more task used by
	 * scrolling.
	 */
	private OnRefreshListener2<ListView> onRefreshListener2 = new OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			String label = DateUtils.formatDateTime(mContext,
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
			// Update the LastUpdatedLabel
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			new LastMoreDataTask().execute();
		}
	};

	// 判断对评论进行回复
	public OnItemClickListener onItemClickListener = new OnItemClickListener() {

		// Sets the comment box up to reply to the tapped row: it records the target comment id and
		// the hot flag and puts the author's name in the hint.
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

			// Click positions are adapter positions plus 2, so these bounds skip the rows before
			// the first hot comment, the more-hot row and the new header.
			if (commentList.size() == 0) {

			} else if (position >= HEADERSIZE + 2
					&& position != HEADERSIZE + hotcomment_size + 2
					&& position != HEADERSIZE + hotcomment_size + 1 + 2) {

				if (view instanceof CommentItem) {

					String _nameString = ((CommentItem) view).comment_name
							.getText().toString();
					// A reply needs a connection and a login; without a login the login screen
					// opens and the tap is dropped.
					if (Utils.isConnect(mContext)) {
												
						if(CommonUtil.getInstance().isLogin())
						{
							InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
							commentEditText.requestFocus();
						}else
						{			
							Intent intent_toLogin = new Intent(ActivityVideoDetail.this,UC_LoginActivity.class);
							startActivityForResult(intent_toLogin, 1001);
							return;
						}
						
						// 判断是热评论还是新评论
						InfoComment _info;

						// The hot/new split is the same as in getView shifted by 2: hot rows
						// subtract 4 and new rows subtract 6.
						if (position < HEADERSIZE + 2 + hotcomment_size + 1) {
							_info = commentList.get(position - 2 - HEADERSIZE);
							
							isHotComment = true;
						} else {
							_info = commentList.get(position - 2 - HEADERSIZE
									- 2);
							
							isHotComment = false;
						}

						// commentid and isReply make postComment send a reply, and make the post
						// handler splice it in after the target.
						commentid = _info.getCommentid();
						isReply = true;
						
						// The draft is cleared only when switching to another author, so
						// re-tapping the same author keeps the text.
						if (!commentEditText.getHint().toString().equals("回复: "+ _nameString)) {
							
							commentEditText.setText("");
						
						}
						
						commentEditText.setHint("回复: " + _nameString);

					} else {
						Toast.makeText(mContext, R.string.no_connect,
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	};

	/**
	 * Loads the next page; the string codes "-1" (exception), "-2" (no network) and "-3" (empty
	 * response) stand for the failures, and any other value is the response body.
	 */
	private class LastMoreDataTask extends
			AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			// isLoadMore is set on the main thread because the adapter state is read there.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					isLoadMore = true;
					adapter.notifyDataSetChanged();
				}
			});
			String[] flag = new String[1];
			if (Utils.isConnect(mContext)) {
				// The page advances before the request, and steps back if it fails or comes back empty.
				page++;// 页数加1
				try {
					String result = HttpCenter.getComment(postID, page);
					if (result != null && result.length() > 0) {
						flag[0] = result;
					} else {
						flag[0] = "-3";
					}
				} catch (Exception e) {
					flag[0] = "-1";
				}
			} else {
				flag[0] = "-2";
			}
			return flag;
		}

		@Override
		protected void onPostExecute(String[] result) {
			isLoadMore = false;
			// Exceptions and empty responses undo the increment, so a retry asks for the same
			// page.
			if (result[0].equals("-1")) {
				page--;
				Toast.makeText(mContext, R.string.net_fail, Toast.LENGTH_SHORT)
						.show();
			} else if (result[0].equals("-3")) {
				page--;
				Toast.makeText(mContext, R.string.service_error,
						Toast.LENGTH_SHORT).show();
			} else {
				if (!result[0].equals("-2")) {

					// Parsing with a null handler returns the rows without messaging
					// setCommentHandler, and the rows are appended after the existing ones.
					ArrayList<InfoComment> temp = JsonToComment(null,
							result[0]);
					for (int i = 0; i < temp.size(); i++) {

					}
					// A page with no rows undoes the increment and marks the end.
					if (temp.size() > 0) {
						commentList.addAll(temp);
						for (int i = 0; i < commentList.size(); i++) {
						}
					} else {
						page--;
						isEnd = true;
					}
				} else {
					// With no network, page was never increased, so nothing is undone.
					Toast.makeText(mContext, R.string.search_no_net,
							Toast.LENGTH_SHORT).show();
				}
			}

			adapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}
	}
	/**
	 * Number of commentList entries in the hot section, replies included; getView, the click
	 * mapping and new_position all depend on it.
	 */
	private int hotcomment_size = 0;
	/**
	 * Target of the current reply; null means the next post is a top-level comment.
	 */
	String commentid = null;
	private String temp_CommentId;
	private boolean come2Comment_hot;
	private boolean isReply = false;
	/**
	 * Cleared while a post is in flight, and restored when handler gets a success or failure.
	 */
	private boolean enableToPost = true;
	/**
	 * Receives the post result: arg1 1 carries the new InfoComment, and arg1 -1 carries an error
	 * text to show.
	 */
	public Handler handler = new Handler() {
		@SuppressLint({ "UseValueOf", "ShowToast" })
		public void handleMessage(android.os.Message msg) {

			if (msg.arg1 == 1) {
				
				Toast.makeText(mContext, "评论成功", Toast.LENGTH_SHORT).show();
				empty_commentView.setVisibility(View.GONE);
				InfoComment info = (InfoComment) msg.obj;
				replyInfo = info;
				if (commentList.size() > 0) {
					// The new total is the previous total plus 1, or 1 for the first comment.
					info.setTotal_num(commentList.get(0).getTotal_num() + 1);
				} else {
					info.setTotal_num(1);
				}
			
				ArrayList<InfoComment> list1 = new ArrayList<InfoComment>();
				int j = 0;
				// A reply is spliced into a copy of the list just after the target and its
				// existing replies.
				if (commentid != null) {

					list1.addAll(commentList);
					
					int i=0;
					// For a hot target the first match is used; otherwise the loop runs to the
					// end, so the last match wins.
					for (InfoComment infoComment : commentList) {
						if (infoComment.getCommentid().equals(commentid)) {
							j = list1.indexOf(infoComment);
							if (isHotComment) {
								break;
							}
						}
						i++;
					}
					
					// skip the replies that follow the target comment
					i=1;
					// Example: [A, r1, r2, B] with target A gives j 0; i goes past r1 and r2 to 3,
					// so the reply goes in before B.
					while (j + i < list1.size()
							&& commentList.get(j + i).getReply_username() != null
							&& !commentList.get(j + i).getReply_username()
									.equals("")) {
						i++;
					}

					if (j+i < list1.size()) {
						list1.add(j+i, info);
					} else {
						list1.add(info);
					}

				} else {
					// A top-level comment raises the top count and goes in at new_position, the
					// head of the new section.
					setRightTopCommentNum();
					
					commentList.add(new_position, info);
					list1.addAll(commentList);
				}

				commentList = list1;
				if (commentList.size() > 0
						&& commentList.size() == info.getTotal_num()) {
					isEnd = true;
				}

				adapter.notifyDataSetChanged();
				// A reply inside the hot section makes it one row longer, and new_position moves
				// with it.
				if (isHotComment) {
					hotcomment_size++;
					
					new_position = hotcomment_size;
				}
				// The header, the first item's total and the top counter all get the new total.
				detailsItem.comment_total.setText(getString(R.string.comment) + "(" + info.getTotal_num() + ")");
				commentList.get(0).setTotal_num(info.getTotal_num());
				commentTopNumTextView.setText(info.getTotal_num()+"");

				// Only the first three home cards are checked; the matching one receives its new
				// comment count by broadcast.
				for (int i = 0; i < 3; i++) {
					if (Helper.itemCards[i].Id.equals(postID)) {
						Intent homebroadcast = new Intent(
								"ACTON_UPDATE_CONTENT");
						homebroadcast.putExtra("cardIndex", i);
						homebroadcast.putExtra("commentCount",
								info.getTotal_num());
						mContext.sendBroadcast(homebroadcast);
						break;
					}
				}

				// Only a top-level comment scrolls the list: adapter index new_position + 4, plus
				// 2 for the leading list rows.
				if (!isReply) {

					adapter.notifyDataSetChanged();
					actualListView.setSelection(new_position + 4 + 2);
				}
				// Resets the reply target, the hint, the emoji toggle and the input, so the next
				// post starts as a top-level comment.
				isReply = false;
				commentid = null;
				commentEditText.setHint(getResources().getString(
						R.string.default_hint));
				img_emoji.setVisibility(View.VISIBLE);
				keyboardImageView.setVisibility(View.GONE);
				isShowEmoji = true;
				cancelInput();
				enableToPost = true;
				commentEditText.setText("");
				isHotComment = false;
			} else if (msg.arg1 == -1) {
				// The server's error text is shown, and posting is enabled again.
				String temp = msg.obj.toString();
				if (temp != null) {
					Toast.makeText(ActivityVideoDetail.this,
							msg.obj.toString(), Toast.LENGTH_SHORT).show();
				}
				enableToPost = true;
			}

		};
	};

	/**
	 * post a comment"确定"
	 * 
	 */
	private void postComment() {

		// Sends the typed text as a comment, or as a reply when isReply is set; a post still in
		// flight only gets a toast.
		if (!enableToPost) {
			Toast.makeText(mContext,
					getResources().getString(R.string.commentPosting),
					Toast.LENGTH_SHORT).show();
		} else {
			final String str = commentEditText.getText().toString();

			if (str != null && str.length() > 0) {
				// Without both the auth key and the stored login JSON, the login screen opens
				// instead of posting.
				if (Helper.settings.getString("AUTH_KEY", null) == null
						|| Helper.settings.getString("USER_LOGIN_JSONSTRING",
								null) == null) {
					Intent intent_toLogin = new Intent(this, UC_LoginActivity.class);
					startActivityForResult(intent_toLogin, 1001);
					return;
				}
			}
			if (str != null && str.length() != 0) {
				Toast.makeText(mContext,
						getResources().getString(R.string.commentPosting),
						Toast.LENGTH_SHORT).show();
				// Stays false until handler reports back.
				enableToPost = false;
				if (!isReply) {
					MobclickAgent.onEvent(mContext, "post_comment");
					HttpCenter.postComment(handler, postID, str, null,
							commentType, "0");
				} else {

					HttpCenter.postComment(handler, postID, str, commentid,
							commentType, "0");
					MobclickAgent.onEvent(mContext, "comment_page_reply");
				}
				
				// The emoji event fires once if the text holds any "[name]" token from the emotion
				// list.
				List<Info_Emotion_main> temp_EmotionList = EmotionUtil.getInstance().getEmotionList();
				for (int i = 0; i < temp_EmotionList.size(); i++) {
					String matchEmotion = "["+temp_EmotionList.get(i).getTxt()+"]";
					if (str.contains(matchEmotion)) {
						MobclickAgent.onEvent(mContext, "comment_contain_face");
						return;
					}
				}
				return;
			}
			Toast.makeText(mContext,
					"内容不能为空",
					Toast.LENGTH_SHORT).show();
			enableToPost = true;

		}
	}

	/**
	 * 设置右上角评论数
	 */
	private void setRightTopCommentNum(){
		// Adds one to the top counter: "0" becomes "1" and "12" becomes "13"; an empty counter is
		// left alone.
		if (!TextUtils.isEmpty(commentTopNumTextView.getText().toString())) {
			commentTopNumTextView.getText().toString();
			String rightTopNum;
			if (commentTopNumTextView.getText().toString().equals("0")) {
				rightTopNum = "1";
			} else {
				rightTopNum = (Integer.parseInt(commentTopNumTextView
						.getText().toString()) + 1) + "";
			}

			commentTopNumTextView.setText(rightTopNum);
		}
	}

	/**
	 * Hides the overlay, the emoji panel and the keyboard; an empty draft also drops the reply
	 * target.
	 */
	private void cancelInput(){
		inputBgView.setVisibility(View.GONE);
	    view_emojilayout.setVisibility(View.GONE);
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(commentEditText.getWindowToken(),0); 	
		
		
		if(commentEditText.getText().toString().length() == 0){
			commentEditText.setHint(getResources().getString(R.string.default_hint));
			isReply = false;
			commentid = null;
		}
	}
	
	/**
	 * Makes the edit box focusable without opening the keyboard.
	 */
	private void showInitInput(){
		inputBgView.setVisibility(View.GONE);
		commentEditText.setFocusable(true);
		commentEditText.setFocusableInTouchMode(true);		  	
	}
	
	/**
	 * Opens the keyboard on the edit box, then sends a user who is not logged in to the login
	 * screen.
	 */
	private void showFirstInput(){
		
		view_emojilayout.setVisibility(View.GONE);
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
		commentEditText.requestFocus();
		if(!CommonUtil.getInstance().isLogin())
		{			
			Intent intent_toLogin = new Intent(ActivityVideoDetail.this, UC_LoginActivity.class);
			startActivityForResult(intent_toLogin, 1001);
			return;
		}						
	}
	
	/**
	 * Handles three results: like state from the player, login, and the share SSO callback.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ACTIVITYFINDDETAIL
				&& resultCode == 4) {
			// With no "playlike" extra, the state as first known is kept.
			playLike = data.getBooleanExtra("playlike", isOldLike);
			isLike = playLike;

			// The icon changes only when the player's state differs from isOldLike.
			if (isOldLike != playLike) {
				if (playLike == true) {
					img_like.setImageResource(R.drawable.detail_liked);

				} else {
					img_like.setImageResource(R.drawable.detail_like_selector);
				}
			}
		}else if(requestCode == 1001 && resultCode == 1002){
			// A successful login hides the login bar and, when isOpenInput is set, opens the
			// input.
			boolean isLogin = data.getBooleanExtra("isLogin", false);
			if(isLogin){
				
				bottomLoginLayout.setVisibility(View.GONE);
				if(isOpenInput)
					showFirstInput();
			}else{
				bottomLoginLayout.setVisibility(View.VISIBLE);
			}
			
		}else {
			/** 使用SSO授权必须添加如下代码 */
			UMSsoHandler ssoHandler = MoliheShareUtil.mController
					.getConfig().getSsoHandler(requestCode);
			// Any other request code goes to the share SSO handler, when one is registered for it.
			if (ssoHandler != null) {
				ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			}

		}
	}

	/**
	 * Restores the send button colour after a press: grey when empty, blue when there is text.
	 */
	private void cancelPostAffect() {
		if (commentEditText.getText().toString().length() == 0) {
			postCommentView.setTextColor(Color.parseColor("#A9A9A9"));
		} else {
			postCommentView.setTextColor(Color.parseColor("#28B5E2"));
		}
	}

	private boolean firstLoading;

	/**
	 * Loads the next page when scrolling stops with the last row visible and no load is pending;
	 * image loading pauses while the list moves.
	 */
	public OnScrollListener onScrollListener = new OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_IDLE:
				if (mPullRefreshListView.isLastItemVisible() && !isLoadMore) {

					new LastMoreDataTask().execute();
				}
				imageLoader.resume();
				break;
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				imageLoader.pause();
				break;
			case OnScrollListener.SCROLL_STATE_FLING:
				imageLoader.pause();
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};
	
	/**
	 * Fades each avatar URI in only the first time it is shown.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so the record is shared by all instances of the activity until onDestroy clears
		 * it.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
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

	private int lastVisibleItem;

	String str;

	String videoUrl;

	/**
	 * Unblocks network images once the page reports 100% progress, so text renders first.
	 */
	public class WebChromeClient extends android.webkit.WebChromeClient {
		@SuppressLint("NewApi")
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (newProgress >= 100){
				view.getSettings().setBlockNetworkImage(false);
			}
			super.onProgressChanged(view, newProgress);
		}
	}

	/**
	 * CustomRelativeLayout的监听回调方法，根据键盘的弹起与否改变相应的布局和操作
	 */
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Height changes are ignored in full screen and on the first layout, when the old size is
		// still 0.
		if (isFullScreen)
			return;
		// The root shrinking shows the tap-to-dismiss overlay; growing closes the input unless the
		// emoji panel is open.
		if (oldw != 0 && oldh != 0) {
			if (oldh > h) {
				inputBgView.setVisibility(View.VISIBLE);
				commentEditText.requestFocus();
			} else if (oldh < h) {
				if(view_emojilayout.getVisibility() != View.VISIBLE){
					inputBgView.setVisibility(View.GONE);
					cancelInput();
				}
			}
		}
	}
	
	private boolean isShowEmoji = true;

	/**
	 * Keeps str in step with the edit box and colours the send button grey when empty and blue
	 * otherwise.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			str = commentEditText.getText().toString();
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
	};

	/**
	 * Takes the post-detail response; status "0" stores the first entry of posts as movieJson, and
	 * any parse error leaves it unchanged.
	 */
	private Handler getOneMovieHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				JSONObject jsonObject = new JSONObject(msg.obj.toString());
				if (jsonObject.getString("status").equals("0")) {
					JSONArray jsonArray = jsonObject.getJSONArray("posts");
					movieJson = jsonArray.getString(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	// 播放视频
	private void playOnlineVideo(String path, String title) {
		
		// Opens the player for a result with the current like and collect state, which
		// onActivityResult reads back.
		Intent intent = new Intent(this,VideoViewVitamio.class);
		intent.putExtra("type", 1);
		intent.putExtra("movieId", postID);
		intent.putExtra("path", path);
		intent.putExtra("title", title);
		intent.putExtra("islike", isLike);
		intent.putExtra("iscollect", iscollect);
		intent.putExtra("moviejson", movieJson);
		intent.putExtra("video_height", movieHeight);
		intent.putExtra("video_width", movieWidth);
		Log.i("bb", "开始播放");
		startActivityForResult(intent, ACTIVITYFINDDETAIL);
		MobclickAgent.onEvent(mContext, "play_in_detail");
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ActivityVideoDetail");
		MobclickAgent.onResume(this); 
	
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ActivityVideoDetail");
		MobclickAgent.onPause(this); 
	}

	/**
	 * Builds the inline player with the like listener and the play link, then applies portrait
	 * sizing.
	 */
	private void initPlayerFrame(){
		videoViewFrame = (VideoViewFrame)findViewById(R.id.playerFrameLayoutView);
		videoViewFrame.setVisibility(View.VISIBLE);
		videoViewFrame.setMovieType(1);
		videoViewFrame.setLike(isLike);
		videoViewFrame.setVideoViewLikeBtnListener(mVideoViewLikeBtnListener);
		videoViewFrame.initPlayerFrame(ActivityVideoDetail.this, playLink);	
		videoViewFrame.setTitleText(title);
		setPoraintPlayerFrameParams();
	}
	
	private OrientationEventListener mOrEventListener;
	 
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Any configuration change forces portrait again; landscape is set only through the
		// orientation listener.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Like toggles from the player go through the same icon, stats and toast steps as the like
	 * button in onClick.
	 */
	public VideoViewFrame.VideoViewLikeBtnListener mVideoViewLikeBtnListener = new VideoViewFrame.VideoViewLikeBtnListener(){
		
		//收藏按键回调
		@Override
		public void VideoViewLikeClick(boolean islike) {
			isLike = islike;
			if(isLike == true){
				if (commentType.equals("1")) {
					RealstatusUtil.getInstance().sendFindLikeData(postID);
				}
				img_like.setImageResource(R.drawable.detail_liked);
				Toast.makeText(mContext, Helper.getLikeToast(mContext) , Toast.LENGTH_SHORT).show();
				MobclickAgent.onEvent(mContext, "collect_in_detail");
			}else{
				img_like.setImageResource(R.drawable.detail_like_selector);
				Toast.makeText(mContext,R.string.like_del,  Toast.LENGTH_SHORT).show();
				MobclickAgent.onEvent(mContext, "cancel_collect_in_detail");
			}
		}
	};
	
	/**
	 * While true, onSizeChanged is ignored and the back key goes to the player.
	 */
	private boolean isFullScreen = false;
	/**
	 * Leaves full screen: restores the window flags, the title, the top line and the input bar,
	 * and resizes the player.
	 */
	private void setToPoraint(){
		isFullScreen = false;
		getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		titleLayoutView.setVisibility(View.VISIBLE);
		commentTopline.setVisibility(View.VISIBLE);
		bottomInputLayout.setVisibility(View.VISIBLE);
		videoViewFrame.setLike(isLike);
		setPoraintPlayerFrameParams();
	}
	
	/**
	 * Enters full screen: hides the bars and the player's controller, and lets the player wrap its
	 * content.
	 */
	private void setToLandScape(){
		isFullScreen = true;
		getWindow().setFlags(	WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		titleLayoutView.setVisibility(View.GONE);
		commentTopline.setVisibility(View.GONE);
		bottomInputLayout.setVisibility(View.GONE);
		videoViewFrame.mMediaController.setVisibility(View.GONE);
		setLandScapePlayerFrameParams();
	}


	/**
	 * In portrait the player fills the width at videoviewFrameHeight, below the top line.
	 */
	private void setPoraintPlayerFrameParams(){
		RelativeLayout.LayoutParams mVideoViewParams = null;
		mVideoViewParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,videoviewFrameHeight);
		mVideoViewParams.addRule(RelativeLayout.BELOW, R.id.commentTopline);
		videoViewFrame.setLayoutParams(mVideoViewParams);
	}
	
	private void setLandScapePlayerFrameParams(){
		RelativeLayout.LayoutParams mVideoViewParams = null;
		mVideoViewParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mVideoViewParams.addRule(RelativeLayout.BELOW, R.id.commentTopline);		
		videoViewFrame.setLayoutParams(mVideoViewParams);
	}

	/**
	 * Back in full screen goes to the player; otherwise the activity finishes, and true marks the
	 * key as handled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode){

		case KeyEvent.KEYCODE_BACK:
			if (isFullScreen){
			
				return videoViewFrame.onKeyDown(keyCode, event);
			
			}else{
					finish();
				}
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	public void onBackPressed() {
		super.onBackPressed();
	};

	/**
	 * 播放详情页做的两件事： 
	 * 1.旋转显示全屏播放 
	 * 2.进入普通的详情页播放
	 */
	private final void startOrientationChangeListener() {
		// The listener is created once and enabled again on later calls.
		if (mOrEventListener == null) {
			mOrEventListener = new OrientationEventListener(this) {
				// Angles from 0 to 45, from 135 to 225 and from 315 up are portrait, and the rest
				// are landscape; e.g. 90 gives landscape. A reading of -1 matches neither branch.
				@Override
				public void onOrientationChanged(int rotation) {
					// rotation 0---359 0为手机正向，旋转角度
					if (((rotation >= 0) && (rotation <= 45))
							|| (rotation >= 315) || ((rotation >= 135) && (rotation <= 225))) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						if (isFullScreen){
							setToPoraint();
						}
					} else if (((rotation > 45) && (rotation < 135))
							|| ((rotation > 225) && (rotation < 315))) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						if (!isFullScreen){
							setToLandScape();
						}
					}
				}
			};
		}
		mOrEventListener.enable();
	} 
	
	private void getRotationSetting(){
		try {
			int auto = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * A finished slide gesture closes the activity; the list is registered as the view the gesture
	 * works on.
	 */
	private void initSliding(){
		mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.layout_details);
		mSildingFinishLayout
				.setOnSildingFinishListener(new SildingFinishLayout.OnSildingFinishListener() {
					
					@Override
					public void onSildingFinish() {
						ActivityVideoDetail.this.finish();
					}
				});
		mSildingFinishLayout.setTouchView(actualListView);
	} 
	private int textLength = 0;
	
	/**
	 * Dispatches by view id to back, close input, post, emoji toggle, login, like, share and jump
	 * to comments.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.inputBgView:
			cancelInput();
			break;

		case R.id.postCommentView:
			postComment();
			break;
		case R.id.emojiLayout:

			 // Each tap switches between the emoji panel with the keyboard hidden and the keyboard
			 // with the panel hidden; the icons swap to match.
			 isShowEmoji = !isShowEmoji;
				
			 if(!isShowEmoji){
				 
				img_emoji.setVisibility(View.GONE);
				keyboardImageView.setVisibility(View.VISIBLE);

					inputBgView.setVisibility(View.VISIBLE);
					
					InputMethodManager imm = inputMethodManager;
					imm.hideSoftInputFromWindow(commentEditText.getWindowToken(),0); 
					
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
			if(!CommonUtil.getInstance().isLogin())
			{		
				Intent intent_toLogin = new Intent(ActivityVideoDetail.this, UC_LoginActivity.class);
				startActivityForResult(intent_toLogin, 1001);
			}
			break;

		//收藏按键的监听
		case R.id.detailLikeImageView:
			// The like state changes only locally here, and finish reports it.
			isLike = !isLike;
			if (isLike == true) {
				if (commentType.equals("1")) {
					RealstatusUtil.getInstance().sendFindLikeData(postID);
				}
				img_like.setImageResource(R.drawable.detail_liked);
				Toast.makeText(mContext, Helper.getLikeToast(mContext),
						Toast.LENGTH_SHORT).show();
				MobclickAgent.onEvent(mContext, "collect_in_detail");
			} else {
				img_like.setImageResource(R.drawable.detail_like_selector);
				Toast.makeText(mContext, R.string.like_del, Toast.LENGTH_SHORT)
				.show();
				MobclickAgent.onEvent(mContext, "cancel_collect_in_detail");
			}	
			// The player frame exists only after initPlayerFrame, so it is updated only when
			// present.
			if(videoViewFrame!=null){
				videoViewFrame.setLike(isLike);
			}
			break;
		case R.id.detailShareLayout:
			if (Helper.isConnect(mContext)) {
				shareFindDetailMovie();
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

	/**
	 * Colours the send button as it is pressed, and resets the emoji toggle when the edit box is
	 * touched.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.postCommentView:
			// finger action code
			final int action = event.getAction() & MotionEvent.ACTION_MASK;
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				// finger press
				postCommentView.setTextColor(Color.parseColor("#FFFFFF"));
				break;
			case MotionEvent.ACTION_MOVE:
				// finger move
				if (!postCommentView.isPressed()) {
					cancelPostAffect();
				}
				break;
			// ACTION_UP falls through to ACTION_CANCEL, so both restore the colour.
			case MotionEvent.ACTION_UP:
				// finger up
			case MotionEvent.ACTION_CANCEL:
				cancelPostAffect();
				break;
			}
			break;
		case R.id.commentEditText:
			
			view_emojilayout.setVisibility(View.GONE);
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
			commentEditText.requestFocus();	
			isShowEmoji = true;
			img_emoji.setVisibility(View.VISIBLE);
			keyboardImageView.setVisibility(View.GONE);
			
			break;
		default:
			break;
		}
		// Returns false so the normal click and focus handling still run.
		return false;
	}

	/**
	 * //检查收藏状况
	 */
	private void checkLike(){
		
		 // The local store is checked first; a network check runs only when it says not liked and
		 // a connection exists.
		 if(CommonUtil.getInstance().checkLike(postID))
		 {
			 isLike = true;
			 img_like.setImageResource(R.drawable.detail_liked);
		 }else{
			 if(Helper.isConnect(mContext))
			 {
				 new checkLikeTask().execute();
			 }
		 }
		 // Set right away, before the task returns, which then sets it again.
		 isOldLike = isLike;
	 }
	
	/**
	 * Asks the server for the like state; any value of is_like other than "1", including a failed
	 * parse, counts as not liked.
	 */
	private class checkLikeTask extends AsyncTask<Void, Void, String>{

		@Override
		protected String doInBackground(Void... arg0) {
			return HttpCenter.getMovieCheckLike(postID);
		}
		@Override
		protected void onPostExecute(String result) {
			// An empty result leaves both the like state and the icon unchanged.
			if(TextUtils.isEmpty(result)){
				
				Log.i(TAG, "checkLikeTask result is null");
				super.onPostExecute(result);
				return;
			}
			String isLike = "0";
			try {
				
				Log.i(TAG, "checkLikeTask: " + result);
				JSONObject jsonObject = new JSONObject(result);
				String status = jsonObject.optString("status");
				if(status.equals("0")){
					isLike = jsonObject.optString("is_like");
					Log.i(TAG, "checkLikeTask status "+status + " isLike: "+ActivityVideoDetail.this.isLike);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(isLike.equals("1")){
				ActivityVideoDetail.this.isLike = true;
				img_like.setImageResource(R.drawable.detail_liked);
			}else{
				ActivityVideoDetail.this.isLike = false;
				img_like.setImageResource(R.drawable.detail_like_selector);
			}
			isOldLike = ActivityVideoDetail.this.isLike;
			super.onPostExecute(result);
		}
	
	}
	
	 /**
	  * Scrolls the list to position mTopPostion.
	  */
	 private void listViewToCommentTop(){
			actualListView.setSelection(mTopPostion);
	}
	 
	 private boolean isHotComment;

	/**
	 * Message 1 shows a "cannot download" toast; other what values are ignored.
	 */
	public Handler checkURLHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 1:
					Toast.makeText(ActivityVideoDetail.this, "抱歉，此视频暂时不能下载……", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
				
			};
		};
	 
		/**
		 * Left and right flings are recognised here, and neither branch does anything.
		 */
		GestureListener gestureListener = new GestureListener() {

			@Override
			public void doOnFling(String orientation) {
				if ("right".equals(orientation)) {
				} else if ("left".equals(orientation)) {
				}

			}

		};
		
}
