/*
 * Keeps a fixed number of home-screen video cards, indexed by position, each moving through the
 * status values NONE, READY, UPDATED and FAILED as its data is resolved. loadCardInfos reads each
 * position's saved video and task ids from SharedPreferences, refetches known videos by id and
 * asks the server for new videos for the empty positions. For each video it downloads a cover and
 * a blurred image, then binds an existing or new DownloadTask into a CardInfo. Statuses, drawables
 * and CardInfo objects live in per-position SparseArrays on the singleton, and every change is
 * reported through a weakly held CardListener on the main thread. init must run before any other
 * static method, since they all dereference the instance.
 */
package com.dorrono.magicbox.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import com.dorrono.android.lib.download.DownloadManager2;
import com.dorrono.android.lib.download.DownloadRequest;
import com.dorrono.android.lib.download.DownloadTask;
import com.dorrono.android.lib.download.event.TaskEvents;
import com.dorrono.libs.log.DensityUtil;
import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.card.CardItem;
import com.dorrono.libs.magicbaselib.utils.card.CardUtil;
import com.dorrono.libs.magicbaselib.utils.http.HttpException;
import com.dorrono.libs.magicbaselib.utils.stats.ErrorLogUtil;
import com.dorrono.libs.magicbaselib.utils.stats.PostStatsUtil;
import com.dorrono.libs.magicbaselib.utils.storage.CollectionUtils;
import com.dorrono.libs.magicbaselib.utils.storage.ConnectionUtils;
import com.dorrono.libs.magicbaselib.utils.storage.Downloader;
import com.dorrono.libs.magicbaselib.utils.storage.StorageUtils;
import com.dorrono.magicbox.main.MainApp;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import me.tangye.utils.async.Promise;
import me.tangye.utils.async.resolver.DirectResolver;
import me.tangye.utils.async.resolver.ExceptionResolver;
import me.tangye.utils.async.resolver.SimplePromiseResolver;
import me.tangye.utils.async.resolver.SimpleResolver;

/**
 * CardManager是用来管理首页几个推荐视频的。
 */
public class CardManager {
    /**
     * Log tag shared by every message this class writes.
     */
    public static final String TAG = "MoliheUtils";

    /**
     * Per-position status codes kept in statuses: NONE means nothing loaded or the card was
     * removed, READY means loading has begun, UPDATED means a CardInfo is bound, and FAILED means
     * fetching data or images failed.
     */
    public final static int STATUS_NONE = 0;
    public final static int STATUS_READY = 1;
    public final static int STATUS_FAILED = 2;
    public final static int STATUS_UPDATED = 3;
    /**
     * Singleton set once by init; the static accessors below dereference it without a null check.
     */
    private static CardManager instance = null;
    /**
     * Makes startRefresh load every position only on its first call in the process.
     */
    private static boolean refreshed = false;
    /**
     * Screen size captured in the constructor and read by the static image URL builders, so those
     * builders give correct sizes only after init.
     */
    public static int screenWidth;
    public static int screenHeight;
    private final Context appContext;

    /**
     * Target width of the blurred image; its height is derived from the screen aspect ratio in
     * getBlurImageUrl.
     */
    public final static int THUMB_WIDTH = 200;

    /**
     * Bound cards by position; writes and the scan in listUnusedCardFiles lock on this array
     * because that scan runs on a worker thread.
     */
    private final SparseArray<CardInfo> cardInfos;
    /**
     * One AtomicInteger per position, created up front for 0 to cardCount-1, so status reads and
     * updates never insert entries.
     */
    private final SparseArray<AtomicInteger> statuses;
    /**
     * Decoded images cached per position; a cached entry makes loadBlurImage or loadCoverImage
     * resolve without downloading again.
     */
    private final SparseArray<Drawable> blurDrawables;
    private final SparseArray<Drawable> coverDrawables;
    private final Handler mainHandler;
    private final DownloadManager2 downloadManager;
    /**
     * Held weakly so a registered screen is not kept alive by this manager; each dispatch reads it
     * again and skips the call when it has been cleared.
     */
    private WeakReference<CardListener> listener;
    private final Handler callbackHandler;
    private final int cardCount;

    /**
     * Only the first call builds the instance; later calls, including ones with a different
     * cardCount, are ignored.
     */
    @MainThread
    public static void init(MainApp app, int cardCount, Handler callbackHandler) {
        if (instance == null) {
            instance = new CardManager(app, cardCount, callbackHandler);
        }
    }

    public static int getCardCount() {
        return instance.cardCount;
    }

    /**
     * Builds the per-position arrays, registers this object on the download manager's event bus
     * for task events, and records the screen size used for image requests.
     */
    @MainThread
    private CardManager(MainApp app, int cardCount, Handler callbackHandler) {
        appContext = app;
        cardInfos = new SparseArray<CardInfo>(cardCount);
        statuses = new SparseArray<AtomicInteger>(cardCount);
        blurDrawables = new SparseArray<>(cardCount);
        coverDrawables = new SparseArray<>(cardCount);

        for (int i = 0; i < cardCount; i++) {
            // 初始化默认位置状态
            statuses.put(i, new AtomicInteger(STATUS_NONE));
        }
        listener = new WeakReference<>(null);
        mainHandler = new Handler(Looper.getMainLooper());
        this.callbackHandler = callbackHandler;
        downloadManager = app.getDownManager();
        downloadManager.getEventBus().register(this);
        this.cardCount = cardCount;
        screenWidth = DensityUtil.getScreenWidth(app);
        screenHeight = DensityUtil.getScreenHeight(app);
    }

    /**
     * Loads all positions, forcing the saved ids to be reread, but only once per process because
     * of the refreshed flag.
     */
    public static void startRefresh() {
        if (!refreshed) {
            refreshed = true;
            instance.refreshAll();
        }
    }

    @MainThread
    private void refreshAll() {
        refreshCards(true);
    }

    /**
     * Builds the list 0..cardCount-1, so cardCount 3 gives positions {0, 1, 2}.
     */
    @MainThread
    private void refreshCards(boolean forceUpdateFromDatabase) {
        MagicLog.debug(TAG, "刷新所有CardInfo, forceUpdateFromDatabase=" + forceUpdateFromDatabase);
        int[] positions = new int[cardCount];
        for (int i = 0; i < positions.length; i++) {
            positions[i] = i;
        }
        loadCardInfos(forceUpdateFromDatabase, positions);
    }

    /**
     * Splits the given positions into two groups: positions with a saved video id go to
     * videoIds/mapping to be refetched by id, and empty or duplicate positions go to missed to
     * receive new videos from the server. A position is handled only when forced or when it has no
     * CardInfo yet, and positions at or beyond cardCount are skipped. Every handled position is
     * set to READY synchronously, before either fetch starts, which callers such as displayCard
     * and reloadCards rely on.
     */
    @MainThread
    private void loadCardInfos(boolean forceUpdateFromDatabase, final int... positions) {
        MagicLog.debug(TAG, "makeCardInfo(force=" + forceUpdateFromDatabase + ", count=" + positions.length + ")");
        final ArrayList<String> videoIds = new ArrayList<String>();
        final Map<String, LocalCardInfo> mapping = new HashMap<String, LocalCardInfo>();
        final List<Integer> missed = new ArrayList<Integer>();

        for (int position : positions) {
            if (position >= cardCount) {
                continue;
            }
            // 每一个位置，将之前的设置Card准备状态，准备需要下载的情况
            if (forceUpdateFromDatabase || getCardInfo(position) == null) {
                LocalCardInfo permStoredIds = LocalCardInfo.loadIds(
                        appContext, position);

                // A video id already in mapping means an earlier position in this pass saved the
                // same video. For example, if positions 0 and 2 both saved id "v1", position 2 is
                // deleted, its ids are cleared, and it joins missed to get a fresh video.
                if (permStoredIds == null || TextUtils.isEmpty(permStoredIds.videoId) ||
                        mapping.containsKey(permStoredIds.videoId)) {
                    if (permStoredIds != null && mapping.containsKey(permStoredIds.videoId)) {
                        MagicLog.warn(TAG, "重复视频(" + permStoredIds.position + ") " +
                                "第info" + "(pos=" + permStoredIds.position + ",id=" + permStoredIds.videoId + ")");
                        // deleteCard only acts when a CardInfo exists at this position; the prefs
                        // are cleared separately on the next line so the stale id is dropped
                        // either way.
                        deleteCard(permStoredIds.position);
                        LocalCardInfo.clearIds(appContext, permStoredIds.position);
                    }
                    missed.add(position);
                    MagicLog.debug(TAG, "准备:新获取(" + position + ")位置的数据");
                } else {
                    videoIds.add(permStoredIds.videoId);
                    mapping.put(permStoredIds.videoId, permStoredIds);
                    MagicLog.debug(TAG, "准备:LocalCardInfo(" + permStoredIds.position + ")已发现: " + permStoredIds.videoId);
                }
                updateStatus(position, STATUS_READY);
            }
        }

        // 如果videoIds有数据，说明之前就有下载过，只需要单纯绑定数据就可以
        if (videoIds.size() > 0) {
            // The callback removes each returned item from mapping by video id; whatever is left
            // afterwards was not returned by the lookup.
            fetchVideoInfosByIds(videoIds)
                    .then(new SimpleResolver() {
                        @Override
                        public Object resolve(Object item) {
                            ArrayList<CardItem> items = (ArrayList<CardItem>) item;
                            for (CardItem cardItem : items) {
                                final LocalCardInfo info = mapping.remove(cardItem.getVideoId());

                                if (info != null) {
                                    MagicLog.debug(TAG, "获取数据库CardItem(" + info.position + ")成功: " + cardItem.getTitle());
                                    // isStored rereads the prefs, so if the saved ids changed
                                    // since this pass read them, the old entry is skipped instead
                                    // of being bound.
                                    if (!info.isStored()) {
                                        MagicLog.error(TAG, "一次LocalCardInfo数据已经无效(" + info.position + ")");
                                        continue;
                                    }

                                    // A failure anywhere in preparing this card marks only its own
                                    // position FAILED and notifies the listener.
                                    prepareDownloadTask(cardItem, info).catchException(new ExceptionResolver() {
                                        @Override
                                        public Object onCatch(Throwable throwable) {
                                            MagicLog.warn(TAG, "最终获取任务失败(" + info.position + ") " + throwable.getMessage());
                                            updateStatus(info.position, STATUS_FAILED);
                                            dispatchFailed(info.position);
                                            return null;
                                        }
                                    });
                                } else {
                                    // 如果出现此情况，说明本地之前临时保存的数据，与数据库中不一致
                                    MagicLog.error(TAG, "id为" + cardItem.getVideoId() + "的数据" +
                                            "(由数据库)与原始请求id不一致" + ", " +
                                            "一般是因为videoId重复");
                                }
                            }

                            // 如果有mapping中的数据，说明没有从数据库中返回相应内容?
                            // 因为如果出现这种情况，一般是因为videoId重复，导致id不一致
                            if (mapping.size() > 0) {
                                // Leftover positions get their prefs cleared first, so the reload
                                // with force=false finds no saved ids, puts them into missed, and
                                // asks the server for new videos.
                                int[] reloadPositions = new int[mapping.size()];
                                int k = 0;
                                for (String id : mapping.keySet()) {
                                    LocalCardInfo info = mapping.get(id);
                                    LocalCardInfo.clearIds(appContext, info.position);
                                    reloadPositions[k++] = info.position;
                                }
                                MagicLog.debug(TAG, "需要重新加载数据");
                                loadCardInfos(false, reloadPositions);
                            }
                            return null;
                        }
                    }).catchException(new ExceptionResolver() {
                @Override
                public Object onCatch(Throwable throwable) {
                    MagicLog.warn(TAG, "本地获取失败的影片videos: " + videoIds.toString());
                    MagicLog.info(TAG, "从数据库获取失败, 但是本地SharePreference却有该视频", throwable);
                    // Only positions still in mapping are failed here; entries the success path
                    // had already removed are not touched again.
                    for (LocalCardInfo info : mapping.values()) {
                        updateStatus(info.position, STATUS_FAILED);
                        dispatchFailed(info.position);
                    }
                    return null;
                }
            });
        }

        // 如果missed有数据，则尝试从服务器取数据
        if (missed.size() > 0) {
            // Asks the server for as many cards as there are missed positions, then pairs items
            // with positions by index: item i goes to missed.get(i). Items beyond missed.size()
            // are ignored.
            fetchVideoInfos(missed.size())
                    .then(new SimpleResolver() {
                        @Override
                        public Object resolve(Object item) {
                            ArrayList<CardItem> items = (ArrayList<CardItem>) item;

                            for (int i = 0; i < items.size(); i++) {
                                if (i < missed.size()) {
                                    final CardItem cardItem = items.get(i);
                                    Integer missedInt = missed.get(i);
                                    final int position = missedInt;
                                    String videoId = cardItem.getVideoId();
                                    MagicLog.debug(TAG, "服务器获取数据(" + position + ")成功: " + cardItem.getTitle() + ",videoId: " + videoId);
                                    // Scans the saved ids of every position, not just this pass,
                                    // so a server video already shown elsewhere is rejected. A
                                    // match sets videoId to null, which sends this position into
                                    // the retry branch below.
                                    for (int j = 0; j < cardCount; j++) {
                                        LocalCardInfo loadIds = LocalCardInfo.loadIds(appContext, j);
                                        MagicLog.debug(TAG, "检查位置(" + j + "), LocalCardInfo=" + loadIds);
                                        if (loadIds != null && videoId != null && videoId.equals(loadIds.videoId)) {
                                            MagicLog.warn(TAG, "服务器获取数据重复, 只能重新makeInfo");
                                            videoId = null;
                                            break;
                                        }
                                    }

                                    if (videoId == null) {
                                        MagicLog.error(TAG, "服务器获取的videoId为空或者重复(" + position + ")");
                                        // The retry is posted to the main handler instead of being
                                        // run inside this callback, and uses force=false so
                                        // positions that have since gained a CardInfo are left
                                        // alone.
                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                loadCardInfos(false, position);
                                            }
                                        });
                                        continue;
                                    }

                                    MagicLog.debug(TAG, "服务器获取数据(" + position + ") videoId=" + videoId + ", 临时存储到本地");
                                    // Saves the video id with no task id right away, so a later
                                    // duplicate check or reload in this process sees the position
                                    // as taken before the images finish.
                                    LocalCardInfo.saveIds(appContext, position, videoId, null);
                                    // A new video always needs both images and a new download
                                    // task, so it takes the full loadCardImages path.
                                    loadCardImages(cardItem, position).catchException(new ExceptionResolver() {
                                        @Override
                                        public Object onCatch(Throwable throwable) {
                                            MagicLog.error(TAG, "获取Cover图片失败(" + position + ")");
                                            updateStatus(position, STATUS_FAILED);
                                            dispatchFailed(position);
                                            return null;
                                        }
                                    });
                                }
                            }
                            return null;
                        }
                    }).catchException(new ExceptionResolver() {
                @Override
                public Object onCatch(Throwable throwable) {
                    String msg = "从服务器获取失败";
                    // The status code and message are added to the log only for HttpException
                    // codes of 400 or above; other failures are logged with the bare message.
                    if (throwable instanceof HttpException) {
                        HttpException exception = ((HttpException) throwable);
                        int code = exception.getStatusCode();
                        if (code >= 400) {
                            msg += ", 状态码:" + code + ",错误信息" + exception.getMessage();
                        }
                    }
                    ErrorLogUtil.getInstance().logError("Get Video Info Error", "Android首页Card" + msg);
                    MagicLog.info(TAG, msg);
                    // A server failure marks every missed position FAILED, because none of them
                    // received an item.
                    for (int missedInt : missed) {
                        int position = missedInt;
                        updateStatus(position, STATUS_FAILED);
                        dispatchFailed(position);
                    }
                    return null;
                }
            });
        }
    }

    /**
     * Rebuilds a card from saved ids. It rejects when the fetched item's video id differs from the
     * saved one. With no saved task id it falls back to a full loadCardImages. Otherwise it loads
     * both images, looks up the saved download task by id, and binds it with CardInfo.create. The
     * returned promise rejects on any of these failures, and loadCardInfos marks the position
     * FAILED.
     */
    @MainThread
    private Promise<DownloadTask> prepareDownloadTask(final CardItem cardItem, final LocalCardInfo info) {
        final int position = info.position;
        // 如果上次缓存的数据和现在获得的不一致，则一切操作徒劳
        if (!cardItem.getVideoId().equals(info.videoId)) {
            return Promise.make(new Promise.DirectFunction<DownloadTask>() {
                @Override
                public void run(Promise.Locker<DownloadTask> locker) {
                    MagicLog.warn(TAG, "本地存储的info与cardItem对应的VideoID不一致");
                    locker.reject(new Exception("本地存储的info与cardItem对应的VideoID不一致"));
                }
            });
        }
        // An empty task id means the earlier run saved the video id but never created its download
        // task, so a new task has to be made.
        if (TextUtils.isEmpty(info.taskId)) {
            // 只好进行一次全新的加载，获取Cover图片 -> 新建DownloadTask -> 绑定数据
            return loadCardImages(cardItem, position);
        }
        // 重新获取两张图片，然后绑定已有的下载任务
        return Promise.all(CollectionUtils.<Promise<?>>newArrayList(loadCoverImage(cardItem, position), loadBlurImage(cardItem, position)))
                .then(new SimplePromiseResolver() {
                    @Override
                    public Object resolve(Object o) {
                        return handleImages((Object[]) o);
                    }

                    public Promise<DownloadTask> handleImages(Object[] params) {
                        return downloadManager.getTaskAsync(info.taskId)
                                .then(new SimpleResolver() {
                                    @Override
                                    public Object resolve(Object o) {
                                        return handleTask((DownloadTask) o);
                                    }

                                    public DownloadTask handleTask(DownloadTask downloadTask) {
                                        MagicLog.debug(TAG, "获取下载任务成功(" + info.position + "): " + downloadTask.getTitle());
                                        CardInfo.create(appContext, info.position, cardItem, downloadTask);
                                        return downloadTask;
                                    }
                                })
                                .catchException(new ExceptionResolver() {
                                    @Override
                                    public Object onCatch(Throwable e) {
                                        // The error is passed on through Promise.throwException
                                        // rather than swallowed, so the rejection can reach the
                                        // caller's catchException in loadCardInfos.
                                        MagicLog.info(TAG, "获取下载任务(或图片下载)失败(只能删除任务重新开始, 详见代码)", e);
                                        Promise.throwException((Exception) e);
                                        return null;
                                    }
                                });
                    }
                });
    }

    /**
     * Loads blur and cover images together, then creates a new download task and binds it into a
     * CardInfo. That both saves the task id in the prefs and sets the position to UPDATED.
     */
    @MainThread
    private Promise<DownloadTask> loadCardImages(final CardItem item, final int position) {
        final Promise<?> blurFuture = loadBlurImage(item, position);
        final Promise<?> coverFuture = loadCoverImage(item, position);

        return Promise.all(CollectionUtils.newArrayList(blurFuture, coverFuture))
                .then(new DirectResolver() {
                    @Override
                    public Object resolve(Object o) {
                        return handleImages((Object[]) o);
                    }

                    public DownloadTask handleImages(Object[] params) {
                        MagicLog.debug(TAG, "图片下载(" + position + ")完成, 创建视频下载任务: " + item.getTitle());
                        return createDownloadTask(item);
                    }

                    // An image failure is rethrown through Promise.throwException, so no download
                    // task is created for a card that lacks its images.
                    @Override
                    public Object reject(Exception e) {
                        return handleImageFailure(e);
                    }

                    public DownloadTask handleImageFailure(Exception e) {
                        MagicLog.warn(TAG, "Cover图片下载失败");
                        Promise.throwException(e);
                        return null;
                    }
                })
                .then(new SimpleResolver() {
                    @Override
                    public Object resolve(Object o) {
                        return handleTask((DownloadTask) o);
                    }

                    public DownloadTask handleTask(DownloadTask downloadTask) {
                        MagicLog.debug(TAG, "新建下载任务成功(" + position + "): " + downloadTask.getTitle());
                        CardInfo.create(appContext, position, item, downloadTask);
                        return downloadTask;
                    }
                });
    }

    @MainThread
    Promise<ArrayList<CardItem>> fetchVideoInfosByIds(ArrayList<String> videoIds) {
        return CardUtil.getInstance().fetchCardsByIds(videoIds);
    }

    @MainThread
    Promise<ArrayList<CardItem>> fetchVideoInfos(int count) {
        return CardUtil.getInstance().fetchCards(count);
    }

    /**
     * The destination comes from getCardViewFile, so cards whose video URLs end in the same file
     * name share one target file.
     */
    @MainThread
    private DownloadTask createDownloadTask(CardItem item) {
        MagicLog.debug(TAG, "新建DownloadTask: videoId: " + item.getVideoId());

        DownloadRequest request = DownloadRequest.builder()
                .setUrl(item.getVideoFile())
                .setDescription(item.getIntro())
                .setTitle(item.getTitle())
                .setDestination(getCardViewFile(item))
                .setMd5(item.getMd5())
                .build();
        return downloadManager.createTask(request);
    }

    /**
     * Tears down one card: it resets the prefs and status, drops the cached drawables, deletes
     * both image files and marks them as needing download again, so a later load fetches fresh
     * images. setCountdownDelete is called while the CardInfo is still in cardInfos, because it
     * looks the card up there; the cardInfos entry is removed last, under the lock that
     * listUnusedCardFiles also takes.
     */
    @MainThread
    private void removeCard(@NonNull final CardInfo info) {
        final int position = info.position;
        disableDeleteTips();
        // The download task is kept but allowed to run on Wi-Fi again before it is detached from
        // the card.
        info.task.setWifiAllowed(true);
        LocalCardInfo.clearIds(appContext, position);
        updateStatus(position, STATUS_NONE);
        coverDrawables.delete(position);
        blurDrawables.delete(position);
        setCountdownDelete(position, false);
        File blurFile = getBlurFile(position);
        blurFile.delete();
        saveImageDownloadState(true, position, true);
        File coverFile = getCoverFile(position);
        coverFile.delete();
        saveImageDownloadState(false, position, true);
        synchronized (cardInfos) {
            cardInfos.delete(position);
        }
    }

    /**
     * 下载图片，并且在下载成功后进入缓存
     *
     * @return 是否开始了新的下载
     */
    private boolean downloadImageFile(final String url, final int width,
                                      final int height, final File file, final Promise.Locker<Drawable> locker,
                                      final boolean isBlur, final int position) {
        final boolean startDownload;
        // Downloads when the saved need-flag is still true, or when the file is missing or is not
        // a regular file; otherwise it decodes the existing file. The flag is set to true when a
        // download starts and reset to false only after the drawable is stored, so a download that
        // was interrupted leaves it true and forces a fresh download next time even if a partial
        // file exists.
        if (isImageDownloadNeeded(isBlur, position) || !file.exists() || !file.isFile()) {
            MagicLog.verbose(TAG, "开始图片" + (isBlur ? "blur" : "cover")
                    + "加载(" + position + "), url=" + url
                    + ", file=" + file.getAbsolutePath());
            // 取消之前的下载任务
            cancelImageDownload(isBlur, position);
            MagicLog.debug(TAG, "开始下载图片: " + file.getName());
            // The timeout passed is 30 * 500, which is 15000.
            int requestId = Downloader.create(appContext).setUrl(url)
                    .setTimeout(30 * 500).setTarget(file)
                    .setCompletionListener(new Downloader.CompletionListener() {
                        @Override
                        public void onComplete(@Nullable Exception e, @NonNull Downloader.DownloadResult result) {
                            if (e != null) {
                                // A failed download deletes the target file, so the exists() check
                                // cannot mistake a partial file for a finished one.
                                file.delete();
                                MagicLog.debug(TAG, "图片下载失败: " + file.getName());
                                MagicLog.debug(TAG, "图片下载地址: " + result.url);
                                // A cancelled request rejects at once with no fallback; this is
                                // the case when a newer download for the same slot cancelled this
                                // one.
                                if (result.cancelled) {
                                    MagicLog.debug(TAG, "图片下载失败原因: 取消 " + e.getMessage());
                                    locker.reject(e);
                                } else {
                                    MagicLog.info(TAG, "下载失败错误信息: ", e);
                                    // A URL with an '@' is cut at its first '@', so
                                    // "cover.jpg@w200" becomes "cover.jpg"; a URL without '@' is
                                    // wrapped by ImageUrlBuilder.proxyUrl.
                                    final String newUrl = result.url.contains("@") ? result.url.substring(0, result.url.indexOf('@')) : ImageUrlBuilder.proxyUrl(result.url);
                                    // The fallback of a processed image ("@" suffix) is the original
                                    // image, then the image proxy. When the fallback is the same URL,
                                    // the chain stops and the promise is rejected. Otherwise the same
                                    // listener is reused, so fallbacks keep chaining.
                                    if (!newUrl.equals(result.url)) {
                                        final int requestId = Downloader.create(appContext)
                                                .setUrl(newUrl)
                                                .setTimeout(30 * 500)
                                                .setTarget(file)
                                                .setCompletionListener(this)
                                                .startDownload();
                                        // The new request id replaces the old one, so
                                        // cancelImageDownload stops the fallback request rather
                                        // than the failed one.
                                        saveImageDownloadState(isBlur, position, true);
                                        saveRequestId(isBlur, position, requestId);
                                    } else {
                                        MagicLog.debug(TAG, "图片最终还是下载失败: " + file.getName() + " (" + newUrl + ")");
                                        locker.reject(e);
                                        ErrorLogUtil.getInstance().logError("Get Video Image Error", "Android的Card图片下载失败(" + newUrl + ")");
                                    }
                                }
                            } else {
                                showLocalImage(result.file, width, height, locker);
                            }
                        }
                    }).startDownload();
            // Marks the slot as needing download and saves the request id right after the download
            // starts, so a restart or a later call can detect and cancel the unfinished request.
            saveImageDownloadState(isBlur, position, true);
            saveRequestId(isBlur, position, requestId);
            startDownload = true;
        } else {
            MagicLog.debug(TAG, "图片已存在本地: " + file.getName());
            showLocalImage(file, width, height, locker);
            startDownload = false;
        }
        return startDownload;
    }

    /**
     * Decodes the file scaled to width and height through Universal Image Loader and resolves the
     * locker with a BitmapDrawable. A decode failure deletes the file, so the next
     * downloadImageFile call downloads it again.
     */
    private void showLocalImage(final File file, final int width, final int height, final Promise.Locker<Drawable> lock) {
        MagicLog.debug(TAG, "图片下载成功: " + file.getAbsolutePath() + ", exist = " + file.exists());
        String uri = "file://" + Uri.decode(file.getAbsolutePath());
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(uri, new com.nostra13.universalimageloader.core.assist.ImageSize(width, height), new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                MagicLog.debug(TAG, "读取图片到内存成功" + file.getName());
                lock.resolve(new BitmapDrawable(appContext.getResources(), loadedImage));
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                MagicLog.warn(TAG, "读取图片失败(file exist=" + file.exists() + "): " + file.getName());
                file.delete();
                lock.reject(new Exception(failReason.getCause()));
            }
        });
    }

    /**
     * Returns at once with null when a blur drawable is already cached. Otherwise it downloads or
     * decodes the full-screen-size blur image on the main looper, then clears the need-flag and
     * caches the drawable. The flag is cleared only after decoding succeeds, so a failed decode
     * still leads to a new download later.
     */
    private Promise<?> loadBlurImage(final CardItem item, final int position) {
        if (blurDrawables.get(position) != null) {
            return Promise.resolveValue(null);
        }
        return Promise.make(new Promise.DirectFunction<Drawable>() {
            @Override
            public void run(Promise.Locker<Drawable> locker) {
                final String blurUrl = getBlurImageUrl(item);
                File blur = getBlurFile(position);
                downloadImageFile(blurUrl, screenWidth, screenHeight, blur, locker, true, position);
            }
        }, Looper.getMainLooper())
                .then(new SimpleResolver() {
                    @Override
                    public Object resolve(Object o) {
                        return storeBlurDrawable((Drawable) o);
                    }

                    public Void storeBlurDrawable(Drawable drawable) {
                        saveImageDownloadState(true, position, false);
                        blurDrawables.put(position, drawable);
                        return null;
                    }
                });
    }

    /**
     * Same flow as loadBlurImage, but for the cover, which is requested at full screen width and
     * half screen height.
     */
    private Promise<?> loadCoverImage(final CardItem item, final int position) {
        if (coverDrawables.get(position) != null) {
            return Promise.resolveValue(null);
        }
        return Promise.make(new Promise.DirectFunction<Drawable>() {
            @Override
            public void run(Promise.Locker<Drawable> locker) {
                final String coverUrl = getCoverImageUrl(item);
                File cover = getCoverFile(position);
                downloadImageFile(coverUrl, screenWidth, screenHeight / 2, cover, locker, false, position);
            }
        }, Looper.getMainLooper())
                .then(new SimpleResolver() {
                    @Override
                    public Object resolve(Object o) {
                        return storeCoverDrawable((Drawable) o);
                    }

                    public Void storeCoverDrawable(Drawable drawable) {
                        saveImageDownloadState(false, position, false);
                        coverDrawables.put(position, drawable);
                        return null;
                    }
                });
    }

    /**
     * On a 1080 x 1920 screen the cover URL asks for 1080 x 960.
     */
    public static String getCoverImageUrl(CardItem item) {
        return ImageUrlBuilder.sizedUrl(item.getCoverUrl(), screenWidth, screenHeight / 2);
    }

    /**
     * Keeps the screen aspect ratio at a width of 200: on a 1080 x 1920 screen the height is (200
     * / 1080) * 1920 = 355.55, truncated to 355.
     */
    public static String getBlurImageUrl(CardItem item) {
        int blurWidth = THUMB_WIDTH;
        int blurHeight = (int) ((THUMB_WIDTH / (float) screenWidth) * screenHeight);
        return ImageUrlBuilder.sizedBlurUrl(item.getCoverUrl(), blurWidth, blurHeight, 50, 20);
    }

    /**
     * Swaps the status atomically and reports the old and new values, so the listener sees each
     * transition, such as NONE to READY.
     */
    private void updateStatus(int position, int status) {
        int oldStatus = statuses.get(position).getAndSet(status);
        dispatchProgress(position, oldStatus, status);
    }

    /**
     * 获取位置状态
     *
     * @return 状态
     */
    public static int getStatus(int position) {
        return instance.statuses.get(position).get();
    }

    /**
     * Returns null when the cover for this position has not been decoded yet or was dropped by
     * removeCard.
     */
    public static Drawable getCoverDrawable(int position) {
        return instance.coverDrawables.get(position);
    }

    public static Drawable getBlurDrawable(int position) {
        return instance.blurDrawables.get(position);
    }

    public static boolean isStatus(int position, int status) {
        return instance.statuses.get(position).get() == status;
    }

    /**
     * 获取CardInfo.
     *
     * @return cardInfo (如果没有则为null)
     */
    public static CardInfo getCardInfo(int position) {
        return instance.cardInfos.get(position);
    }

    @MainThread
    public static void setListener(CardListener listener) {
        instance.listener = new WeakReference<>(listener);
    }

    /**
     * Replays the current state of one position to the listener. A bound card is sent as an
     * update; READY and FAILED are sent as they are. NONE starts a forced load, which sets READY
     * synchronously, so the dispatchReady right after it does fire. Any other status is only
     * logged.
     */
    @MainThread
    public static void displayCard(int position) {
        CardInfo cardInfo = getCardInfo(position);
        if (cardInfo != null) {
            instance.dispatchCardUpdate(position, cardInfo, true);
        } else if (isStatus(position, STATUS_READY)) {
            instance.dispatchReady(position);
        } else if (isStatus(position, STATUS_FAILED)) {
            instance.dispatchFailed(position);
        } else if (isStatus(position, STATUS_NONE)) {
            instance.loadCardInfos(true, position);
            instance.dispatchReady(position);
        } else {
            MagicLog.info(TAG, "display view error status (no card info), status = " + instance.statuses.get(position).get());
        }
    }

    /**
     * Reports the deletion with the card's video id only after removeCard has run; with no
     * CardInfo it only logs a warning.
     */
    @MainThread
    public static void deleteCard(int position) {
        CardInfo cardInfo = getCardInfo(position);
        if (cardInfo != null) {
            instance.removeCard(cardInfo);
            PostStatsUtil.getInstance().reportDeletePost(cardInfo.videoId, "0");
            MagicLog.debug("删除成功(" + position + ")");
        } else {
            MagicLog.warn("无法删除首页Card(" + position + "), CardInfo不存在, 不应该出现该问题");
        }
    }

    /**
     * Starts or cancels the card's countdown timer and then reports a removal change either way,
     * so the listener can redraw the delete state.
     */
    @MainThread
    public static void setCountdownDelete(int position, boolean start) {
        CardInfo cardInfo = getCardInfo(position);
        if (cardInfo != null) {
            CardTimer timer = cardInfo.timer;
            if (start) {
                timer.start();
                MagicLog.debug("启动倒计时删除(" + position + ")");
            } else {
                timer.cancel();
                MagicLog.debug("取消倒计时删除(" + position + ")");
            }
            instance.dispatchRemoved(position);
        } else {
            MagicLog.warn("无法启动倒计时删除Card(" + position + "), CardInfo或者Timer不存在, 不应该出现该问题");
        }
    }

    /**
     * Uses force=false, so positions that already have a CardInfo are skipped. dispatchReady then
     * fires only for positions that the load has just set to READY.
     */
    public static void reloadCards(int... positions) {
        instance.loadCardInfos(false, positions);
        for (int p : positions) {
            instance.dispatchReady(p);
        }
    }

    /**
     * Looks the video id up among bound cards and, if found, sends an update with start=true; an
     * unknown id does nothing.
     */
    @MainThread
    public static void updateCardByVideoId(String videoId) {
        CardInfo cardInfo = instance.findCardByVideoId(videoId);
        if (cardInfo != null) {
            instance.dispatchCardUpdate(cardInfo.position, cardInfo, true);
        }
    }

    @MainThread
    public static void notifyCardsReady() {
        instance.dispatchCardsReady();
    }

    /**
     * Runs inline when already on the main looper and posts otherwise, so every listener call
     * lands on the main thread.
     */
    private void runOnMainThread(Runnable r) {
        if (mainHandler.getLooper() == Looper.myLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    /**
     * Each dispatcher checks the status first, so a notification whose status has since changed is
     * dropped.
     */
    private void dispatchReady(final int position) {
        if (isStatus(position, STATUS_READY)) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    CardListener l = listener.get();
                    if (l != null) {
                        l.onCardReady(position);
                    }
                }
            });
        }
    }

    private void dispatchFailed(final int position) {
        if (isStatus(position, STATUS_FAILED)) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    CardListener l = listener.get();
                    if (l != null) {
                        l.onCardFailed(position);
                    }
                }
            });
        }
    }

    /**
     * The check against cardInfo.position skips delivery when the given CardInfo belongs to a
     * different position than the one announced.
     */
    private void dispatchCardUpdate(final int position, final CardInfo cardInfo, final boolean start) {
        if (isStatus(position, STATUS_UPDATED)) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    CardListener l = listener.get();
                    if (l != null && cardInfo.position == position) {
                        l.onCardUpdated(position, cardInfo, start);
                    }
                }
            });
        }
    }

    private void dispatchCardsReady() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                CardListener listener2 = listener.get();
                if (listener2 != null) {
                    listener2.onCardsReady();
                }
            }
        });
    }

    /**
     * Sent on every status change with no status check, unlike the ready, failed and update
     * dispatchers.
     */
    private void dispatchProgress(final int position, final int oldStatus, final int newStatus) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                CardListener l = listener.get();
                if (l != null) {
                    l.onProgressChanged(position, oldStatus, newStatus);
                }
            }
        });
    }

    private void dispatchCardInfo(final int position, final CardInfo info) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                CardListener l = listener.get();
                if (l != null) {
                    l.onCardBound(position, info);
                }
            }
        });
    }

    private void dispatchRemoved(final int position) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                CardListener l = listener.get();
                if (l != null) {
                    l.onCardRemoved(position);
                }
            }
        });
    }

    /**
     * Linear scan over all positions by download task uuid. cardInfo is reset to null after each
     * miss, so a scan that ends without a match returns null.
     */
    private CardInfo findCardByTaskId(String taskId) {
        CardInfo cardInfo = null;
        for (int i = 0; i < cardCount; i++) {
            cardInfo = getCardInfo(i);
            if (cardInfo != null && cardInfo.task.getUuid().equals(taskId)) {
                break;
            }
            cardInfo = null;
        }
        return cardInfo;
    }

    /**
     * Same scan as findCardByTaskId, matching on the item's video id.
     */
    private CardInfo findCardByVideoId(String videoId) {
        CardInfo cardInfo = null;
        for (int i = 0; i < cardCount; i++) {
            cardInfo = getCardInfo(i);
            if (cardInfo != null && cardInfo.item.getVideoId().equals(videoId)) {
                break;
            }
            cardInfo = null;
        }
        return cardInfo;
    }

    /**
     * Handlers for task events delivered by the download manager's event bus, which the
     * constructor registers this object on; these three only log their caller.
     */
    public void onEventMainThread(TaskEvents.TaskRemovedEvent event) {
        MagicLog.logCaller();
    }

    public void onEventMainThread(TaskEvents.TaskCreatedEvent event) {
        MagicLog.logCaller();
    }

    public void onEvent(TaskEvents.TaskGcEvent event) {
        MagicLog.logCaller();
    }

    /**
     * Any state change of a bound card's task is forwarded to the listener as onCardBound, and the
     * two state codes named in the comment are also reported to the error log.
     */
    public void onEventMainThread(TaskEvents.StateChangedEvent event) {
        CardInfo cardInfo = findCardByTaskId(event.task.getUuid());
        if (cardInfo != null) {
            dispatchCardInfo(cardInfo.position, cardInfo);
            // 64: 视频下载失败, 256: 视频校验失败
            if (event.newState == 64) {
                ErrorLogUtil.getInstance().logError("Download Video Error", "视频下载失败(videoId=" + cardInfo.item.getVideoId() + "), url=" + event.task.getUrl());
            } else if (event.newState == 256) {
                ErrorLogUtil.getInstance().logError("MD5 Error", "视频校验失败(videoId=" + cardInfo.item.getVideoId() + "), url=" + event.task.getUrl());
            }
        }
    }

    /**
     * Progress and blocked-network events only refresh the matching card through onCardBound;
     * events for tasks that no card owns are ignored.
     */
    public void onEventMainThread(TaskEvents.ProgressEvent event) {
        CardInfo cardInfo = findCardByTaskId(event.task.getUuid());
        if (cardInfo != null) {
            dispatchCardInfo(cardInfo.position, cardInfo);
        }
    }

    public void onEventMainThread(TaskEvents.NetworkBlockedEvent event) {
        CardInfo cardInfo = findCardByTaskId(event.task.getUuid());
        if (cardInfo != null) {
            dispatchCardInfo(cardInfo.position, cardInfo);
        }
    }

    /**
     * The ids of one position as saved in its own SharedPreferences file, so each position can be
     * cleared without touching the others.
     */
    public static class LocalCardInfo {
        public static final String VIDEO_ID_KEY = "videoId";
        public static final String TASK_ID_KEY = "taskId";

        public final String videoId;
        public final String taskId;
        public final int position;

        @Override
        public String toString() {
            return getClass().getSimpleName() + "[videoId=" + videoId + ",taskId=" + taskId + ",position=" + position + "]";
        }

        /**
         * One prefs file per position, for example "_molihe_card_2" for position 2.
         */
        protected static SharedPreferences getPrefs(Context context, int position) {
            return context.getSharedPreferences("_molihe_card_" + position, Context.MODE_PRIVATE);
        }

        protected LocalCardInfo(int position, String videoId, String taskId) {
            this.videoId = videoId;
            this.taskId = taskId;
            this.position = position;
        }

        /**
         * True only when the prefs for this position still hold exactly these ids, which shows
         * whether the record was overwritten or cleared after it was read.
         */
        public boolean isStored() {
            return this.equals(loadIds(instance.appContext, position));
        }

        /**
         * Equal when position, taskId and videoId all match, with two nulls counting as equal.
         */
        @Override
        public boolean equals(Object o) {
            boolean valid = false;
            if (o != null && o instanceof LocalCardInfo) {
                LocalCardInfo other = ((LocalCardInfo) o);
                if (other.position == this.position &&
                        equalsNullable(other.taskId, this.taskId) &&
                        equalsNullable(other.videoId, this.videoId)) {
                    valid = true;
                }
            }
            return valid;
        }

        private static boolean equalsNullable(String o1, String o2) {
            return (o1 != null && o1.equals(o2)) || (o1 == null && o2 == null);
        }

        /**
         * An empty videoId clears the whole file. Otherwise the video id is written, and the task
         * id only when it is non-empty, which is how loadCardInfos saves a new video before its
         * task exists.
         */
        public static void saveIds(Context context, int position, String videoId, String taskId) {
            SharedPreferences prefs = getPrefs(context, position);
            SharedPreferences.Editor editor = prefs.edit();
            if (TextUtils.isEmpty(videoId)) {
                editor.clear().apply();
            } else {
                editor.putString(VIDEO_ID_KEY, videoId);
                if (!TextUtils.isEmpty(taskId)) {
                    editor.putString(TASK_ID_KEY, taskId);
                }
                editor.apply();
            }
        }

        public static void clearIds(Context context, int position) {
            SharedPreferences prefs = getPrefs(context, position);
            prefs.edit().clear().apply();
        }

        /**
         * Missing keys read as empty strings, so null is returned only when both ids are empty. A
         * record with a video id but no task id comes back with taskId "".
         */
        public static LocalCardInfo loadIds(Context context, int position) {
            SharedPreferences prefs = getPrefs(context, position);
            String videoId = prefs.getString(VIDEO_ID_KEY, "");
            String taskId = prefs.getString(TASK_ID_KEY, "");
            if (TextUtils.isEmpty(videoId) && TextUtils.isEmpty(taskId)) {
                return null;
            }
            return new LocalCardInfo(position, videoId, taskId);
        }
    }

    /**
     * A LocalCardInfo that also holds the fetched item, the live download task and a delete
     * countdown timer.
     */
    public static class CardInfo extends LocalCardInfo {
        public final CardItem item;
        public final DownloadTask task;
        public final CardTimer timer;

        /**
         * Building a CardInfo also writes its video id and task uuid to the position's prefs, so a
         * later run can rebind the same task through prepareDownloadTask.
         */
        public CardInfo(Context context, int position, CardItem item, DownloadTask task) {
            super(position, item.getVideoId(), task.getUuid());
            this.item = item;
            this.task = task;
            this.timer = new CardTimer(position);
            saveIds(context, position, videoId, taskId);
        }

        /**
         * The only path that binds a card: it stores the CardInfo under the lock, sets the
         * position to UPDATED and then dispatches the update with start=false. The status must be
         * set before dispatching, because dispatchCardUpdate delivers only while the status is
         * UPDATED.
         */
        public static CardInfo create(Context context, int position, CardItem item, DownloadTask task) {
            CardInfo cardInfo = new CardInfo(context, position, item, task);
            synchronized (instance.cardInfos) {
                instance.cardInfos.put(position, cardInfo);
            }
            instance.updateStatus(position, STATUS_UPDATED);
            MagicLog.debug(TAG, "CardInfo(" + position + ") " + item.getTitle() + " 已更新, 下载状态:" + cardInfo.task.getState());
            instance.dispatchCardUpdate(position, cardInfo, false);
            return cardInfo;
        }
    }

    /**
     * Delete countdown built with the values 8000 and 1000; every tick and the finish each report
     * onCardRemoved for the position, so the listener can show the remaining time and act when it
     * runs out.
     */
    public static class CardTimer extends CountdownTimer {
        public final int position;

        public CardTimer(int position) {
            super(8000, 1000);
            this.position = position;
        }

        @Override
        public void onFinish() {
            instance.dispatchRemoved(position);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            instance.dispatchRemoved(position);
        }
    }

    /**
     * Every callback is invoked on the main thread through runOnMainThread.
     */
    public interface CardListener {
        void onProgressChanged(int position, int oldProgress, int newProgress);

        void onCardBound(int position, CardInfo cardInfo);

        void onCardUpdated(int position, CardInfo cardInfo, boolean start);

        void onCardsReady();

        void onCardReady(int position);

        void onCardFailed(int position);

        void onCardRemoved(int position);
    }

    /**
     * Uses the last path segment of the video URL as the file name in the CardView directory, for
     * example ".../videos/abc.mp4" becomes "abc.mp4".
     */
    public static File getCardViewFile(CardItem item) {
        String[] videoPaths = item.getVideoFile().split("/");
        String videoName = videoPaths[videoPaths.length - 1];
        return StorageUtils.getFilesFile("CardView", videoName);
    }

    /**
     * Per-image need-download flag in the "CoverDownload" prefs under keys such as "blur_0" or
     * "cover_1"; it defaults to true, so an image never recorded there is downloaded.
     */
    private static boolean isImageDownloadNeeded(boolean isBlur, int position) {
        return instance.appContext.getSharedPreferences("CoverDownload", Context.MODE_PRIVATE)
                .getBoolean((isBlur ? "blur_" : "cover_") + position, true);
    }

    private static void saveImageDownloadState(boolean isBlur, int position, boolean needs) {
        SharedPreferences prefs = instance.appContext.getSharedPreferences("CoverDownload", Context.MODE_PRIVATE);
        String key = (isBlur ? "blur_" : "cover_") + position;
        prefs.edit().putBoolean(key, needs).apply();
        MagicLog.debug(TAG, "[*] 记录" + key + "图片下载(" + position + ")" + ", complete=" + !needs);
    }

    /**
     * Saved request ids live in the same prefs under "req_id_blur_N" or "req_id_cover_N"; the
     * cancel is skipped only when no id was ever saved for the slot.
     */
    private static void cancelImageDownload(boolean isBlur, int position) {
        SharedPreferences prefs = instance.appContext.getSharedPreferences("CoverDownload", Context.MODE_PRIVATE);
        String key = (isBlur ? "req_id_blur_" : "req_id_cover_") + position;
        if (prefs.contains(key)) {
            int requestId = prefs.getInt(key, -1);
            Downloader.cancel(requestId);
            MagicLog.debug(TAG, "[-] 取消" + key + "图片下载(" + position + ")" + ", requestId=" + requestId);
        } else {
            MagicLog.verbose(TAG, "忽略取消不存在的图片下载任务 - " + key);
        }
    }

    private static void saveRequestId(boolean isBlur, int position, int requestId) {
        SharedPreferences prefs = instance.appContext.getSharedPreferences("CoverDownload", Context.MODE_PRIVATE);
        String key = (isBlur ? "req_id_blur_" : "req_id_cover_") + position;
        prefs.edit().putInt(key, requestId).apply();
        MagicLog.debug(TAG, "[+] 记录" + key + "图片下载(" + position + ")" + ", requestId=" + requestId);
    }

    /**
     * Returns files in the CardView directory that no bound card points to. Matching relies on
     * File.equals, which compares paths, so the paths built by getCardViewFile must match the ones
     * listFiles returns. An unreadable directory gives an empty list.
     */
    @WorkerThread
    public static List<File> listUnusedCardFiles() {
        File directory = StorageUtils.getFilesSubDir("CardView");
        File[] files = directory.listFiles();
        List<File> cachedFiles = new ArrayList<>();
        if (files == null) {
            MagicLog.error("directory.listFiles() is null");
        } else {
            Collections.addAll(cachedFiles, files);
            // 移除仍然有效的
            synchronized (instance.cardInfos) {
                for (int i = 0; i < instance.cardCount; i++) {
                    CardInfo cardInfo = getCardInfo(i);
                    if (cardInfo != null) {
                        cachedFiles.remove(getCardViewFile(cardInfo.item));
                    }
                }
            }
        }
        return cachedFiles;
    }

    /**
     * Fixed per-position names in the app files directory, so a new video at a position overwrites
     * the previous image file there.
     */
    public static File getCoverFile(int position) {
        return new File(instance.appContext.getFilesDir(), "cover_" + position);
    }

    public static File getBlurFile(int position) {
        return new File(instance.appContext.getFilesDir(), "blur_" + position);
    }

    // 网络连接后重新加载该位置的Card
    public static void reloadCardInBackground(final int position) {
        ConnectionUtils.onConnected(new ConnectionUtils.ConnectedCallback() {
            @Override
            public void onConnected() {
                CardManager.reloadCards(position);
            }
        });
    }

    /**
     * Clears the callback of every cached drawable, so the drawables no longer refer back to the
     * views they were drawn in; this does nothing before init.
     */
    public static void clearDrawableCallbacks() {
        if (instance != null) {
            for (int i = 0; i < instance.blurDrawables.size(); i++) {
                int key = instance.blurDrawables.keyAt(i);
                if (key >= 0) {
                    instance.blurDrawables.get(key).setCallback(null);
                }
            }
            for (int i = 0; i < instance.coverDrawables.size(); i++) {
                int key = instance.coverDrawables.keyAt(i);
                if (key >= 0) {
                    instance.coverDrawables.get(key).setCallback(null);
                }
            }
        }
    }

    /**
     * Reports whether the delete-button hint may still be shown; it returns false before init, and
     * removeCard turns it off for good through disableDeleteTips.
     */
    public static boolean canShowDeleteTips() {
        if (instance != null) {
            SharedPreferences sp = instance.appContext.getSharedPreferences("default", Context.MODE_PRIVATE);
            return sp.getBoolean("canShowDeleteButtonTips", true);
        }
        return false;
    }

    public static void disableDeleteTips() {
        if (instance != null) {
            SharedPreferences sp = instance.appContext.getSharedPreferences("default", Context.MODE_PRIVATE);
            sp.edit().putBoolean("canShowDeleteButtonTips", false).apply();
        }
    }

}
