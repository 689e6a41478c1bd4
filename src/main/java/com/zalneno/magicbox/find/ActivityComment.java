/*
 * Shows one post's comments as a list that loads more on pull-up, under a header item, and lets a
 * logged-in user post new comments or replies from an input bar with an emoji panel. onCreate
 * builds the views, then a worker thread calls getDetails. loadHandler asks the header item to
 * refresh with getCommentHandler, which makes getComment fetch page 1 on another thread, where
 * JsonToComment flattens hot comments, then regular comments, each followed by its replies, into
 * one list that setCommentHandler installs on the main thread. Pulling up runs LastMoreDataTask to
 * append later pages, and a post goes through HttpCenter.postComment, whose answer reaches
 * handler, which splices the new entry into the list. The adapter, the click listener and handler
 * all derive row positions from list, hotcomment_size and HEADERSIZE, and the static isGoing flag
 * blocks clicks and page loads before loadHandler has run and while a later page loads.
 */
package com.zalneno.magicbox.find;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.view.SildingFinishLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalneno.comment.CommentConstant;
import com.zalneno.comment.DetailsItem;
import com.zalneno.comment.GestureListener;
import com.zalneno.comment.Utils;
import com.zalneno.comment.VariableData;
import com.zalneno.expression.Info_Emotion_main;
import com.zalneno.expression.InitEmotion;
import com.zalneno.expression.MyOnPageChangeListener;
import com.zalneno.magicbox.R;
import com.zalneno.magicbox.UI.view.MyShareDialog;
import com.zalneno.magicbox.base.BaseActivity;
import com.zalneno.magicbox.http.HttpCenter;
import com.zalneno.magicbox.http.HttpConnection;
import com.zalneno.magicbox.info.InfoComment;
import com.zalneno.magicbox.share.socail.MoliheShareUtil;
import com.zalneno.magicbox.usercenter.Info_UC_Msg;
import com.zalneno.magicbox.usercenter.UC_LoginActivity;
import com.zalneno.magicbox.util.EmotionUtil;
import com.zalneno.magicbox.util.Helper;
import com.zalneno.magicbox.util.JsonUtils;
import com.zalneno.magicbox.util.NetWorkUtil;
import com.zalneno.magicbox.util.RealstatusUtil;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityComment extends BaseActivity {

	SildingFinishLayout mSildingFinishLayout;

	private RelativeLayout details_no;
	private InputMethodManager inputMethodManager;
	private Context context;
	private RelativeLayout btn_back;

	private ListView actualListView;
	public CommentAdapter adapter;

	public String postID;
	public String title;
	public String commentType="0";
	public DetailsItem detailsItem;
	private GestureDetector gestureDetector;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Last comment page requested; starts at 1, is raised before each LastMoreDataTask fetch and
	 * is lowered again when that fetch yields nothing, so it stays the number of the last page
	 * that actually gave data.
	 */
	private int page=1;
	/**
	 * Flat comment list the adapter draws: the hot block comes first (hotcomment_size entries),
	 * then regular comments, and every reply sits right after its parent or the parent's earlier
	 * replies. setCommentHandler and handler replace it wholesale, LastMoreDataTask appends to it.
	 */
	public ArrayList<InfoComment> list = new ArrayList<InfoComment>();
	public InfoComment replyInfo = new InfoComment();
	
	/**
	 * Static, so every instance of this activity shares it, including one opened on top of this
	 * one by an item click. It is false until loadHandler or the offline branch of onCreate sets
	 * it, and false again while LastMoreDataTask fetches; clicks and pull-up loads are ignored
	 * while it is false.
	 */
	public static boolean isGoing = false;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	public static final int CHECKLIKE_YES=1;
    public static final int CHECKLIKE_NO=0;
    public static final int ACTIVITYFINDDETAIL=3;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private DisplayImageOptions options2;

	private boolean iscollect;
	private boolean isLike;
	private boolean isOldLike;
	private boolean playLike;
	/**
	 * Index in list where a new top-level comment goes: set to hotcomment_size when comments load,
	 * so it points at the first regular comment, and moved along with hotcomment_size when a reply
	 * lands in the hot block.
	 */
	private int new_position;
	private EditText commentEditText;
	private TextView postCommentView,tv_commentCount;
	private View inputBgView;
	CustomRelativeLayout rootLayoutView;
	private RelativeLayout bottomLoginLayout;
	private Info_UC_Msg tempUc_Msg;
	private boolean come2Comment_hot;

	/**
	 * Runs on the main thread after the getDetails worker finishes; it ignores the message content
	 * and passes getCommentHandler to the header item's refresh so the first comment fetch can
	 * follow it.
	 */
	private Handler loadHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			detailsItem.refreshData(getCommentHandler);
			isGoing = true;
		}
	};

	/**
	 * Starts the background fetch of the current page with setCommentHandler as the receiver of
	 * the parsed list; nothing in the incoming message is used.
	 */
	private Handler getCommentHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			getComment(setCommentHandler, postID, page);
		}
	};

	/**
	 * Receives the result of JsonToComment: arg1 1 carries the parsed ArrayList in obj, arg1 -1
	 * means the server status or an empty data object signalled failure.
	 */
	private Handler setCommentHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			if (msg.arg1 == 1) {
				list = (ArrayList<InfoComment>) msg.obj;
				adapter.notifyDataSetChanged();
				// New top-level comments go right after the hot block; with 3 hot entries the
				// first one is inserted at list index 3.
				new_position = hotcomment_size;
				// The placeholder shows only for an empty first page; an empty later page keeps it
				// hidden.
				if (list.size() == 0&&page ==1) {
					empty_commentView.setVisibility(View.VISIBLE);
				} else {
					empty_commentView.setVisibility(View.GONE);
				}
				if(list.size()>0){
				// Every parsed entry carries the same totalCount from the response, so the first
				// entry is enough to read the total.
				tv_commentCount.setText(list.get(0).getTotal_num() + "条评论");
				}else{
					tv_commentCount.setText("0条评论");
				}
				if(isOpenInput){
					showFirstInput();
				}
			} else 
			if(msg.arg1 ==-1){
				// On failure the header's count label falls back to the plain comment label
				// without a number.
				detailsItem.comment_total.setText(getString(R.string.comment));
			}
		}
	};

	/**
	 * Finds the comment whose id equals msg.obj.toString() and raises its approval count by one;
	 * the loop has no break, so with duplicate ids the last match wins. Removing and re-adding at
	 * the same index keeps the entry's position before the redraw.
	 */
	private Handler refreshHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String temp;
			int index = -1;
			for (int i = 0; i < list.size(); i++) {
				temp = list.get(i).getCommentid();
				if (msg.obj.toString().equals(temp)) {
					index = i;
				}
			}
			if (index >= 0) {
				InfoComment info = list.get(index);
				info.setCount_approve(info.getCount_approve() + 1);
				info.setHas_approve(1);
				list.remove(index);
				list.add(index, info);
				adapter.notifyDataSetChanged();
			}

		}
	};


	public MyShareDialog myShareDialog;

	String str;

	private View view_emojilayout;
	private ViewGroup emoji_biaoshi;
	private ViewPager emoji_viewpager;
	private RelativeLayout emojiLayout;
	private ImageView img_emoji;
	private ImageView keyboardImageView;
	private boolean isShowEmoji = true;

	private List<Info_UC_Msg> msgList = new ArrayList<Info_UC_Msg>(); 
	private int HEADERSIZE = 2;
	
	private JSONArray mEmojiArray;
	private View empty_commentView;
	String videoUrl;
	private boolean isbottom = false;
	private String movieJson = "";
	
	/**
	 * Maps each share button id to its share target; after any click, even one on an id not
	 * listed, the dialog is dismissed.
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
			default:
				break;
			}
			myShareDialog.dismiss();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.act_details2);

		// Avatar options: one placeholder for loading, empty URI and failure, cached in memory
		// only, used for every comment row's avatar.
		options2 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.comment_head)
				.showImageForEmptyUri(R.drawable.comment_head)
				.showImageOnFail(R.drawable.comment_head).cacheInMemory(true)
				.cacheOnDisc(false).build();

		title = getIntent().getStringExtra("title");
		postID = getIntent().getStringExtra("postId");
		// If the starting intent has no commentFrom extra this becomes null, replacing the "0"
		// default, and that value is passed as is to HttpCenter.postComment.
		commentType = getIntent().getStringExtra("commentFrom");
		
		// initView must run before checkConnect and getDetails, since those use detailsItem and
		// the list view it creates; initEmoji and initSliding likewise need the edit text and list
		// view from it.
		initView();
		checkConnect(this);
		// With a connection the detail request chain starts; offline, isGoing is set true directly
		// and checkConnect switches to the no-network view.
		if (Utils.isConnect(this)) {
			ActivityComment.getDetails(loadHandler, postID);
		} else {
			isGoing = true;
			checkConnect(this);
		}
		// While isOpenInput is false the edit text is only made focusable; the keyboard is not
		// opened.
		if(!isOpenInput){
			showInitInput();
		}
		
		initEmoji();
		
		if(!Helper.isConnect(this)){
			Toast.makeText(this, getResources().getString(R.string.search_no_net), Toast.LENGTH_SHORT).show();
		}
		initSliding();

	}
	
	/**
	 * Builds the emoji pager and its page indicator by handing commentEditText to InitEmotion,
	 * then wires the emoji/keyboard toggle, the touch handler and the delete key of the edit text.
	 */
	private void initEmoji(){
		view_emojilayout = findViewById(R.id.msg_bottom_reply_emoji);
		emoji_viewpager = (ViewPager) findViewById(R.id.msg_bottom_reply_emoji_viewpager);
		emoji_biaoshi = (ViewGroup) findViewById(R.id.msg_bottom_reply_emoji_zhishi);
		
		InitEmotion initEmotion = new InitEmotion();
		EmotionUtil.getInstance().initEmotionData();
		// The shared emotion data is loaded before the pager is built; postComment later reads the
		// same emotion list.
		initEmotion.biaoqing(context, commentEditText, emoji_biaoshi, emoji_viewpager);
		emoji_viewpager.setOnPageChangeListener(new MyOnPageChangeListener(this,emoji_biaoshi));
		
		emojiLayout = (RelativeLayout)findViewById(R.id.emojiLayout);
		img_emoji = (ImageView)findViewById(R.id.emojiImageView);
		keyboardImageView = (ImageView)findViewById(R.id.keyboardImageView);
		emojiLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag is flipped before the test, so false here means the emoji panel is being
				// opened in place of the keyboard.
				isShowEmoji = !isShowEmoji;
				if (!isShowEmoji) {
					img_emoji.setVisibility(View.GONE);
					keyboardImageView.setVisibility(View.VISIBLE);
					inputBgView.setVisibility(View.VISIBLE);
					inputMethodManager.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
					view_emojilayout.setVisibility(View.VISIBLE);
					MobclickAgent.onEvent(context, "click_face_icon");
				} else {
					img_emoji.setVisibility(View.VISIBLE);
					keyboardImageView.setVisibility(View.GONE);
					view_emojilayout.setVisibility(View.GONE);
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0,  InputMethodManager.HIDE_IMPLICIT_ONLY);
					commentEditText.requestFocus();
				}
			}
		});
		
		// Touching the text field always switches back to keyboard mode: the emoji panel is
		// hidden, the keyboard shown and the toggle icon reset so the next tap on the emoji button
		// opens the panel again.
		commentEditText.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				view_emojilayout.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				commentEditText.requestFocus();
				imm.showSoftInput(commentEditText, InputMethodManager.SHOW_IMPLICIT);
				isShowEmoji = true;
				img_emoji.setVisibility(View.VISIBLE);
				keyboardImageView.setVisibility(View.GONE);
				// Returning false lets the EditText handle the touch as well, so cursor placement
				// still works.
				return false;
			}
		});
		
		
		commentEditText.addTextChangedListener(textWatcher);
		commentEditText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// A true result from deleteCommentChar consumes the key, so the EditText does not
				// also delete a single character; false leaves the normal delete to run.
				if(keyCode==KeyEvent.KEYCODE_DEL ){
					    return deleteCommentChar();
				}
				return false;
			}
		});
	}
	
	private int hotcomment_size = 0;
	
	/**
	 * Fades an avatar in only the first time its URI is shown; the URI record is static and
	 * synchronized, so all instances share it, and onDestroy clears it.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {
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

	/**
	 * Lays the flat list out as rows: position 0 holds a WebView row, 1 the hot header, then
	 * hotcomment_size hot rows, a "more hot" row, the new-comments header and the remaining
	 * comments. For 3 hot entries and 10 entries in list there are 14 rows: 2..4 show list 0..2, 5
	 * and 6 are the two extra rows, and 7..13 show list 3..9.
	 */
	public class CommentAdapter extends BaseAdapter {
		private InfoComment infoNext;
		private final int VIEW_TYPE = 5;
		private final int TYPE_1 = 0;
		private final int TYPE_2 = 1;
		private final int TYPE_3 = 2;
		private final int TYPE_4 = 3;
		private final int TYPE_5 = 4;
		webviewholder webviewholder = new webviewholder();
		@Override
		public int getCount() {
			// Four rows beyond the list: HEADERSIZE leading rows plus the two rows between hot and
			// regular comments. With an empty list only the WebView row is counted.
			return list.size() == 0 ? 1 : list.size() + HEADERSIZE + 2;
		}

		@Override
		public InfoComment getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public int getViewTypeCount() {
			return VIEW_TYPE;
		}
		
		@Override
		public int getItemViewType(int position){
			int type;
			if(position==0){
				type = TYPE_1;
			}else if(position == 1){
				type= TYPE_3;
			}else if(position == HEADERSIZE+hotcomment_size){
				type= TYPE_5;
			}else if(position == HEADERSIZE+hotcomment_size+1){
				type= TYPE_4;
			}else{
				type = TYPE_2;
			}
			
			return type;
		}
		
		public WebView getWebView(){
			return webviewholder.webView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);	
			if(type ==TYPE_1){
				if(convertView==null){
					
					// Inflated only when no recycled view exists, so the WebView's URL loads once
					// per inflated row, not on every bind.
					convertView = LayoutInflater.from(context).inflate(R.layout.layout_type1, null);
					webviewholder.webView = (WebView) convertView.findViewById(R.id.layout_webview);
					webviewholder.webView.loadUrl(videoUrl);
					// setTag(int, Object) needs a resource id as key, so a drawable id serves as
					// one; recycled rows come back only for the same view type, so the cast in the
					// else branch matches what was stored.
					convertView.setTag(R.drawable.ic_launcher, webviewholder);
					// Registers the WebView as a second touch target of the swipe-to-finish
					// layout, next to the list view set in initSliding.
					mSildingFinishLayout.setSecondTouchView(webviewholder.webView);
				}else{
					webviewholder = (webviewholder) convertView.getTag(R.drawable.ic_launcher);
				}
				// The row is hidden on every bind, whether freshly inflated or recycled.
				webviewholder.webView.setVisibility(View.GONE);
			} else if(type ==TYPE_3){
				class Header_hot{
					View view;
				}
				Header_hot header_hot = new Header_hot();
				if(convertView==null){
					convertView = LayoutInflater.from(context).inflate(R.layout.header_hotdetail_hot, null);
					convertView.setTag(R.drawable.ic_launcher, header_hot);
					header_hot.view = (View)convertView.findViewById(R.id.hotdetail_hot);
				}else{
					header_hot = (Header_hot)convertView.getTag(R.drawable.ic_launcher);
				}
				
				// The hot header is hidden when the hot block is empty.
				if(hotcomment_size==0){
					header_hot.view.setVisibility(View.GONE);
				}else{
					header_hot.view.setVisibility(View.VISIBLE);
				}
			}else if(type ==TYPE_4){
				class Header_new{
					View view;
				}
				Header_new header_new = new Header_new();
				if(convertView==null){
					convertView = LayoutInflater.from(context).inflate(R.layout.header_hotdetail_new, null);
					convertView.setTag(R.drawable.img_comment_emoji, header_new);
					header_new.view = (View)convertView.findViewById(R.id.hotdetail_new);
				}else{
					header_new = (Header_new)convertView.getTag(R.drawable.img_comment_emoji);
				}
				
				// This row and the "more hot" row share one tag key with different holder classes;
				// each recycled view comes back for its own type only, so the casts still match.
				if(list.size()==0){
					header_new.view.setVisibility(View.GONE);
				}else{
					header_new.view.setVisibility(View.VISIBLE);
				}
			}else if(type ==TYPE_5){
				class Header_hot_more{
					View view;
				}
				Header_hot_more header_more = new Header_hot_more();
				if(convertView==null){
					convertView = LayoutInflater.from(context).inflate(R.layout.header_hotdetail_morehot, null);
					convertView.setTag(R.drawable.img_comment_emoji, header_more);
					header_more.view = (View)convertView.findViewById(R.id.img_morehot);
				}else{
					header_more = (Header_hot_more)convertView.getTag(R.drawable.img_comment_emoji);
				}
				
					// The "more hot" row is hidden on every bind.
					header_more.view.setVisibility(View.GONE);
			} else {
				if (list.size() == 0) {
					if (convertView == null) {
						convertView = new EmptyCommentItem(context);
					}
				} else if(list.size()!=0){
					InfoComment info = null;
					// Hot comments sit before the two section headers, the rest after them
					if(position<HEADERSIZE+hotcomment_size){
						info = list.get(position - HEADERSIZE);
					}else if(position > HEADERSIZE+hotcomment_size+1){
						// Regular rows skip the two rows after the hot block, so the list index is
						// position minus 4; with 3 hot entries, position 7 reads list index 3.
						info = list.get(position - HEADERSIZE-1-1);
					}
					// A recycled EmptyCommentItem is replaced, since only a CommentItem has the
					// fields filled below.
					if (convertView == null
							|| convertView instanceof EmptyCommentItem) {
						convertView = new CommentItem(context);
					}
					if (convertView instanceof CommentItem) {
						((CommentItem) convertView).init(info);

						Log.i("ActivityComment", "comment_line: " + (position - 3) + " count: " + list.size());

						// The divider is hidden on the very last row (position list.size() + 3)
						// and on the last hot row (position hotcomment_size + 1); with 3 hot and
						// 10 entries those are rows 13 and 4.
						if ((position - 3 == list.size())||(hotcomment_size >0&&position-2 == hotcomment_size-1)) {
							((CommentItem) convertView).comment_line
									.setVisibility(View.GONE);
						} else {
							((CommentItem) convertView).comment_line
									.setVisibility(View.VISIBLE);
						}
						// Replies, marked by a non-empty reply username, keep their avatar's space
						// in the layout through INVISIBLE but show no image; top-level comments
						// load the avatar through the fade-in listener.
						if(!TextUtils.isEmpty(info.getReply_username())){
							((CommentItem) convertView).comment_head.setVisibility(View.INVISIBLE);
						}else{
							((CommentItem) convertView).comment_head.setVisibility(View.VISIBLE);
							imageLoader.displayImage(info.getAvatar(),
									((CommentItem) convertView).comment_head, options2,
									animateFirstListener);
						}
					}
					if(!TextUtils.isEmpty(info.getReply_username())){
						((CommentItem) convertView).comment_head.setVisibility(View.INVISIBLE);
					}else{
						((CommentItem) convertView).comment_head.setVisibility(View.VISIBLE);
						imageLoader.displayImage(info.getAvatar(),
								((CommentItem) convertView).comment_head, options2,
								animateFirstListener);
					}
					// Same index mapping as above, used to look at the next entry in list: the
					// solid line shows when that entry is a reply and is hidden when it is not.
					int listIndex = position<HEADERSIZE+hotcomment_size ? position - HEADERSIZE : position - HEADERSIZE-1-1;
					if(listIndex+1<list.size()){
						if(position<HEADERSIZE+hotcomment_size){
							infoNext = list.get(position - HEADERSIZE +1);
						}else if(position > HEADERSIZE+hotcomment_size+1){
							infoNext = list.get(position - HEADERSIZE-1-1+1);
						}
						if(!TextUtils.isEmpty(infoNext.getReply_username())){
							((CommentItem) convertView).solid_line.setVisibility(View.VISIBLE);
						}else{
							((CommentItem) convertView).solid_line.setVisibility(View.GONE);
						}
					}
					// The last entry has no next entry, so its solid line is always hidden.
					if(listIndex+1==list.size()){
						((CommentItem) convertView).solid_line.setVisibility(View.GONE);
					}

				}
			}
			return convertView;
		}
		class webviewholder{
			WebView webView;
		}
	}

	/**
	 * Loads the next page in the background for pull-up; the result array carries either the raw
	 * response or "-1" for no connection, a null response or an empty one.
	 */
	private class LastMoreDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			String flag[] = new String[1];
			if (Utils.isConnect(context)) {
				isGoing = false;
				// page is raised before the request and rolled back on failure, so the next
				// pull-up asks for the same page again.
				page++;
				Log.i("LastMoreDataTask", "page = " + page);
				String result = getComment(postID, page);
				Log.e("ActivityComment","+++"+result);
				if (result == null) {
					flag[0] = "-1";
					page--;
					Log.i("LastMoreDataTask", "flag[0]11 = -1");
				} else {
					if (result.length() > 0) {
						flag[0] = result;
						Log.i("LastMoreDataTask", "flag[0]22 = result");
					} else {
						flag[0] = "-1";
						page--;
						Log.i("LastMoreDataTask", "flag[0]33 = -1");
					}
				}
			} else {
				flag[0] = "-1";
				Log.i("LastMoreDataTask", "flag[0]44 = -1");
			}

			return flag;
		}

		@Override
		protected void onPostExecute(String[] result) {
			if (!result[0].equals("-1")) {
				// Parsed with a null handler, so JsonToComment sends no message and only its
				// return value is used; the new entries are appended after the existing ones.
				ArrayList<InfoComment> temp = JsonToComment(null, result[0]);
				Log.i("LastMoreDataTask", "before size: " + list.size());
				for(int i = 0; i < temp.size(); i++){
					Log.i("LastMoreDataTask", "before[" + i + "]: " + temp.get(i).getContent());
				}
				if(temp.size() > 0){
					list.addAll(temp);
					Log.i("LastMoreDataTask", "after size: " + list.size());
					for(int i = 0; i < list.size(); i++){
						Log.i("LastMoreDataTask", "after[" + i + "]: " + list.get(i).getContent());
					}
				}else{
					// A response that parses to no entries, including one that fails to parse,
					// also rolls page back and shows the no-more toast.
					page--;
					Toast.makeText(context, R.string.search_no_more, Toast.LENGTH_SHORT).show();
				}
				adapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			} else {
				mPullRefreshListView.onRefreshComplete();
				Toast.makeText(context, R.string.search_no_more,
						Toast.LENGTH_SHORT).show();
			}
			// isGoing is restored on every outcome, so the next pull-up can start a new task.
			isGoing = true;
			super.onPostExecute(result);
		}
	}

	public PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			Log.v("onPullDownToRefresh", "onPullDownToRefresh 下拉刷新");
			String label = DateUtils.formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			Log.v("onPullUpToRefresh", "onPullUpToRefresh 上拉更多");
			// While a load is running the refresh is only ended, posted to the view so it runs
			// after this callback returns.
			if(isGoing){
				new LastMoreDataTask().execute();
			} else {
				mPullRefreshListView.post(new Runnable() {
					@Override
					public void run() {
						mPullRefreshListView.onRefreshComplete();
					}
				});
			}
		}
	};

	public AdapterView.OnItemClickListener onItemClickListener = 
			new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Click positions are adapter positions plus 2, so HEADERSIZE + 2 = 4 is the
					// first hot comment row. With 3 hot entries: 4..6 are hot comments, 7 opens
					// the full list, 8 is ignored and 9 onward are regular comments at list index
					// position - 6.
					if (!isGoing) {
						return;
					}
					Log.d(TAG, "onItemClickListener >>>> position: " + position + " size: " + adapter.getCount());
					Log.d(TAG, "onItemClickListener >>>> position-2: " + (position-2) + " list size: " + list.size());

					if (list.size() == 0) {
						if (position == 2) {
							Log.d(TAG, "onItemClickListener >>>>>>>>>>>>>> position = 2");
						}
					} else {
						if (position >= (HEADERSIZE+2)) {
							// The "more hot" row opens another instance of this activity for the
							// same post, with commentFrom "1".
							if(position == HEADERSIZE+hotcomment_size+2){
								Intent intent = new Intent(ActivityComment.this,ActivityComment.class);
								intent.putExtra("postId",postID);
								intent.putExtra("title", title);
								intent.putExtra("commentFrom", "1");
								ActivityComment.this.startActivity(intent);
								ActivityComment.this.overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
								return;
							}
							// The new-comments header does nothing when clicked.
							if(position==HEADERSIZE+hotcomment_size+1+2){
								return;
							}
							// Any other row that is not a CommentItem also opens the full comment
							// list.
							if (!(view instanceof CommentItem)) {
								Intent intent = new Intent(ActivityComment.this,ActivityComment.class);
								intent.putExtra("postId",postID);
								intent.putExtra("title", title);
								intent.putExtra("commentFrom", "1");
								ActivityComment.this.startActivity(intent);
								
								ActivityComment.this.overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
								return;
							}
							String _nameString = ((CommentItem) view).comment_name
									.getText().toString();
							Log.d(TAG, "onItemClickListener >>>>>>>>>>>>>> "
									+ (position - 2));

							if (Utils.isConnect(context)) {
								// Login is detected by both stored keys being present; without
								// them the login screen opens with request code 1001 and its
								// answer arrives in onActivityResult.
								if (Helper.settings.getString("AUTH_KEY", null) != null
										&& Helper.settings.getString(
												"USER_LOGIN_JSONSTRING", null) != null) {
									Log.i("ActivityComment", "回复: " + _nameString);

									InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
									imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
									commentEditText.requestFocus();
									
									InfoComment _info = null;
									// Picks the clicked entry with the same offsets as above and
									// records whether it lies in the hot block, which later
									// decides where handler inserts the reply and whether
									// hotcomment_size grows.
									if(position < (HEADERSIZE+2+hotcomment_size+1)){
										_info = list.get(position - 2 - HEADERSIZE);
										isHotComment = true;
									}else{
										_info = list.get(position - 2 - HEADERSIZE-2);
										isHotComment = false;
									}
									// commentid and isReply make the next post a reply to this
									// entry until a post succeeds or cancelInput runs with empty
									// text.
									commentid = _info.getCommentid();

									isReply = true;
									// Text already typed is kept only when the same person is
									// picked again; picking someone else clears it.
									if (!commentEditText.getHint().toString().equals("回复: " + _nameString)) {
										commentEditText.setText("");
									}
									commentEditText.setHint("回复: " + _nameString);

								}else{ 
									Intent intent_toLogin = new Intent(ActivityComment.this, UC_LoginActivity.class);
									startActivityForResult(intent_toLogin, 1001);
								}
							} else {
								Toast.makeText(context, R.string.no_connect,
										Toast.LENGTH_SHORT).show();
							}

						}
					}
				}
			};

	public View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			v.getId();
		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
	}

	public Handler checkURLHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(ActivityComment.this,"抱歉，此视频暂时不能下载……",Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Fling directions are recognised but both branches are empty.
	 */
	GestureListener gestureListener = new GestureListener() {
		@Override
		public void doOnFling(String action) {
			if ("right".equals(action)) {
			} else if ("left".equals(action)) {
			}
		}
	};
	

	/**
	 * Keeps the first entry for each commentid and drops later ones, keeping order; ids [a, b, a,
	 * c] become [a, b, c]. Work grows with the square of the input size.
	 */
	public ArrayList<InfoComment> listRemoveRepeat(ArrayList<InfoComment> temp) {

		ArrayList<InfoComment> list = new ArrayList<InfoComment>();
		boolean flag = false;
		for (int i = 0; i < temp.size(); i++) {
			flag = false;
			for (int j = 0; j < list.size(); j++) {
				if (temp.get(i).getCommentid()
						.equals(list.get(j).getCommentid())) {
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
	 * Switches between the content views and the no-network view.
	 */
	public void checkConnect(Context context) {
		if (Utils.isConnect(context)) {
			detailsItem.details_main.setVisibility(View.VISIBLE);
			detailsItem.details_loading.setVisibility(View.VISIBLE);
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
		// Every touch goes to the gesture detector first; its result is ignored, so it never stops
		// normal dispatch.
		gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
	

	@Override
	public void onDestroy() {
		// Clears the static fade-in record so a later instance fades avatars in again.
		AnimateFirstDisplayListener.displayedImages.clear();
		super.onDestroy();
		System.gc();
	}

	@Override
	public void finish(){
		super.finish();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ActivityComment");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ActivityComment");
		MobclickAgent.onResume(this);
	}

	private static final String TAG = "ActivityComment";


	/**
	 * Fetches and parses on a new thread; handler receives the parsed list. A null response sends
	 * nothing, so the handler's UI updates do not happen.
	 */
	public void getComment(final Handler handler, final String postid,final int page) {
		new Thread(new Runnable() {
			public void run() {

					// Gives the worker thread a Looper so a Handler created on it does not throw;
					// loop() is never called.
					Looper.prepare();
					String result = getComment(postid,page);
					if (result != null) {
						JsonToComment(handler, result);
					}

			}
		}).start();
	}

	/**
	 * Blocking POST, to be called off the main thread, as both callers here do. The withHot
	 * parameter is sent only with page 1.
	 */
	public String getComment(String postid,int page) {
		String url = CommentConstant.API_MAGICBOX_GET_COMMENT;
		ArrayList<NameValuePair> params = getBasicParams();
		params.add(new BasicNameValuePair("postid",postid));
		params.add(new BasicNameValuePair("sort","new"));
		params.add(new BasicNameValuePair("p",page+""));
		if(page==1){
			params.add(new BasicNameValuePair("withHot","2"));
		}
		return HttpConnection.httpPost(url, params);
	}

	/**
	 * Blocking GET of the post details; the shared common parameters are created first if they are
	 * still null.
	 */
	public static String getDetails(String postID) {
		String url = CommentConstant.API_DORRONO_DETAILS;
		ArrayList<NameValuePair> params = getBasicParams();
		params.add(new BasicNameValuePair("postid", postID));
		if (VariableData.mCommonParams == null) {
			VariableData.init(null);
		}
		return HttpConnection.httpGet(url, params);
	}

	/**
	 * A fresh empty list on each call, so callers can add to it without affecting each other.
	 */
	public static ArrayList<NameValuePair> getBasicParams() {
		return new ArrayList<NameValuePair>();
	}

	/**
	 * Fetches details on a new thread, then sends an empty message; the response string is
	 * dropped, so loadHandler learns only that the request finished.
	 */
	public static void getDetails(final Handler handler, final String postID) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				getDetails(postID);
				Message m = new Message();
				m.obj = null;
				handler.sendMessage(m);
			}
		}).start();
	}

	/**
	 * Parses a comment response into a flat list and, when handler is non-null, sends it with arg1
	 * 1, or arg1 -1 when status is -1 or the data object is empty. Any parse error is caught: no
	 * message is sent and the entries parsed so far are returned.
	 */
	public ArrayList<InfoComment> JsonToComment(Handler handler,
			String jsonString) {
	
		ArrayList<InfoComment> list = new ArrayList<InfoComment>();
		try {
			JSONObject jo = new JSONObject(jsonString);

			int status = jo.optInt("status");
			String msg = jo.optString("msg");

			if (status == -1) {
				if (handler != null) {
					Message m = new Message();
					m.arg1 = -1;
					handler.sendMessage(m);
				}
			} else {
				Log.i("ActivityComment" , "result: " + jsonString);
				
				JSONObject jsonArray_data = jo.optJSONObject("data");
				JSONArray jsonArray = jsonArray_data.optJSONArray("comments");
				int total_num = 0;
				try {
					// optString gives "" for a missing totalCount, which parseInt rejects, so
					// total_num stays 0 in that case.
					total_num = Integer.parseInt(jsonArray_data
							.optString("totalCount"));

				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				if(jsonArray_data.length()==0){
					if (handler != null) {
						Message m = new Message();
						m.arg1 = -1;
						handler.sendMessage(m);
					}
				}else{
					
					
				// Every hot comment and every hot subcomment adds one to hotcomment_size, counted
				// afresh whenever a page carries hot comments.
				JSONArray jsonArray_hot = jsonArray_data.optJSONArray("hotComments");
					// Each hot comment is followed in list by its replies, each taking
					// replyuser.username as reply username; a hot entry with two replies adds 3 to
					// hotcomment_size.
					if(jsonArray_hot!=null){
						hotcomment_size = 0;
						for (int i = 0; i < jsonArray_hot.length(); i++) {
							JSONObject js = jsonArray_hot.optJSONObject(i);
							InfoComment info = new InfoComment();
							info = JsonUtils.parseInfoCommentJson(js);
							info.setTotal_num(total_num);
							list.add(info);
							JSONArray JSONArray_subcomment = js.optJSONArray("subcomment");
							if(JSONArray_subcomment!=null){
								for (int j = 0; j < JSONArray_subcomment.length(); j++) {
									JSONObject js_subcomment = JSONArray_subcomment.optJSONObject(j);
									InfoComment info1 = new InfoComment();
									info1 = JsonUtils.parseInfoCommentJson(js_subcomment);
									info1.setTotal_num(total_num);
									JSONObject js_reply_userinfo = js_subcomment.optJSONObject("replyuser");
									info1.setReply_username(js_reply_userinfo.optString("username"));
									list.add(info1);
									hotcomment_size++;
								}
							}
						hotcomment_size++;
						}	
					}
					// Regular comments are added the same way after the hot block; contentSize
					// counts only top-level ones and is only logged.
					int contentSize = 0;
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject js = jsonArray.optJSONObject(i);
						InfoComment info = new InfoComment();
						info = JsonUtils.parseInfoCommentJson(js);
						info.setTotal_num(total_num);
						list.add(info);
						contentSize++;
						JSONArray JSONArray_subcomment = js.optJSONArray("subcomment");
						if(JSONArray_subcomment!=null){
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
					Log.e("contentSize", contentSize+"");
					if (handler != null) {
						Log.i("LastMoreDataTask", "handler != null");
						Log.e("commentFind", "handler != null");
						Message m = new Message();
						m.arg1 = 1;
						m.obj = list;
						handler.sendMessage(m);
					} else {
						Log.i("LastMoreDataTask", "handler = null");
						Log.e("commentFind", "handler = null");
					}	
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	

	/**
	 * Ignores jsonString; it only sends an empty message to handler and returns "0".
	 */
	public static String JsonToDetails(Handler handler, String jsonString) {
		Message m = new Message();
		m.obj = null;
		handler.sendMessage(m);
		return "0";
	}
	/**
	 * Cleared when a post is sent and set again when handler gets either answer, so a second tap
	 * in between only shows a warning.
	 */
	private boolean enableToPost = true;
	
	/**
	 * Reply target: the id of the comment being answered, or null for a new top-level comment.
	 * isHotComment records whether that target lies in the hot block.
	 */
	String commentid =null;
	private boolean isReply = false;
	private boolean isHotComment;
	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// A successful post: obj is the new entry. Its total is one more than the current
			// total, or 1 for an empty list.
			if (msg.arg1 == 1) {
				Toast.makeText(context, "评论成功", Toast.LENGTH_SHORT).show();

				empty_commentView.setVisibility(View.GONE);
				InfoComment info = (InfoComment) msg.obj;
				replyInfo = info;
				if (list.size() > 0) {
					info.setTotal_num(list.get(0).getTotal_num() + 1);
				} else {
					info.setTotal_num(1);
				}
				ArrayList<InfoComment> list1 = new ArrayList<InfoComment>();
				int i = 0,j = 0;
				// Reply path: the target index j is found in a copy, then moved past the replies
				// already under it. For [A, r1, r2, B] and a reply to A, j goes 0, 1, 2 and the
				// reply lands at index 3, before B. If no id matches, j starts from 0.
				if(commentid!=null){
					list1.addAll(list);
					// In the hot block the first match ends the search; otherwise the loop runs on
					// and j ends on the last entry with that id. i only feeds the log.
					for(InfoComment infoComment:list){
						if(infoComment.getCommentid().equals(commentid)){
							j=list1.indexOf(infoComment);
							if(isHotComment){
								break;
							}
						}else{
							i++;
						}
					}
					// Skip past the replies already attached to the target comment
					while(j+1<list1.size()){
						if (list.get(j+1).getReply_username() != null
								&& !list.get(j + 1).getReply_username()
										.equals("")) {
							j++;
						}else{break;}
					}
					
					if((j+1)<list1.size()){
						list1.add(j+1, info);
						Log.e("success", "(j+1)<list1.size()====="+j);
					}else{Log.e("success", "(j+1)<list1.size()--->else====="+j);
					list1.add(info);}
					
					Log.d("olaf------->comment:", "T" + list1.size() + "---i:" + i+"---j:"+j);
				}else{
					// A new top-level comment goes to new_position, the first slot after the hot
					// block, so it becomes the first regular comment.
					list.add(new_position, info);
					list1.addAll(list);
					Log.e("success", "commentid == null");
				}
				list=list1;
				adapter.notifyDataSetChanged();
				Log.e("ActivityComment", isHotComment + "");
				// A reply in the hot block enlarges that block, so the adapter's row boundaries
				// and the insert point for top-level comments move down by one.
				if(isHotComment){
					hotcomment_size++;
					new_position = hotcomment_size;
				}

				detailsItem.comment_total.setText(getString(R.string.comment) + "(" + info.getTotal_num() + ")");
				
				
				// list cannot be empty here, since the new entry was just inserted, so index 0 can
				// take the updated total.
				list.get(0).setTotal_num(info.getTotal_num());
				tv_commentCount.setText(info.getTotal_num()+"条评论");
				
				// Checks the first three entries of Helper.itemCards, which must hold at least
				// that many, and broadcasts the new count for the first one showing this post.
				for (int k = 0; k < 3; k++) {
					if (Helper.itemCards[k].Id.equals(postID)) {
						Intent intent = new Intent("ACTON_UPDATE_CONTENT");
						intent.putExtra("cardIndex", k);
						intent.putExtra("commentCount", info.getTotal_num());
						context.sendBroadcast(intent);
						Log.i("postComment", "ACTON_UPDATE_CONTENT");
						break;
					}
				}
				if(!isReply){
					adapter.notifyDataSetChanged();
					// Rows past the hot block show list index plus 4 in the adapter, and the list
					// view adds its two header rows, so this targets the row of the comment just
					// inserted at new_position.
					actualListView.setSelection(new_position + 4 + 2);
				}
				// Reply state, hint, emoji toggle and input are reset so the next post starts as a
				// top-level comment.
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
				msg.obj.toString();
				// A failed post keeps the text and reply target; only posting is re-enabled.
				enableToPost = true;
			}
		};
	};
    
	private int textLength = 0;
	/**
	 * Keeps str in step with the field and colours the post button by whether the text is empty;
	 * any exception while doing so is swallowed.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			Log.d("TAG", "onTextChanged--------------->");
			str = commentEditText.getText().toString();
			try{
				textLength=commentEditText.getText().toString().length();
				if(textLength==0){
					postCommentView.setTextColor(Color.parseColor("#A9A9A9"));
				}else{
					postCommentView.setTextColor(Color.parseColor("#28B5E2"));
				}
			}catch(Exception e){
			}
		
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			Log.d("TAG", "beforeTextChanged: "+s);
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			Log.d("TAG", "afterTextChanged: "+s);
		}
	};
	
	/**
	 * Sends the text as a new comment or, when isReply is set, as a reply to commentid; the
	 * server's answer arrives in handler.
	 */
	private void postComment() {
		if(!enableToPost){
			Toast.makeText(context, "您评论的过快", Toast.LENGTH_SHORT).show();
			return;
		}
		
		String str = commentEditText.getText().toString();
		if (str == null || str.length() <= 0) {
			Log.i("postComment", "内容不能为空  - 2: " + str.length());
			Toast.makeText(context, "内容不能为空", Toast.LENGTH_SHORT).show();
			return;
		}

		// Without both stored login keys the login screen starts without a request code, so
		// onActivityResult does not run for it.
		if (Helper.settings.getString("AUTH_KEY", null) != null && Helper.settings.getString("USER_LOGIN_JSONSTRING", null) != null) {
			
			if (str == null || str.length() == 0) {
				Log.i("postComment", "内容不能为空  - 1");
				Toast.makeText(context, "内容不能为空", Toast.LENGTH_SHORT).show();
				
				enableToPost = true;
			} else {
				enableToPost = false;
				Log.i("postComment", "HttpCenter.postComment(handler postID: " + postID + " str: " + str + " commentid: " + commentid );
				
				if (!isReply) {
					MobclickAgent.onEvent(context, "post_comment");
					HttpCenter.postComment(handler, postID, str, null, commentType, "");
				} else {
					HttpCenter.postComment(handler, postID, str, commentid, commentType, "");
					MobclickAgent.onEvent(context, "comment_page_reply");
				}
				// After sending, an analytics event is logged if the text contains any "[name]"
				// token from the emotion list; return only stops the scan at the first hit.
				List<Info_Emotion_main> temp_EmotionList = EmotionUtil.getInstance().getEmotionList();
				for(int i = 0; i < temp_EmotionList.size(); i++){
					String matchEmotion = "[" + temp_EmotionList.get(i).getTxt() + "]";
					if(str.contains(matchEmotion)){
						MobclickAgent.onEvent(context, "comment_contain_face");
						return;
					}
				}
			}
			
		} else {
			startActivity(new Intent(context, UC_LoginActivity.class));
		}


	}

	/**
	 * Hides overlay, emoji panel and keyboard. Typed text keeps the reply target; an empty field
	 * drops it and restores the default hint.
	 */
	private void cancelInput() {
		inputBgView.setVisibility(View.GONE);
		view_emojilayout.setVisibility(View.GONE);
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
        if(commentEditText.getText().toString().length()==0){
			commentEditText.setHint(getResources().getString(R.string.default_hint));
			isReply = false;
			commentid = null;
        }
		
	}

	private void showInitInput() {
		inputBgView.setVisibility(View.GONE);
		commentEditText.setFocusable(true);
		commentEditText.setFocusableInTouchMode(true);
	}
	/**
	 * Opens the keyboard on the edit text and, when not logged in, starts the login screen with
	 * request code 1001.
	 */
	private void showFirstInput() {
		view_emojilayout.setVisibility(View.GONE);
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0,  InputMethodManager.HIDE_IMPLICIT_ONLY);
		commentEditText.requestFocus();
		if (Helper.settings.getString("AUTH_KEY", null) == null || Helper.settings.getString("USER_LOGIN_JSONSTRING", null) == null) {
			Intent intent_toLogin = new Intent(this, UC_LoginActivity.class);
			startActivityForResult(intent_toLogin, 1001);
		}
	}

	/**
	 * Runs for every returning activity, including the video player started with
	 * ACTIVITYFINDDETAIL: only an isLogin extra set to true hides the login bar, anything else
	 * shows it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		boolean isLogin = data != null && data.getBooleanExtra("isLogin", false);
		if(isLogin){
			bottomLoginLayout.setVisibility(View.GONE);
			if(isOpenInput){
				showFirstInput();
			}
		}else{
			bottomLoginLayout.setVisibility(View.VISIBLE);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Restores the post button colour after a press, by the same empty/non-empty rule as the text
	 * watcher.
	 */
	private void cancelPostAffect() {
		if(commentEditText.getText().toString().length()==0){
			postCommentView.setTextColor(Color.parseColor("#A9A9A9"));
		}else{
			postCommentView.setTextColor(Color.parseColor("#28B5E2"));
		}
	}
	
	
	
	/**
	 * Finds and wires the views the rest of the activity uses; it must finish before anything
	 * touches detailsItem, adapter or actualListView.
	 */
	public void initView(){
		
		tv_commentCount=(TextView)findViewById(R.id.commentCount);
		
		iscollect = getIntent().getBooleanExtra("iscollect", false);
		
		
		myShareDialog = new MyShareDialog(context, null);
		myShareDialog.share_dialog_empty.setOnClickListener(shareClickListener);
		
		inputBgView = findViewById(R.id.inputBgView);
		commentEditText = (EditText) findViewById(R.id.commentEditText);
		postCommentView = (TextView) findViewById(R.id.postCommentView);
		rootLayoutView = (CustomRelativeLayout) findViewById(R.id.rootLayoutView);
		bottomLoginLayout = (RelativeLayout) findViewById(R.id.bottomLoginLayout);
		// The login bar starts visible only when either stored login key is missing.
		if (Helper.settings.getString("AUTH_KEY", null) == null || Helper.settings.getString("USER_LOGIN_JSONSTRING", null) == null) {
			bottomLoginLayout.setVisibility(View.VISIBLE);
		}
		
		bottomLoginLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Helper.settings.getString("AUTH_KEY", null) == null || Helper.settings.getString("USER_LOGIN_JSONSTRING", null) == null) {
					Intent intent_toLogin = new Intent(ActivityComment.this, UC_LoginActivity.class);
					startActivityForResult(intent_toLogin, 1001);
				}
			}
		});
		
		// The first layout, with an old size of 0, is skipped since there is no earlier height to
		// compare.
		rootLayoutView.setOnSizeChangedListener(new CustomRelativeLayout.OnSizeChangedListener() {
			

			@Override
			public void onSizeChanged(int w, int h, int oldw, int oldh) {
				Log.i("CUSTOM_VIEW", "onSizeChanged w: " + w + " h: " + h + " oldw: " + oldw + "oldh: " + oldh);
				if(oldw == 0 || oldh == 0){
					return;
				}

				// The layout shrinks when the soft keyboard opens and grows when it closes
				if(oldh > h){
					Log.i("CUSTOM_VIEW" + "", "onSizeChanged: keyborad show");
					inputBgView.setVisibility(View.VISIBLE);
					commentEditText.requestFocus();
				}else if(oldh < h){
					// When the layout grows because the emoji panel replaced the keyboard, the
					// overlay and input state are left alone.
					if(view_emojilayout.getVisibility() != View.VISIBLE){
						Log.i("CUSTOM_VIEW" + "", "onSizeChanged: keyborad hide");
						inputBgView.setVisibility(View.GONE);
						cancelInput();
					}
				}
			}
		});
		
		
		inputBgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelInput();
			}
		});

		postCommentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				postComment();
			}
		});
		
		// The button changes colour while pressed and gets its empty/non-empty colour back on
		// release, cancel or when the finger slides off; returning false keeps the click listener
		// working.
		postCommentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					postCommentView.setTextColor(Color.parseColor("#FFFFFF"));
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					cancelPostAffect();
					break;
				case MotionEvent.ACTION_MOVE:
					if (!postCommentView.isPressed()) {
						cancelPostAffect();
					}
					break;
				}
				return false;
			}
		});


		details_no = (RelativeLayout) findViewById(R.id.details_no);
		btn_back = (RelativeLayout) findViewById(R.id.btn_back);

		adapter = new CommentAdapter();
		
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.xlistview);
		mPullRefreshListView.setOnScrollListener(onScrollListener);
		mPullRefreshListView.setScrollingWhileRefreshingEnabled(true);
		mPullRefreshListView.setOnRefreshListener(onRefreshListener2);
		// Only pull-up from the end is enabled, and that drives LastMoreDataTask.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		actualListView = mPullRefreshListView.getRefreshableView();
		detailsItem = new DetailsItem(context);
		// The header item is added before setAdapter, as ListView on older Android versions
		// requires.
		actualListView.addHeaderView(detailsItem);
		empty_commentView = (View)findViewById(R.id.empty_comment_layout);
		
		actualListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		registerForContextMenu(actualListView);
		actualListView.setAdapter(adapter);
		actualListView.setOnItemClickListener(onItemClickListener);
		gestureDetector = new GestureDetector(gestureListener);
		clickBack();
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	private void clickBack() {
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityComment.this.finish();
				ActivityComment.this.overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
			}
		});
	}
	
	/**
	 * Guards showFirstInput after loading and after login; while false those calls are skipped.
	 */
	private boolean isOpenInput = false;
	
	public AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener(){

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					break;
			}
		}
		
	};
	
	// Deletes a whole "[emoji]" token when the cursor sits right after its closing bracket
	private boolean deleteCommentChar() {
		String cmt = commentEditText.getText().toString();
		int _position = commentEditText.getSelectionStart();
		// Needs at least 3 characters and a ']' just before the cursor; otherwise the normal
		// delete runs.
		if (cmt.length() > 2 && _position != 0 && cmt.charAt(_position - 1) == ']') {
			int _end = _position - 1;
			Log.i("ActivityComment", "delete emoji find ]");

			// Scans back to the nearest '['; meeting another ']' first stops the scan, so "[a]b]"
			// with the cursor at the end falls back to a normal delete.
			for (int j = _end; j >= 0; j--) {
				if (j != _end && cmt.charAt(j) == ']') {
					break;
				}
				if (cmt.charAt(j) == '[') {
					int _start = j;
					// For "ab[smile]" with the cursor at 9, start 2 and end 8 give the token
					// "[smile]" of length 7; the text becomes "ab" and the cursor moves to 2.
					// setText resets the selection, so it is set again explicitly.
					String _newCommentString = cmt.subSequence(_start, _end).toString() + "]";
					cmt = cmt.substring(0, _start) + cmt.substring(_end + 1);
					commentEditText.setText(cmt);
					_position -= _newCommentString.length();
					if (_position < 0) {
						_position = 0;
					}
					Log.i("ActivityComment", "_commentEditText position: " + _position + " -> " + _newCommentString.length());
					commentEditText.setSelection(_position);
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Starts the video player with the post's id, like and collect state and movieJson; its result
	 * comes back under ACTIVITYFINDDETAIL.
	 */
	private void playOnlineVideo(String path,String title) {
		Intent intent = new Intent(this, VideoViewVitamio.class);
		intent.putExtra("type",1);
		intent.putExtra("movieId",postID);
		intent.putExtra("path", path);
		intent.putExtra("title",title);
		intent.putExtra("islike", isLike);
		intent.putExtra("iscollect", iscollect);
		intent.putExtra("moviejson", movieJson);
		startActivityForResult(intent,ACTIVITYFINDDETAIL);
		MobclickAgent.onEvent(context,"play_in_detail");
	}
	
	/**
	 * Sets movieJson as share content, binds each share button to shareClickListener and shows the
	 * dialog.
	 */
	public void shareFindDetailMovie(){
		MoliheShareUtil.getInstance(context).setShareFindDetailMovie(movieJson);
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
	 * eCode 200 counts as success; on success, unless iscollect is set, a share record carrying a
	 * value from NetWorkUtil is sent for this post.
	 */
	private void performShare(SHARE_MEDIA platform) {
		MoliheShareUtil.mController.postShare(context, platform,
				new SocializeListeners.SnsPostListener() {

					@Override
					public void onStart() {
					}

					@Override
					public void onComplete(SHARE_MEDIA platform, int eCode,
							SocializeEntity entity) {
						String showText = platform.toString();
						if (eCode == 200) {
							showText += "平台分享成功";
							if (!iscollect) {
								String share_ns = NetWorkUtil.getInstance(ActivityComment.this).getNetworkType().getWifiNum() + "";
								RealstatusUtil.getInstance().sendFindShareData(postID, share_ns);
							}
						} else {
							showText += "平台分享失败";
						}
					}
				});
	}
	
	/**
	 * Swiping the layout finishes the activity; the list view is its touch view, with the WebView
	 * added from the adapter.
	 */
	private void initSliding(){
		mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.layout_details);
		mSildingFinishLayout.setOnSildingFinishListener(new SildingFinishLayout.OnSildingFinishListener() {
			@Override
			public void onSildingFinish() {
				ActivityComment.this.finish();
			}
		});
		mSildingFinishLayout.setTouchView(actualListView);
	}
	
	/**
	 * Stores the first element of "posts" as movieJson when status is "0"; any parse error leaves
	 * movieJson as it was.
	 */
	private Handler getOneMovieHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try {
				JSONObject jsonObject = new JSONObject(msg.obj.toString());
				if(jsonObject.getString("status").equals("0")){
					JSONArray jsonArray = jsonObject.getJSONArray("posts");
					movieJson = jsonArray.getString(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};	
}
