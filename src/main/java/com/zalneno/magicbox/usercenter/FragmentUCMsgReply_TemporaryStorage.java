/*
 * Shows the user's notice list in a pull-to-refresh list and lets the user reply to a comment
 * notice from a bottom input bar with an emoji panel. RefreshDataTask and LastMoreDataTask fetch a
 * page from HttpCenter.getUserNotice on a background thread, parse it into Info_UC_Msg objects in
 * onPostExecute and put them in msgList, which MsgAdapter renders. Tapping a type "1" row stores
 * it in tempUc_Msg and opens the keyboard; the send button then reads that stored item in onClick
 * and passes its ids to postComment. The static page counter, msgList, tempUc_Msg and enableToPost
 * are the state these parts share. onActivityCreated must build the image options and the views
 * before the first refresh, because that task's onPostExecute uses them.
 */
package com.zalneno.magicbox.usercenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalneno.expression.Info_Emotion_main;
import com.zalneno.expression.InitEmotion;
import com.zalneno.expression.MyOnPageChangeListener;
import com.zalneno.magicbox.R;
import com.zalneno.magicbox.base.LZX_Constant;
import com.zalneno.magicbox.find.ActivityVideoDetail;
import com.zalneno.magicbox.find.CustomRelativeLayout;
import com.zalneno.magicbox.http.HttpCenter;
import com.zalneno.magicbox.http.JsonToObject;
import com.zalneno.magicbox.info.Info_Movie;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户中心的消息提醒fragment
 * 
 */
public class FragmentUCMsgReply_TemporaryStorage extends Fragment implements
		OnClickListener {
	private static final String TAG = "FragmentUCMsgReply";
	/**
	 * Number of the last notice page loaded. It is static, so every instance of this fragment
	 * shares it. Refresh sets it back to 1; load-more raises it by one and lowers it again when
	 * the request fails or returns no items.
	 */
	private static int page = 1;
	/**
	 * Both option sets are built in configImageLoader: these are for the post image in each row,
	 * and options_head is for the avatar.
	 */
	private DisplayImageOptions options;
	private DisplayImageOptions options_head;
	public ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Fades each image in the first time its URI finishes loading; the record of URIs seen is
	 * static, so it is shared by all rows.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private PullToRefreshListView msgRefreshListView;
	private ListView mListView;
	private RelativeLayout rl_loading;
	/**
	 * Backing data for MsgAdapter. Refresh clears and refills it, and load-more appends to it.
	 * Both happen in onPostExecute on the main thread and are followed by notifyDataSetChanged.
	 */
	private List<Info_UC_Msg> msgList = new ArrayList<Info_UC_Msg>();
	private MsgAdapter msgAdapter;
	private View empty_msg_layout;
	private RelativeLayout noConnect;
	private View mRootView;
	/**
	 * The bottom reply bar, the emoji panel, and an overlay (inputBgView) that is shown while
	 * input is open; tapping the overlay closes the input.
	 */
	private View view_bottommsgLayout, view_emojilayout, inputBgView;
	private ImageView keyboardImageView, img_emoji;
	/**
	 * True while the emoji icon is shown and the panel is hidden. A click on emojiLayout flips it,
	 * and touching the edit text sets it back to true.
	 */
	private boolean isShowEmoji = true;
	private RelativeLayout emojiLayout;
	private EditText commentEditText;
	private TextView postCommentView;
	private CustomRelativeLayout rootLayoutView;
	private RelativeLayout bottomLoginLayout;
	private ViewGroup emoji_biaoshi;
	private ViewPager emoji_viewpager;
	String commentText;
	private InputMethodManager inputMethodManager;
	/**
	 * Length of the text as of the last change, kept by textWatcher.
	 */
	private int textLength = 0;
	public Context context;
	/**
	 * 点击列表项后得到的uc_msg对象
	 */
	private Info_UC_Msg tempUc_Msg;

	/**
	 * 
	 * 用来监听输入框字符串的改变，有内容时"发送"按钮由"灰色"变为"天蓝色"
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The cached text and length are refreshed on every edit. The colour depends only on
			// the length: deleting the last character gives length 0 and the inactive colour, and
			// typing one character gives the active one.
			commentText = commentEditText.getText().toString();
			// An exception while colouring the button is swallowed, so typing goes on.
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
	 * Pulling down reloads the first page through RefreshDataTask. Pulling up asks for the next
	 * page through LastMoreDataTask. Both directions are enabled by Mode.BOTH in initView.
	 */
	public PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// The "last updated" label shows the current date and time, with abbreviated names.
			String label = DateUtils.formatDateTime(context,
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);

			// Update the LastUpdatedLabel
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			// An AsyncTask instance can be executed only once, so each pull creates a new one.
			new RefreshDataTask().execute();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			new LastMoreDataTask().execute();
		}

	};

	/**
	 * 
	 * 列表listview的滚动监听事件，用于优化图片加载，暂停和恢复
	 */
	public OnScrollListener onScrollListener = new OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Image loading is paused while the finger drags or the list flings, and resumed once
			// scrolling stops, so bitmaps are not decoded during scrolling.
			switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_FLING:
				imageLoader.pause();
				break;
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				imageLoader.pause();
				break;
			case OnScrollListener.SCROLL_STATE_IDLE:
				imageLoader.resume();
				break;

			}

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};

	private boolean isReply = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every listener and task below uses this stored context. onCreate runs before
		// onCreateView and onActivityCreated, so the context is set before any of them.
		context = getActivity();
	}

	/**
	 * fragment 创建view，初始化view
	 */
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The layout is inflated with no parent. The root is kept so that onActivityCreated can
		// look up the child views later.
		mRootView = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_ucmsgreply, null);
		return mRootView;
	}

	/**
	 * 设置imageloader的属性，初始化界面和表情区域，并加载第一页消息
	 * 
	 * @param savedInstanceState
	 * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The order matters. The image options must exist before rows are drawn, and initView and
		// initEmoji must have found the views before the first RefreshDataTask reaches
		// onPostExecute.
		configImageLoader();
		initView();
		initEmoji();
		new RefreshDataTask().execute();
	}

	private void configImageLoader() {
		// Both option sets cache in memory and on disk, and show the same placeholder while
		// loading, for an empty URI, and on failure.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_like)
				.showImageForEmptyUri(R.drawable.default_like)
				.showImageOnFail(R.drawable.default_like)
				.cacheInMemory(true).cacheOnDisc(true).build();
		options_head = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_uc_headdef)
				.showImageForEmptyUri(R.drawable.img_uc_headdef)
				.showImageOnFail(R.drawable.img_uc_headdef).cacheInMemory(true)
				.cacheOnDisc(true).build();
	}

	private void initView() {
		noConnect = (RelativeLayout) mRootView.findViewById(R.id.noconnect);
		empty_msg_layout = mRootView.findViewById(R.id.empty_msg_layout);
		rl_loading = (RelativeLayout) mRootView.findViewById(R.id.rl_loading);
		// The loading overlay is shown and the list hidden until the first refresh completes;
		// RefreshDataTask.onPostExecute swaps them on every outcome.
		rl_loading.setVisibility(View.VISIBLE);
		msgRefreshListView = (PullToRefreshListView) mRootView
				.findViewById(R.id.ucmsg_listview);
		msgRefreshListView.setOnScrollListener(onScrollListener);
		msgRefreshListView.setScrollingWhileRefreshingEnabled(true);
		msgRefreshListView.setOnRefreshListener(onRefreshListener2);
		msgRefreshListView.setMode(Mode.BOTH);
		// The inner ListView gets the empty view below; the adapter is set through the
		// pull-to-refresh wrapper.
		mListView = msgRefreshListView.getRefreshableView();
		msgRefreshListView.setVisibility(View.GONE);
		msgAdapter = new MsgAdapter();
		msgRefreshListView.setAdapter(msgAdapter);

		// The empty view is chosen only here, from the connection state at setup: either the "no
		// messages" layout or the "no connection" layout.
		if (Helper.isConnect(context)) {
			mListView.setEmptyView(empty_msg_layout);
		} else {
			mListView.setEmptyView(noConnect);
		}
	}

	/**
	 * 初始化回复的区域，包括软键盘的输入变化，表情的图标变化等等
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void initEmoji() {
		view_bottommsgLayout = mRootView.findViewById(R.id.bottom_msglayout);
		view_emojilayout = mRootView.findViewById(R.id.msg_bottom_reply_emoji);
		emoji_viewpager = (ViewPager) mRootView
				.findViewById(R.id.msg_bottom_reply_emoji_viewpager);
		emoji_biaoshi = (ViewGroup) mRootView
				.findViewById(R.id.msg_bottom_reply_emoji_zhishi);

		inputBgView = mRootView.findViewById(R.id.inputBgView);
		commentEditText = (EditText) mRootView
				.findViewById(R.id.commentEditText);
		postCommentView = (TextView) mRootView
				.findViewById(R.id.postCommentView);
		postCommentView.setOnClickListener(this);
		rootLayoutView = (CustomRelativeLayout) mRootView
				.findViewById(R.id.rootLayoutView);
		bottomLoginLayout = (RelativeLayout) mRootView
				.findViewById(R.id.bottomLoginLayout);
		// The login prompt bar covers the input when the user is not logged in.
		if (!CommonUtil.getInstance().isLogin()) {
			bottomLoginLayout.setVisibility(View.VISIBLE);
		}
		inputMethodManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		bottomLoginLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The login state is checked again at click time, since it may have changed after
				// setup; the login screen is started for a result with code 1001.
				if (!CommonUtil.getInstance().isLogin()) {
					Intent intent_toLogin = new Intent(context,
							UC_LoginActivity.class);
					startActivityForResult(intent_toLogin, 1001);
				}
			}
		});

		// Emotion data is loaded before biaoqing builds the emoji pages into the view pager for
		// the edit text; the page listener updates the indicator group.
		InitEmotion initEmotion = new InitEmotion();
		EmotionUtil.getInstance().initEmotionData();
		initEmotion.biaoqing(context, commentEditText, emoji_biaoshi,
				emoji_viewpager);
		emoji_viewpager.setOnPageChangeListener(new MyOnPageChangeListener(
				(Activity) context, emoji_biaoshi));
		emojiLayout = (RelativeLayout) mRootView.findViewById(R.id.emojiLayout);
		img_emoji = (ImageView) mRootView.findViewById(R.id.emojiImageView);
		keyboardImageView = (ImageView) mRootView
				.findViewById(R.id.keyboardImageView);
		emojiLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flipping to false switches to emoji mode: it shows the keyboard icon and the
				// overlay, hides the soft keyboard and shows the panel. Flipping back to true
				// hides the panel, toggles the keyboard back and refocuses the edit text.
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
					InputMethodManager imm = (InputMethodManager) context
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
					commentEditText.requestFocus();
				}
			}
		});
		// Touching the edit text always returns to keyboard mode, whatever the emoji state. It
		// returns false so the EditText still handles the touch, for example to place the cursor.
		commentEditText.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				view_emojilayout.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				commentEditText.requestFocus();
				imm.showSoftInput(commentEditText, InputMethodManager.SHOW_IMPLICIT);
				isShowEmoji = true;
				img_emoji.setVisibility(View.VISIBLE);
				keyboardImageView.setVisibility(View.GONE);
				return false;
			}
		});

		commentEditText.addTextChangedListener(textWatcher);
		// The delete key goes to deleteCommentChar. The key is consumed only when a whole emoji
		// token was removed; otherwise normal single-character deletion happens.
		commentEditText.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_DEL) {
					return deleteCommentChar();
				} else {
					return false;
				}
			}
		});

		// A change in the root layout's size is used to detect the keyboard: a shorter height
		// means it opened, and a taller one means it closed. An old size of zero is the first
		// layout pass and is ignored.
		rootLayoutView
				.setOnSizeChangedListener(new CustomRelativeLayout.OnSizeChangedListener() {

					@Override
					public void onSizeChanged(int w, int h, int oldw, int oldh) {

						if (oldw != 0 && oldh != 0) {
							if (oldh > h) { // 键盘打开
								inputBgView.setVisibility(View.VISIBLE);
								commentEditText.requestFocus();

							} else if (oldh < h) { // 键盘关闭
								// When the keyboard closes while the emoji panel is visible, the
								// panel has taken its place, so the input stays open. Otherwise
								// input is closed, and the bar is hidden if nothing was typed.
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
		// Tapping outside the input closes both the emoji panel and the keyboard.
		inputBgView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				view_emojilayout.setVisibility(View.GONE);
				cancelInput();
			}
		});

		// Gives press feedback on the send text. Its colour changes on press and is restored on
		// release or cancel, or when a move leaves the pressed state. It returns false so the
		// click listener still fires.
		postCommentView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					postCommentView.setTextColor(Color.parseColor("#FFFFFF"));
					break;
				case MotionEvent.ACTION_CANCEL: // 释放或者取消时恢复颜色
				case MotionEvent.ACTION_UP:
					cancelPostAffect();
					break;
				case MotionEvent.ACTION_MOVE: // 滑动时若已不处于按下状态也恢复颜色
					if (!postCommentView.isPressed()) {
						cancelPostAffect();
					}
					break;
				}
				return false;
			}
		});

	}

	/**
	 * 按照输入框是否有内容恢复"发送"按钮的颜色
	 */
	private void cancelPostAffect() {
		// Uses the same rule as textWatcher: an empty box gives the inactive colour, and any text
		// gives the active one.
		if (commentEditText.getText().toString().length() == 0) {
			postCommentView.setTextColor(Color.parseColor("#A9A9A9"));
		} else {
			postCommentView.setTextColor(Color.parseColor("#28B5E2"));
		}
	}

	/**
	 * 删除键按下时，若光标前是表情文本"[xx]"则整体删除
	 * 
	 * @return 是否已处理删除
	 */
	private boolean deleteCommentChar() {
		// Scans back from the character before the cursor, which must be ']', to the nearest '['.
		// It stops if another ']' comes first, so only one bracketed token is removed. Example:
		// for "ab[smile]" with the cursor at 9, _end is 8, '[' is found at 2, and the 7-character
		// token is cut, leaving "ab" with the cursor at 9-7=2.
		boolean _isDelete = false;
		String cmt = commentEditText.getText().toString();
		int _position = commentEditText.getSelectionStart();
		// Text of two characters or fewer, and a cursor at the start, are left to normal deletion.
		if (cmt.length() > 2) {
			if (_position != 0) {
				if (cmt.charAt(_position - 1) == ']') {
					int _end = _position - 1;
					for (int j = _end; j >= 0; j--) {
						if (j != _end && cmt.charAt(j) == ']') {
							break;
						}
						if (cmt.charAt(j) == '[') {
							int _start = j;
							String _newCommentString = cmt.subSequence(_start,
									_end).toString() + "]";
							cmt = cmt.substring(0, _start) + cmt.substring(_end + 1);
							commentEditText.setText(cmt);
							_isDelete = true;
							_position = _position - _newCommentString.length();
							// Keeps the cursor from going below 0 after the token length is
							// subtracted.
							if (_position < 0) {
								_position = 0;
							}
							commentEditText.setSelection(_position);
							break;
						}
					}
				}
			}
		}
		return _isDelete;
	}

	/**
	 * 点击右侧的按钮进行评论发送
	 * 
	 * @param v
	 *            :点击按钮
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.postCommentView:
			// The ids come from the row the user tapped, so tempUc_Msg must have been set by a row
			// click before the send button is pressed.
			postComment(tempUc_Msg.getPostid(), tempUc_Msg.getCommentid());
			break;

		default:
			break;
		}

	}

	/**
	 * Gate against repeated sends. postComment clears it once non-empty text is accepted from a
	 * logged-in user, and handler sets it again on either a success or a failure result.
	 */
	private boolean enableToPost = true;

	/**
	 * 评论发送前的检查
	 */
	private void postComment(String postID, String commentid) {

		// Checks run in order: the send gate, then empty text, then login. Only when all pass is
		// the gate closed and the emoji analytics check run.
		if (enableToPost == false) {
			Toast.makeText(context, "您评论的过快", Toast.LENGTH_SHORT).show();
		} else {
			String str = commentEditText.getText().toString();
			if (str == null || str.length() <= 0) { // content为空
				Toast.makeText(context, "内容不能为空", Toast.LENGTH_SHORT).show();

			} else {
				// Login here means that both the auth key and the saved login JSON exist in
				// Helper.settings. If either is absent, the login screen opens and nothing else
				// happens.
				if (Helper.settings.getString("AUTH_KEY", null) == null
						|| Helper.settings.getString("USER_LOGIN_JSONSTRING",
								null) == null) {
					// 未登陆
					Intent intent = new Intent(context, UC_LoginActivity.class);
					startActivity(intent);
				} else { // 已登陆
					if (str == null || str.length() == 0) {
						enableToPost = true; // 可以评论
						Toast.makeText(context, "内容不能为空", Toast.LENGTH_SHORT)
								.show();
					} else {
						enableToPost = false; // 一次评论完成之前不能点击评论
					}

					// 友盟统计：该评论是否包含了表情
					List<Info_Emotion_main> temp_EmotionList = EmotionUtil
							.getInstance().getEmotionList();
					// Each known emotion is matched as "[txt]" in the text. The method returns at
					// the first hit, so the analytics event is recorded at most once per call.
					for (int i = 0; i < temp_EmotionList.size(); i++) {
						String matchEmotion = "[" + temp_EmotionList.get(i)
								.getTxt() + "]";
						if (str.contains(matchEmotion)) { // 评论内容中包含表情
							MobclickAgent.onEvent(context,
									"comment_contain_face");
							return;
						}
					}
				}
			}
		}
	}

	/**
	 * Handles a send result. arg1 of 1 means success: the input closes, the gate reopens, the bar
	 * hides and the reply target is cleared. arg1 of -1 means failure, and obj's text is shown.
	 * Other values are ignored. A Handler made with no Looper binds to the thread that constructs
	 * the fragment.
	 */
	public Handler handler = new Handler() { // 处理评论发送的结果
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) { // true
				Toast.makeText(context, "回复成功", Toast.LENGTH_SHORT).show();
				// cancelInput runs while tempUc_Msg is still set, so it does not clear the text
				// itself; the target is cleared afterwards.
				cancelInput();
				MobclickAgent.onEvent(context, "message_center_reply");
				// 可以继续评论
				enableToPost = true;
				view_bottommsgLayout.setVisibility(View.GONE);
				tempUc_Msg = null;
			} else if (msg.arg1 == -1) {
				String temp = msg.obj.toString();
				enableToPost = true; // 可以继续评论
				Toast.makeText(context, temp, Toast.LENGTH_SHORT).show();

			}
		}
	};

	/**
	 * 取消回复的界面
	 * 
	 * @return void
	 */
	private void cancelInput() { // 收起软键盘方法
		// Hides the overlay and the keyboard. The text is cleared and the default hint restored
		// only when there is no reply target, so a draft for a pending reply is kept.
		inputBgView.setVisibility(View.GONE);
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
		if (tempUc_Msg == null) {
			commentEditText.setText("");
			commentEditText.setHint(getResources()
					.getString(R.string.default_hint));
		}
	}

	/**
	 * 弹出键盘
	 * 
	 * @return void
	 */
	private void showInput(String relayUseName) {
		// Called from a row click after tempUc_Msg is set. It forces the keyboard open, drops any
		// earlier text, and sets the hint to "回复：" plus the name of the person being answered.
		inputBgView.setVisibility(View.GONE);
		commentEditText.requestFocus();
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(commentEditText, InputMethodManager.SHOW_FORCED);
		commentEditText.setText("");
		commentEditText.setHint("回复：" + relayUseName);
	}

	/**
	 * 
	 * 下拉刷新的异步类
	 * 
	 */
	private class RefreshDataTask extends AsyncTask<Void, Void, String[]> {

		/**
		 * Returns a one-element array holding either the response body or a code: "-3" for an
		 * empty or null response, "-1" for an exception, and "-2" for no network. onPostExecute
		 * maps each code to a toast.
		 */
		@Override
		protected String[] doInBackground(Void... params) {
			String[] flag = { "0" };
			if (Helper.isConnect(context)) { // 有网络启动服务
				// A refresh always asks for the first page.
				page = 1;
				try {

					String result = HttpCenter.getUserNotice(page);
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

		/**
		 * 获取到当前此次数据后，需要通知listView更新
		 * 
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(String[] result) {
			// On every outcome the loading overlay is hidden, the list is shown and the pull
			// indicator is stopped.
			rl_loading.setVisibility(View.GONE);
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
				// The list is replaced only on the success path, so a failed refresh keeps the old
				// rows.
				if (msgList.size() > 0) {
					msgList.clear();
				}
				try {
					JSONObject jsonObject = new JSONObject(result[0]);
					// The list has already been cleared here. If the body is not JSON or has no
					// "data" array, the JSONException leaves the list empty and the adapter is
					// still notified.
					final JSONArray jsonArray = jsonObject.getJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						final Info_UC_Msg temp = new Info_UC_Msg();
						// The opt getters return null for an absent object, "" for an absent
						// string and 0 for an absent number. An absent nested object then throws a
						// NullPointerException at its use, which skips only that item.
						try {
							JSONObject jsonObject2 = jsonArray
									.optJSONObject(i);
							JSONObject jsonObject3 = jsonObject2
									.optJSONObject("post");
							String image = jsonObject3.optString("image");
							String postid = jsonObject3.optString("postid");
							String title = jsonObject3.optString("title");
							String type = jsonObject2.optString("type");
							String isread = jsonObject2.optString("isread");

							// Type "1" is a comment item. Its fields come from "comment" and its
							// "user", and the text it answers comes from "reply_comment". Any
							// other type is read as a like: the time is on the item itself, the
							// liked comment is in "approve_comment", the user is in "from_user",
							// and no comment id or title is set.
							if (type.equals("1")) { // 评论
								JSONObject jsonObject4 = jsonObject2
										.optJSONObject("comment");
								String content = jsonObject4
										.optString("content");
								long addtime = jsonObject4.optLong("addtime");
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
								String avatar = jsonObject5.optString("avatar");
								String uid = jsonObject5.optString("uid");
								temp.setCommentid(commentid);
								temp.setPostid(postid);
								temp.setContent(content);
								// The raw addtime number is turned into the display string shown
								// in the row.
								temp.setAddtime(CommonUtil.getInstance()
										.getDateTime(addtime));
								temp.setUid(uid);
								temp.setUsername(username);
								temp.setAvatar(avatar);
								temp.setReply_content(reply_content);
								temp.setTitle(title);
							}else{ // 点赞
								long addtime = jsonObject2.optLong("addtime");
								JSONObject jsonObject4 = jsonObject2
										.optJSONObject("approve_comment");
								String content = jsonObject4
										.optString("content");
								JSONObject jsonObject5 = jsonObject2
										.optJSONObject("from_user");
								String uid = jsonObject5.optString("uid");
								String username = jsonObject5
										.optString("username");
								String avatar = jsonObject5.optString("avatar");
								temp.setPostid(postid);
								temp.setReply_content(content);
								temp.setAddtime(CommonUtil.getInstance()
										.getDateTime(addtime));
								temp.setUid(uid);
								temp.setUsername(username);
								temp.setAvatar(avatar);
							}

							temp.setType(type);
							temp.setImage(image);
							temp.setIsread(isread);
						} catch (Exception e) {

							continue;
						}

						// Only items that parsed without an exception are added.
						msgList.add(temp);
					}
					// Notifying once after the loop redraws the list a single time for the whole
					// page.
					msgAdapter.notifyDataSetChanged();
					rl_loading.setVisibility(View.GONE);
				} catch (JSONException e) {
					e.printStackTrace();
					msgAdapter.notifyDataSetChanged();
				}

			}
			super.onPostExecute(result);
		}

	}

	/**
	 * 上拉加载更多的异步类
	 * 
	 */
	private class LastMoreDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			String[] flag = { "0" };
			// The page is raised only when a request is actually made; offline, page is left as it
			// was.
			if (Helper.isConnect(context)) { // 有网络启动服务
				// The page number is raised before the request and is lowered again if the
				// request fails or brings no more items.
				page = page + 1;
				try {

					String result = HttpCenter.getUserNotice(page);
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

		/**
		 * 将加载到的下一页数据追加到列表并通知listView更新
		 * 
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(String[] result) {
			// Stops the pull indicator. For "-3" and "-1" the page is rolled back. For "-2" it is
			// not, because doInBackground did not raise it when there was no network.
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
				// JsonToUserLike is used here only to count items. A count of zero means there is
				// no more data: for example, an empty page 3 sets page back to 2, so the next pull
				// asks for page 3 again.
				final ArrayList<Info_Movie> tempList = JsonToObject
						.JsonToUserLike(result[0]);
				if (tempList.size() == 0) {
					page = page - 1;
					Toast.makeText(context, R.string.search_no_more,
							Toast.LENGTH_SHORT).show();
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result[0]);
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							final Info_UC_Msg temp = new Info_UC_Msg();
							try {
								// Unlike refresh, the get* methods throw on any absent key, so
								// load-more skips items that refresh would keep with default
								// values.
								JSONObject jsonObject2 = jsonArray.getJSONObject(i);
								JSONObject jsonObject3 = jsonObject2.getJSONObject("post");
								String image = jsonObject3.getString("image");
								String postid = jsonObject3.getString("postid");
								String title = jsonObject3.getString("title");
								String type = jsonObject2.getString("type");
								String isread = jsonObject2.getString("isread");
								
								if (type.equals("1")) {
									JSONObject jsonObject4 = jsonObject2
											.getJSONObject("comment");
									String content = jsonObject4
											.getString("content");
									long addtime = jsonObject4.getLong("addtime");
									String commentid = jsonObject4
											.getString("commentid");
									JSONObject jsonObject6 = jsonObject2
											.getJSONObject("reply_comment");
									String reply_content = jsonObject6
											.getString("content");
									JSONObject jsonObject5 = jsonObject4.getJSONObject("user");
									String username = jsonObject5.getString("username");
									String avatar = jsonObject5.getString("avatar");
									String uid = jsonObject5.getString("uid");
									temp.setCommentid(commentid);
									temp.setPostid(postid);
									temp.setContent(content);
									temp.setAddtime(CommonUtil.getInstance().getDateTime(addtime));
									temp.setUid(uid);
									temp.setUsername(username);
									temp.setAvatar(avatar);
									temp.setReply_content(reply_content);
									temp.setTitle(title);

								}else{
									// Here the like's time is read from the item itself and its
									// user from "from_user".
									JSONObject jsonObject4 = jsonObject2
											.getJSONObject("approve_comment");
									String content = jsonObject4
											.getString("content");
									long addtime = jsonObject2.getLong("addtime");
									JSONObject jsonObject5 = jsonObject2
											.getJSONObject("from_user");
									String uid = jsonObject5.getString("uid");
									String username = jsonObject5
											.getString("username");
									String avatar = jsonObject5.getString("avatar");
									temp.setPostid(postid);
									temp.setReply_content(content);
									temp.setAddtime(CommonUtil.getInstance()
											.getDateTime(addtime));
									temp.setUid(uid);
									temp.setUsername(username);
									temp.setAvatar(avatar);
								}
								
								temp.setType(type);
								temp.setImage(image);
								temp.setIsread(isread);
							} catch (Exception e) {
								continue;
							}
							// New items are appended after the existing rows, in server order.
							msgList.add(temp);
						}
						msgAdapter.notifyDataSetChanged();
					} catch (JSONException e) {
						// A malformed page leaves msgList unchanged, since nothing was cleared
						// before parsing.
						e.printStackTrace();
					}

				}
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * 
	 * listView适配器
	 * 
	 */
	@SuppressLint("InflateParams")
	private class MsgAdapter extends BaseAdapter {


		@Override
		public int getCount() {
			// The count reads msgList directly, so every change to the list must be followed by
			// notifyDataSetChanged on the main thread.
			return msgList.size();
		}

		@Override
		public Object getItem(int position) {
			return msgList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position is used as the id, so ids are not stable across a refresh.
			return position;
		}



		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Info_UC_Msg info_UC_Msg = msgList.get(position);
			MsgViewHolder msgViewHolder = null;			
			// A row view is inflated only when no recycled view is offered; its child views are
			// cached in the tag so they are not looked up again on reuse.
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
				msgViewHolder.img_approve = (ImageView) convertView.
						findViewById(R.id.item_msg_approve);
				msgViewHolder.msgLayout = convertView
						.findViewById(R.id.item_uc_msglayout);
				msgViewHolder.MyWordsLayout = (LinearLayout) convertView.findViewById(R.id.MyWordsLayout);
				convertView.setTag(msgViewHolder);
			} else {
				msgViewHolder = (MsgViewHolder) convertView.getTag();
			}

			// Both images load asynchronously, with placeholders from the option sets, and fade in
			// the first time through animateFirstListener.
			imageLoader.displayImage(info_UC_Msg.getImage(),
					msgViewHolder.msg_movie_img, options,
					animateFirstListener);
			msgViewHolder.tv_addtime.setText(info_UC_Msg.getAddtime());
			imageLoader.displayImage(info_UC_Msg.getAvatar(),
					msgViewHolder.img_head, options_head,
					animateFirstListener);
			msgViewHolder.tv_uname.setText(info_UC_Msg.getUsername());
			
			// type and isread are never null here: refresh parses them with optString, which gives
			// "" for an absent key, and load-more uses getString, which throws instead.
			final String type = info_UC_Msg.getType();
			final String isread = info_UC_Msg.getIsread(); 
			
			// Comment rows hide the like icon and show both the comment and the text it answers.
			// The post image opens the detail screen, and the row itself opens the reply input.
			if(type.equals("1")){//评论
				msgViewHolder.img_approve.setVisibility(View.GONE);
				msgViewHolder.tv_msg_content.setText(info_UC_Msg.getContent());
				msgViewHolder.tv_comment.setText(info_UC_Msg.getReply_content());
				// All listeners are set again on every bind, because rows are recycled between
				// comment and like items.
				msgViewHolder.msg_movie_img
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						String _postId = info_UC_Msg.getPostid();
						// The detail URL is the base API plus the post id and fixed query values.
						// The like branch builds the same URL with an extra device parameter.
						String _urlString = LZX_Constant.Base_API
								+ "/index/shareview?id=" + _postId
								+ "&source=recommend"
								+ "&viewfrom=magic_collect_inner" 
								+ "&MagicBoxApp=2.0";

						// 友盟统计：从消息列表进入详情
						MobclickAgent.onEvent(
										context,
										"detail_from_message");
						Intent intent_findDetail = new Intent(
								context, ActivityVideoDetail.class);
						intent_findDetail.putExtra(
								"url", _urlString);
						intent_findDetail.putExtra("id",
								_postId);
						intent_findDetail.putExtra("title",
								info_UC_Msg.getTitle());
						intent_findDetail.putExtra(
								"commentFrom", "4");
						startActivity(intent_findDetail);

					}
				});
				msgViewHolder.msgLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The tapped item becomes the reply target before showInput, so the send
						// button and cancelInput both see it.
						tempUc_Msg = info_UC_Msg;
						inputBgView.setVisibility(View.VISIBLE);
						view_bottommsgLayout.setVisibility(View.VISIBLE);
						showInput(tempUc_Msg.getUsername());
						
					}
				});
			}else{//赞
				// Like rows show the like icon and fixed text. The image listener is cleared so
				// that a recycled comment row does not keep its image click, and the row opens the
				// detail screen instead of the reply input.
				msgViewHolder.img_approve.setVisibility(View.VISIBLE);
				msgViewHolder.msg_movie_img.setOnClickListener(null);
				msgViewHolder.msg_movie_img.setClickable(false);
				msgViewHolder.tv_comment.setText(info_UC_Msg.getReply_content());
				msgViewHolder.tv_msg_content.setText("赞了我的评论");
				msgViewHolder.msgLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						
						String _postId = info_UC_Msg.getPostid();
						String _urlString = LZX_Constant.Base_API
								+ "/index/shareview?id=" + _postId
								+ "&source=recommend"
								+ "&viewfrom=magic_collect_inner" 
								+ "&MagicBoxApp=2.0"
								+ "&device=android";
						Intent intent_findDetail = new Intent(
								context, ActivityVideoDetail.class);
						intent_findDetail.putExtra(
								"url", _urlString);
						intent_findDetail.putExtra("id",
								_postId);
						intent_findDetail.putExtra("title",
								info_UC_Msg.getTitle());
						intent_findDetail.putExtra(
								"commentFrom", "4");
						startActivity(intent_findDetail);
						
					}
				});
			}
			// "0" means unread; any other value uses the read colours. Both branches set both
			// backgrounds, so a recycled row never keeps the colours of the previous item.
			if(isread.equals("0")){// 未阅读
				
				msgViewHolder.msgLayout.setBackgroundColor(getResources().getColor(R.color.msg_see_no));
				msgViewHolder.MyWordsLayout.setBackgroundColor(getResources().getColor(R.color.msg_unread));
			}else{//已阅读
				msgViewHolder.msgLayout.setBackgroundColor(getResources().getColor(R.color.white));
				msgViewHolder.MyWordsLayout.setBackgroundColor(getResources().getColor(R.color.uc_bgcolor));
			}
			return convertView;
		}


		/**
		 * Cached child views of one row, stored in the row's tag.
		 */
		class MsgViewHolder {
			ImageView img_head;
			TextView tv_uname;
			TextView tv_msg_content;
			TextView tv_addtime;
			ImageView msg_movie_img;
			View msgLayout;
			TextView tv_comment;
			LinearLayout MyWordsLayout;
			ImageView img_approve;
		}

		

	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so it is shared by every instance of the listener. The list is synchronized for
		 * concurrent access, and it records each URI after its first display.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A failed load gives no bitmap and is ignored. Otherwise the image fades in over 200
			// ms only the first time its URI appears, and later loads of the same URI show at
			// once.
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

}
