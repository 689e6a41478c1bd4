/*
 * A comment input bar with a text field, a post button and a paged emoji grid. Constructing it
 * inflates the layout, wires the buttons and the text watcher, and builds one GridView page per
 * eight visible emotions. Picking an emotion inserts "[text]" at the cursor, and a delete key
 * right after "]" removes the whole tag. Emoji, keyboard and post actions go to a
 * CommentActionListener, while the childViewsEnabled and editTextEnabled flags route taps to an
 * OnCommentBarClickListener instead. The host decides when the panel and keyboard appear through
 * setEmotionShow, setEmotionHide, showKeyboard and hideKeyboard.
 */
package valderex.libs.dorrono.com.commentbarlib;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrono.libs.log.DensityUtil;
import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.view.indicator.CircleViewPagerIndicator;

import emotion.EmotionAdapter;
import emotion.EmotionItem;
import emotion.EmotionManager;
import emotion.EmotionPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class CommentBar extends LinearLayout implements View.OnClickListener, View.OnKeyListener {
    public static final String TAG = "CommentBar";
    private CommentActionListener commentActionListener;
    private boolean postEnabled = false;
    Context context;
    private ImageView emojiButton;
    private TextView postView;
    /**
     * setEmotionShow sets this at once and setEmotionHide clears it. The delayed show checks it,
     * so a hide within the delay wins.
     */
    private boolean emotionShown;
    private ViewPager emotionPager;
    private EmotionPagerAdapter emotionPagerAdapter;
    /**
     * Items per emoji page. columnCount times rowCount also gives eight, but only pageSize drives
     * the split and only columnCount is applied to the grids.
     */
    private int pageSize = 8;
    private CircleViewPagerIndicator emotionIndicator;
    private int columnCount = 4;
    private int rowCount = 2;
    private List<List<EmotionItem>> emotionPages = new ArrayList();
    private ArrayList<GridView> gridViews = new ArrayList();
    private EditText commentEdit;
    /**
     * Visible emotions appended by loadEmotions; splitEmotionPages pages through this list.
     */
    private List<EmotionItem> emotions = new ArrayList();
    private EnableRelativeLayout editTextLayout;
    /**
     * False makes the whole bar intercept touches, so taps reach its own click listener rather
     * than the children.
     */
    private boolean childViewsEnabled = true;
    private InputMethodManager inputMethodManager;
    private View emotionLayout;
    private ImageView keyboardButton;
    /**
     * False sends emoji-button and field-area taps to commentBarClickListener, when one is set,
     * instead of opening the emotion panel.
     */
    private boolean editTextEnabled = true;
    private TextWatcher textWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The watcher removes itself, restyles the post button from the new text, then adds
            // the same watcher back.
            CommentBar.this.commentEdit.removeTextChangedListener(this);
            CommentBar.this.updatePostButton();
            CommentBar.this.commentEdit.addTextChangedListener(CommentBar.this.textWatcher);
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
        }
    };
    private OnCommentBarClickListener commentBarClickListener;

    public interface CommentActionListener {
        void onEmotionSelected();

        void onEmotionShow();

        void onKeyboardShow();

        void onPostComment(String comment);
    }

    public interface OnCommentBarClickListener {
        void onCommentBarClick(boolean fromEmojiButton);
    }

    public CommentBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The layout must be inflated before initViews, because its findViewById lookups need the
        // inflated children.
        LayoutInflater.from(context).inflate(R.layout.commentbar, this);
        initViews();
        this.inputMethodManager = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private void initViews() {
        this.emojiButton = (ImageView) findViewById(R.id.emojiImageView);
        this.keyboardButton = (ImageView) findViewById(R.id.keyboardImageView);
        this.postView = (TextView) findViewById(R.id.postCommentView);
        this.commentEdit = (EditText) findViewById(R.id.commentEditText);
        this.editTextLayout = (EnableRelativeLayout) findViewById(R.id.commentbar_edittextlayout);
        this.editTextLayout.setOnClickListener(this);
        this.emojiButton.setOnClickListener(this);
        this.keyboardButton.setOnClickListener(this);
        this.postView.setOnClickListener(this);
        this.commentEdit.addTextChangedListener(this.textWatcher);
        this.commentEdit.setOnKeyListener(this);
        updatePostButton();
        this.emotionLayout = findViewById(R.id.emotionlayout);
        this.emotionPager = (ViewPager) findViewById(R.id.emotion_viewpager);
        this.emotionIndicator = (CircleViewPagerIndicator) findViewById(R.id.emotion_indicator);
        initEmotionPager();
        // This fires only when childViewsEnabled is false, which is when onInterceptTouchEvent
        // keeps touches away from the children.
        setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (CommentBar.this.commentBarClickListener != null && !CommentBar.this.childViewsEnabled) {
                    CommentBar.this.commentBarClickListener.onCommentBarClick(false);
                }
            }
        });
    }

    /**
     * Returning true while children are disabled routes every touch to this bar, whose click
     * listener then reports onCommentBarClick(false).
     */
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (this.childViewsEnabled) {
            return super.onInterceptTouchEvent(ev);
        }
        return true;
    }

    /**
     * Dispatches by view id. The keyboard button swaps back to the emoji button and reports
     * onKeyboardShow. The post view passes the current text to onPostComment, even when it is
     * empty.
     */
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.emojiImageView) {
            if (this.editTextEnabled || this.commentBarClickListener == null) {
                // The emoji and keyboard buttons swap.
                this.emojiButton.setVisibility(View.GONE);
                this.keyboardButton.setVisibility(View.VISIBLE);
                if (this.commentActionListener != null) {
                    this.commentActionListener.onEmotionShow();
                }
            } else {
                // With editing disabled and a bar listener present, the emoji tap is reported as
                // coming from the emoji button, and the buttons stay as they are.
                this.commentBarClickListener.onCommentBarClick(true);
            }
        } else if (viewId == R.id.keyboardImageView) {
            this.emojiButton.setVisibility(View.VISIBLE);
            this.keyboardButton.setVisibility(View.GONE);
            if (this.commentActionListener != null) {
                this.commentActionListener.onKeyboardShow();
            }
        } else if (viewId == R.id.postCommentView) {
            if (this.commentActionListener != null) {
                this.commentActionListener.onPostComment(getEditingConent());
            }
        } else if (viewId == R.id.commentbar_edittextlayout && !this.editTextEnabled && this.commentBarClickListener != null) {
            this.commentBarClickListener.onCommentBarClick(false);
        }
    }

    /**
     * Picks the empty or normal post-button colors and background, depending on whether the field
     * text is empty.
     */
    private void updatePostButton() {
        if (TextUtils.isEmpty(this.commentEdit.getText().toString())) {
            this.postView.setTextColor(getResources().getColorStateList(R.drawable.post_text_empty_selector));
            this.postView.setBackgroundResource(R.drawable.post_bg_empty_selector);
            return;
        }
        this.postView.setTextColor(getResources().getColorStateList(R.drawable.post_text_selector));
        this.postView.setBackgroundResource(R.drawable.post_bg_selector);
    }

    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Handles only KEYCODE_DEL on ACTION_DOWN. The key is consumed only when a whole
        // [tag] was removed; otherwise normal delete runs.
        return v.getId() == R.id.commentEditText && event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DEL && deleteEmotionTag();
    }

    /**
     * Scans left from the "]" just before the cursor to the nearest "[", and removes that span
     * plus the "]". For "ab[smile]" with the cursor at 9, end is 8 and the scan stops at the "["
     * at index 2. The text becomes "ab" and the cursor moves to 9 - 7 = 2. Text of two characters
     * or fewer is never treated as a tag.
     */
    private boolean deleteEmotionTag() {
        boolean deleted = false;
        String text = this.commentEdit.getText().toString();
        int curCursorPos = this.commentEdit.getSelectionStart();
        if (text.length() > 2 && curCursorPos != 0 && text.charAt(curCursorPos - 1) == ']') {
            int end = curCursorPos - 1;
            int start = end;
            while (start >= 0) {
                // Meeting another "]" first means the "]" at the cursor closes no tag, so nothing
                // is removed.
                if (start != end && text.charAt(start) == ']') {
                    break;
                }
                if (text.charAt(start) == '[') {
                    // name runs from the "[" up to but not including the "]", so its length plus
                    // one equals the removed span.
                    String name = text.subSequence(start, end).toString();
                    this.commentEdit.setText(text.substring(0, start) + text.substring(curCursorPos));
                    curCursorPos -= (name + "]").length();
                    if (curCursorPos < 0) {
                        curCursorPos = 0;
                    }
                    this.commentEdit.setSelection(curCursorPos);
                    deleted = true;
                    break;
                }
                start--;
            }
        }
        return deleted;
    }

    public void hideKeyboard() {
        this.inputMethodManager.hideSoftInputFromWindow(this.commentEdit.getWindowToken(), 0);
    }

    public void showKeyboard() {
        // Toggles the soft keyboard rather than forcing it open, then focuses the field.
        this.inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
        this.commentEdit.requestFocus();
    }

    private void resetInputState() {
        hideKeyboard();
        if (this.commentEdit != null && TextUtils.isEmpty(this.commentEdit.getText().toString())) {
            this.commentEdit.setHint(getResources().getString(R.string.defaultCommentHint));
        }
    }

    /**
     * Returns an empty string when the field has not been bound.
     */
    public String getEditingConent() {
        if (this.commentEdit != null) {
            return this.commentEdit.getText().toString();
        }
        return "";
    }

    /**
     * Null or empty input is ignored, so this method cannot clear the field.
     */
    public void setEditingContent(String str) {
        if (!TextUtils.isEmpty(str)) {
            this.commentEdit.setText(str);
        }
    }

    public void setEditingHint(String hint) {
        if (hint != null) {
            this.commentEdit.setHint(hint);
        }
    }

    /**
     * Shows the emotion panel after 300 ms, but only if no setEmotionHide ran in the meantime. The
     * flag is set at once, so isEmotionShown is already true during the delay.
     */
    public void setEmotionShow() {
        this.emotionLayout.postDelayed(new Runnable() {
            public void run() {
                if (CommentBar.this.emotionLayout != null && CommentBar.this.emotionShown) {
                    CommentBar.this.emotionLayout.setVisibility(View.VISIBLE);
                }
            }
        }, 300);
        this.emotionShown = true;
    }

    /**
     * Hides the panel immediately, then posts a layout request to the parent. Clearing
     * emotionShown also cancels any pending delayed show.
     */
    public void setEmotionHide() {
        this.emotionLayout.setVisibility(View.GONE);
        this.emotionLayout.post(new Runnable() {
            public void run() {
                CommentBar.this.emotionLayout.getParent().requestLayout();
            }
        });
        this.emotionShown = false;
    }

    /**
     * True shows the emoji button and false shows the keyboard button; after the call exactly one
     * of them is visible.
     */
    public void setEmojiMode(boolean showEmoji) {
        if (showEmoji) {
            this.emojiButton.setVisibility(View.VISIBLE);
            this.keyboardButton.setVisibility(View.GONE);
            return;
        }
        this.emojiButton.setVisibility(View.GONE);
        this.keyboardButton.setVisibility(View.VISIBLE);
    }

    public boolean isEmotionShown() {
        return this.emotionShown;
    }

    /**
     * Builds the emoji pager once; after the adapter exists, later calls do nothing. Each page
     * becomes a grid with columnCount columns, and the indicator follows the pager.
     */
    private void initEmotionPager() {
        if (this.emotionPagerAdapter == null) {
            this.emotionPages = splitEmotionPages();
            this.gridViews = new ArrayList();
            int horizontalSpace = (int) this.context.getResources().getDimension(R.dimen.comment_gv_spacing);
            for (int i = 0; i < this.emotionPages.size(); i++) {
                List<EmotionItem> currlist = this.emotionPages.get(i);
                if (currlist != null) {
                    final List<EmotionItem> page = currlist;
                    GridView gv = new GridView(this.context);
                    gv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                    gv.setNumColumns(this.columnCount);
                    gv.setGravity(Gravity.CENTER);
                    gv.setHorizontalSpacing(horizontalSpace);
                    gv.setVerticalSpacing(horizontalSpace);
                    gv.setSelector(android.R.color.transparent);
                    gv.setAdapter(new EmotionAdapter(this.context, currlist));
                    // Insertion depends on commentActionListener: with no listener set, tapping an
                    // emotion changes nothing.
                    gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (CommentBar.this.commentActionListener != null) {
                                CommentBar.this.commentActionListener.onEmotionSelected();
                                String insertText = "[" + page.get(position).getTxt() + "]";
                                int cursor = CommentBar.this.commentEdit.getSelectionStart();
                                Editable editable = CommentBar.this.commentEdit.getEditableText();
                                // A cursor that is negative or at or past the end appends the tag.
                                // Otherwise the tag goes in at the cursor, so cursor 2 in "abcd"
                                // gives "ab[smile]cd".
                                if (cursor < 0 || cursor >= editable.length()) {
                                    editable.append(insertText);
                                } else {
                                    editable.insert(cursor, insertText);
                                }
                            }
                        }
                    });
                    this.gridViews.add(gv);
                }
            }
            this.emotionPagerAdapter = new EmotionPagerAdapter(this.gridViews);
            this.emotionPager.setAdapter(this.emotionPagerAdapter);
            this.emotionPager.setPageMargin(DensityUtil.dpToPx(this.context, 10.0f));
            this.emotionIndicator.setViewPager(this.emotionPager);
            this.emotionIndicator.setCircleColor(this.context.getResources().getColor(R.color.commentbar_indicator_circlecolor));
            this.emotionIndicator.setSelectedColor(this.context.getResources().getColor(R.color.commentbar_indicator_selectcirclecolor));
        }
    }

    /**
     * Loads the visible emotions and cuts them, in order, into pages of pageSize. With 19 emotions
     * and pageSize 8, new pages start at 0, 8 and 16. The first two are added when the next one
     * starts, and the last is added at index 18, giving pages of 8, 8 and 3. With no emotions the
     * result is an empty list.
     */
    public List<List<EmotionItem>> splitEmotionPages() {
        loadEmotions();
        List<List<EmotionItem>> pages = new ArrayList();
        List<EmotionItem> pageItem = null;
        for (int i = 0; i < this.emotions.size(); i++) {
            if (i % this.pageSize == 0) {
                if (pageItem != null) {
                    pages.add(pageItem);
                }
                pageItem = new ArrayList();
            }
            pageItem.add(this.emotions.get(i));
            if (i >= this.emotions.size() - 1) {
                pages.add(pageItem);
            }
        }
        return pages;
    }

    /**
     * Adds to emotions only the items whose isShow is true, in source order. It appends without
     * clearing, and an empty or null source leaves emotions as it was.
     */
    public void loadEmotions() {
        EmotionManager.init(this.context);
        List<EmotionItem> temps = EmotionManager.getInstance().getLocalEmotions();
        if (temps == null || temps.size() == 0) {
            MagicLog.debug(TAG, "is null");
            return;
        }
        for (int i = 0; i < temps.size(); i++) {
            EmotionItem item = temps.get(i);
            if (item.isShow()) {
                this.emotions.add(item);
            }
        }
    }

    /**
     * Returns null for an empty field, in which case restoreInputState does nothing.
     */
    public Parcelable saveInputState() {
        return TextUtils.isEmpty(this.commentEdit.getText()) ? null : this.commentEdit.onSaveInstanceState();
    }

    public void restoreInputState(Parcelable state) {
        if (state != null) {
            this.commentEdit.onRestoreInstanceState(state);
        }
    }

    /**
     * Only stores the flag; it takes effect on the next touch, through onInterceptTouchEvent.
     */
    public void setChildViewEnable(boolean enable) {
        this.childViewsEnabled = enable;
    }

    /**
     * Also passes the flag to the field's container, which then swallows touches meant for the
     * field.
     */
    public void setEditTextEnable(boolean enable) {
        this.editTextEnabled = enable;
        this.editTextLayout.setChildViewEnable(enable);
    }

    public void setOnCommentActionListener(CommentActionListener listener) {
        this.commentActionListener = listener;
    }

    public void setOnCommentBarClickListener(OnCommentBarClickListener listener) {
        this.commentBarClickListener = listener;
    }
}
