/*
 * Shows the user's messages, which are replies to their comments and approvals, on posts (types 1
 * and 2) and on activities (types 3 and 4). Pages are fetched with HttpCenter.getUserNotice,
 * parsed into msgList by jsonToMsgList and rendered by MsgAdapter. Pulling down runs
 * RefreshDataTask, which resets the static page counter to 1 and replaces the list; pulling up
 * runs LastMoreDataTask, which advances the counter and appends. Tapping a reply row stores it in
 * tempUc_Msg and opens a bottom input with an emoji pager; the send view posts through
 * HttpCenter.postComment, and handler re-enables posting and clears the reply target when the
 * result arrives. An unread count received by broadcast is handed back to the caller when the
 * screen closes.
 */
package com.zalneno.magicbox.usercenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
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
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalneno.expression.Info_Emotion_main;
import com.zalneno.expression.InitEmotion;
import com.zalneno.expression.MyOnPageChangeListener;
import com.zalneno.magicbox.R;
import com.zalneno.magicbox.UI.act.JsWebviewActivity;
import com.zalneno.magicbox.base.BaseActivity;
import com.zalneno.magicbox.base.LZX_Constant;
import com.zalneno.magicbox.find.ActivityVideoDetail;
import com.zalneno.magicbox.find.ActivityVideoDetailForH5;
import com.zalneno.magicbox.find.CustomRelativeLayout;
import com.zalneno.magicbox.home.ActivityHomeNew;
import com.zalneno.magicbox.http.HttpCenter;
import com.zalneno.magicbox.http.JsonToObject;
import com.zalneno.magicbox.info.Info_Movie;
import com.zalneno.magicbox.user.ActivityUserPage;
import com.zalneno.magicbox.util.CommonUtil;
import com.zalneno.magicbox.util.EmotionUtil;
import com.zalneno.magicbox.util.Helper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener only for the back layout and the send view. Rows, avatars, thumbnails
 * and the input area get their own anonymous listeners.
 */
public class UC_MsgActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "UC_MsgActivity";

	private ListView mListView;
	public ImageLoader imageLoader = ImageLoader.getInstance();

	private DisplayImageOptions options;

	private MsgAdapter msgAdapter;

	private PullToRefreshListView msgRefreshListView;

	/**
	 * Static, so the counter outlives this activity instance and is shared by every instance.
	 * RefreshDataTask sets it back to 1 before each first-page fetch.
	 */
	private static int page = 1;

	private RelativeLayout backLayout;

	/**
	 * Backing list for MsgAdapter, and the only store of parsed messages. A refresh clears it
	 * before parsing, while a load-more appends to it, so the list order follows the server pages
	 * in the order they were fetched.
	 */
	private List<Info_UC_Msg> msgList = new ArrayList<Info_UC_Msg>();

	private RelativeLayout noConnect;

	private View view_bottommsgLayout, view_emojilayout;

	private ViewPager emoji_viewpager;

	private ViewGroup emoji_biaoshi;
	/**
	 * True means the next tap on the emoji button shows the emoji panel. Touching the edit text
	 * sets it back to true, so after typing, one tap always switches to emoji.
	 */
	private boolean isShowEmoji = true;
	private RelativeLayout emojiLayout;
	private ImageView img_emoji;
	private CustomRelativeLayout rootLayoutView;

	private RelativeLayout bottomLoginLayout;
	private EditText commentEditText;
	private View inputBgView;

	private TextView postCommentView;

	SildingFinishLayout mSildingFinishLayout;
	private boolean isOpenInput = false;
	private TextView headtitle;
	private DisplayImageOptions options_head;
	/**
	 * The message currently being replied to. It is set only by tapping a type 1 or type 3 row,
	 * read by the send click and postComment, and cleared to null after a successful reply.
	 * cancelInput wipes the draft only while it is null.
	 */
	private Info_UC_Msg tempUc_Msg;
	private InputMethodManager inputMethodManager;

	private ImageView keyboardImageView;

	private ImageView m_animationImageView;

	public Context context;

	private AnimationDrawable m_animationDrawable;

	private View empty_msg_layout;

	/**
	 * 未读消息数量
	 */
	private int unReadMsgNum = 0;
	
	/**
	 * Length of the draft, updated on every text change. It decides which color the send view
	 * shows.
	 */
	private int textLength = 0;
	/**
	 * Copy of the draft text kept by the text watcher. postComment reads the edit text directly
	 * and uses a local variable instead.
	 */
	String str;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ucmsg);
		context = this;
		// Order matters here. initView must run before initSliding, because initSliding hands
		// mListView to the sliding layout. Both must run before any getView call, because getView
		// uses the image options and mSildingFinishLayout; the list stays empty until the first
		// task finishes.
		configImageLoader();
		initView();
		initEmoji();
		initSliding();
		initLoading();
		// First page load. The loading animation started just above stays visible until
		// RefreshDataTask.onPostExecute hides it.
		new RefreshDataTask().execute();
		IntentFilter unReadMsgFilter = new IntentFilter();
		unReadMsgFilter.addAction("com.zalneno.magicbox.UnReadReceiver");
		// From here on, broadcasts with this action update unReadMsgNum. onDestroy unregisters the
		// receiver.
		registerReceiver(myReceiver, unReadMsgFilter);
	}

	@Override
	public void onBackPressed() {
		  // Also reached from the back layout and from slide-to-finish. The unread count is
		  // attached only when a connection is available, so an offline close returns the intent
		  // without that extra.
		  Intent intent_message = new Intent(context, ActivityHomeNew.class); 
		  if(Helper.isConnect(this)){
			  intent_message.putExtra("action_update_msg_num", unReadMsgNum);  
		  }
		  // The result goes back through setResult before finish, so only a caller that used
		  // startActivityForResult receives it.
		  setResult(2124, intent_message);  
		this.finish();
	}

	/**
	 * Builds two option sets that differ only in their placeholder drawable: options for post and
	 * activity thumbnails, options_head for avatars. Both cache in memory and on disc.
	 */
	private void configImageLoader() {

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_like)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageForEmptyUri(R.drawable.default_like)
				.showImageOnFail(R.drawable.default_like)
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
				.build();

		options_head = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_uc_headdef)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageForEmptyUri(R.drawable.img_uc_headdef)
				.showImageOnFail(R.drawable.img_uc_headdef)
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
				.build();

	}

	private void initView() {

		backLayout = (RelativeLayout) findViewById(R.id.backLayout);
		backLayout.setOnClickListener(this);
		headtitle = (TextView) findViewById(R.id.head_title);
		headtitle.setText(getResources().getString(R.string.uc_msg));

		noConnect = (RelativeLayout) findViewById(R.id.noconnect);
		empty_msg_layout = findViewById(R.id.empty_msg_layout);
		msgRefreshListView = (PullToRefreshListView) findViewById(R.id.ucmsg_listview);
		// The scroll listener pauses image loading while scrolling. Mode BOTH enables pull-down
		// (refresh) and pull-up (next page), which onRefreshListener2 handles.
		msgRefreshListView.setOnScrollListener(onScrollListener);
		msgRefreshListView.setScrollingWhileRefreshingEnabled(true);
		msgRefreshListView.setOnRefreshListener(onRefreshListener2);
		msgRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

		mListView = msgRefreshListView.getRefreshableView();
		msgAdapter = new MsgAdapter();
		msgRefreshListView.setAdapter(msgAdapter);

		// The no-connection view becomes the empty view only if the device is offline when the
		// screen is created. It is not re-evaluated later.
		if (!Helper.isConnect(context)) {
			mListView.setEmptyView(noConnect);
		}
	}

	/**
	 * The image in this layout must hold an animation-list drawable, or the cast below throws. The
	 * animation is started here and the view is hidden again when the first load finishes.
	 */
	private void initLoading() {
		m_animationImageView = (ImageView) findViewById(R.id.animationImageView);
		m_animationImageView.setVisibility(View.VISIBLE);
		m_animationDrawable = (AnimationDrawable) m_animationImageView
				.getDrawable();
		m_animationDrawable.start();
	}

	/**
	 * Wires the bottom reply bar: login prompt, emoji pager, keyboard and emoji switching,
	 * keyboard-height tracking and send-button coloring.
	 */
	private void initEmoji() {
		view_bottommsgLayout = findViewById(R.id.bottom_msglayout);
		view_emojilayout = findViewById(R.id.msg_bottom_reply_emoji);
		emoji_viewpager = (ViewPager) findViewById(R.id.msg_bottom_reply_emoji_viewpager);
		emoji_biaoshi = (ViewGroup) findViewById(R.id.msg_bottom_reply_emoji_zhishi);
		inputBgView = findViewById(R.id.inputBgView);
		commentEditText = (EditText) findViewById(R.id.commentEditText);
		postCommentView = (TextView) findViewById(R.id.postCommentView);
		postCommentView.setOnClickListener(this);
		rootLayoutView = (CustomRelativeLayout) findViewById(R.id.rootLayoutView);

		bottomLoginLayout = (RelativeLayout) findViewById(R.id.bottomLoginLayout);
		// Shown only when not logged in at creation. Its click re-checks login before opening the
		// login screen for a result.
		if (!CommonUtil.getInstance().isLogin()) {
			bottomLoginLayout.setVisibility(View.VISIBLE);
		}
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		bottomLoginLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!CommonUtil.getInstance().isLogin()) {
					Intent intent_toLogin = new Intent(UC_MsgActivity.this,
							UC_LoginActivity.class);
					startActivityForResult(intent_toLogin, 1001);
				}
			}
		});

		// Emotion data is initialized first, then InitEmotion.biaoqing receives the edit text, the
		// indicator group and the pager. The page listener updates the same indicator group.
		InitEmotion initEmotion = new InitEmotion();
		EmotionUtil.getInstance().initEmotionData();
		initEmotion.biaoqing(context, commentEditText, emoji_biaoshi,
				emoji_viewpager);
		emoji_viewpager.setOnPageChangeListener(new MyOnPageChangeListener(
				UC_MsgActivity.this, emoji_biaoshi));

		emojiLayout = (RelativeLayout) findViewById(R.id.emojiLayout);
		img_emoji = (ImageView) findViewById(R.id.emojiImageView);
		keyboardImageView = (ImageView) findViewById(R.id.keyboardImageView);
		emojiLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag is flipped before it is tested, so the branch taken follows the value
				// held before the click. The emoji branch hides the keyboard and shows
				// the panel; the other branch hides the panel and asks for the keyboard.
				isShowEmoji = !isShowEmoji;
				if (!isShowEmoji) {
					img_emoji.setVisibility(View.GONE);
					keyboardImageView.setVisibility(View.VISIBLE);
					inputBgView.setVisibility(View.VISIBLE);
					inputMethodManager.hideSoftInputFromWindow(
							commentEditText.getWindowToken(), 0);
					view_emojilayout.setVisibility(View.VISIBLE);
					MobclickAgent.onEvent(context, "click_face_icon");
				} else {
					img_emoji.setVisibility(View.VISIBLE);
					keyboardImageView.setVisibility(View.GONE);
					view_emojilayout.setVisibility(View.GONE);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.SHOW_IMPLICIT);
					commentEditText.requestFocus();
				}
			}
		});
		// Any touch on the edit text switches back to the keyboard. It hides the emoji panel,
		// restores the emoji icon and sets isShowEmoji to true.
		commentEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				view_emojilayout.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				commentEditText.requestFocus();
				imm.showSoftInput(commentEditText, InputMethodManager.SHOW_IMPLICIT);
				isShowEmoji = true;
				img_emoji.setVisibility(View.VISIBLE);
				keyboardImageView.setVisibility(View.GONE);

				// Returning false lets the EditText process the touch itself, so cursor placement
				// and focus still work.
				return false;
			}
		});
		commentEditText.addTextChangedListener(textWatcher);
		// For the delete key, returning true from deleteCommentChar consumes the event. A whole
		// emoji token is then removed without the default one-character delete also running.
		commentEditText.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_DEL) {
					return deleteCommentChar();
				}
				return false;
			}
		});
		rootLayoutView
				.setOnSizeChangedListener(new CustomRelativeLayout.OnSizeChangedListener() {

					@Override
					public void onSizeChanged(int w, int h, int oldw, int oldh) {
						// A zero old size means this is the first layout pass, not a keyboard
						// change, so it is ignored. A shrinking height is read as the keyboard
						// opening and a growing height as it closing.
						if (oldw != 0 && oldh != 0) {
							if (oldh > h) {
								inputBgView.setVisibility(View.VISIBLE);
								commentEditText.requestFocus();

							} else if (oldh < h) {
								// When the keyboard closes because the emoji panel replaced it,
								// the input stays open. Otherwise the input is cancelled, and the
								// whole bottom bar is hidden if no draft text is left.
								if (view_emojilayout.getVisibility() != View.VISIBLE) {
									inputBgView.setVisibility(View.GONE);
									cancelInput();
									if (TextUtils.isEmpty(commentEditText
											.getText().toString())) {
										view_bottommsgLayout
												.setVisibility(View.GONE);
									}

								}
							}
						}
					}
				});
		// The background view catches taps outside the input area and closes both the emoji panel
		// and the keyboard.
		inputBgView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				view_emojilayout.setVisibility(View.GONE);
				cancelInput();
			}
		});

		// Gives the send view a pressed color: set on touch down, and restored on up, cancel, or a
		// move that leaves the pressed state.
		postCommentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					cancelPostAffect();
					break;
				case MotionEvent.ACTION_MOVE:
					if (!postCommentView.isPressed()) {
						cancelPostAffect();
					}
					break;
				case MotionEvent.ACTION_DOWN:
					postCommentView.setTextColor(Color.parseColor("#FFFFFF"));
					break;
				}
				// Returning false leaves the touch to the normal click handling, so onClick still
				// fires and posts.
				return false;
			}
		});
	}

	/**
	 * Picks the send view color from whether the draft is empty. The text watcher uses the same
	 * rule.
	 */
	private void cancelPostAffect(){
		if(commentEditText.getText().toString().length() == 0){
			postCommentView.setTextColor(Color.parseColor("#A9A9A9"));
		}else{
			postCommentView.setTextColor(Color.parseColor("#28B5E2"));
		}		
	}
	
	/**
	 * Deletes a whole "[...]" emoji token when the cursor sits right after a ']'. Example: text
	 * "ab[smile]" with the cursor at 9 gives _end 8; the scan finds '[' at 2, the token "[smile]"
	 * has length 7, the text becomes "ab" and the cursor moves to 9 - 7 = 2. It returns false when
	 * no token is removed, so the ordinary delete runs.
	 */
	private boolean deleteCommentChar() {
		int _start;
		int _end;
		boolean _isDelete = false;
		String cmt = this.commentEditText.getText().toString();
		int _position = commentEditText.getSelectionStart();
		// Drafts of two characters or fewer, and a cursor at position 0, are left to the normal
		// delete.
		if (cmt.length() > 2 && _position != 0) {
			if (cmt.charAt(_position - 1) == ']') {
				_end = _position - 1;
				// Scans back from the ']' to the nearest '['. Reaching another ']' first stops the
				// search, so "a]b]" deletes only one character.
				for (int j = _end; j >= 0; j--) {
					if (j != _end && cmt.charAt(j) == ']') {
						break;
					}
					if (cmt.charAt(j) == '[') {
						_start = j;

						String _newCommentString = cmt.subSequence(_start, _end)
								.toString() + "]";

						// Text after the cursor is kept, because the cut resumes at _end + 1, the
						// index of the removed ']'.
						cmt = cmt.substring(0, _start) + cmt.substring(_end + 1);

						commentEditText.setText(cmt);

						// Moves the cursor back by the token length. The clamp at zero keeps
						// setSelection in range.
						_position -= _newCommentString.length();
						if (_position < 0)
							_position = 0;
						commentEditText.setSelection(_position);
						_isDelete = true;
						break;
					}
				}
			}
		}
		return _isDelete;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backLayout:
			onBackPressed();
			break;
		case R.id.postCommentView:
			// Uses the reply target stored by the row click. The post id and comment id come from
			// that message, not from the draft.
			postComment(tempUc_Msg.getPostid(), tempUc_Msg.getCommentid());
			break;
		default:
			break;
		}
	}

	/**
	 * 如果消息列表length为0，则显示空视图
	 */
	private void emptyListviewVisible() {
		// Only ever shows the empty layout. RefreshDataTask hides it when messages exist.
		if (msgList.size() == 0) {
			empty_msg_layout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 消息转成集合
	 * 
	 * @param result
	 */
	private void jsonToMsgList(String result) {
		// Appends to msgList and never clears it. If the response is not JSON or has no "data"
		// array, the outer catch logs the error and whatever was already appended stays.
		try {
			JSONObject jsonObject = new JSONObject(result);
			JSONArray jsonArray = jsonObject.optJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				Info_UC_Msg temp = new Info_UC_Msg();
				// Each item is parsed in its own try. A missing nested object, such as no
				// "comment" on a type 1 item, throws on the null reference, and continue drops
				// only that item.
				try {
					JSONObject jsonObject2 = jsonArray.optJSONObject(i);
					String type = jsonObject2.optString("type");
					String image = "";
					String postid = "";
					String title = "";
					String webUrl = "";
					/****************************** 文章 ***********************************/
					if (type.equals("1") || type.equals("2")) {
						JSONObject jsonObject3 = jsonObject2
								.optJSONObject("post");
						image = jsonObject3.optString("image");
						postid = jsonObject3.optString("postid");
						title = jsonObject3.optString("title");
						/****************************** 活动 ***********************************/
					} else if (type.equals("3") || type.equals("4")) {
						JSONObject jsonObject3 = jsonObject2
								.optJSONObject("activity_detail_data");
						 image = jsonObject3.optString("image");
						 postid = jsonObject3.optString("id");
						 title = jsonObject3.optString("title");
						 webUrl = jsonObject3.optString("link");
					}
					String isread = jsonObject2.optString("isread");
					/****************************** 回复评论 ***********************************/
					if (type.equals("1") || type.equals("3")) {
						JSONObject jsonObject4 = jsonObject2
								.optJSONObject("comment");
						String content = jsonObject4
								.optString("content");
						long addtime = jsonObject4
								.optLong("addtime");
						String commentid = jsonObject4
								.optString("commentid");
						JSONObject jsonObject6 = jsonObject2
								.optJSONObject("reply_comment");
						String reply_content = jsonObject6
								.optString("content");

						JSONObject jsonObject5 = jsonObject4
								.optJSONObject("user");
						String username = jsonObject5
								.optString("username");
						String avatar = jsonObject5
								.optString("avatar");
						String uid = jsonObject5.optString("uid");
						temp.setCommentid(commentid);
						temp.setPostid(postid);
						temp.setContent(content);
						temp.setAddtime(addtime + "");
						temp.setUid(uid);
						temp.setUsername(username);
						temp.setAvatar(avatar);
						temp.setReply_content(reply_content);
						temp.setTitle(title);

						/****************************** 点赞 ***********************************/
					} else if (type.equals("2") || type.equals("4")) {
						long addtime = jsonObject2
								.optLong("addtime");
						JSONObject jsonObject4 = jsonObject2
								.optJSONObject("approve_comment");
						String content = jsonObject4
								.optString("content");
						JSONObject jsonObject5 = jsonObject2
								.optJSONObject("from_user");
						String uid = jsonObject5.optString("uid");
						String username = jsonObject5
								.optString("username");
						String avatar = jsonObject5
								.optString("avatar");
						temp.setPostid(postid);
						temp.setReply_content(content);
						temp.setAddtime(addtime + "");
						temp.setUid(uid);
						temp.setUsername(username);
						temp.setAvatar(avatar);
					}
					// These four fields are set for every item that parsed without an exception. A
					// type outside 1 to 4 gets only these four fields.
					temp.setType(type);
					temp.setImage(image);
					temp.setIsread(isread);
					temp.setLoadUrl(webUrl);
				} catch (Exception e) {
					continue;
				}
				msgList.add(temp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the draft as a reply to the message in tempUc_Msg. enableToPost blocks a second send
	 * until handler reports success or failure. Without a login it opens the login screen instead
	 * of sending.
	 */
	private void postComment(String postID, String commentid) {
		
		if(!enableToPost){
			Toast.makeText(UC_MsgActivity.this, "您评论的过快", Toast.LENGTH_SHORT)
			.show();
			return;
		}
		
		String str = commentEditText.getText().toString();
		if (str == null || (str != null && str.length() <= 0)) {
			Toast.makeText(context, "内容不能为空", Toast.LENGTH_SHORT).show();
			return;
		}

		// 需要判断登陆了才能发送
		if (CommonUtil.getInstance().isLogin()) {
			if (str == null || str.length() == 0) {
				enableToPost = true;
				Toast.makeText(context, "内容不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			// Cleared before the request goes out. Only handler, for arg1 values 1 or -1, sets it
			// back to true.
			enableToPost = false;
			String content_type ;
			// Post-based messages (types 1 and 2) send content type "0", and activity-based ones
			// send "1".
			if(tempUc_Msg.getType().equals("1") || tempUc_Msg.getType().equals("2")){
				content_type = "0";
			}else{
				content_type = "1";
			}
			// The result comes back asynchronously to handler. The draft stays in the edit text
			// until the success path clears the reply state.
			HttpCenter.postComment(handler, postID, str,commentid,"2",content_type);
			
			List<Info_Emotion_main> temp_EmotionList = EmotionUtil.getInstance()
					.getEmotionList();
			// Logs the analytics event at most once per post, when the draft contains any "[txt]"
			// token from the emotion list.
			for (int i = 0; i < temp_EmotionList.size(); i++) {
				String matchEmotion = "[" + temp_EmotionList.get(i).getTxt()
						+ "]";
				if (str.contains(matchEmotion)) {
					MobclickAgent.onEvent(context,
							"comment_contain_face");
					break;
				}
			}
		} else {
			Intent _intent = new Intent(context, UC_LoginActivity.class);
			startActivity(_intent);
		}
	}

	/**
	 * Hides the background view and the keyboard. The draft is kept while a reply target exists,
	 * so closing the keyboard mid-reply loses no text.
	 */
	private void cancelInput() {
		inputBgView.setVisibility(View.GONE);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
		// With no reply target, the draft and the "reply to" hint are reset to the default hint.
		if (tempUc_Msg == null) {
			commentEditText.setText("");
			commentEditText.setHint(getResources()
					.getString(R.string.default_hint));
		}

	}

	/**
	 * Opens the keyboard for a new reply. Any previous draft is cleared and the hint names the
	 * user being answered.
	 */
	private void showInput(String relayUseName) {
		inputBgView.setVisibility(View.GONE);
		commentEditText.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(commentEditText, 0);
		commentEditText.setText("");
		commentEditText.setHint("回复：" + relayUseName);
	}

	private void initSliding() {
		mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.uc_msg_layout);
		mSildingFinishLayout
				.setOnSildingFinishListener(new SildingFinishLayout.OnSildingFinishListener() {
					@Override
					public void onSildingFinish() {
						onBackPressed();
					}
				});
		// The list and its pull-to-refresh wrapper are registered as touch views so the sliding
		// layout can tell list scrolling apart from a finish swipe. getView registers each row
		// view as well.
		mSildingFinishLayout.setTouchView(mListView);
		mSildingFinishLayout.setSecondTouchView(msgRefreshListView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("UC_MsgActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("UC_MsgActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws when the receiver is not registered, so the exception is
		// swallowed to keep onDestroy from failing.
		try {
			if(myReceiver != null){
				unregisterReceiver(myReceiver);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Fades an image in only the first time its URI finishes loading. Later loads of the same URI,
	 * such as rows rebinding on scroll, appear without animation.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {
		/**
		 * Static and synchronized, so it is shared by every listener instance and across activity
		 * instances, and it may be updated from image-loader callbacks.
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
					FadeInBitmapDisplayer.animate(imageView, 200);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * 刷新加载
	 * 
	 */
	private class RefreshDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			// The single array slot carries either the raw JSON or a status code: "-3" for an
			// empty response, "-1" for an exception and "-2" for no connection. onPostExecute
			// checks the codes in that order before treating the slot as JSON.
			String[] flag = { "0" };
			if (Helper.isConnect(context)) {
				// A refresh always restarts from the first page, which resets the shared counter
				// that load-more advances.
				page = 1;
				try {
					String result = HttpCenter.getUserNotice(page);
					if (result != null && result.length() > 0)
						flag[0] = result;
					else
						flag[0] = "-3";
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
			m_animationImageView.setVisibility(View.GONE);
			msgRefreshListView.setVisibility(View.VISIBLE);
			msgRefreshListView.onRefreshComplete();
			if (result[0].equals("-3")) {
				Toast.makeText(context, R.string.service_error,
						Toast.LENGTH_SHORT).show();
			} else if (result[0].equals("-1")) {
				Toast.makeText(context, R.string.net_fail, Toast.LENGTH_SHORT)
						.show();
			} else if (result[0].equals("-2")) {
				Toast.makeText(context, R.string.search_no_net,
						Toast.LENGTH_SHORT).show();
			} else {

				if (TextUtils.isEmpty(result[0])) {
					return;
				} else {
					// The refreshed first page replaces the list rather than being merged with
					// pages loaded earlier.
					if (msgList.size() > 0) {
						msgList.clear();
					}
					jsonToMsgList(result[0]);
					if (msgList.size() == 0) {
						emptyListviewVisible();
					} else {
						empty_msg_layout.setVisibility(View.GONE);
					}
					// Opening the list marks the unread count as seen, so 0 is what onBackPressed
					// returns unless a later broadcast sets it again.
					unReadMsgNum = 0;
					
					msgAdapter.notifyDataSetChanged();
					m_animationImageView.setVisibility(View.GONE);
				}
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Loads the next page and appends it. The page counter is stepped back on any failure so the
	 * next pull-up asks for the same page again.
	 */
	private class LastMoreDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			String[] flag = { "0" };
			if (Helper.isConnect(context)) {
				// The counter is advanced only when connected. That is why the "-2" branch below
				// does not step it back.
				page = page + 1;
				try {
					String result = HttpCenter.getUserNotice(page);
					if (result != null && result.length() > 0)
						flag[0] = result;
					else
						flag[0] = "-3";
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
			msgRefreshListView.onRefreshComplete();
			if (result[0].equals("-3")) {
				page = page - 1;
				Toast.makeText(context, R.string.service_error,
						Toast.LENGTH_SHORT).show();
			} else if (result[0].equals("-1")) {
				page = page - 1;
				Toast.makeText(context, R.string.net_fail, Toast.LENGTH_SHORT)
						.show();
			} else if (result[0].equals("-2")) {
				Toast.makeText(context, R.string.search_no_net,
						Toast.LENGTH_SHORT).show();
			} else {
				// The same response is also parsed with JsonToObject.JsonToUserLike, and only the
				// size of that result decides whether the page counts as empty. Messages are
				// appended only when that size is non-zero.
				List<Info_Movie> tempList = JsonToObject
						.JsonToUserLike(result[0]);
				if (tempList.size() == 0) {
					page = page - 1;
					Toast.makeText(context, R.string.search_no_more,
							Toast.LENGTH_SHORT).show();
				} else {
					jsonToMsgList(result[0]);
					msgAdapter.notifyDataSetChanged();
				}
			}
			super.onPostExecute(result);
		}
	}

	private class MsgAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return msgList.size();
		}

		@Override
		public Object getItem(int position) {
			return msgList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Rebinds every field and listener on each call, because a recycled row may have shown
			// a message of another type at another position.
			final Info_UC_Msg info_UC_Msg = msgList.get(position);
			MsgViewHolder msgViewHolder;
			if (convertView == null) {
				msgViewHolder = new MsgViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_uc_msg, null);
				msgViewHolder.img_head = (ImageView) convertView
						.findViewById(R.id.item_ucmsg_head);
				msgViewHolder.tv_uname = (TextView) convertView
						.findViewById(R.id.item_msg_uname);
				msgViewHolder.tv_msg_content = (TextView) convertView
						.findViewById(R.id.item_ucmsg_content);
				msgViewHolder.msg_movie_img = (ImageView) convertView
						.findViewById(R.id.item_msg_movie_img);
				msgViewHolder.tv_addtime = (TextView) convertView
						.findViewById(R.id.item_msg_addtime);
				msgViewHolder.tv_comment = (TextView) convertView
						.findViewById(R.id.item_msg_comment);
				msgViewHolder.img_approve = (ImageView) convertView
						.findViewById(R.id.item_msg_approve);
				msgViewHolder.msgLayout = convertView.findViewById(R.id.item_uc_msglayout);
				msgViewHolder.MyWordsLayout = (LinearLayout) convertView
						.findViewById(R.id.MyWordsLayout);
				convertView.setTag(msgViewHolder);
			} else {
				msgViewHolder = (MsgViewHolder) convertView.getTag();
			}

			// Each row view is registered with the sliding layout so swipes that start on a row
			// can still finish the screen.
			mSildingFinishLayout.setAllTouchView(convertView);
			imageLoader.displayImage(info_UC_Msg.getImage(),
					msgViewHolder.msg_movie_img,  options,
					animateFirstListener);
			// addtime is stored as a string and parsed back to a long for Helper.getDateTime. A
			// missing time parses as the optLong default of 0.
			msgViewHolder.tv_addtime.setText(Helper.getDateTime(
					Long.parseLong(info_UC_Msg.getAddtime()), 1));
			imageLoader.displayImage(info_UC_Msg.getAvatar(),
					msgViewHolder.img_head, options_head, animateFirstListener);
			msgViewHolder.tv_uname.setText(info_UC_Msg.getUsername());
			msgViewHolder.img_head.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					updateMessageReaded(position,info_UC_Msg);
					Intent _intent = new Intent(UC_MsgActivity.this,
							ActivityUserPage.class);
					_intent.putExtra("uid", info_UC_Msg.getUid());
					_intent.putExtra("comesFrom", 3);
					startActivity(_intent);
				}
			});
			String type = info_UC_Msg.getType();
			String isread = info_UC_Msg.getIsread();
			// Reply rows (types 1 and 3) open the reply input on tap. Approval rows (type 2, and
			// any other type in the else branch) open the related post or activity page instead.
			if (type.equals("1")) {
				msgViewHolder.img_approve.setVisibility(View.GONE);
				msgViewHolder.tv_msg_content.setText(info_UC_Msg.getContent());
				msgViewHolder.tv_comment
						.setText(info_UC_Msg.getReply_content());
				msgViewHolder.msgLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						updateMessageReaded(position,info_UC_Msg);
						tempUc_Msg = info_UC_Msg;
						inputBgView.setVisibility(View.VISIBLE);
						view_bottommsgLayout.setVisibility(View.VISIBLE);
						showInput(tempUc_Msg.getUsername());
					}
				});
			} else if (type.equals("2")) {
				msgViewHolder.img_approve.setVisibility(View.VISIBLE);
				msgViewHolder.tv_comment
						.setText(info_UC_Msg.getReply_content());
				msgViewHolder.tv_msg_content.setText("赞了我的评论");
				msgViewHolder.msgLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						updateMessageReaded(position,info_UC_Msg);
						String _postId = info_UC_Msg.getPostid();
						String _urlString = LZX_Constant.Base_API
								+ "/index/shareview?id=" + _postId
								+ "&source=recommend&viewfrom=magic_collect_inner&MagicBoxApp=2.0&device=android";
						Intent intent_findDetail = new Intent(
								UC_MsgActivity.this, ActivityVideoDetail.class);
						intent_findDetail.putExtra("url", _urlString);
						intent_findDetail.putExtra("id", _postId);
						intent_findDetail.putExtra("title",info_UC_Msg.getTitle());
						intent_findDetail.putExtra("commentFrom", "4");
						startActivity(intent_findDetail);
					}
				});
			} else if (type.equals("3")) {
				msgViewHolder.img_approve.setVisibility(View.GONE);
				msgViewHolder.tv_msg_content.setText(info_UC_Msg.getContent());
				msgViewHolder.tv_comment
						.setText(info_UC_Msg.getReply_content());
				
				msgViewHolder.msgLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						updateMessageReaded(position,info_UC_Msg);
						tempUc_Msg = info_UC_Msg;
						inputBgView.setVisibility(View.VISIBLE);
						view_bottommsgLayout.setVisibility(View.VISIBLE);
						showInput(tempUc_Msg.getUsername());
					}
				});
			} else {
				msgViewHolder.img_approve.setVisibility(View.VISIBLE);
				msgViewHolder.tv_comment
						.setText(info_UC_Msg.getReply_content());
				msgViewHolder.tv_msg_content.setText("赞了我的评论");
				msgViewHolder.msgLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						updateMessageReaded(position,info_UC_Msg);
						String _postId = info_UC_Msg.getPostid();
						String _loadUrl = info_UC_Msg.getLoadUrl();
						if (_postId.equals("0")) {
							Intent intent_web = new Intent(UC_MsgActivity.this,
									JsWebviewActivity.class);
							intent_web.putExtra("openLink", _loadUrl);
							intent_web.putExtra("isEmotion", "0");
							startActivity(intent_web);
						} else {
							Intent intent_web = new Intent(UC_MsgActivity.this,
									ActivityVideoDetailForH5.class);
							intent_web.putExtra("pid", _postId);
							intent_web.putExtra("webUrl", _loadUrl);
							startActivity(intent_web);
						}
					}
				});
			}
			// The thumbnail always opens the content page, whatever the row type, so reply rows
			// also have a route to the post.
			msgViewHolder.msg_movie_img
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							MobclickAgent.onEvent(context, "detail_from_message");
							updateMessageReaded(position,info_UC_Msg);
							String _postId = info_UC_Msg.getPostid();
							String clickType = info_UC_Msg.getType();
							String _urlString;
							if (clickType.equals("1") || clickType.equals("2")) {
								_urlString = LZX_Constant.Base_API
										+ "/index/shareview?id=" + _postId
										+ "&source=recommend&viewfrom=magic_collect_inner&MagicBoxApp=2.0";
								Intent intent_findDetail = new Intent(
										UC_MsgActivity.this,
										ActivityVideoDetail.class);
								intent_findDetail.putExtra("url", _urlString);
								intent_findDetail.putExtra("id", _postId);
								intent_findDetail.putExtra("title",info_UC_Msg.getTitle());
								intent_findDetail.putExtra("commentFrom","4");
								startActivity(intent_findDetail);
							} else if (clickType.equals("3")
									|| clickType.equals("4")) {
								_urlString = info_UC_Msg.getLoadUrl();
								// An activity message without a link opens nothing, though it has
								// already been marked read.
								if (!TextUtils.isEmpty(_urlString)) {
									if (_postId.equals("0")) {
										Intent intent_web = new Intent(
												UC_MsgActivity.this,
												JsWebviewActivity.class);
										intent_web.putExtra("openLink",
												_urlString);
										intent_web.putExtra("isEmotion", "0");
										startActivity(intent_web);
									} else {
										Intent intent_web = new Intent(
												UC_MsgActivity.this,
												ActivityVideoDetailForH5.class);
										intent_web.putExtra("pid", _postId);
										intent_web.putExtra("webUrl",
												_urlString);
										startActivity(intent_web);
									}
								}
							}
						}
					});
			// isread "0" gives the unread color set. Any other value, including "1" after
			// updateMessageReaded, gives the read colors.
			if (isread.equals("0")) {
				msgViewHolder.msgLayout.setBackgroundColor(getResources()
						.getColor(R.color.msg_see_no));
				msgViewHolder.MyWordsLayout.setBackgroundColor(getResources()
						.getColor(R.color.msg_unread));
			} else {
				msgViewHolder.msgLayout.setBackgroundColor(getResources()
						.getColor(R.color.white));
				msgViewHolder.MyWordsLayout.setBackgroundColor(getResources()
						.getColor(R.color.usercomment_touch));
			}
			return convertView;
		}
		
		/**
		 * 把已读更新到消息列表。
		 * @param changePosition
		 * @param changeInfo
		 */
		private void updateMessageReaded(int changePosition,Info_UC_Msg changeInfo){
			// Changes the shared message object in place and puts it back at the same index.
			// notifyDataSetChanged then rebinds the rows so the read colors show at once.
			changeInfo.setIsread("1");
			msgList.remove(changePosition);
			msgList.add(changePosition, changeInfo);
			msgAdapter.notifyDataSetChanged();
		}
		
		class MsgViewHolder {
			ImageView img_head, msg_movie_img, img_approve;
			TextView tv_uname, tv_msg_content, tv_addtime, tv_comment;
			View msgLayout;
			LinearLayout MyWordsLayout;
		}
	}
	
	/**
	 * Receives the reply result from HttpCenter.postComment. arg1 1 means success and -1 means
	 * failure, with msg.obj holding the text to show.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// On success the keyboard is closed while tempUc_Msg is still set, so cancelInput
			// keeps the draft. The bar is hidden and the reply target cleared afterwards.
			if (msg.arg1 == 1) {
				Toast.makeText(UC_MsgActivity.this, "回复成功", Toast.LENGTH_SHORT)
						.show();
				cancelInput();
				MobclickAgent.onEvent(context,
						"message_center_reply");
				enableToPost = true;
				view_bottommsgLayout.setVisibility(View.GONE);
				tempUc_Msg = null;
			} else if (msg.arg1 == -1) {
				String temp = msg.obj.toString();
				enableToPost = true;
				Toast.makeText(UC_MsgActivity.this, temp, Toast.LENGTH_SHORT)
						.show();
			}
		}
	};
	
	/**
	 * Pauses image loading during touch scrolling and fling, and resumes it when the list goes
	 * idle, so fast scrolling does not queue loads for rows that pass by.
	 */
	public AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {

			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				imageLoader.resume();
				break;

			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				imageLoader.pause();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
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
	 * One shared listener for both thumbnail and avatar loads. Its record of displayed URIs is
	 * static anyway.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Runs on every edit, including setText calls from showInput, cancelInput and
			// deleteCommentChar, so the send color always matches whether the draft is empty.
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

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	public PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			// The pull-down header shows the current date and time as the last-update label before
			// the first page is fetched again.
			String label = DateUtils.formatDateTime(context,
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			new RefreshDataTask().execute();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-up always starts a load-more task. The task, not this listener, advances the
			// page counter and rolls it back on failure.
			new LastMoreDataTask().execute();
		}
	};
	
	private boolean isReply = true;
	/**
	 * Send gate: false from the moment a reply is sent until handler reports its outcome.
	 */
	private boolean enableToPost = true;
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"com.zalneno.magicbox.UnReadReceiver")) {
				// The broadcast count replaces the stored value, with 0 when the extra is missing.
				// It is returned by onBackPressed and reset by the next refresh.
				unReadMsgNum = intent.getIntExtra("com.zalneno.magicbox.UnReadReceiver.num", 0);
			}
		}

	};
}
