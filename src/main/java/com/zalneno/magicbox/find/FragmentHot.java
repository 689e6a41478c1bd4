/*
 * Shows a pull-to-refresh list of hot items fetched page by page from a server. RefreshDataTask
 * loads page 1 and replaces the list, while GetMoreDataTask loads the next page and appends to it.
 * Both pass the raw JSON to getJason, which adds parsed items to a static list that HotItemAdapter
 * renders. The list, the request address and the parser are static, so every instance and the
 * getHotConent/hotHandler path share the same items. Rows open a detail or web screen on tap and
 * play a highlight fade on long press and release. A refresh starts when the view is created and
 * again when the network returns while the list is empty, guarded by isLoading.
 */
package com.zalneno.magicbox.find;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.zalneno.comment.Utils;
import com.zalneno.magicbox.R;
import com.zalneno.magicbox.UI.act.JsWebviewActivity;
import com.zalneno.magicbox.base.LZX_Constant;
import com.zalneno.magicbox.home.ActivityHomeNew;
import com.zalneno.magicbox.http.HttpCenter;
import com.zalneno.magicbox.http.HttpConnection;
import com.zalneno.magicbox.util.Helper;
import com.zalneno.magicbox.util.JsonUtils;
import com.zalneno.magicbox.util.NetWorkUtil;
import com.zalneno.magicbox.util.UmengParamUtil;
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

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for WebView pull refreshes and for network state changes; the list's own pull events go
 * through onRefreshListener2 instead.
 */
public class FragmentHot extends Fragment implements PullToRefreshBase.OnRefreshListener<WebView>,
		NetWorkUtil.NetStateListener {

	/**
	 * 本Fragment所依附的Activity
	 */
	private ActivityHomeNew activity;

	private android.net.ConnectivityManager connectivityManager;
	private NetworkInfo info;

	private static final String TAG = "FragmentHot";
	/**
	 * Recomputed from the base address by updateAddress before each request, so a request always
	 * uses the base address current at that moment; static so getHotConent can read it.
	 */
	public static String API_HOT = LZX_Constant.Base_API + "/find";
	private String loadUrl = LZX_Constant.API_HOT_URL;

	/**
	 * Static, so it outlives each fragment view and is shared by every instance; getJason appends
	 * to it and RefreshDataTask clears it before refilling.
	 */
	private static ArrayList<HotItem> hotItemArrayList = new ArrayList<HotItem>();
	public HotItemAdapter adapter;

	public ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	View rootView;
	PullToRefreshWebView mPullRefreshWebView;
	private RelativeLayout details_no;
	private DisplayImageOptions options;

	private WebView webview;
	private TextView head_title;
	private ImageView head_back;

	LinearLayout fragmentHomeTitle;
	private RelativeLayout webErrorView;

	private AnimationDrawable animationDrawable;
	private ImageView animationImageView;

	private PullToRefreshListView mPullRefreshListView;
	private ListView actualListView;

	/**
	 * Last page that added items; GetMoreDataTask requests the page after it, and RefreshDataTask
	 * resets it to FIRST_PAGE.
	 */
	private int currentPageIndex = 1;
	private static final int FIRST_PAGE = 1;
	
	/**
	 * Display switches read from remote parameters in initView; when one is false, getView hides
	 * the matching count or length layout on normal items.
	 */
	private boolean isShowCommentCount = false;
	private boolean isShowViewCount = false;
	private boolean isShowVideoLenght = false ;
	/**
	 * Set in RefreshDataTask's background step and cleared in its onPostExecute; initView and
	 * onNetworkState skip starting another refresh while it is set, and GetMoreDataTask neither
	 * reads nor sets it.
	 */
	private boolean isLoading = false;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i("bb", "FragmentHot" + this.toString());
		rootView = inflater.inflate(R.layout.fragment_hot_new, container, false);
		initView();
		return rootView;
	}

	/**
	 * Re-reads both addresses from the constants class; called at creation and at the start of
	 * every connected background load.
	 */
	private void updateAddress() {
		API_HOT = LZX_Constant.Base_API + "/find";
		loadUrl = LZX_Constant.API_HOT_URL;
	}

	private void initView() {
		details_no = (RelativeLayout) rootView.findViewById(R.id.details_no);
		// When offline at creation the no-network view is shown; a later successful load hides it
		// again.
		if (!Utils.isConnect(activity)) {
			details_no.setVisibility(View.VISIBLE);
		}
		updateAddress();
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.hot_default_bg)
				.showImageForEmptyUri(R.drawable.hot_default_bg).showImageOnFail(R.drawable.hot_default_bg)
				.cacheInMemory(true).cacheOnDisc(true).build();
		head_title = (TextView) rootView.findViewById(R.id.head_title);
		head_back = (ImageView) rootView.findViewById(R.id.head_back);
		head_back.setVisibility(View.GONE);
		head_title.setText(getText(R.string.hot));
		animationImageView = (ImageView) rootView.findViewById(R.id.animationImageView);
		// The cast assumes the image holds a frame animation; it keeps playing until a load task
		// finishes or the web page reaches half progress.
		animationDrawable = (AnimationDrawable) animationImageView.getDrawable();
		animationDrawable.start();
		
		// The task's onPostExecute uses adapter and mPullRefreshListView; it runs on the main
		// thread only after this method returns, so initListView below has set both by then.
		if (!isLoading){
			new RefreshDataTask().execute();
		}
		
		initListView();
		initAnimation();
		Log.i("FragmentHot", "MobclickAgent.onEvent(activity,LZX_Constant.EVENT_CLICK_FIND);");
		MobclickAgent.onEvent(activity, "click_find");
		
		 // Read after the task starts but before its result can be bound, so the first render
		 // already honours these switches.
		 isShowCommentCount = UmengParamUtil.getInstance(activity).getHotCommentSwitch();
		 isShowViewCount = UmengParamUtil.getInstance(activity).getHotViewCountSwitch();
		 isShowVideoLenght = UmengParamUtil.getInstance(activity).getHotVideoLength();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast means this fragment can only attach to ActivityHomeNew; any other host throws
		// ClassCastException.
		this.activity = (ActivityHomeNew) activity;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Sends the same analytics event as initView each time the fragment becomes visible again
		// after being hidden.
		if (!hidden) {
			Log.i("FragmentHot", "MobclickAgent.onEvent(activity,LZX_Constant.EVENT_CLICK_FIND);");
			MobclickAgent.onEvent(activity, "click_find");
		}
		super.onHiddenChanged(hidden);

	}

	@Override
	public void onRefresh(final PullToRefreshBase<WebView> refreshView) {

		// Loads nothing; it only ends the WebView pull indicator after 2000 ms.
		refreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				Log.i("FragmentHot", "onRefresh");
				refreshView.onRefreshComplete();
			}
		}, 2000);

	}

	/**
	 * Acts only when the user starts dragging the list; other scroll states do nothing.
	 */
	public AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case SCROLL_STATE_TOUCH_SCROLL:
				moveListAnimation();
				break;
			default:
				break;
			}

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};

	public class HotItemAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// 没有数据时仍返回一项
			if (hotItemArrayList.size() == 0) {
				return 1;
			}
			return hotItemArrayList.size();
		}

		@Override
		public HotItem getItem(int position) {

			return hotItemArrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LikeViewHolder likeViewHolder = null;

			// A row is inflated only when no recycled view is offered; its holder is stored as the
			// view's tag and read back on reuse.
			if (convertView == null) {
				likeViewHolder = new LikeViewHolder();

				// Every new holder is also kept in likeViewHolders.
				likeViewHolders.add(likeViewHolder);
				// Image heights are fixed in dp and converted by dip2px; for example, 200 dp at
				// density 2.0 gives 400 px.
				RelativeLayout.LayoutParams lpImage = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, dip2px(activity, 200));
				RelativeLayout.LayoutParams lpMei = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, dip2px(activity, 250));
				convertView = LayoutInflater.from(activity).inflate(R.layout.item_hot, null);
				likeViewHolder.like_img = (ImageView) convertView.findViewById(R.id.like_img);
				likeViewHolder.imgTranCover = convertView.findViewById(R.id.imgTranCover);
				likeViewHolder.like_title = (TextView) convertView.findViewById(R.id.like_title);
				likeViewHolder.like_time = (TextView) convertView.findViewById(R.id.like_time);
				likeViewHolder.like_view = (TextView) convertView.findViewById(R.id.like_view);
				likeViewHolder.hot_comment_count = (TextView) convertView.findViewById(R.id.hot_comment_count);
				likeViewHolder.imageLayout = (RelativeLayout) convertView.findViewById(R.id.imageLayout);
				likeViewHolder.likeTimeLayout = (LinearLayout) convertView.findViewById(R.id.likeTimeLayout);
				likeViewHolder.likeViewCountLayout = (LinearLayout)convertView.findViewById(R.id.likeViewCount);
				likeViewHolder.likeCommentCountLayout = (LinearLayout)convertView.findViewById(R.id.likeCommentCountLayout);
				
				// Devices whose manufacturer string contains the checked value get the 250 dp
				// image and cover height; all others get 200 dp.
				if (Build.MANUFACTURER.contains("Meizu")) {
					likeViewHolder.like_img.setLayoutParams(lpMei);
					likeViewHolder.imgTranCover.setLayoutParams(lpMei);
				} else {
					likeViewHolder.like_img.setLayoutParams(lpImage);
					likeViewHolder.imgTranCover.setLayoutParams(lpImage);
				}
				likeViewHolder.like_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				convertView.setTag(likeViewHolder);

			} else {

				likeViewHolder = (LikeViewHolder) convertView.getTag();
			}
			// With an empty list the single placeholder row binds no data and keeps what the
			// inflated or recycled layout shows; only the long-press and touch listeners below are
			// set.
			if (hotItemArrayList.size() > 0) {
				final HotItem _hotItem = hotItemArrayList.get(position);
				// Visibility is reset at the start of each branch because a recycled row may still
				// carry the hidden layouts of the other type.
				if (_hotItem.getContent_type().equals("TYPE_NORMAL")) {
					likeViewHolder.likeCommentCountLayout.setVisibility(View.VISIBLE);
					likeViewHolder.likeViewCountLayout.setVisibility(View.VISIBLE);
					likeViewHolder.likeTimeLayout.setVisibility(View.VISIBLE);
					
					likeViewHolder.like_title.setText(_hotItem.getTitle());
					likeViewHolder.like_time.setText(Helper.parseLength(_hotItem.getVideoTime()));
					likeViewHolder.like_view.setText(_hotItem.getShareCount());
					likeViewHolder.hot_comment_count.setText(_hotItem.getCommentCount());
					final String imageUrl = Helper.getEncodedURL(_hotItem.getImageUrl());
					// Each switch then hides its layout, overriding the VISIBLE set above.
					if (!isShowCommentCount){
						likeViewHolder.likeCommentCountLayout.setVisibility(View.GONE);
					}
					if (!isShowVideoLenght){
						likeViewHolder.likeTimeLayout.setVisibility(View.GONE);
					}
					if (!isShowViewCount){
						likeViewHolder.likeViewCountLayout.setVisibility(View.GONE);
					}
					
					imageLoader.displayImage(imageUrl, likeViewHolder.like_img, options, animateFirstListener);
					likeViewHolder.imgTranCover.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							MobclickAgent.onEvent(activity, "goto_detail_from_find");
							Intent intent_findDetail = new Intent(activity, ActivityVideoDetail.class);
							Log.i("FragmentHot", "_hotItem.getShareUrl(): " + _hotItem.getShareUrl());
							// The detail screen receives the share URL cut at its first '&' with
							// fixed parameters appended in its place (see getShareUrl).
							String _url = getShareUrl(_hotItem.getShareUrl());
							intent_findDetail.putExtra("url", _url);
							intent_findDetail.putExtra("id", _hotItem.getId());
							intent_findDetail.putExtra("title", _hotItem.getTitle());
							intent_findDetail.putExtra("commentFrom", "1");
							intent_findDetail.putExtra("videoHeight", _hotItem.getVideoHeight());
							intent_findDetail.putExtra("videoWidth", _hotItem.getVideoWidth());

							activity.startActivity(intent_findDetail);
						}
					});
				} else if (_hotItem.getContent_type().equals("TYPE_URL")) {
					likeViewHolder.likeCommentCountLayout.setVisibility(View.GONE);
					likeViewHolder.likeViewCountLayout.setVisibility(View.GONE);
					likeViewHolder.likeTimeLayout.setVisibility(View.GONE);
					likeViewHolder.like_title.setText(_hotItem.getTitle());
					final String imageUrl = Helper.getEncodedURL(_hotItem.getImageUrl());
					imageLoader.displayImage(imageUrl, likeViewHolder.like_img, options, animateFirstListener);

					likeViewHolder.imgTranCover.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent_web;
							// An id of "0" opens the link in JsWebviewActivity; any other id opens
							// ActivityVideoDetailForH5 with that id and link.
							if (_hotItem.getId().equals("0")) {
								intent_web = new Intent(activity, JsWebviewActivity.class);
								intent_web.putExtra("openLink", _hotItem.getLink());
								intent_web.putExtra("isEmotion", "0");
								startActivity(intent_web);
							} else {
								intent_web = new Intent(activity, ActivityVideoDetailForH5.class);
								intent_web.putExtra("pid", _hotItem.getId());
								intent_web.putExtra("webUrl", _hotItem.getLink());
								Log.v("sss", "" + _hotItem.getId());
								Log.v("sss", "" + _hotItem.getLink());
								startActivity(intent_web);
							}
						}
					});
				}
			}
			// Set on every row, including the empty placeholder; each listener captures this
			// call's position.
			likeViewHolder.imgTranCover.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(final View view) {
					// Highlights the cover, records the pressed position and fades it in over 300
					// ms, then forces full background alpha; stopItemAnimation fades it out again
					// on release.
					view.setBackgroundColor(0x19ffffff);
					currentSelectedItemIndex = position;
					Animation alphaAnimation = new AlphaAnimation(0, 1);
					alphaAnimation.setDuration(300);
					view.startAnimation(alphaAnimation);
					alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation arg0) {
						}

						@Override
						public void onAnimationRepeat(Animation arg0) {

						}

						@Override
						public void onAnimationEnd(Animation arg0) {
							view.getBackground().setAlpha(255);

						}
					});
					// Returning false leaves the long click unconsumed, so the regular click
					// listener can still run after release.
					return false;
				}
			});

			likeViewHolder.imgTranCover.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					Log.i("FragmentHot", "imgTranCover.setOnTouchListener：" + event.getAction());
					// Release and cancel both end the highlight, so a press dragged off the row
					// still fades out.
					switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
						stopItemAnimation(v);
						break;
					case MotionEvent.ACTION_CANCEL:
						stopItemAnimation(v);
						break;
					default:
						break;
					}
					// Returning false lets the view keep its normal click and long-click
					// detection.
					return false;

				}
			});
			return convertView;
		}
	}

	public PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			Log.v("onPullDownToRefresh", "onPullDownToRefresh 下拉刷新");
			String label = DateUtils.formatDateTime(activity, System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
			// Update the LastUpdatedLabel
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			// Do work to refresh the list here.
			new RefreshDataTask().execute();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			Log.v("onPullUpToRefresh", "onPullUpToRefresh 上拉更多");
			// Pulling up requests the page after currentPageIndex.
			new GetMoreDataTask().execute();
		}
	};
	public AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {

		}
	};

	private ArrayList<LikeViewHolder> likeViewHolders = new ArrayList<LikeViewHolder>();

	private void initAnimation() {
	}

	Animation translateAnimation = new TranslateAnimation(0, 0, 0, -100);
	boolean canPlay = true;

	private void moveListAnimation() {
	}

	public class WebChromeClient extends android.webkit.WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Hides the loading animation once the page is half loaded rather than waiting for it
			// to finish.
			if (newProgress >= 50) {
				animationImageView.setVisibility(View.GONE);
			}
			super.onProgressChanged(view, newProgress);
		}

	}

	private class RefreshDataTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String result;

			// Set here rather than in onPreExecute, so the flag takes effect only once the
			// background step begins.
			isLoading = true;
			if (Utils.isConnect(activity)) {
				updateAddress();
				result = getDataFromServer(FIRST_PAGE);
				
			} else {
				// "-1" is the offline marker that onPostExecute turns into a network-failure
				// toast; a null server response matches neither branch there and only stops the
				// indicators.
				result = "-1";
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			isLoading = false;
			
			// Any non-null result other than the offline marker is treated as a server reply and
			// replaces the list.
			if (result != null && !result.equals("-1")) {

				// Clears before parsing so a refresh replaces the list instead of appending. If
				// the response parses to no items, the list stays empty and the adapter is not
				// re-attached, but it is still told that its rows changed.
				hotItemArrayList.clear();
				getJason(result);

				// Back to page 1, so the next pull-up asks for page 2.
				currentPageIndex = FIRST_PAGE;

				if (hotItemArrayList.size() > 0) {
					actualListView.setAdapter(adapter);
				}
				adapter.notifyDataSetChanged();
				details_no.setVisibility(View.GONE);
			} else if (result != null && result.equals("-1")) {
				Toast.makeText(activity, R.string.net_fail, Toast.LENGTH_SHORT).show();
			}
			// Both indicators are stopped on every outcome, so the spinner and the pull header do
			// not keep running after a failure.
			animationImageView.setVisibility(View.GONE);
			mPullRefreshListView.onRefreshComplete();

			super.onPostExecute(result);
		}

	}

	private String getDataFromServer(int index) {
		String url = API_HOT;
		// Starts from the shared basic parameters and adds json=1 and the page number p; the raw
		// response body is returned unparsed.
		ArrayList<NameValuePair> Httpparams = HttpCenter.getBasicParams();

		Httpparams.add(new BasicNameValuePair("json", "1"));
		Httpparams.add(new BasicNameValuePair("p", "" + index));
		String result = HttpConnection.httpPost(url, Httpparams);
		Log.i(TAG, "+++++++++++++++++++++++" + result);
		return result;
	}

	/**
	 * Receives results posted by getHotConent: what 1 with a body appends the parsed items without
	 * clearing, then rebinds the list; what 0 changes nothing.
	 */
	Handler hotHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (msg.obj != null) {
					getJason(msg.obj.toString());
					actualListView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					animationImageView.setVisibility(View.GONE);
				}
			}
		};
	};

	private void initListView() {
		// Built here but attached to the list only after a load yields items.
		adapter = new HotItemAdapter();
		mPullRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.xlistview);
		mPullRefreshListView.setOnScrollListener(onScrollListener);
		mPullRefreshListView.setScrollingWhileRefreshingEnabled(true);
		mPullRefreshListView.setOnRefreshListener(onRefreshListener2);
		// BOTH enables pull-down (refresh from page 1) and pull-up (next page), each routed to
		// onRefreshListener2.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		actualListView = mPullRefreshListView.getRefreshableView();
		actualListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		registerForContextMenu(actualListView);
		actualListView.setOnItemClickListener(onItemClickListener);

	}

	private class GetMoreDataTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String result;
			if (Utils.isConnect(activity)) {
				updateAddress();
				// Asks for the page after the last one that added items; currentPageIndex changes
				// only once the result shows growth.
				int _index = currentPageIndex + 1;
				result = getDataFromServer(_index);
			} else {
				result = "-1";
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null && !result.equals("-1")) {
				// Item count before parsing, compared afterwards to tell whether the page added
				// anything.
				int _listItemCount = hotItemArrayList.size();
				getJason(result);
				// No growth, including an empty or status -1 reply, means there is nothing more to
				// load, and the page index stays put.
				if (_listItemCount == hotItemArrayList.size()) {
					Toast.makeText(getActivity(), R.string.search_no_more, Toast.LENGTH_SHORT).show();
				} else {
					if (_listItemCount < hotItemArrayList.size()) {
						currentPageIndex = currentPageIndex + 1;
						Log.i(TAG, "setSelection111");
					}
					// A gain of 10 or more re-attaches the adapter and jumps to the first row of
					// the new page; for example, loading page 2 after 10 items makes
					// currentPageIndex 2 and selects row (2 - 1) * 10 = 10. Smaller gains only
					// notify the adapter.
					if (hotItemArrayList.size() - _listItemCount >= 10) {
						actualListView.setAdapter(adapter);
						Log.i(TAG, "setSelection： " + ((hotItemArrayList.size() - _listItemCount) >= 10));

						int _selection = (currentPageIndex - 1) * 10;
						actualListView.setSelection(_selection);

					}
					adapter.notifyDataSetChanged();
				}
				details_no.setVisibility(View.GONE);
			} else if (result != null && result.equals("-1")) {
				Toast.makeText(activity, R.string.net_fail, Toast.LENGTH_SHORT).show();
			}
			animationImageView.setVisibility(View.GONE);
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}

	}

	/**
	 * Fetches page 1 on a new thread and posts the raw response to the given handler: what 1 with
	 * the body when it is non-null, what 0 otherwise.
	 */
	public static void getHotConent(final int counts, final Handler hotHandler) {
		new Thread() {
			@Override
			public void run() {
				String url = API_HOT;
				ArrayList<NameValuePair> params = HttpCenter.getBasicParams();
				params.add(new BasicNameValuePair("json", "1"));

				params.add(new BasicNameValuePair("p", "1"));
				String result = HttpConnection.httpPost(url, params);

				Log.i(TAG, "+++++++++++++++++++++++" + result);
				Message msg = new Message();
				if (result != null) {
					msg.what = 1;
					msg.obj = result;
					hotHandler.sendMessage(msg);
				} else {
					msg.what = 0;
					hotHandler.sendMessage(msg);
				}

			};
		}.start();
	}

	/**
	 * Appends to the shared list without clearing it, so callers that replace the list clear it
	 * first. A status of -1 or a missing data array adds nothing.
	 */
	public static void getJason(String result) {
		try {
			JSONObject json;
			json = new JSONObject(result);
			// optInt yields 0 when status is absent, so only an explicit -1 rejects the reply.
			if (json.optInt("status") != -1) {
				JSONArray datas = json.optJSONArray("data");
				if (datas != null) {
					for (int i = 0; i < datas.length(); i++) {
						HotItem _hotItem = new HotItem();
						// An element that is not an object throws JSONException, which ends the
						// loop; items added before it stay in the list.
						JSONObject _objHotItem = datas.getJSONObject(i);
						if (_objHotItem != null) {
							_hotItem = JsonUtils.parseHotItem(_objHotItem);
						}
						hotItemArrayList.add(_hotItem);
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void stopItemAnimation(final View view) {
		// Restores full alpha first so the fade-out starts from a visible highlight; when the 800
		// ms fade ends, alpha is set to 0 so the cover stays clear.
		view.getBackground().setAlpha(255);
		Animation alphaAnimation = new AlphaAnimation(1, 0);
		alphaAnimation.setDuration(800);
		view.startAnimation(alphaAnimation);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				view.getBackground().setAlpha(0);
			}
		});
	}

	// 自己的LikeViewHolder
	class LikeViewHolder {
		ImageView like_img;
		TextView like_title;
		/**
		 * View laid over the image that receives taps, long presses and touches, and carries the
		 * highlight background.
		 */
		View imgTranCover;
		TextView like_time;
		TextView like_view;
		TextView hot_comment_count;
		RelativeLayout imageLayout;
		boolean isLongPressed = false;
		
		LinearLayout likeTimeLayout;
		LinearLayout likeViewCountLayout;
		LinearLayout likeCommentCountLayout;
	}

	/**
	 * Copies characters up to the first '&', appends the fixed parameter string in its place and
	 * stops, so a URL with no '&' comes back unchanged. For example, for "a?x=1&y=2" it keeps
	 * "a?x=1" and drops "&y=2".
	 */
	public static String getShareUrl(String _url) {
		String _urlString = "";
		for (int i = 0; i < _url.length(); i++) {
			if (_url.charAt(i) == '&') {
				_urlString += "&source=recommend&viewfrom=magic_collect_inner&MagicBoxApp=2.0&device=android";
				break;
			}
			_urlString = _urlString + _url.charAt(i);
		}
		return _urlString;
	}

	/**
	 * True only when the pointer moved at most 10 px on both axes and at least longPressTime ms
	 * passed; for example, a move of (4, 8) after 600 ms with a 500 ms threshold counts, while a
	 * move of 12 on either axis does not.
	 */
	static boolean isLongPressed(float lastX, float lastY, float thisX, float thisY, long lastDownTime,
			long thisEventTime, long longPressTime) {
		float offsetX = Math.abs(thisX - lastX);
		float offsetY = Math.abs(thisY - lastY);

		long intervalTime = thisEventTime - lastDownTime;
		if (offsetX <= 10.0f && offsetY <= 10.0f && intervalTime >= longPressTime) {
			return true;
		}
		return false;
	}

	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating; for example, 250 dp at density
	 * 1.5 gives 375.5, returned as 375.
	 */
	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
	// 记住当前长按事件的item所在listview中的位置
	int currentSelectedItemIndex = 0;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("FragmentHot");
		// Registering here and removing in onPause limit network callbacks to the time the
		// fragment is resumed.
		NetWorkUtil.getInstance(activity).addOnNetworkStateListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FragmentHot");
		NetWorkUtil.getInstance(activity).removeOnNetworkStateListener(this);
	}

	@Override
	public void onNetworkState(NetWorkUtil.TypeNet type) {
		// Any network type other than None reloads, but only while the list is empty and no
		// refresh is running, so regaining signal after a failed first load fills the list.
		if (type != NetWorkUtil.TypeNet.None && hotItemArrayList.size() == 0) {
			if (!isLoading){
				new RefreshDataTask().execute();
			}
			
		}
		
		
	}

	/**
	 * Fades each completed image in over 1200 ms and records its URI in a list shared by all
	 * listeners of this class.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap skips both the fade and the recording.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
				}
				FadeInBitmapDisplayer.animate(imageView, 1200);
				displayedImages.add(imageUri);
			}
		}
	}
}
