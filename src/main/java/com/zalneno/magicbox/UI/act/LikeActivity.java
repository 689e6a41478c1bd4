/*
 * Shows the signed-in user's liked videos in a pull-to-refresh list backed by the shared
 * DataCenter.mLikeList, which the adapter reads directly for its count and rows. onCreate wires up
 * the views, reads the login state into uid, then asks DataDbUtil to sync likes with syncHander,
 * and any message that handler receives starts RefreshDataTask, which fetches page 1 and replaces
 * the list. Pulling down repeats that fetch, while pulling up runs LastMoreDataTask, which
 * requests the next page and appends it. Tapping a row opens the video detail screen for a result,
 * and a long press offers deletion; both paths remove the row from the shared list by position.
 */
package com.zalneno.magicbox.UI.act;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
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

import com.example.view.SildingFinishLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalneno.magicbox.R;
import com.zalneno.magicbox.UI.view.CircularImage;
import com.zalneno.magicbox.UI.view.FooterItem;
import com.zalneno.magicbox.UI.view.RoundImage;
import com.zalneno.magicbox.base.BaseActivity;
import com.zalneno.magicbox.base.TempObject;
import com.zalneno.magicbox.db.DataCenter;
import com.zalneno.magicbox.db.DataDbUtil;
import com.zalneno.magicbox.find.ActivityVideoDetail;
import com.zalneno.magicbox.http.HttpCenter;
import com.zalneno.magicbox.http.JsonToObject;
import com.zalneno.magicbox.act.AboutActivity;
import com.zalneno.magicbox.info.Info_Movie;
import com.zalneno.magicbox.info.Info_User;
import com.zalneno.magicbox.info.Info_Video;
import com.zalneno.magicbox.util.CommonUtil;
import com.zalneno.magicbox.util.Helper;
import com.zalneno.magicbox.util.MoliheRegister;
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

public class LikeActivity extends BaseActivity {
    private static final String TAG = "LikeActivity";
    public Context context;
    /**
     * Static, so it is shared by every instance of this activity and survives between them until
     * RefreshDataTask resets it to 1; LastMoreDataTask reads it to pick the next page.
     */
    private static int page = 1;
    /** The signed-in user's uid, whose likes the list pages through; set by checkLogin. */
    private String uid = "";
    private MainAdapter adapter;
    private DisplayImageOptions options;
    private DisplayImageOptions optionslikelogin;
    public ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions optionDefault;
    /**
     * One listener serves both the avatar and the row thumbnails, so each image URI fades in only
     * on its first display.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    private PullToRefreshListView xlistview;
    private ListView actualListView;
    private ImageView headback;
    private ImageView noConnectImageView;
    private RelativeLayout backLayout;
    private TextView headtitle;
    private RelativeLayout no_liked_layout;
    private RelativeLayout likeNotNetWork;
    private RelativeLayout likeHeader;
    private RelativeLayout rl_loading;
    private TextView line2;
    private TextView tvloginname, tvloginlikenum;
    private CircularImage imguserAvatar;
    private ImageView animationImageView;
    private AnimationDrawable animationDrawable;
    /**
     * Holds only the task started by syncHander, which is the one onDestroy can cancel; tasks
     * started by a pull-down are not stored here.
     */
    private RefreshDataTask getListRefreshTask;

    /**
     * 下拉刷新和上拉加载更多数据的实现
     */
    public PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        // Stamps the pull header with the current date and time, then reloads from page 1,
        // dropping any pages appended so far.
        @Override
        public void onPullDownToRefresh(
                PullToRefreshBase<ListView> refreshView) {
            // 下拉刷新任务。
            String label = DateUtils.formatDateTime(context,
                    System.currentTimeMillis(),
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                            | DateUtils.FORMAT_ABBREV_ALL);
            // Update the LastUpdatedLabel
            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

            // A new task is needed on every pull because an AsyncTask instance can run only once.
            new RefreshDataTask().execute();
        }

        // Asks for the page after the static page; that counter only advances once rows actually
        // arrive.
        @Override
        public void onPullUpToRefresh(
                PullToRefreshBase<ListView> refreshView) {
            // 上拉加载更多任务。
            new LastMoreDataTask().execute();

        }

    };
    // listview的监听器
    public AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int index,
                                long id) {
            // The list reports positions with one header view ahead of the adapter rows, so
            // adapter row 0 arrives as index 1; the footer arrives past the end and is rejected by
            // the range check below.
            int position = index - 1;
            // Recorded so that onActivityResult can remove this row if the detail screen reports
            // that the like was dropped.
            clickPostion = position;
            if (position < 0 || position >= DataCenter.mLikeList.size()) {
                return;
            }
            MobclickAgent.onEvent(context, "play_in_collect");
            Info_Movie info = DataCenter.mLikeList.get(position);
            final Intent intent_findDetail = new Intent(LikeActivity.this,
                    ActivityVideoDetail.class);
            String videoUrl = info.videolink;
            // The marker is joined with '&', so it is added as a further query parameter to the
            // stored link.
            videoUrl += "&MagicBoxApp=2.0";

            ArrayList<Info_Video> mUrlLinks = info.videos;
            // The playlink extra is added only when the first video has a non-empty first download
            // source; otherwise the detail screen receives only the url, id and title.
            if(mUrlLinks != null && mUrlLinks.size() > 0){
                ArrayList<String> downloadSources = mUrlLinks.get(0).downloadSources;
                if(downloadSources != null && downloadSources.size() > 0 && !TextUtils.isEmpty(downloadSources.get(0)))
                intent_findDetail.putExtra("playlink",mUrlLinks.get(0).downloadSources.get(0));
            }
            intent_findDetail.putExtra("url", videoUrl);
            intent_findDetail.putExtra("id", info.id);
            intent_findDetail.putExtra("title", info.title);
            intent_findDetail.putExtra("commentFrom", "3");
            // Started for a result under LIKEACTIVITY so that onActivityResult can recognise the
            // reply from this screen.
            LikeActivity.this.startActivityForResult(intent_findDetail, LIKEACTIVITY);
        }

    };

    public AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                       int position, long id) {
            // Same one-row header offset as in the click handler.
            int i = position - 1;
            // 头部和底部视图不对应收藏项
            if (i < 0 || i >= DataCenter.mLikeList.size()) {
                return false;
            }
            Info_Movie info = DataCenter.mLikeList.get(i);
            // The index is passed so the dialog removes the right row; the OK handler reads the
            // movie again from the list at that index.
            showDeleteLikeDialog(info.json, info.id, i);
            return true;
        }
    };
    /**
     * Index into DataCenter.mLikeList of the row most recently tapped.
     */
    private int clickPostion;
    private boolean isbottom = false;


    // 滑动时暂停图片加载，停止后恢复
    public AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Image loading stops while the list is dragged or flung and resumes only when it
            // comes to rest, so rows that merely scroll past are not decoded.
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE//空闲状态
                        :
                    imageLoader.resume();
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING://滑动状态正在快速滚动
                    imageLoader.pause();
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL://滑动状态
                    imageLoader.pause();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {

        }
    };

    /**
     * Handed to DataDbUtil.syncLike in onCreate, so the first server fetch begins only after the
     * sync posts a message. The Handler binds to the main thread that creates the activity, so the
     * task also starts there.
     */
    private Handler syncHander = new Handler() {
        public void handleMessage(Message msg) {
            animationImageView.setVisibility(View.VISIBLE);
            // Kept in a field so onDestroy can cancel it.
            getListRefreshTask = new RefreshDataTask();
            getListRefreshTask.execute();
        }
    };

    /**
     * Request code used for the detail screen and checked in onActivityResult.
     */
    private static final int LIKEACTIVITY = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_like);
        MoliheRegister.register(this);
        context = LikeActivity.this;
        // Row thumbnails are cached in memory and on disk, with the same placeholder shown while
        // loading, for an empty URI, and on failure.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_like)
                .showImageForEmptyUri(R.drawable.default_like)
                .showImageOnFail(R.drawable.default_like)
                .cacheInMemory(true).cacheOnDisc(true).build();

        // Avatar images are cached on disk only, not in memory.
        optionslikelogin = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_like_logindefault)
                .showImageForEmptyUri(R.drawable.img_like_logindefault)
                .showImageOnFail(R.drawable.img_like_logindefault)
                .cacheOnDisc(true).build();

        optionDefault = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisc(true).build();
        headback = (ImageView) findViewById(R.id.head_back);
        noConnectImageView = (ImageView) findViewById(R.id.noConnectImageView);
        backLayout = (RelativeLayout) findViewById(R.id.backLayout);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        headtitle = (TextView) findViewById(R.id.head_title);
        headtitle.setText("我的收藏");
        initAnimation();
        no_liked_layout = (RelativeLayout) findViewById(R.id.no_liked_layout);
        likeNotNetWork = (RelativeLayout) findViewById(R.id.likeNotNetWork);
        likeHeader = (RelativeLayout) findViewById(R.id.infos);
        rl_loading = (RelativeLayout) findViewById(R.id.rl_loading);
        line2 = (TextView) findViewById(R.id.like_line2);
        tvloginname = (TextView) findViewById(R.id.like_login_name);
        tvloginlikenum = (TextView) findViewById(R.id.like_login_likenum);
        imguserAvatar = (CircularImage) findViewById(R.id.like_login_userAvatar);
        adapter = new MainAdapter();
        xlistview = (PullToRefreshListView) findViewById(R.id.xlistview);
        xlistview.setOnScrollListener(onScrollListener);
        // Lets the user keep scrolling while a pull is in progress.
        xlistview.setScrollingWhileRefreshingEnabled(true);
        xlistview.setOnItemClickListener(onItemClickListener);
        xlistview.setOnItemLongClickListener(onItemLongClickListener);
        xlistview.setOnRefreshListener(onRefreshListener2);
        // BOTH enables pull-down and pull-up, which route to the two callbacks of
        // onRefreshListener2.
        xlistview.setMode(PullToRefreshBase.Mode.BOTH);
        actualListView = xlistview.getRefreshableView();
        // The footer is added before setAdapter, which older Android releases require.
        actualListView.addFooterView(new FooterItem(context));
        actualListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        registerForContextMenu(actualListView);
        actualListView.setAdapter(adapter);
        // Must run before any fetch, because both tasks send uid to the server; when logged out,
        // uid stays at its initial value.
        checkLogin();
        // The list stays hidden until RefreshDataTask's onPostExecute shows it, whatever the
        // result.
        xlistview.setVisibility(View.INVISIBLE);
        // The empty-list view is set only when online. Offline, the no-network layout is shown
        // instead, and only if the shared list holds no entries.
        if (Helper.isConnect(context)) {
            actualListView.setEmptyView(no_liked_layout);
        } else {
            noConnectImageView.setImageResource(R.drawable.no_connect);
            if (DataCenter.mLikeList != null && DataCenter.mLikeList.size() == 0) {
                likeNotNetWork.setVisibility(View.VISIBLE);
            }
        }
        // Starts the sync whose reply, through syncHander, triggers the first page load.
        DataDbUtil.getInstance().syncLike(syncHander);
        initSliding();
    }

    private void initAnimation() {
        animationImageView = (ImageView) findViewById(R.id.animationImageView);
        // The cast requires that the ImageView in the layout holds an AnimationDrawable. It runs
        // from here until onPostExecute hides it.
        animationDrawable = (AnimationDrawable) animationImageView.getDrawable();
        animationDrawable.start();
    }

    /**
     * Both branches hide the divider and the header block. When logged in, the stored login JSON
     * supplies the name, uid and avatar; when logged out, a prompt replaces the name and like
     * count.
     */
    public void checkLogin() {
        if (CommonUtil.getInstance().isLogin()) {
            line2.setVisibility(View.GONE);
            likeHeader.setVisibility(View.GONE);
            Info_User info = JsonToObject.JsonToUserHead(null, Helper.settings.getString("USER_LOGIN_JSONSTRING", null));
            tvloginname.setText(info.username);
            // The numeric uid is kept as its decimal string, for example 42 becomes "42", which is
            // what HttpCenter.getLikeList receives.
            uid = Integer.toString(info.uid);
            imageLoader.displayImage(info.avatar, imguserAvatar, optionslikelogin, animateFirstListener);
        } else {
            line2.setVisibility(View.GONE);
            likeHeader.setVisibility(View.GONE);
            tvloginname.setText("点击登录");
            tvloginname.setTextColor(getResources().getColor(R.color.uc_textcolor));
            tvloginlikenum.setText("同步收藏&播放历史至云端~");
        }
    }

    public void goSetting() {
        // Records the analytics event before opening AboutActivity.
        MobclickAgent.onEvent(context, "login_in_mylike");
        startActivity(new Intent(this, AboutActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on a reply to LIKEACTIVITY that carries result code 3.
        if (requestCode == LIKEACTIVITY && resultCode == 3) {
            // The default is true, so a code-3 reply without the dellike extra still removes the
            // row.
            boolean dellike = data.getBooleanExtra("dellike", true);
            if (dellike) {
                // Removes the row at the index recorded when it was tapped, then redraws the list.
                DataCenter.mLikeList.remove(clickPostion);
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void back(View view) {
        finish();
    }

    public void showTipDialog() {
        // The only button dismisses the dialog and clears first_mylike, so RefreshDataTask's
        // onPostExecute will not show the tip again.
        Dialog mTipDialog = new android.app.AlertDialog.Builder(LikeActivity.this)
                .setTitle(getString(R.string.looktip))
                .setMessage(getString(R.string.first_like))
                .setPositiveButton(R.string.know,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.cancel();
                                Helper.settings.edit().putBoolean("first_mylike", false).commit();
                            }
                        }).create();
        // Only the button can close it, so the flag is always written when the tip is dismissed
        // that way.
        mTipDialog.setCanceledOnTouchOutside(false);
        mTipDialog.show();
    }

    /**
     * On OK it shows the success toast, broadcasts the removal, then drops the row locally. Cancel
     * only closes the dialog.
     */
    public void showDeleteLikeDialog(final String json, final String id, final int position) {
        Dialog mDeleteDialog = new android.app.AlertDialog.Builder(this)
                .setTitle(getString(R.string.video_delete))
                .setPositiveButton(R.string.OK,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                MobclickAgent.onEvent(context, "delete_in_collect");
                                Toast.makeText(context, getResources().getString(R.string.collection_del_success), Toast.LENGTH_SHORT).show();
                                // The movie is read from the shared list at the given position,
                                // not taken from the json and id arguments.
                                final Info_Movie info_Movie = DataCenter.mLikeList.get(position);
                                final Intent likeIntent = new Intent();
                                likeIntent.setAction("likeaction");
                                likeIntent.putExtra("movieId", info_Movie.id);
                                likeIntent.putExtra("ischagelike", false);
                                likeIntent.putExtra("moviejson", info_Movie.json);
                                likeIntent.putExtra("fromLike", true);
                                // Sent before the removal below, because the extras come from the
                                // list entry at position. ischagelike false with fromLike true
                                // marks an unlike that started on this screen.
                                sendBroadcast(likeIntent);
                                DataCenter.mLikeList.remove(position);
                                adapter.notifyDataSetChanged();
                            }
                        })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.cancel();
                            }
                        }).create();
        mDeleteDialog.show();
    }

    @Override
    protected void onDestroy() {
        // cancel(false) lets a running background fetch finish, but AsyncTask then skips
        // onPostExecute, so the destroyed views are not touched.
        super.onDestroy();
        MoliheRegister.unRegister(this);
        adapter.clearMem();
        if (getListRefreshTask != null && !getListRefreshTask.isCancelled()) {
            getListRefreshTask.cancel(false);
        }
    }

    /**
     * 拉动后退的方法
     */
    private void initSliding() {
        // Swiping this layout finishes the activity; the list and its pull wrapper are registered
        // as touch views so the gesture is still detected over them.
        SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.lileLayout);
        mSildingFinishLayout
                .setOnSildingFinishListener(new SildingFinishLayout.OnSildingFinishListener() {

                    @Override
                    public void onSildingFinish() {
                        finish();
                    }
                });
        mSildingFinishLayout.setTouchView(actualListView);
        mSildingFinishLayout.setSecondTouchView(xlistview);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking starts here and is paired with onPageEnd in onPause.
        MobclickAgent.onPageStart(TAG); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    /**
     * Reads DataCenter.mLikeList directly instead of a copy, so every change to that list must be
     * followed by notifyDataSetChanged on the main thread. getItem returns the position itself,
     * not the movie.
     */
    public class MainAdapter extends BaseAdapter {

        /**
         * Gains one holder each time a new row view is inflated; recycled views reuse the holder
         * stored in their tag.
         */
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

        public void clearMem() {
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LikeViewHolder likeViewHolder;
            // A recycled view already has its holder in its tag; only new views are inflated and
            // looked up.
            if (convertView == null) {
                likeViewHolder = new LikeViewHolder();
                likeViewHolders.add(likeViewHolder);
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_like, null);
                likeViewHolder.like_img = (RoundImage) convertView.findViewById(R.id.like_img);
                likeViewHolder.like_title = (TextView) convertView.findViewById(R.id.like_title);
                likeViewHolder.like_time = (TextView) convertView.findViewById(R.id.like_time);
                convertView.setTag(likeViewHolder);
            } else
                likeViewHolder = (LikeViewHolder) convertView.getTag();

            Info_Movie info_Movie = DataCenter.mLikeList.get(position);
            likeViewHolder.like_title.setText(info_Movie.title);
            // Helper.parseLength turns the stored length into the display text.
            likeViewHolder.like_time.setText(Helper.parseLength(info_Movie.length));
            // The thumbnail URL passes through Helper.getEncodedURL before it is handed to the
            // image loader.
            String imageUrl = Helper.getEncodedURL(info_Movie.thumbnail);
            imageLoader.displayImage(imageUrl, likeViewHolder.like_img, options, animateFirstListener);
            return convertView;
        }

        class LikeViewHolder {
            RoundImage like_img;
            TextView like_title;
            TextView like_time;
        }
    }

    /**
     * 启动时更新
     */
    private class RefreshDataTask extends AsyncTask<Void, Void, String[]> {
        @Override
        protected String[] doInBackground(Void... params) {
            // The server's list, "-3" for no answer, or "-2" for no connection, which shows a toast
            // in onPostExecute.
            String[] flag = {"0"};
            if (Helper.isConnect(context)) {
                // Resets the shared page counter, so a later pull-up asks for page 2.
                page = 1;
                String list = HttpCenter.getLikeList(uid, page);
                // A null or empty reply becomes "-3"; any other reply is passed on unchanged as
                // the list JSON.
                flag[0] = TextUtils.isEmpty(list) ? "-3" : list;
            } else {
                flag[0] = "-2";
            }
            return flag;
        }

        @Override
        protected void onPostExecute(String[] result) {
            // Loading views are hidden and the list is shown before the result is checked, so a
            // failed first load still leaves the empty view visible.
            rl_loading.setVisibility(View.GONE);
            animationImageView.setVisibility(View.GONE);
            xlistview.setVisibility(View.VISIBLE);
            xlistview.onRefreshComplete();
            if (result[0].equals("-3")) {
                Toast.makeText(context, R.string.service_error,
                        Toast.LENGTH_SHORT).show();
            } else if (result[0].equals("-1")) {
                Toast.makeText(context, R.string.net_fail,
                        Toast.LENGTH_SHORT).show();
            } else if (result[0].equals("-2")) {
                Toast.makeText(context, R.string.search_no_net,
                        Toast.LENGTH_SHORT).show();
            } else {
                // A successful reply replaces the whole list rather than merging with it.
                if (DataCenter.mLikeList.size() != 0) {
                    DataCenter.mLikeList.clear();
                }
                DataCenter.mLikeList.addAll(JsonToObject.JsonToUserLike(result[0]));
                adapter.notifyDataSetChanged();
                if (CommonUtil.getInstance().isLogin()) {
                    // The count shown comes from TempObject, not from the number of rows loaded.
                    tvloginlikenum.setText("已收藏" + TempObject.getInstance().getCount_collect() + "部短片");
                }
                // isFinishing guards against showing a dialog on a closing activity. The tip
                // appears only once, and only if at least one like came back.
                if (!isFinishing() && Helper.settings.getBoolean("first_mylike", true) && DataCenter.mLikeList.size() > 0) {
                    // 第一次进入我的收藏时提示
                    showTipDialog();
                }
            }
            super.onPostExecute(result);
        }
    }

    /**
     * 上拉加载更多数据
     */
    private class LastMoreDataTask extends
            AsyncTask<Void, Void, String[]> {
        /**
         * The page number is worked out in the background and written to page only when rows come
         * back. For example, with page 1 this requests 2; ten rows set page to 2, while an empty
         * or failed reply leaves it at 1, so the next pull asks for 2 again.
         */
        private int requestedPage;

        @Override
        protected String[] doInBackground(Void... params) {
            String[] flag = {"0"};
            if (Helper.isConnect(context)) {
                // Reads the static page, which a pull-down that runs at the same time may reset to
                // 1.
                requestedPage = page + 1;
                String list = HttpCenter.getLikeList(uid, requestedPage);
                flag[0] = TextUtils.isEmpty(list) ? "-3" : list;
            } else {
                flag[0] = "-2";
            }
            return flag;
        }

        @Override
        protected void onPostExecute(String[] result) {
            // Closes the pull-up indicator first, so it never stays spinning whatever the outcome.
            xlistview.onRefreshComplete();
            if (result[0].equals("-3")) {
                Toast.makeText(context, R.string.service_error,
                        Toast.LENGTH_SHORT).show();
            } else if (result[0].equals("-1")) {
                Toast.makeText(context, R.string.net_fail,
                        Toast.LENGTH_SHORT).show();
            } else if (result[0].equals("-2")) {
                Toast.makeText(context, R.string.search_no_net,
                        Toast.LENGTH_SHORT).show();
            } else {
                ArrayList<Info_Movie> tempList = JsonToObject.JsonToUserLike(result[0]);
                // An empty page means the end of the likes: the user gets a toast, and neither the
                // list nor page changes.
                if (tempList.size() == 0) {
                    Toast.makeText(context, R.string.search_no_more, Toast.LENGTH_SHORT).show();
                } else {
                    page = requestedPage;
                    DataCenter.mLikeList.addAll(tempList);
                    adapter.notifyDataSetChanged();
                }
            }
            super.onPostExecute(result);
        }
    }

    // 加载网络图片时，首次显示的图片淡入

    private static class AnimateFirstDisplayListener extends
            SimpleImageLoadingListener {

        /**
         * Static, so the set of URIs already faded in persists across activities for the life of
         * the process; the synchronised list allows access from any thread.
         */
        static final List<String> displayedImages = Collections
                .synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
            // Nothing is animated when the load produced no bitmap.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // Later loads of a URI that has already faded in are shown directly, without the
                // 200 ms fade.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 200);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}
