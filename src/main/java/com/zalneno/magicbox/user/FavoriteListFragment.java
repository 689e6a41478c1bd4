/*
 * A tab fragment of ActivityUserPage that lists the videos a user has liked, kept in the shared
 * static list DataCenter.mLikeList. Once the activity is created and the device is online,
 * DataDbUtil.syncLike is handed syncHander, and any message on it starts the loading animation and
 * a RefreshDataTask. That task fetches page 1, replaces the shared list and reads the total count.
 * Scroll-state changes run LastMoreDataTask to append later pages, and the isLoadMore and
 * hasMoreData flags keep these fetches to one at a time and stop them at the end. A header
 * placeholder sits at list position 0, so the click handlers subtract one to get a list index.
 * Owners can long-press a row to delete it, which broadcasts "likeaction" and removes the row
 * locally.
 */
package com.zalneno.magicbox.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalneno.magicbox.R;
import com.zalneno.magicbox.UI.view.RoundImage;
import com.zalneno.magicbox.base.MagicBoxApplication;
import com.zalneno.magicbox.db.DataCenter;
import com.zalneno.magicbox.db.DataDbUtil;
import com.zalneno.magicbox.find.ActivityVideoDetail;
import com.zalneno.magicbox.http.HttpCenter;
import com.zalneno.magicbox.http.JsonToObject;
import com.zalneno.magicbox.info.Info_Movie;
import com.zalneno.magicbox.info.DorronoUser;
import com.zalneno.magicbox.util.Helper;
import com.zalneno.magicbox.util.VideoFileInfo;
import com.zalneno.magicbox.util.DorronoUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteListFragment extends ScrollTabHolderFragment implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private LayoutInflater layoutInflater;
	private View mHeanderView, mFooterView;

	private static final String ARG_POSITION = "position";
	private static final String ARG_USER_ID = "userId";

	private int mPosition;
	private static final int LIKEACTIVITY = 1;
	public ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new Helper.AnimateFirstDisplayListener();
	private Context mContext;
	private ListView mListView;
	private ImageView footerLoadingImageView, animationImageView,
			activityEmpty;
	private AnimationDrawable animationDrawable;
	private RelativeLayout footerLayout;
	private TextView footerTextView, footerNoMoareDataTextView;
	/**
	 * Read from the arguments bundle in onCreate, so each instance keeps its own id.
	 */
	private String userId = "";

	private int clickPostion = 0;
	private boolean isLoadMore = false;
	private int page = 1;
	private boolean hasMoreData = true;
	private int CollectTotalCount;
	private MainAdapter adapter;
	private View mRootView;
	private ActivityUserPage activity;
	/**
	 * Ignores the message contents, so any message posted here restarts loading from page 1. It
	 * runs on the looper of the thread that built the fragment.
	 */
	private Handler syncHander = new Handler() {
		public void handleMessage(android.os.Message msg) {
			initLoading();
			new RefreshDataTask().execute();
		};
	};

	/**
	 * Puts the tab position and user id in the arguments bundle, which survives fragment
	 * re-creation, and onCreate reads them back.
	 */
	public static Fragment newInstance(int position, String id) {
		FavoriteListFragment f = new FavoriteListFragment();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		b.putString(ARG_USER_ID, id);
		f.setArguments(b);
		return f;
	}
	
	
	@Override
	public void onAttach(Activity _activity) {
		// The cast throws ClassCastException if the host is not ActivityUserPage. The activity
		// field is used later for toasts, dialogs, intents and broadcasts.
		activity = (ActivityUserPage) _activity;
		super.onAttach(_activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPosition = getArguments().getInt(ARG_POSITION);
		userId = getArguments().getString(ARG_USER_ID);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_favorite, null);
		return mRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mContext = getActivity();
		layoutInflater = LayoutInflater.from(mContext);
		// initView adds the header and footer before setAdapter is called, which older ListView
		// versions require.
		initView();
		// Syncing, and so the first refresh, only starts when online. Offline, checkContent swaps
		// the list for the no-connection view.
		if (Helper.isConnect(mContext))
			DataDbUtil.getInstance().syncLike(syncHander);
		adapter = new MainAdapter();
		mListView.setAdapter(adapter);
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		// When online this clears the shared list, so the adapter stays empty until the refresh
		// result arrives.
		checkContent();
	}

	private void initView() {
		activityEmpty = (ImageView) mRootView.findViewById(R.id.fragmentfavorite_empty);
		mListView = (ListView) mRootView.findViewById(R.id.favoriteListView);

		mFooterView = layoutInflater.inflate(R.layout.listview_footer, null);
		mHeanderView = layoutInflater.inflate(
				R.layout.view_header_placeholder, null);

		// The header placeholder takes adapter position 0 and shifts every row down by one. The
		// footer comes after the last row.
		mListView.addHeaderView(mHeanderView);
		mListView.addFooterView(mFooterView);

		// The footer stays hidden until changeFooter finds data.
		mFooterView.setVisibility(View.GONE);

		setFooterClickToBlockListViewOnitemClick();
		setHeaderClickToBlockListViewOnitemClick();

		footerTextView = (TextView) mFooterView
				.findViewById(R.id.footerTextView);
		footerLoadingImageView = (ImageView) mFooterView
				.findViewById(R.id.footerLoadingImage);
		footerLayout = (RelativeLayout) mFooterView
				.findViewById(R.id.footerLayout);
		footerNoMoareDataTextView = (TextView) mFooterView
				.findViewById(R.id.footerNoMoareDataTextView);
	}

	private void initLoading() {
		animationImageView = (ImageView) mRootView.findViewById(R.id.animationImageView);
		animationImageView.setVisibility(View.VISIBLE);
		animationDrawable = (AnimationDrawable) animationImageView
				.getDrawable();
		animationDrawable.start();
	}

	/**
	 * An empty listener makes the footer view take its own taps.
	 */
	private void setFooterClickToBlockListViewOnitemClick() {
		mFooterView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}

	private void setHeaderClickToBlockListViewOnitemClick() {
		mHeanderView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}

	/**
	 * The connected check decides between clearing stale likes and showing the offline layout. The
	 * offline layout is never replaced by this class.
	 */
	private void checkContent() {
		if (Helper.isConnect(mContext)) {
			DataCenter.clearLike();
		} else {
			View activityNoConnect = mRootView
					.findViewById(R.id.fragmentfavorite_noconnect);
			mListView.setVisibility(View.GONE);
			activityNoConnect.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Keeps this tab's list lined up with the shared tab header. If scrollHeight is 0 and the
	 * first real row (position 1) or a later one is already at the top, nothing changes. Otherwise
	 * row 1 is placed scrollHeight pixels from the top. For example, 200 puts the first liked
	 * video 200px down.
	 */
	@Override
	public void adjustScroll(int scrollHeight) {
		if (scrollHeight == 0 && mListView.getFirstVisiblePosition() >= 1) {
			return;
		}
		mListView.setSelectionFromTop(1, scrollHeight);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Passes mPosition along so the holder knows which tab scrolled.
		if (mScrollTabHolder != null)
			mScrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount, mPosition);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Any scroll-state change, idle included, asks for the next page when no load is running,
		// more data is expected and the list is not empty. isLoadMore is set before execute so
		// that repeated events do not start parallel tasks.
		if (!isLoadMore && hasMoreData && DataCenter.mLikeList != null
				&& DataCenter.mLikeList.size() > 0) {
			isLoadMore = true;
			new LastMoreDataTask().execute();
		}
	}

	/**
	 * Counts liked items only, without the header or footer.
	 */
	public int getItemCount() {
		return DataCenter.mLikeList.size();
	}
	
	/**
	 * Updates CollectTotalCount only when "status" is "0". On a JSONException, or when the status
	 * is different, the earlier value stays.
	 */
	private void getTotalCount(String result){
		try{
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.getString("status").equals("0")){
				CollectTotalCount = Integer.parseInt(jsonObject.getString("count_collect"));
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
		// Removes the header offset: adapter index 1 becomes list index 0. The header (index 0)
		// and the footer (index size+1) fail the bounds check and are ignored.
		int position = index - 1;
		// onActivityResult uses this index to know which row to remove.
		clickPostion = position;
		if (position >= 0 && position < DataCenter.mLikeList.size()) {
			MobclickAgent.onEvent(activity, "play_in_collect");
			Info_Movie favoriteItem = DataCenter.mLikeList.get(position);

			Intent intent = new Intent(activity, ActivityVideoDetail.class);
			String videoUrl = favoriteItem.videolink;
			String playLink = "";
			ArrayList<VideoFileInfo> videoFileInfoArrayList = new ArrayList<VideoFileInfo>();
			
			for (int i = 0; i < videoFileInfoArrayList.size(); i++) {
				VideoFileInfo fileInfo = videoFileInfoArrayList.get(i);
				playLink = fileInfo.getLink();
			}
			if (isMe()) {
				MobclickAgent.onEvent(activity, "VideoDetailFromFavoriteList");
			} else {
				MobclickAgent.onEvent(activity, "VideoDetailFromSomeOneFavoriteList");
			}
			videoUrl += "&MagicBoxApp=2.0";
			intent.putExtra("url", videoUrl);
			intent.putExtra("id", favoriteItem.id);
			intent.putExtra("title", favoriteItem.title);
			intent.putExtra("playlink", playLink);
			intent.putExtra("uid", userId);
			intent.putExtra("isMe", isMe());
			intent.putExtra("commentFrom", "3");

			// LIKEACTIVITY ties the reply to this request in onActivityResult.
			startActivityForResult(intent, LIKEACTIVITY);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 3 with "dellike" (true when absent) removes the row that was last clicked.
		if (requestCode == LIKEACTIVITY && resultCode == 3) {

			boolean dellike = data.getBooleanExtra("dellike", true);
			if (dellike) { // 取消喜欢后删除
				DataCenter.mLikeList.remove(clickPostion);
				adapter.notifyDataSetChanged();
			}

		}
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View view,
			final int position, long id) {
		// Position 0 is the header, so it gets no dialog. Only the list owner gets the delete
		// dialog. Returning true consumes the long press, so onItemClick does not also fire.
		if (position>0){
			int i = position-1;
			if (isMe()){
				Info_Movie info = DataCenter.mLikeList.get(i);
				showDeleteLikeDialog(info.json, info.id, i);
			}
		}
		return true;
	}
	
	/**
	 * When offline, OK only shows a toast. When online, it shows the success toast at once,
	 * broadcasts a "likeaction" intent with the movie id and json, ischagelike false and fromLike
	 * true, and then removes the row at position from the shared list. The removal uses position,
	 * not the json or id arguments.
	 */
	public void showDeleteLikeDialog(final String json,final String id,final int position) {
		Dialog mDeleteDialog = new AlertDialog.Builder(activity).setTitle(
				getString(R.string.like_delete)).setPositiveButton(R.string.OK,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (!Helper.isConnect(mContext))
							Toast.makeText(activity,
									getResources().getString(R.string.search_no_net),
									Toast.LENGTH_SHORT).show();
						else
						{
							MobclickAgent.onEvent(activity, "delete_in_collect");
							// 删除喜欢
							Toast.makeText(
									activity,
									getResources().getString(
											R.string.collection_del_success),
									Toast.LENGTH_SHORT).show();
							Info_Movie info_Movie = DataCenter.mLikeList.get(position);
							
							// likeaction
							Intent likeIntent = new Intent();
							likeIntent.setAction("likeaction");
							likeIntent.putExtra("movieId", info_Movie.id);
							likeIntent.putExtra("ischagelike", false);
							likeIntent.putExtra("moviejson", info_Movie.json);
							likeIntent.putExtra("fromLike", true);
							activity.sendBroadcast(likeIntent);

							DataCenter.mLikeList.remove(position);
							adapter.notifyDataSetChanged();
						}
						
					}
				}).setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		mDeleteDialog.show();
	}	

	// 改变底部
	private void changeFooter() {
		// The footer becomes visible once the list has items. The else branch runs with an empty
		// list, so the size check there is false and the "no more" text is hidden along with the
		// loading layout.
		if (mFooterView != null && DataCenter.mLikeList.size() > 0) {
			mFooterView.setVisibility(View.VISIBLE);
		} else {

			if (DataCenter.mLikeList.size() > 4)
				footerNoMoareDataTextView.setVisibility(View.VISIBLE);
			else
				footerNoMoareDataTextView.setVisibility(View.GONE);
			footerLayout.setVisibility(View.GONE);
		}
	}

	// 检查列表是否显示空情况
	private void checkListSize() {
		// This only switches to the empty image, which depends on whether the list belongs to the
		// logged-in user. It does not show the list again.
		if (DataCenter.mLikeList.size() == 0) {
			mListView.setVisibility(View.GONE);
			activityEmpty.setVisibility(View.VISIBLE);
			if (isMe())
				activityEmpty
						.setImageResource(R.drawable.img_empty_like);
			else
				activityEmpty
						.setImageResource(R.drawable.img_emptylike_other);
		}
	}

	/**
	 * Ends paging: with hasMoreData false, onScrollStateChanged stops starting loads. The "no
	 * more" text shows only with more than four items, so a list of 3 shows none.
	 */
	private void showNoMoreData() {
		if (DataCenter.mLikeList.size() > 4)
			footerNoMoareDataTextView.setVisibility(View.VISIBLE);
		else
			footerNoMoareDataTextView.setVisibility(View.GONE);
		hasMoreData = false;
		footerLayout.setVisibility(View.GONE);
	}

	/**
	 * Compares this tab's user id with the logged-in user's uid, and returns false when nobody is
	 * logged in.
	 */
	private boolean isMe() {
		DorronoUser user = MagicBoxApplication.getInstance().getMovieUser();
		if (user != null&&userId.equals(user.getUid())) {
			return true;
		}
		return false;
	}

	/**
	 * Fetches the next page in the background. It returns a one-element array holding the response
	 * body or a status code: "-2" offline, "-3" empty or null response, "-1" exception.
	 */
	private class LastMoreDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {

			isLoadMore = true;
			String[] flag = { "0" };
			if (!Helper.isConnect(activity)) {
				flag[0] = "-2";
				return flag;
			}
			// The page counter goes up before the request. onPostExecute lowers it again on
			// failure.
			page++;
			try {
				String result = HttpCenter.getLikeList(userId, page);
				if (null != result && result.length() > 0) {
					flag[0] = result;
				} else {
					flag[0] = "-3";
				}
			} catch (Exception e) {
				flag[0] = "-1";
			}
			return flag;
		}

		protected void onPostExecute(String[] result) {

			if (result[0].equals("-3") || result[0].equals("-1") || result[0].equals("-2")) {
				// A failed page can be asked for again by the next scroll (offline returns before
				// page++).
				isLoadMore = false;
				if (!result[0].equals("-2"))
					page--;
			}
			if (result[0].equals("-3")) {
				Toast.makeText(activity, R.string.service_error,
						Toast.LENGTH_SHORT).show();
			} else if (result[0].equals("-1")) {
				Toast.makeText(activity, R.string.net_fail, Toast.LENGTH_SHORT)
						.show();
			} else if (result[0].equals("-2")) {
				Toast.makeText(activity, R.string.search_no_net,
						Toast.LENGTH_SHORT).show();
			} else {
				// An empty page means the end: showNoMoreData runs and isLoadMore stays true,
				// which together with hasMoreData false blocks further loads.
				ArrayList<Info_Movie> tempList = JsonToObject
						.JsonToUserLike(result[0]);
				if (tempList.size() == 0) {
					showNoMoreData();

				} else {
					// Appends the page, updates the footer and clears isLoadMore so the next
					// scroll can load more.
					DataCenter.mLikeList.addAll(tempList);
					changeFooter();
					isLoadMore = false;
					checkListSize();
					adapter.notifyDataSetChanged();
				}

			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Reloads from page 1, using the same status codes as LastMoreDataTask.
	 */
	private class RefreshDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {

			String[] flag = { "0" };
			if (!Helper.isConnect(activity)) {
				flag[0] = "-2";
				return flag;
			}
			page = 1;
			try {
				String result = HttpCenter.getLikeList(userId, page);
				if (null != result && result.length() > 0) {
					flag[0] = result;
				} else {
					flag[0] = "-3";
				}
			} catch (Exception e) {
				flag[0] = "-1";
			}
			return flag;
		}

		protected void onPostExecute(String[] result) {
			// The center animation is hidden and the footer animation starts whether the fetch
			// failed or succeeded.
			animationImageView.setVisibility(View.GONE);
			DorronoUtils.startLoadingAnimation(mContext,
					footerLoadingImageView);
			if (result[0].equals("-3")) {
				Toast.makeText(activity, R.string.service_error,
						Toast.LENGTH_SHORT).show();
			} else if (result[0].equals("-1")) {
				Toast.makeText(activity, R.string.net_fail, Toast.LENGTH_SHORT)
						.show();
			} else if (result[0].equals("-2")) {
				Toast.makeText(activity, R.string.search_no_net,
						Toast.LENGTH_SHORT).show();
			} else {
				// Replaces the shared list rather than appending. If the first page already holds
				// all items the server counted, paging ends. For example, count_collect 12 with 12
				// items ends paging, while 20 with 10 items leaves it open.
				DataCenter.clearLike();
				getTotalCount(result[0]);
				DataCenter.mLikeList.addAll(JsonToObject
						.JsonToUserLike(result[0]));
				if (DataCenter.mLikeList.size()==CollectTotalCount){
					showNoMoreData();
				}
				changeFooter();
				// Clears isLoadMore so scrolling can fetch page 2.
				isLoadMore = false;
				checkListSize();

				adapter.notifyDataSetChanged();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Reads rows straight from DataCenter.mLikeList, so any change to that list needs
	 * notifyDataSetChanged. getItem and getItemId both just return the position.
	 */
	public class MainAdapter extends BaseAdapter {

		public ArrayList<LikeViewHolder> likeViewHolders = new ArrayList<LikeViewHolder>();

		@Override
		public int getCount() {
			return DataCenter.mLikeList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			LikeViewHolder likeViewHolder;
			// A fresh row view is inflated only when none is recycled. Its holder is kept in the
			// view tag and also in likeViewHolders, so later calls skip the findViewById lookups.
			if (convertView == null) {
				likeViewHolder = new LikeViewHolder();
				likeViewHolders.add(likeViewHolder);
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.item_like, null);
				likeViewHolder.like_img = (RoundImage) convertView.findViewById(R.id.like_img);
				likeViewHolder.like_title = (TextView) convertView
						.findViewById(R.id.like_title);
				likeViewHolder.like_time = (TextView) convertView
						.findViewById(R.id.like_time);
				
				likeViewHolder.countCommentTextView = 
						(TextView) convertView.findViewById(R.id.countCommentTextView);
				likeViewHolder.countFavoriteTextView = 
						(TextView) convertView.findViewById(R.id.countFavoriteTextView);
				
				convertView.setTag(likeViewHolder);
			} else {
				likeViewHolder = (LikeViewHolder) convertView.getTag();
			}

			Info_Movie info_Movie = DataCenter.mLikeList.get(position);

			likeViewHolder.like_title.setText(info_Movie.title);
			likeViewHolder.like_time.setText(Helper.parseLength(info_Movie.length));
			// The thumbnail URL is passed through Helper.getEncodedURL before the image loader
			// fetches it into the round image.
			String imageUrl = Helper.getEncodedURL(info_Movie.thumbnail);
			likeViewHolder.countCommentTextView.setText(info_Movie.commentCount);
			likeViewHolder.countFavoriteTextView.setText(info_Movie.shareCount);
			imageLoader.displayImage(imageUrl, likeViewHolder.like_img,
					Helper.getImageLoaderOptionVideo(), animateFirstListener);
			return convertView;
		}

		class LikeViewHolder {
			RoundImage like_img;
			TextView like_title;
			TextView like_time;
			TextView countCommentTextView;
			TextView countFavoriteTextView;
		}

	}

}
