/*
 * Builds a full-screen, transparent comment popup with an input box, a post button and an emoji
 * pager. The constructor configures the window and then calls initView, which finds the views and
 * attaches every listener. The isShowEmoji flag and the two icons are shared between the emoji
 * button and the input box's touch handler, so that either the emoji panel or the keyboard is in
 * use. Text changes recolor the post button, and the delete key removes a whole "[...]" emoji code
 * at once. Callers use showInput to start a reply and cancelInput to hide the keyboard and reset
 * the box.
 */
package com.zalneno.magicbox.UI.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalneno.expression.InitEmotion;
import com.zalneno.expression.MyOnPageChangeListener;
import com.zalneno.magicbox.R;
import com.zalneno.magicbox.user.ItemUserComment;
import com.zalneno.magicbox.usercenter.UC_LoginActivity;
import com.zalneno.magicbox.util.CommonUtil;
import com.zalneno.magicbox.util.EmotionUtil;
import com.umeng.analytics.MobclickAgent;

public class PopupWindowToComment extends PopupWindow implements
		View.OnClickListener {
	public static final String TAG = "PopupWindowToComment";
	private View mRootView;
	private Context context;
	private View popwindowView;
	private RelativeLayout bottomLoginLayout;
	private RelativeLayout emojiLayout; // 放置点击表情触发事件
	private View view_emojilayout; // 放置表情

	private ImageView img_emoji; // 表情图标
	private ImageView keyboardImageView; // 键盘图标
	/**
	 * True while the emoji panel is shown instead of the keyboard. The emoji button flips it, and
	 * touching the input box sets it back to false.
	 */
	private boolean isShowEmoji = false; // 放置用户是否点击开始表情
	private InputMethodManager inputMethodManager;
	public EditText commentEditText; // 评论框：无默认评论、有默认评论
	public TextView postCommentView;

	public View view_bottommsgLayout;
	private ViewGroup emoji_biaoshi; // 放置点标识
	private ViewPager emoji_viewpager; // 放置表情
	private View blackBg;

	/**
	 * Copy of the current input text, refreshed on every change. deleteCommentChar declares its
	 * own local with the same name rather than using this field.
	 */
	String commentString;

	private int textLength = 0; // 保存评论的字数
	/**
	 * Only onTextChanged does anything. It colors the post button grey when the box is empty and
	 * blue otherwise, the same rule cancelPostAffect uses. Any exception thrown while recoloring
	 * is swallowed.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start,
				int before, int count) {
			commentString = commentEditText.getText().toString();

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
		public void beforeTextChanged(CharSequence s, int start,
				int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * While this is null, cancelInput also clears the text and restores the default hint.
	 */
	private ItemUserComment tempUserComment;

    @SuppressLint("InflateParams")
    public PopupWindowToComment(Context mContext) {
        super(mContext);
        this.context = mContext;
        popwindowView = LayoutInflater.from(mContext).inflate(
                R.layout.popwindow_comment, null);
        this.setContentView(popwindowView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        // 设置PopupWindow可获得焦点
        this.setFocusable(true);
        // 设置PopupWindow可触摸补充框外的区域
        this.setOutsideTouchable(true);
        // 透明背景
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);
        this.setSoftInputMode(PopupWindow.INPUT_METHOD_NEEDED );
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        this
                .setOnDismissListener(
                        new PopupWindow.OnDismissListener() {

                            @Override
                            public void onDismiss() {
                                if (isShowing()) {
                                    dismiss();
                                }
                            }
                        });

        // Returning false passes every touch through to the popup's own views.
        this.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // Must run after setContentView, because initView looks up views inside popwindowView.
        initView();
    }

	/**
	 * 显示PopupWindow
	 */
	public void showPopupWindow(View view) {

		// 判断是否显示
		if (!this.isShowing()) {
			// 铺满整个窗口显示
			showAtLocation(view, Gravity.FILL , 0, 0);
		} else {
			// A second call while the popup is showing dismisses it instead of showing it again.
			this.dismiss();
		}
	}

	/**
	 * Wires all the views once. The context must be an Activity, because the page-change listener
	 * below is given it as a cast Activity, and any other Context throws ClassCastException.
	 */
	private void initView() {
		blackBg = popwindowView.findViewById(R.id.popupwindown_bg);
		// Tapping the dim background reaches onClick, which dismisses the popup.
		blackBg.setOnClickListener(this);

        view_bottommsgLayout = (View) popwindowView
                .findViewById(R.id.bottom_msglayout);
        view_emojilayout = (View) popwindowView
                .findViewById(R.id.msg_bottom_reply_emoji);
        emoji_viewpager = (ViewPager) popwindowView
                .findViewById(R.id.msg_bottom_reply_emoji_viewpager);
        emoji_biaoshi = (ViewGroup) popwindowView
                .findViewById(R.id.msg_bottom_reply_emoji_zhishi);

        commentEditText = (EditText) popwindowView
                .findViewById(R.id.commentEditText);
        postCommentView = (TextView) popwindowView
                .findViewById(R.id.postCommentView);
        bottomLoginLayout = (RelativeLayout) popwindowView
                .findViewById(R.id.bottomLoginLayout);

        // 初始化UI数据
		if (!CommonUtil.getInstance().isLogin()) {
			// Shown only when the user is not logged in. Nothing in this class hides it again.
			bottomLoginLayout.setVisibility(View.VISIBLE);
		}
		inputMethodManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.toggleSoftInput(0,
				InputMethodManager.HIDE_IMPLICIT_ONLY);
		final MyOnPageChangeListener myOnPageChangeListener;
		InitEmotion initEmotion = new InitEmotion();

		// Runs before initEmotion.biaoqing, which fills the pager and the dot indicator from the
		// emotion data for this input box.
		EmotionUtil.getInstance().initEmotionData();
		initEmotion.biaoqing(context, commentEditText, emoji_biaoshi,
				emoji_viewpager);
		myOnPageChangeListener = new MyOnPageChangeListener((Activity) context,
				emoji_biaoshi);

		emoji_viewpager.setOnPageChangeListener(myOnPageChangeListener);

        emojiLayout = (RelativeLayout) popwindowView
                .findViewById(R.id.emojiLayout);
        img_emoji = (ImageView) popwindowView
                .findViewById(R.id.emojiImageView);
        keyboardImageView = (ImageView) popwindowView
                .findViewById(R.id.keyboardImageView);
        // Each click flips isShowEmoji. When it turns true, the emoji icon gives way to the
        // keyboard icon, the keyboard is hidden and the panel is shown. When it turns false, the
        // panel is hidden, the icons swap back and the keyboard is toggled with focus returned to
        // the box.
        emojiLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isShowEmoji = !isShowEmoji;

				if (isShowEmoji) { // 点击图标变成键盘，而且显示emoji界面

					img_emoji.setVisibility(View.GONE);
					keyboardImageView.setVisibility(View.VISIBLE);
					inputMethodManager.hideSoftInputFromWindow(
							commentEditText.getWindowToken(), 0); // 隐藏键盘
                    view_emojilayout.setVisibility(View.VISIBLE);
                    // Logs an analytics event each time the panel is opened.
                    MobclickAgent.onEvent(context, "click_face_icon");
                } else { // 点击变成emoji图标

					img_emoji.setVisibility(View.VISIBLE);
					keyboardImageView.setVisibility(View.GONE);
					view_emojilayout.setVisibility(View.GONE);

					InputMethodManager imm = (InputMethodManager) context
							.getSystemService(Activity.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0,
							InputMethodManager.HIDE_IMPLICIT_ONLY);
					// 显示或者隐藏输入法
					commentEditText.requestFocus();
				}
			}
		});
		commentEditText
				.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v,
							MotionEvent event) {
						// Only the finger-up action is handled. All other actions return false, so
						// the box keeps its normal touch behaviour.
						if ((event.getAction() & MotionEvent.ACTION_MASK) != MotionEvent.ACTION_UP) {
							return false;
						}

						// Touching the box always returns to keyboard mode: the panel is hidden,
						// the keyboard is requested, the flag is cleared and the emoji icon is
						// restored.
						view_emojilayout
								.setVisibility(View.GONE);
						InputMethodManager imm = (InputMethodManager) context
								.getSystemService(Activity.INPUT_METHOD_SERVICE);
						commentEditText.requestFocus();
						imm.showSoftInput(commentEditText,
								InputMethodManager.SHOW_IMPLICIT);
						isShowEmoji = false; // 表情界面已隐藏

						img_emoji.setVisibility(View.VISIBLE);
						keyboardImageView
								.setVisibility(View.GONE);

						// Returning false lets the EditText still place the cursor and handle the
						// tap.
						return false;
					}
				});
		commentEditText.addTextChangedListener(textWatcher);
		// When deleteCommentChar removes a whole code it returns true, which consumes the key so
		// the default single-character delete does not also run. Otherwise the normal delete
		// happens.
		commentEditText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_DEL) {
					return deleteCommentChar();
				}
				return false;
			}

		});



		// Pressing the button turns its text white as feedback. Lifting the finger, a cancel, or
		// moving off the pressed button restores grey or blue through cancelPostAffect. Returning
		// false leaves click handling to the view.
		postCommentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_UP:
					cancelPostAffect();
					break;
				case MotionEvent.ACTION_DOWN:
					postCommentView.setTextColor(Color.parseColor("#FFFFFF"));
					break;
				case MotionEvent.ACTION_MOVE:
					if (!postCommentView.isPressed()) {
						cancelPostAffect();
					}
					break;

				case MotionEvent.ACTION_CANCEL:
					cancelPostAffect();
					break;

				}
				return false;
			}
		});

	}




	/**
	 * Restores the post button's resting color: grey when the box is empty, blue otherwise.
	 */
	private void cancelPostAffect() {
		if (commentEditText.getText().toString().length() == 0) {
			postCommentView.setTextColor(Color.parseColor("#A9A9A9"));
		} else {
			postCommentView.setTextColor(Color.parseColor("#28B5E2"));
		}

	}

	// 光标前是表情代码 "[...]" 时整体删除
	private boolean deleteCommentChar() {
		// Example: for the text "ab[smile]" with the cursor at 9, the character at 8 is ']'.
		// Scanning back finds '[' at 2, so delString is "[smile]" (length 7), the text becomes
		// "ab", and the cursor moves to 9 - 7 = 2. Text of length 2 or less is never handled here.
		int selectPosition = commentEditText.getSelectionStart();
		String commentString = commentEditText.getText().toString();
		boolean hasDelete = false;
		if (commentString.length() > 2 && selectPosition != 0
				&& commentString.charAt(selectPosition - 1) == ']') {
			for (int i = selectPosition - 1; i >= 0; i--) {
				// Stops at an earlier ']' so a deletion never spans two codes. In that case
				// nothing is removed and false is returned.
				if (i != selectPosition - 1 && commentString.charAt(i) == ']') {
					break;
				}
				if (commentString.charAt(i) == '[') {
					String delString = commentString
							.subSequence(i, selectPosition - 1).toString()
							+ "]";
					commentString = commentString.substring(0, i)
							+ commentString.substring(selectPosition);
					// setText fires the text watcher, so the post button color follows the
					// shortened text.
					commentEditText.setText(commentString);
					// Clamped so the cursor position never goes below 0.
					int tempInt = selectPosition - delString.length() < 0 ? 0
							: selectPosition - delString.length();
					commentEditText.setSelection(tempInt);
					hasDelete = true;
					break;
				}
			}
		}
		return hasDelete;
	}

	/**
	 * Hides the keyboard. It also clears the text and restores the default hint, but only when
	 * tempUserComment is null.
	 */
	public void cancelInput() {

		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
		if (tempUserComment == null) {
			commentEditText.setText("");
			commentEditText.setHint(context.getResources().getString(
					R.string.default_hint));
		}
	}

	/**
	 * Focuses the box before forcing the keyboard so that the box is the view that receives input.
	 * It then empties the box and shows "回复：" followed by the given name as the hint.
	 */
	public void showInput(String relayUseName) {
		commentEditText.requestFocus();
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.showSoftInput(commentEditText, InputMethodManager.SHOW_FORCED);
		commentEditText.setText("");
		commentEditText.setHint("回复：" + relayUseName);
	}

	@Override
	public void onClick(View v) {

		// Only the background tap changes anything on screen, by dismissing the popup if it is
		// showing.
		switch (v.getId()) {
		case R.id.bottomLoginLayout:

			if (!CommonUtil.getInstance().isLogin()) {

				Intent loginIntent = new Intent(context,
						UC_LoginActivity.class);

			}

			break;
        case R.id.popupwindown_bg:

            if (isShowing()) {
                this.dismiss();
            }
            break;

        default:
			break;
		}
	}

	/**
	 * Uses the input manager obtained in initView, so it must not be called before the constructor
	 * has finished.
	 */
	public void HideKeyboard(View v) {
		inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
	}

	/**
	 * Forces the keyboard for the given view through the same shared input manager.
	 */
	public void ShowKeyboard(View v) {
		inputMethodManager.showSoftInput(v, InputMethodManager.SHOW_FORCED);
	}

}
