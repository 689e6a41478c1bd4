/*
 * Shows a user's comments as a paged list inside a scrollable tab and lets the viewer reply to any
 * of them. onActivityCreated starts RefreshDataTask for page one, builds the list with a header
 * placeholder and a hidden footer, and attaches MainAdapter, which renders commentItemArrayList.
 * When the footer is on screen at a scroll-state change, LastMoreDataTask fetches the following
 * page and appends it. Both tasks read the total from the first parsed item to decide when to show
 * the no-more-data footer. Tapping a comment's text opens a reply popup whose send button goes
 * through postComment, and handler receives the post result.
 */
package com.zalneno.magicbox.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalneno.comment.Utils;
import com.zalneno.expression.Info_Emotion_main;
import com.zalneno.magicbox.R;
import com.zalneno.magicbox.UI.view.PopupWindowToComment;
import com.zalneno.magicbox.http.HttpCenter;
import com.zalneno.magicbox.http.MagicHttpCenter;
import com.zalneno.magicbox.usercenter.UC_LoginActivity;
import com.zalneno.magicbox.util.CommonUtil;
import com.zalneno.magicbox.util.EmotionUtil;
import com.zalneno.magicbox.util.Helper;
import com.zalneno.magicbox.util.JsonUtils;
import com.zalneno.magicbox.util.DorronoUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the scroll listener so scroll positions reach the tab holder and so paging can be
 * triggered from scroll-state changes.
 */
public class CommentListFragment extends ScrollTabHolderFragment implements AbsListView.OnScrollListener {

	private static final String ARG_POSITION = "position";
	private static final String ARG_USER_ID = "userId";
	private static final String TAG = "CommentListFragment";
	public ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new Helper.AnimateFirstDisplayListener();

	/**
	 * Tab index taken from the arguments and passed with each scroll event, so the holder can tell
	 * which tab scrolled.
	 */
	private int mPosition;
	/**
	 * Keeps a second LastMoreDataTask from starting while one is running; it is set before the
	 * task starts and cleared in its onPostExecute.
	 */
	private boolean isLoadMore = false;
	/**
	 * Read from the arguments bundle in onCreate, so each instance keeps its own id.
	 */
	private String userId = "";
	/**
	 * Number of the last page loaded; set to 1 on refresh and advanced only after a next page
	 * returns items.
	 */
	private int page = 1;
	/**
	 * Total comment count as reported on the first item of the latest response.
	 */
	private int totalCount;
	/**
	 * Replaced on every onActivityCreated, so it refers to the adapter of this fragment's current
	 * view.
	 */
	MainAdapter adapter;
	private ArrayList<String> mListItems;
	private View mRootView;
	private ListView mListView;
	private Context mContext;
	private View mHeaderView;
	private View mFooterView;
	private View activityEmpty;
	private TextView footerTextView;
	private ImageView footerLoadingImageView;
	private RelativeLayout footerLayout;
	private ImageView animationImageView;
	private TextView footerNoMoareDataTextView;
	private AnimationDrawable animationDrawable;
	private LayoutInflater layoutInflater;
	private CommentInfoHandler commentInfoHandler;
	/**
	 * Backing list for MainAdapter; refresh clears and refills this same instance while load-more
	 * appends to it.
	 */
	private ArrayList<ItemUserComment> commentItemArrayList = new ArrayList<ItemUserComment>();
	private PopupWindowToComment popupWindowToComment;
	/**
	 * Only ever assigned here, so postComment always sends the comment id and posts as a reply.
	 */
	private boolean isReply = true;
	/**
	 * Cleared when a post is sent and set again when handler gets a success or failure message, so
	 * a new post is refused while one is pending.
	 */
	private boolean enableToPost = true;
	/**
	 * Cast in onAttach; attaching to any other activity type throws ClassCastException.
	 */
	private ActivityUserPage activity;
	
	/**
	 * Values go into the arguments Bundle so onCreate can read them back, including when the
	 * framework recreates the fragment.
	 */
	public static Fragment newInstance(int position,String uid) {
		CommentListFragment f = new CommentListFragment();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		b.putString(ARG_USER_ID, uid);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (ActivityUserPage) getActivity();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPosition = getArguments().getInt(ARG_POSITION);
		userId = getArguments().getString(ARG_USER_ID);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_comment, null);
		return mRootView;
	}

	/**
	 * The refresh task starts before initView, but its onPostExecute runs on the main thread after
	 * this method returns, by which time mListView, the footer views and adapter are all assigned.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContext = getActivity();
		layoutInflater = LayoutInflater.from(mContext);
		// With no connection nothing is fetched; checkContent below swaps the list for the
		// no-connection view.
		if (Helper.isConnect(mContext)) {
			ShowLoading();
			page = 1;
			new RefreshDataTask().execute();
		}
		initView();
		adapter = new MainAdapter();
		mListView.setAdapter(adapter);
		mListView.setOnScrollListener(this);
		DorronoUtils.startLoadingAnimation(mContext, footerLoadingImageView);
		checkContent();
		setFooterClickToBlockListViewOnitemClick();
		setHeaderClickToBlockListViewOnitemClick();
	}

	private void initView() {
		mListView = (ListView) mRootView.findViewById(R.id.commentListView);
		activityEmpty = (View) mRootView.findViewById(R.id.fragmentcomemnt_empty);
		mFooterView = layoutInflater.inflate(R.layout.listview_footer, null);
		mHeaderView = layoutInflater.inflate(R.layout.view_header_placeholder, null);
		mListView.addHeaderView(mHeaderView);
		mListView.addFooterView(mFooterView);
		// Hidden until the first page arrives, so the isShown check in onScrollStateChanged cannot
		// start paging on an empty list.
		mFooterView.setVisibility(View.GONE);
		footerTextView = (TextView) mFooterView.findViewById(R.id.footerTextView);
		footerLoadingImageView = (ImageView) mFooterView.findViewById(R.id.footerLoadingImage);
		footerLayout = (RelativeLayout) mFooterView.findViewById(R.id.footerLayout);
		footerNoMoareDataTextView = (TextView) mFooterView.findViewById(R.id.footerNoMoareDataTextView);
	}

	/**
	 * Looks the image up itself because it runs before initView; the image's drawable must be an
	 * AnimationDrawable or the cast fails.
	 */
	private void ShowLoading() {
		animationImageView = (ImageView) mRootView.findViewById(R.id.animationImageView);
		animationImageView.setVisibility(View.VISIBLE);
		animationDrawable = (AnimationDrawable) animationImageView.getDrawable();
		animationDrawable.start();

	}

	/**
	 * Only hides the view; the animation is not stopped.
	 */
	private void hideLoading() {
		animationImageView.setVisibility(View.GONE);
	}

	/**
	 * An empty listener makes the footer clickable, so it takes the tap itself instead of the list
	 * treating it as an item click.
	 */
	private void setFooterClickToBlockListViewOnitemClick() {
		mFooterView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
	}

	private void setHeaderClickToBlockListViewOnitemClick() {
		mHeaderView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
	}

	private void checkContent() {
		if (!Helper.isConnect(mContext)) {
			View activityNoConnect = mRootView.findViewById(R.id.fragmentcomemnt_noconnect);
			mListView.setVisibility(View.GONE);
			activityNoConnect.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Places the first real row (position 1, after the header placeholder) scrollHeight pixels
	 * from the top so this tab lines up with the shared header. When scrollHeight is 0 and the
	 * list is already past the header, it returns early so the tab keeps its own position instead
	 * of jumping back.
	 */
	@Override
	public void adjustScroll(int scrollHeight) {
		if (scrollHeight == 0 && mListView.getFirstVisiblePosition() >= 1) {
			return;
		}
		mListView.setSelectionFromTop(1, scrollHeight);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mScrollTabHolder != null)
			mScrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, mPosition);
	}

	/**
	 * The footer is on screen only at the list's end, so seeing it means the user reached the
	 * bottom. Example: with a total of 25 and 20 loaded a load starts; once 25 are loaded the size
	 * check fails and no more requests go out.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (!isLoadMore && mFooterView.isShown()) {
			if (commentItemArrayList != null && commentItemArrayList.size() > 0
					&& commentItemArrayList.size() < commentItemArrayList.get(0).getTotal()) {
				// Set before execute so another state change cannot start a duplicate task.
				isLoadMore = true;
				new LastMoreDataTask().execute();
			}
		}
	}

	/**
	 * Loads the current page and replaces the list. doInBackground returns either the raw response
	 * or a marker: noconnect when offline, failed for an empty response or any exception.
	 */
	private class RefreshDataTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String flag = null;
			if (Utils.isConnect(mContext)) {
				// Preset so that an exception from the request, swallowed by the empty catch,
				// still reports failure.
				flag = "failed";
				try {
					String result = MagicHttpCenter.getUserCommentInfo(userId, page + "");
					if (TextUtils.isEmpty(result)) {
						flag = "failed";
					} else {
						flag = result;
					}
				} catch (Exception e) {

				}

			} else {
				flag = "noconnect";
			}
			return flag;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			hideLoading();
			if (result.equals("failed")) {
				Toast.makeText(mContext, R.string.service_error, Toast.LENGTH_SHORT).show();
			} else if (result.equals("noconnect")) {
				Toast.makeText(mContext, R.string.net_fail, Toast.LENGTH_SHORT).show();
			} else if (!TextUtils.isEmpty(result)) {
				ArrayList<ItemUserComment> getComments = JsonUtils.parseUserComment(result);
				if (getComments != null && getComments.size() != 0) {
					commentItemArrayList.clear();
					commentItemArrayList.addAll(getComments);
					totalCount = getComments.get(0).getTotal();
					// When this first page already holds every comment, the footer switches to its
					// no-more-data text and hides the loading row. The extra no-more-data line
					// shows only above 4 items: 3 of 3 hides it, 6 of 6 shows it.
					if (getComments.size() == totalCount) {
						footerTextView.setText(mContext.getResources().getString(R.string.NoMoreData));
						footerLayout.setVisibility(View.GONE);
						if (commentItemArrayList.size() > 4) {
							footerNoMoareDataTextView.setVisibility(View.VISIBLE);
						} else {
							footerNoMoareDataTextView.setVisibility(View.GONE);
						}
					}
					// Made visible even when more pages remain, which is what lets the scroll
					// listener detect the bottom.
					mFooterView.setVisibility(View.VISIBLE);
					adapter.notifyDataSetChanged();
				} else {
					// Offline, checkContent has already shown the no-connection view, so the empty
					// view is only used while connected.
					if (Helper.isConnect(mContext)) {
						mListView.setVisibility(View.GONE);
						activityEmpty.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	/**
	 * Fetches page + 1 and appends it to commentItemArrayList.
	 */
	private class LastMoreDataTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			isLoadMore = true;
			// The next page is requested; page advances only once that page has arrived.
			String flag = null;
			if (Utils.isConnect(mContext)) {
				flag = "failed";
				try {
					String result = MagicHttpCenter.getUserCommentInfo(userId, (page + 1) + "");
					if (TextUtils.isEmpty(result)) {
						flag = "failed";
					} else {
						flag = result;
					}
				} catch (Exception e) {

				}

			} else {
				flag = "noconnect";
			}
			return flag;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Cleared on every outcome, failure included, so the next scroll-state change can
			// retry the same page.
			isLoadMore = false;
			if (result.equals("failed")) {
				Toast.makeText(mContext, R.string.service_error, Toast.LENGTH_SHORT).show();
			} else if (result.equals("noconnect")) {
				Toast.makeText(mContext, R.string.net_fail, Toast.LENGTH_SHORT).show();
			} else if (!TextUtils.isEmpty(result)) {
				ArrayList<ItemUserComment> getComments = JsonUtils.parseUserComment(result);
				if (getComments != null && getComments.size() != 0) {
					commentItemArrayList.addAll(getComments);
					// Advanced only for a non-empty page, so a failed or empty response leaves
					// page where it was.
					page = page + 1;
					totalCount = getComments.get(0).getTotal();

					// Compares the accumulated size, not this page's size, with the total; e.g. 20
					// + 5 against a total of 25 ends paging.
					if (commentItemArrayList.size() == totalCount) {
						footerTextView.setText(mContext.getResources().getString(R.string.NoMoreData));
						footerLayout.setVisibility(View.GONE);
						if (commentItemArrayList.size() > 4) {
							footerNoMoareDataTextView.setVisibility(View.VISIBLE);
						} else {
							footerNoMoareDataTextView.setVisibility(View.GONE);
						}

					}
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Counts comment rows only; the header and footer are not part of MainAdapter.
	 */
	public int getItemCount() {
		return adapter.getCount();
	}

	/**
	 * getItem returns the position itself, not the comment; rows read commentItemArrayList
	 * directly.
	 */
	public class MainAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return commentItemArrayList.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			final ItemUserComment infoUserComment = commentItemArrayList.get(position);
			ItemUserPageComment comment;
			if (convertView == null) {
				comment = new ItemUserPageComment(mContext);
			} else {
				// Reuse by cast relies on every row this adapter returns being an
				// ItemUserPageComment.
				comment = (ItemUserPageComment) convertView;
			}
			comment.initData(infoUserComment);
			
			// The divider is hidden on the last row only.
			if (position == commentItemArrayList.size() - 1)
				comment.line.setVisibility(View.GONE);
			else {
				comment.line.setVisibility(View.VISIBLE);
			}

			final ItemUserPageComment finalView = comment;
			// A new listener is set on each bind so a recycled row replies to the comment it now
			// shows, not the one it was first built for.
			comment.descriptionView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(activity, "ReplyFromPersonalPageCommentList");
					// A new popup is made on each tap and stored in the field, which handler later
					// uses to close it.
					popupWindowToComment = new PopupWindowToComment(mContext);
					popupWindowToComment.showPopupWindow(finalView.descriptionView);
					popupWindowToComment.showInput(infoUserComment.getUsername());
					popupWindowToComment.postCommentView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String postContent = popupWindowToComment.commentEditText.getText().toString();
							postComment(infoUserComment.getVideoId(), infoUserComment.getCommentid(), postContent,
									infoUserComment.getContent_type());
						}
					});
				}
			});
			return comment;
		}
	}

	/**
	 * Checks run in order: a pending post shows a toast and returns, empty text shows a toast, and
	 * a logged-out user is sent to the login screen instead of posting. Otherwise enableToPost is
	 * cleared and HttpCenter.postComment sends the text with handler as the receiver of the
	 * result.
	 */
	private void postComment(String postID, String commentid, String postContent, String content_type) {

		if (!enableToPost) {
			Toast.makeText(mContext, "您评论的过快", Toast.LENGTH_SHORT).show();
			return;
		}
		if (postContent != null && postContent.length() > 0) {
			boolean isLogin = CommonUtil.getInstance().isLogin();
			if (isLogin) {

				if (TextUtils.isEmpty(postContent)) {
					enableToPost = true;
					Toast.makeText(mContext, "内容不能为空", Toast.LENGTH_SHORT).show();
				} else {
					enableToPost = false;
					if (!isReply) {
						HttpCenter.postComment(handler, postID, postContent, null, "2", content_type);
					} else {
						HttpCenter.postComment(handler, postID, postContent, commentid, "2", content_type);
					}
				}
				/**
				 * 判断是否包含表情
				 */
				List<Info_Emotion_main> temp_EmotionList = EmotionUtil.getInstance().getEmotionList();
				// Each emotion is matched in its bracketed form, e.g. [txt] for an emotion whose
				// text is txt; the first match logs one analytics event and ends the scan.
				for (int i = 0; i < temp_EmotionList.size(); i++) {
					String matchEmotion = "[" + temp_EmotionList.get(i).getTxt() + "]";
					if (postContent.contains(matchEmotion)) {
						MobclickAgent.onEvent(mContext, "comment_contain_face");
						break;
					}
				}

			} else {
				Intent intent = new Intent(mContext, UC_LoginActivity.class);
				startActivity(intent);
			}
		} else {
			Toast.makeText(mContext, "内容不能为空", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * arg1 carries the outcome: 1 closes the input and popup, -1 shows msg.obj as the toast text,
	 * and both re-enable posting.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {
				Toast.makeText(mContext, "回复成功", Toast.LENGTH_SHORT).show();
				// popupWindowToComment is already set here, since postComment is only reached from
				// that popup's send button.
				popupWindowToComment.cancelInput();
				MobclickAgent.onEvent(mContext, "message_center_reply");
				enableToPost = true;
				popupWindowToComment.view_bottommsgLayout.setVisibility(View.GONE);
				popupWindowToComment.dismiss();
			} else if (msg.arg1 == -1) {
				String temp = msg.obj.toString();
				enableToPost = true;
				Toast.makeText(mContext, temp, Toast.LENGTH_SHORT).show();
			}

		};
	};

	private class CommentInfoHandler extends Handler {

		WeakReference<ActivityUserPage> mUserPageWeak;

		public CommentInfoHandler(ActivityUserPage userPage) {
			mUserPageWeak = new WeakReference<ActivityUserPage>(userPage);
		}

		@Override
		public void handleMessage(Message msg) {
			final ActivityUserPage activityUserPage = mUserPageWeak.get();
			if (activityUserPage != null) {
				switch (msg.what) {
				case 1:
					animationImageView.setVisibility(View.GONE);
					if (msg.obj != null) {
						String result = msg.obj.toString();
						try {
							ArrayList<ItemUserComment> _commentItemArrayList = JsonUtils.parseUserComment(result);
							if (isLoadMore) {
								for (int i = 0; i < _commentItemArrayList.size(); i++) {
									commentItemArrayList.add(_commentItemArrayList.get(i));
								}
							} else {
								commentItemArrayList = _commentItemArrayList;
								mListView.setAdapter(adapter);
							}

							if (commentItemArrayList != null && commentItemArrayList.size() > 0) {
								if (commentItemArrayList.size() >= commentItemArrayList.get(0).getTotal()) {
									footerTextView.setText(activityUserPage.getResources().getString(
											R.string.NoMoreData));
									footerLayout.setVisibility(View.GONE);
									if (commentItemArrayList.size() > 4) {
										footerNoMoareDataTextView.setVisibility(View.VISIBLE);
									} else {
										footerNoMoareDataTextView.setVisibility(View.GONE);
									}
								}

							} else {
								if (Helper.isConnect(mContext)) {
									mListView.setVisibility(View.GONE);
									activityEmpty.setVisibility(View.VISIBLE);
								}
							}

							isLoadMore = false;
							if (mFooterView != null) {
								if (commentItemArrayList.size() > 0) {
									mFooterView.setVisibility(View.VISIBLE);
								}
							}
							adapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						return;
					}
					break;
				}
				super.handleMessage(msg);
			}
		}
	}

}
