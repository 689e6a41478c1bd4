/*
 * Runs a search screen where pressing Enter with text, tapping a hot-word label or retrying after
 * an error stores the keyword and starts a refresh on the refresh layout, whose refresh and
 * load-more callbacks call requestSearch with that keyword. requestSearch sends the paging mark to
 * the search API, parseSearchResult turns the reply into posts and stores the next mark, and the
 * posts are merged into resultList, which backs the adapter. showOnly switches the body between
 * the hot-word labels, the result list, the no-data text and the error view. Views are bound in
 * onViewCreated and released in onDestroyView, while resultList, hotwords and the saved scroll
 * state stay with the fragment so a rebuilt view can show earlier results.
 */
package com.dorrono.magicbox.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zalneno.magicbox.R;
import com.dorrono.android.lib.http.JsonArrayWrapper;
import com.dorrono.android.lib.http.JsonObjectWrapper;
import com.dorrono.android.lib.http.RequestParams;
import com.dorrono.android.lib.player.a.Logger2;
import com.dorrono.libs.log.DensityUtil;
import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.discovery.DiscoveryPost;
import com.dorrono.libs.magicbaselib.utils.http.HttpResponse;
import com.dorrono.libs.magicbaselib.utils.main.BaseFragment;
import com.dorrono.libs.magicbaselib.utils.main.FragmentAnimations;
import com.dorrono.libs.magicbaselib.utils.main.MagicTitleBar;
import com.dorrono.libs.magicbaselib.utils.storage.ConnectionUtils;
import com.dorrono.libs.magicbaselib.utils.video.VideoDetail;
import com.dorrono.libs.magicbaselib.utils.video.VideoInfoManager;
import com.dorrono.libs.magicbaselib.utils.view.refresh.LoadMoreRecyclerView;
import com.dorrono.libs.magicbaselib.utils.view.refresh.MagicRefreshLayout;
import com.dorrono.magicbox.adapter.DiscoveryVideoAdapter;
import com.dorrono.magicbox.adapter.SearchAdapter;
import com.dorrono.magicbox.databean.CountedItem;
import com.dorrono.magicbox.databean.SearchHotword;
import com.dorrono.magicbox.databean.UniqueBeanList;
import com.dorrono.magicbox.utils.ApiRequests;
import com.dorrono.magicbox.utils.AnalyticsUtil;
import com.dorrono.magicbox.utils.WebSchemeRouter;
import com.dorrono.magicbox.videoplay.CardVideoPlayFragment;
import com.dorrono.magicbox.videoplay.DetailVideoPlayFragment;
import com.dorrono.magicbox.view.LabelGroupLayout;
import com.dorrono.magicbox.view.LoadingPageErrorView;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends BaseFragment implements TextWatcher, View.OnClickListener, View.OnKeyListener, ConnectionUtils.ConnectivityListener,
		LoadMoreRecyclerView.MoreContentChecker, MagicRefreshLayout.LoadingListener, DiscoveryVideoAdapter.DiscoveryItemListener, LabelGroupLayout.OnLabelClickListener,
		LoadingPageErrorView.OnErrorRefreshListener {
	private static final String TAG = SearchFragment.class.getSimpleName();// 日志的TAG
	private static final int PAGE_SIZE = 20;// 每页大小
	private View navigationView;// 自定义导航栏视图
	private MagicRefreshLayout refreshLayout;// 刷新布局
	private RecyclerView.LayoutManager layoutManager;// 布局管理者
	private LoadingPageErrorView errorView;// 错误提示视图
	private TextView noDataTextView;// 无数据展示视图
	private EditText searchEditText;// 搜索文本框
	private TextView cancelTextView;// 取消视图
	private ImageView deleteImageView;// 删除图片
	private SearchAdapter adapter;// 适配器
	private LabelGroupLayout labelGroupLayout;// 标签组布局
	private String keyword = "";// 关键字
	/**
	 * requestSearch sets this to null on refresh, and parseSearchResult overwrites it from each
	 * parsed reply, so load-more asks for the page after the last one received; null or empty
	 * means no further page.
	 */
	private String mark;// 标记（作为请求搜索下一页关键字）
	/**
	 * hasMoreContent reads this flag, and requestSearch clears it once a reply brings no posts or
	 * no mark.
	 */
	private boolean hasMore = true;// 是否有更多的标记
	/**
	 * Only changed in place by clear and addAllUnique, never reassigned, because onCreate hands
	 * its item list to the adapter once; each change is followed by an adapter notify call.
	 */
	private UniqueBeanList resultList = new UniqueBeanList();// 结果列表
	private List<SearchHotword> hotwords = new ArrayList<SearchHotword>();// 热词列表
	/**
	 * Saved from the layout manager in onDestroyView and applied once in onActivityCreated, then
	 * reset to null so an old position is not restored twice.
	 */
	private Parcelable listState;// 列表状态

	/**
	 * Runs once per fragment instance: the adapter and the custom title view are built here,
	 * before onViewCreated, which looks up the search box, cancel and delete views inside
	 * navigationView.
	 */
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentLayoutRes(R.layout.fragment_search);// 设置内容视图布局资源ID
		super.delegate.setTitleBarVisible(true);
		adapter = new SearchAdapter(this, delegate);
		adapter.setOnDiscoveryItemListener(this);
		adapter.setData(resultList.getItems());
		//设置导航布局
		MagicTitleBar barView = super.delegate.getTitleBar();
		barView.setFlags(MagicTitleBar.FLAG_CUSTOM_VIEW);
		navigationView = View.inflate(getActivity(), R.layout.search_navigation_layout, null);
		barView.setCustomView(navigationView);
	}

	/**
	 * The pull target is the status title height plus 67 dp, and this fragment serves as both the
	 * loading listener and the more-content checker. The delete icon starts hidden until
	 * afterTextChanged sees text.
	 */
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		Logger2.info(TAG, "onViewCreated");
		super.onViewCreated(view, savedInstanceState);
		// 初始化视图
		refreshLayout = (MagicRefreshLayout) view.findViewById(R.id.searchMagicRefreshLayout);
		errorView = (LoadingPageErrorView) view.findViewById(R.id.searchErroLayout);
		noDataTextView = (TextView) view.findViewById(R.id.searchNoDataTextView);
		searchEditText = (EditText) navigationView.findViewById(R.id.searchEditText);
		cancelTextView = (TextView) navigationView.findViewById(R.id.searchCancelTextView);
		deleteImageView = (ImageView) navigationView.findViewById(R.id.searchDeleteImageView);
		labelGroupLayout = (LabelGroupLayout) view.findViewById(R.id.searchLabelGroupLayout);
		// 初始化布局管理者
		layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
		// 设置刷新距离
		refreshLayout.setProgressViewEndTarget(false, getResources().getDimensionPixelSize(R.dimen.status_title_height) + DensityUtil.dp2px(this
				.getActivity(), 67.0f));
		refreshLayout.getLoadMoreRecylerView().setHasFixedSize(true);
		refreshLayout.setLayoutManager(layoutManager);
		refreshLayout.setAdapter(adapter);
		refreshLayout.setOnLoadingListener(this);
		refreshLayout.setOnCheckMoreContentListener(this);
		// 设置监听器
		searchEditText.setOnKeyListener(this);
		searchEditText.addTextChangedListener(this);
		labelGroupLayout.setOnLabelClickListener(this);
		errorView.setOnClickErrorToRefreshListener(this);
		cancelTextView.setOnClickListener(this);
		deleteImageView.setOnClickListener(this);
		deleteImageView.setVisibility(View.GONE);
	}

	/**
	 * With no results yet the hot words are fetched and shown; otherwise the view is being rebuilt
	 * over kept results, so the saved scroll position is restored instead.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (resultList.isEmpty()) {
			requestHotwords();
		} else if (listState != null) {
			layoutManager.onRestoreInstanceState(listState);
			listState = null;
		}
	}

	/**
	 * 请求搜索
	 *
	 * @param kw
	 *            关键字
	 * @param refresh
	 *            是否刷新
	 */
	private void requestSearch(String kw, final boolean refresh) {
		// A refresh drops the mark so the first page is requested; load-more keeps the mark from
		// the previous reply to fetch the next page.
		Logger2.info(TAG, "request");
		if (refresh) {
			mark = null;
		}
		ApiRequests.searchGoods(kw, mark, PAGE_SIZE, new ApiRequests.ResponseCallback() {
			@Override
			public void onSuccess(int statusCode, HttpResponse response, RequestParams requestParams) {
				// The reply can arrive after onDestroyView has nulled the view fields, so nothing
				// is touched once the view is gone.
				if (getView() == null) {
					return;
				}
				refreshLayout.stopRefresh();// 停止刷新
				if (response.success) {
					CountedItem result = parseSearchResult(response.data);
					if (result != null) {
						if (refresh) {
							resultList.clear();
							adapter.notifyDataSetChanged();
						}
						List<DiscoveryPost> posts = result.getPosts();
						// A count of zero means nothing matched, so only the no-data text is shown
						// and the list is emptied.
						if (result.getCount() == 0) {
							showOnly(noDataTextView);
							resultList.clear();
							adapter.notifyDataSetChanged();
						} else if (posts != null && !posts.isEmpty()) {
							// The size is taken before adding, so the inserted range matches what
							// addAllUnique actually added, not posts.size(). For example, 20
							// items before and 37 after notifies positions 20 to 36.
							int oldSize = resultList.size();
							// 添加到结果列表中去
							resultList.addAllUnique(posts);
							// A refresh has just replaced the whole list, so a full notify is
							// used; load-more only appends, so just the new range is reported.
							if (refresh) {
								adapter.notifyDataSetChanged();
							} else {
								adapter.notifyItemRangeInserted(oldSize, resultList.size() - oldSize);
							}
							// hasMore follows the mark that parseSearchResult has just stored: a
							// non-empty mark keeps paging on, a null or empty one stops it.
							Logger2.info(TAG, "onSuccess : " + resultList.size() + "  " + result.getCount());
							// 动态指定是否有更多数据
							hasMore = TextUtils.isEmpty(mark) ? false : true;
						} else {
							// A nonzero count with an empty or missing post list also ends paging.
							hasMore = false;
						}
					}
				} else {
					// An unsuccessful response shows the no-data text; the error view is kept for
					// failed requests, handled in onFailure.
					showOnly(noDataTextView);
				}
			}

			@Override
			public void onFailure(int statusCode, String errorMessage, int throwable, RequestParams requestParams) {
				if (getView() == null) {
					return;
				}
				Logger2.error(TAG, errorMessage + "  " + throwable);
				refreshLayout.stopRefresh();// 停止刷新
				// A failed request empties the list and shows the error view, whose retry calls
				// onClickRefresh.
				resultList.clear();
				adapter.notifyDataSetChanged();
				showOnly(errorView);
			}
		});
	}

	/**
	 * 请求热词
	 */
	private void requestHotwords() {
		Logger2.info(TAG, "requestHotword");
		ApiRequests.getHotWords(new ApiRequests.ResponseCallback() {
			@Override
			public void onSuccess(int statusCode, HttpResponse response, RequestParams requestParams) {
				if (getView() == null) {
					return;
				}
				if (response.success) {// 响应成功
					hotwords.clear();
					hotwords.addAll(parseHotwords(response.dataArray));
					if (!hotwords.isEmpty()) {
						showOnly(labelGroupLayout);
						LayoutInflater inflater = LayoutInflater.from(getActivity());
						// Labels are added in hotwords order, so the index onLabelClick receives
						// selects the matching hot word.
						for (SearchHotword hotword : hotwords) {
							TextView tv = (TextView) inflater.inflate(R.layout.search_label_view, labelGroupLayout, false);
							tv.setText(hotword.getKw());
							labelGroupLayout.addView(tv);
						}
					}
				} else {// 响应失败
					Logger2.error(TAG, response.message);
				}
			}

			@Override
			public void onFailure(int statusCode, String errorMessage, int throwable, RequestParams requestParams) {
				if (getView() == null) {
					return;
				}
				Logger2.error(TAG, errorMessage + "  " + throwable);
			}
		});
	}

	/**
	 * 解析热词
	 *
	 * @param data
	 *            JSON数组
	 * @return 热词列表
	 */
	private List<SearchHotword> parseHotwords(JsonArrayWrapper data) {
		// Null data yields an empty list rather than null, so the caller can addAll without a
		// check.
		List<SearchHotword> list = new ArrayList<>();
		if (data != null) {
			list.addAll(JSON.parseArray(data.toString(), SearchHotword.class));
		}
		return list;
	}

	/**
	 * 解析结果
	 *
	 * @param data
	 *            json对象
	 * @return 返回搜索结果对象
	 */
	@Nullable
	private CountedItem parseSearchResult(JsonObjectWrapper data) {
		// count is read as a string and passed to Integer.parseInt, so a non-numeric value throws
		// NumberFormatException. mark is stored before the data_list check, so it is updated even
		// when this returns null.
		CountedItem result = new CountedItem();
		List<DiscoveryPost> list = new ArrayList<>();
		// 解析总个数
		int count = Integer.parseInt(data.getString("count"));
		// 解析标记
		mark = data.getString("mark");
		result.setCount(count);
		JsonArrayWrapper array = data.getChildArray("data_list");
		// Without data_list this returns null, and requestSearch then leaves the list and hasMore
		// as they were.
		if (array == null) {
			return null;
		}
		int size = array.length();
		if (size != 0) {
			for (int i = 0; i < size; i++) {
				DiscoveryPost item = parseItem(array.getObject(i));
				if (item != null) {
					list.add(item);
				}
			}
		}
		result.setPosts(list);
		return result;
	}

	@Nullable
	private DiscoveryPost parseItem(JsonObjectWrapper object) {
		// content_type defaults to "0"; only "0" items get the video fields copied in, and
		// onItemClick opens "0" items in the video player and "1" items as links.
		DiscoveryPost item = new DiscoveryPost();
		String contentType = object.getStringOr("content_type", "0");
		item.setContentType(contentType);
		item.setId(object.getString("id"));
		item.setOrderId(object.getStringOr("orderid", "0"));
		item.setFindId(object.getString("find_id"));
		item.setTitle(object.getStringOr("title", ""));
		item.setLink(object.getStringOr("link", ""));
		item.setCover(object.getStringOr("cover", ""));
		if ("0".equals(contentType)) {
			item.copyFrom(VideoInfoManager.getInstance().parseVideoInfo(object, false));
		}

		return item;
	}

	@Override
	public void onRefresh() {
		Logger2.info(TAG, "onRefresh");
		// Registered through setOnLoadingListener; asks for the first page of the stored keyword.
		requestSearch(keyword, true);
	}

	@Override
	public void onConnectivityChanged(Intent intent) {

	}

	@Override
	public boolean hasMoreContent() {
		// Answers the refresh layout's more-content check with the flag set in requestSearch.
		return hasMore;
	}

	@Override
	public void onLoadMore() {
		// Requests the next page using the mark kept from the last reply.
		requestSearch(keyword, false);
	}

	@Override
	public void onItemClick(int position, VideoDetail videoDetail) {
		// The items come from resultList, filled with DiscoveryPost objects built by parseItem,
		// which the cast depends on.
		DiscoveryPost post = (DiscoveryPost) videoDetail;
		if (post != null) {
			String type = post.getContentType();
			MagicLog.debug(TAG, "discoveryItem.getContentType(): " + type);
			if ("1".equals(type)) {
				WebSchemeRouter.openUrl(post.getLink(), delegate, false, "1");
			} else if ("0".equals(type)) {
				DetailVideoPlayFragment.createArguments(this, videoDetail,"16");
			}
		}
	}

	@Override
	public void onItemLongClick(int position, VideoDetail videoDetail) {
	}

	@Override
	public void onClickRefresh() {
		Logger2.info(TAG, "onClickErrorToRefresh");
		// Hides the error and reruns the last keyword through search, which shows the list and
		// starts a refresh.
		errorView.setVisibility(View.GONE);
		search(keyword);
	}

	@Override
	public void onLabelClick(int index) {
		Logger2.info(TAG, "onItemClick :" + index);
		SearchHotword hotword = hotwords.get(index);
		ApiRequests.countHotWordClick(hotword.getId());
		// Setting the text also fires afterTextChanged, which shows the delete icon.
		searchEditText.setText(hotword.getKw());
		search(hotword.getKw());
		new AnalyticsUtil.EventReporter("点击搜索标签").send();
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only the release of Enter triggers a search, so one press searches once instead of on
		// both down and up; returning false lets the EditText still handle the key.
		if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
			String kw = searchEditText.getText().toString().trim();
			if (TextUtils.isEmpty(kw)) {
				Logger2.info(TAG, "搜索关键字为空...");
			} else {
				search(kw);
			}
		}
		return false;
	}

	/**
	 * 搜索
	 *
	 * @param kw
	 *            搜索关键字
	 */
	private void search(String kw) {
		Logger2.info(TAG, "startRefresh");
		// The keyword is stored before startRefresh because onRefresh and onLoadMore read the
		// field, not an argument.
		showOnly(refreshLayout);
		this.keyword = kw;
		refreshLayout.startRefresh();
	}

	private void showOnly(View view) {
		// Hides every body view and then shows the given one, so only that view stays visible.
		labelGroupLayout.setVisibility(View.GONE);
		refreshLayout.setVisibility(View.GONE);
		noDataTextView.setVisibility(View.GONE);
		labelGroupLayout.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
		view.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Clearing the text hides the delete icon through afterTextChanged; cancel leaves the
		// screen through the delegate.
		switch (v.getId()) {
		case R.id.searchDeleteImageView:
			searchEditText.setText("");
			break;
		case R.id.searchCancelTextView:
			delegate.goBack();
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The scroll position is taken before layoutManager is dropped; detaching the adapter and
		// the text listener keeps the old views from being updated once they are gone.
		listState = layoutManager.onSaveInstanceState();
		refreshLayout.setAdapter(null);
		searchEditText.removeTextChangedListener(this);
		refreshLayout = null;
		errorView = null;
		noDataTextView = null;
		searchEditText = null;
		cancelTextView = null;
		labelGroupLayout = null;
		layoutManager = null;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable editable) {
		// The delete icon is visible only while the box holds text.
		String s = searchEditText.getText().toString();
		if (TextUtils.isEmpty(s)) {
			deleteImageView.setVisibility(View.GONE);
		} else {
			deleteImageView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void applyTransition(FragmentTransaction transaction, BaseFragment previous, BaseFragment next) {
		// Coming back from the detail player uses a shared-element transition between
		// "sourceImage" and "targetImage"; from the card player, transitions are cleared; anything
		// else uses the default.
		if (previous instanceof DetailVideoPlayFragment) {
			FragmentAnimations.applySharedElementTransition(transaction, previous, next, "sourceImage", "targetImage");
		} else if (previous instanceof CardVideoPlayFragment) {
			FragmentAnimations.clearTransitions(transaction, previous, next);
		} else {
			super.applyTransition(transaction, previous, next);
		}
	}
}
