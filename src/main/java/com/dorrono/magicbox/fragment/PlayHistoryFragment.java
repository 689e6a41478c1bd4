/*
 * Lists play history in a pull-to-refresh list that pages by the id of the last loaded video, and
 * lets an item be deleted from a long-press menu. Loads go through HistoryUtil, which answers via
 * onLoaded or onError. The loadingMore flag decides whether a result replaces the list or is
 * appended, and hasMore, worked out from the total count, decides whether another page may be
 * asked for. updateEmptyState switches between the list, an empty placeholder and an error view,
 * based on item count and connectivity. updateUi may be called before the view exists; it then
 * sets pendingUiUpdate, and onViewCreated replays the call. Connectivity changes and taps on the
 * error view both go through updateUi.
 */
package com.dorrono.magicbox.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.magicbox.R;
import com.dorrono.libs.log.DensityUtil;
import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.history.HistoryInfo;
import com.dorrono.libs.magicbaselib.utils.history.HistoryUtil;
import com.dorrono.libs.magicbaselib.utils.main.FragmentHelper;
import com.dorrono.libs.magicbaselib.utils.stats.PostStatsUtil;
import com.dorrono.libs.magicbaselib.utils.storage.ConnectionUtils;
import com.dorrono.libs.magicbaselib.utils.video.VideoDetail;
import com.dorrono.libs.magicbaselib.utils.view.menu.MenuDialog;
import com.dorrono.libs.magicbaselib.utils.view.menu.MenuItem;
import com.dorrono.libs.magicbaselib.utils.view.refresh.LoadMoreRecyclerView;
import com.dorrono.libs.magicbaselib.utils.view.refresh.MagicRefreshLayout;
import com.dorrono.libs.magicbaselib.utils.view.toast.CustomToast;
import com.dorrono.magicbox.adapter.DividerDecoration;
import com.dorrono.magicbox.adapter.PersonalVideoInfoAdapter;
import com.dorrono.magicbox.adapter.PlayHistoryAdapter;
import com.dorrono.magicbox.utils.FragmentAnimationUtils;
import com.dorrono.magicbox.videoplay.DetailVideoPlayFragment;
import com.dorrono.magicbox.view.LoadingPageErrorView;

import java.util.ArrayList;

public class PlayHistoryFragment extends Fragment implements
        HistoryUtil.ListCallback, HistoryUtil.SyncCallback, ConnectionUtils.ConnectivityListener,
        LoadMoreRecyclerView.MoreContentChecker, MagicRefreshLayout.LoadingListener,
        PersonalVideoInfoAdapter.PersonalItemListener, LoadingPageErrorView.OnErrorRefreshListener {

    public static final String TAG = "PlayHistoryFragment";

    private FragmentHelper pageHelper;
    private MagicRefreshLayout refreshLayout;
    private PlayHistoryAdapter adapter;
    private LoadingPageErrorView errorView;
    private MenuDialog deleteMenu;
    /**
     * Handed to the adapter in onCreate, so any change here must be followed by an adapter notify
     * call.
     */
    private ArrayList<HistoryInfo> historyList = new ArrayList<>();
    /**
     * Recomputed after each load. The list reads it through hasMoreContent to decide whether to
     * request more.
     */
    private boolean hasMore = false;
    /**
     * Set when a next page is requested and cleared only by onRefresh. In onLoaded it decides
     * between appending and replacing.
     */
    private boolean loadingMore = false;
    /**
     * Must be set before onViewCreated; when false, the recycler's padding is cleared to zero.
     */
    private boolean isEmbedded = false;
    /**
     * The item chosen by the last long press; the delete menu acts on it.
     */
    private HistoryInfo selectedItem = new HistoryInfo();
    /**
     * Records an updateUi call made while the views did not exist, so onViewCreated can replay it.
     */
    private boolean pendingUiUpdate;

    private LinearLayout emptyLayout;
    private ImageView emptyImageView;
    private TextView emptyTextView;

    public void setEmbedded(boolean embedded) {
        isEmbedded = embedded;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageHelper = FragmentHelper.findHelper(this);
        adapter = new PlayHistoryAdapter(this);
        adapter.setItemListener(this);
        adapter.setItems(historyList);

        // Paired with removeListener in onDestroy. While registered, each connectivity change runs
        // updateUi.
        ConnectionUtils.addListener(this);
        MagicLog.debug(TAG, TAG + "#onCreate  " + this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MagicLog.debug(TAG, TAG + "# onDestroy  " + this);
        adapter.setItemListener(null);
        adapter = null;
        ConnectionUtils.removeListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.fragment_playhistory, container, false);
        MagicLog.debug(TAG, TAG + "#onCreateView");
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (!isEmbedded) {
            LoadMoreRecyclerView listView = (LoadMoreRecyclerView) view.findViewById(R.id.playhistoryRecyclerView);
            listView.setPadding(0, 0, 0, 0);
        }


        refreshLayout = (MagicRefreshLayout) view.findViewById(R.id.playhistoryMagicRefreshLayout);

        refreshLayout.setProgressViewEndTarget(false, DensityUtil.dp2px(getActivity(), 57.0F));
        refreshLayout.getLoadMoreRecylerView().setHasFixedSize(true);
        refreshLayout.getLoadMoreRecylerView().setLoadingThreshold(10);
        refreshLayout.setLayoutManager(new LinearLayoutManager(getActivity()));
        refreshLayout.getLoadMoreRecylerView().addItemDecoration(new DividerDecoration(getActivity()));
        // The adapter comes from onCreate and outlives the view, so a recreated view shows the
        // same history list.
        refreshLayout.setAdapter(adapter);
        refreshLayout.setOnLoadingListener(this);
        refreshLayout.setOnCheckMoreContentListener(this);

        errorView = (LoadingPageErrorView) view.findViewById(R.id.history_error);
        errorView.setViewStyle(LoadingPageErrorView.STYLE_PARTIAL);
        errorView.setOnClickErrorToRefreshListener(this);
        bindEmptyViews(view);
        MagicLog.debug(TAG, TAG + "#onViewCreated");
        // Replays an updateUi that was requested while the view was gone.
        if (pendingUiUpdate) {
            updateUi();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dismissDeleteMenu();
        deleteMenu = null;
        clearEmptyViews();
        errorView.setOnClickErrorToRefreshListener(null);
        errorView = null;
        // Views are released here, but the adapter and historyList live on until onDestroy.
        refreshLayout.setAdapter(null);
        refreshLayout = null;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return FragmentAnimationUtils.createFragmentAnimation(this, transit, enter, nextAnim);
    }

    @Override
    public void onLoaded(ArrayList<HistoryInfo> videoDetails, int totalCount) {
        // A callback can arrive after the activity or view is gone. The result is then dropped and
        // historyList is left as it was.
        if (getActivity() == null || refreshLayout == null) {
            return;
        }

        refreshLayout.stopRefresh();
        if (!loadingMore) {
            historyList.clear();
        }

        // oldCount is where the append starts: with 20 items and 10 new ones, rows 20 to 29 are
        // announced as inserted.
        int oldCount = historyList.size();
        historyList.addAll(videoDetails);
        MagicLog.debug(TAG, TAG + "#onGetHistorySuccess" + " totalCount: " + videoDetails.size() + " / " + totalCount);

        if (!loadingMore) {
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyItemRangeInserted(oldCount, videoDetails.size());
        }

        // With 30 of 45 loaded, hasMore becomes true; with 45 of 45, it becomes false.
        if (historyList.size() < totalCount) {
            hasMore = true;
        } else {
            hasMore = false;
        }

        updateEmptyState();
    }

    @Override
    public void onError() {
        MagicLog.debug(TAG, TAG + "#onGetHistoryFail");
        // Same guard as onLoaded, so a late failure touches no released view.
        if (getActivity() == null || refreshLayout == null) {
            return;
        }

        refreshLayout.stopRefresh();
        updateEmptyState();
    }

    @Override
    public boolean hasMoreContent() {
        return hasMore;
    }

    @Override
    public void onLoadMore() {
        // With no items there is no cursor to page from.
        if (historyList == null || historyList.size() <= 0) {
            return;
        }

        if (hasMore) {
            // The last item's video id is the paging cursor. onRefresh passes null instead, to
            // load from the start.
            String endVideoId = historyList.get(historyList.size() - 1).getVideoId();
            loadingMore = true;
            HistoryUtil.getInstance().loadHistory(this, endVideoId);
        }

    }


    @Override
    public void onRefresh() {
        MagicLog.debug(TAG, TAG + "#onRefresh()");
        loadingMore = false;
        HistoryUtil.getInstance().loadHistory(this, null);
    }


    @Override
    public void onItemClick(int position, VideoDetail videoDetail) {
        if (videoDetail != null) {
            // Items with no detail are ignored on tap.
            DetailVideoPlayFragment.createArguments(this, videoDetail, "9");
        }
    }

    @Override
    public void onItemLongClick(int position, VideoDetail videoDetail) {
        // The adapter's items are historyList, so the cast to HistoryInfo holds for the rows it
        // shows.
        selectedItem = (HistoryInfo) videoDetail;
        showDeleteMenu();
    }


    private void bindEmptyViews(View view) {
        emptyLayout = (LinearLayout) view.findViewById(R.id.emptyLayout);
        emptyImageView = (ImageView) view.findViewById(R.id.emptyImageView);
        emptyTextView = (TextView) view.findViewById(R.id.emptyTextView);

        emptyImageView.setImageDrawable(getResources().getDrawable(R.mipmap.blank_history));
        emptyTextView.setText(getResources().getString(R.string.empty_hitstory));
    }

    private void clearEmptyViews() {
        emptyLayout = null;
        emptyImageView = null;
        emptyTextView = null;
    }

    public void updateEmptyState() {
        // Empty and offline shows the error view, empty and online shows the placeholder, and a
        // non-empty list hides both.
        if (historyList.size() == 0) {
            if (!ConnectionUtils.isConnected()) {
                if (errorView != null) {
                    emptyLayout.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                }
            } else {
                errorView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            }
        } else {
            errorView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
        }
        if (refreshLayout != null) {
            // Whichever branch ran, any load-more spinner is stopped.
            refreshLayout.getLoadMoreRecylerView().setLoadingMore(false);
        }
    }

    public void updateUi() {
        if (refreshLayout != null) {
            MagicLog.debug(TAG, TAG + "#updateUi  MagicRefreshLayout != null");
            pendingUiUpdate = false;
            // When offline, no request is made; only the empty or error state is redrawn.
            if (!ConnectionUtils.isConnected()) {
                updateEmptyState();
            } else {
                refreshLayout.startRefresh();
            }
        } else {
            MagicLog.debug(TAG, TAG + "#updateUi MagicRefreshLayout == null");
            pendingUiUpdate = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MagicLog.debug(TAG, TAG + "# onPause");
        // Pairs with onPageStart in onResume under the same "History" page name.
        PostStatsUtil.getInstance().onPageEnd(getActivity(), "History");
    }

    @Override
    public void onResume() {
        super.onResume();
        MagicLog.debug(TAG, TAG + "# onResume");
        PostStatsUtil.getInstance().onPageStart(getActivity(), "History");
    }

    @Override
    public void onClickRefresh() {
        updateUi();
    }

    @Override
    public void onConnectivityChanged(Intent intent) {
        updateUi();
    }


    MenuDialog.MenuListener menuListener = new MenuDialog.MenuListener() {
        @Override
        public void onItemClick(int which) {
            switch (which) {
                case 0:
                    if (selectedItem != null) {
                        MagicLog.debug(TAG, "remove history: " + selectedItem.getVideoId() + " -> "
                                + selectedItem.getTitle());
                        HistoryUtil.getInstance().removeHistory(selectedItem.getVideoId(),
                                PlayHistoryFragment.this);
                        // The row is removed locally only when online. When offline, removeHistory
                        // is still called, but the list keeps the item.
                        if (ConnectionUtils.isConnected()) {
                            // The index is taken before removal, so notifyItemRemoved points at
                            // the row that was deleted.
                            int index = historyList.indexOf(selectedItem);
                            if (historyList.remove(selectedItem)) {
                                adapter.notifyItemRemoved(index);
                                updateEmptyState();
                            }
                        }
                    }
                    break;

                default:
                    break;
            }

        }

        @Override
        public void onDismiss() {
        }
    };

    private void showDeleteMenu() {
        ArrayList<MenuItem> menuItems = new ArrayList<>();
        menuItems.add(new MenuItem("删除", Color.BLACK));
        // A new dialog is built on every long press, and it replaces the reference that
        // dismissDeleteMenu later uses.
        deleteMenu = MenuDialog.create(getActivity(), menuItems, menuListener);
        deleteMenu.show();
    }

    public void dismissDeleteMenu() {
        if (deleteMenu != null) {
            deleteMenu.dismiss();
        }
    }

    @Override
    public void onSuccess() {
        if (getActivity() == null) {
            return;
        }
        // On success the code only logs; the row was already taken out in the menu handler when
        // online.
        MagicLog.debug(TAG, "onHistoryRemoveSuccess");
    }

    @Override
    public void onFailure() {
        MagicLog.debug(TAG, "onHistoryRemoveFail");
        if (getActivity() == null) {
            return;
        }
        // On failure a toast is shown, but a row already removed locally is not put back.
        CustomToast.makeText(getActivity(), getActivity().getResources().getString(R.string.remove_fail)).setDuration(2).show();
    }

}
