/*
 * Keeps a local favorite table, reached through the content resolver, together with a static map
 * of unsynced like and unlike records keyed by video id, and talks to the server to list, check
 * and set likes. init must run before getInstance returns anything but null; it sets the table uri
 * and then fills the map from the newest 50 unsynced rows. setLike builds an item, reusing the
 * cached object when one exists, stores it on the handler thread, posts it to the server and then
 * marks it synced, either updating or deleting its row. The list loaders page newest first by
 * uptime: a local-only loader when the uid is null, a server-only loader, or a loader that merges
 * cached unsynced likes with server pages.
 */
package com.dorrono.libs.magicbaselib.utils.user;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.dorrono.android.lib.http.JsonArrayWrapper;
import com.dorrono.android.lib.http.JsonObjectWrapper;
import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.base.ApiUrls;
import com.dorrono.libs.magicbaselib.utils.base.BaseContentStore;
import com.dorrono.libs.magicbaselib.utils.database.DatabaseConstants;
import com.dorrono.libs.magicbaselib.utils.http.HttpRequest;
import com.dorrono.libs.magicbaselib.utils.http.HttpResponse;
import com.dorrono.libs.magicbaselib.utils.storage.ListLoader;
import com.dorrono.libs.magicbaselib.utils.storage.PageCallback;
import com.dorrono.libs.magicbaselib.utils.favorite.item.SyncState;
import com.dorrono.libs.magicbaselib.utils.video.PlainVideoDetail;
import com.dorrono.libs.magicbaselib.utils.video.VideoInfoManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.tangye.utils.async.Promise;
import me.tangye.utils.async.resolver.DirectResolver;
import me.tangye.utils.async.resolver.ExceptionResolver;
import me.tangye.utils.async.resolver.PromiseResolver;
import me.tangye.utils.async.resolver.SimplePromiseResolver;
import me.tangye.utils.async.resolver.SimpleResolver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>提供喜欢/不喜欢命令的管理和服务
 */
public class FavoriteManager extends BaseContentStore {
    private static final String TAG = "CollectUtils";
    /**
     * Stays null until init runs, so getInstance returns null before then.
     */
    private static FavoriteManager instance = null;

    /**
     * Static map from video id to an unsynced record, holding both liked ("1") and unliked ("0")
     * states. It is created only in loadUnsyncedCache, so any method that touches it before init
     * throws. Worker-thread writes and main-thread reads in buildItem and the loaders both use it.
     */
    private static Map<String, SyncState> likedCache;
    /**
     * The most recent like-list request. newLikeListRequest cancels it before building the next
     * one, so at most one list fetch made here is left uncancelled.
     */
    private HttpRequest currentRequest;

    //region 构造方法.init
    public synchronized static FavoriteManager getInstance() {
        return instance;
    }

    /**
     * Later calls do nothing once the instance exists. setUri must come before loadUnsyncedCache,
     * because the cache query reads uri.
     */
    public static void init() {
        if (instance == null) {
            instance = new FavoriteManager();
            instance.setUri(DatabaseConstants.FAVORITE_TABLE_URI);
            //构造时,把本地最近 50 条未同步的数据装入 likedCache
            instance.loadUnsyncedCache(50);
        }
    }
    //endregion


    //region 存储操作
    @WorkerThread
    public void updateItem(@NonNull SyncState item) {
        //先更新数据库
        ContentValues values = toContentValues(item);
        // A row is identified by video id plus the uptime stored with it. If the item's uptime has
        // changed since the row was written, no row matches and nothing is updated.
        String[] selectionArgs = new String[]{item.getVideoId(), item.getUptime()};
        contentResolver.update(uri, values, "post_id=? AND create_time=?", selectionArgs);

        //然后如果是未同步的喜欢, 则更新缓存, 否则: 更新缓存移除
        if (!item.isSynced() && !likedCache.containsKey(item.getVideoId())) {
            // An item without a title gets its video detail from the local video store, so cached
            // entries carry video data like those loaded by loadUnsyncedCache.
            if (TextUtils.isEmpty(item.getTitle())) {
                item.setVideo(VideoInfoManager.getInstance().loadLocalVideo(item.getVideoId()));
            }
            likedCache.put(item.getVideoId(), item);
        } else if (item.isSynced() && likedCache.containsKey(item.getVideoId())) {
            likedCache.remove(item.getVideoId());
        }
    }

    @WorkerThread
    public void insertItem(@NonNull SyncState item) {
        ContentValues values = toContentValues(item);
        // Each single insert carries the _cv_replace flag, as every row in insertItems does.
        values.put("_cv_replace", true);
        contentResolver.insert(uri, values);

        //然后如果是未同步的喜欢, 则更新缓存, 否则: 更新缓存移除
        if (!item.isSynced() && !likedCache.containsKey(item.getVideoId())) {
            if (TextUtils.isEmpty(item.getTitle())) {
                item.setVideo(VideoInfoManager.getInstance().loadLocalVideo(item.getVideoId()));
            }
            likedCache.put(item.getVideoId(), item);
        } else if (item.isSynced() && likedCache.containsKey(item.getVideoId())) {
            likedCache.remove(item.getVideoId());
        }
    }

    @WorkerThread
    public void deleteItem(@NonNull SyncState item) {
        // Matches on the same video id and create_time pair that updateItem uses.
        String[] selectionArgs = new String[]{item.getVideoId(), item.getUptime()};
        //删除本地数据库中的这条记录
        int deleted = contentResolver.delete(uri, "post_id=? AND create_time=?", selectionArgs);
        MagicLog.debug(TAG, "因为已经同步, 本地数据库删除了" + deleted + "项收藏数据");
        //如果已经删除了成功，且已经同步了
        if (deleted > 0 && item.isSynced() && likedCache.containsKey(item.getVideoId())) {
            likedCache.remove(item.getVideoId());
        }
    }

    @WorkerThread
    public void insertItems(@NonNull List<SyncState> items) {
        // The array has one slot per item. An empty list produces an empty bulk insert with no
        // cache change.
        ContentValues[] valuesArray = new ContentValues[items.size()];
        for (int i = 0; i < valuesArray.length; i++) {
            SyncState item = items.get(i);

            ContentValues values = toContentValues(item);
            values.put("_cv_replace", true);
            valuesArray[i] = values;

            // The cache is updated per item before the bulk insert runs, so the cache already
            // reflects every item even if bulkInsert then throws.
            if (!item.isSynced() && !likedCache.containsKey(item.getVideoId())) {
                if (TextUtils.isEmpty(item.getTitle())) {
                    item.setVideo(VideoInfoManager.getInstance().loadLocalVideo(item.getVideoId()));
                }
                likedCache.put(item.getVideoId(), item);
            } else if (item.isSynced() && likedCache.containsKey(item.getVideoId())) {
                likedCache.remove(item.getVideoId());
            }
        }
        contentResolver.bulkInsert(uri, valuesArray);
    }

    @Nullable
    @WorkerThread
    protected SyncState cursorToItem(@NonNull Cursor cursor, boolean fetchVideo) {
        // Returns null only when fetchVideo is true and the video is missing locally. Every caller
        // skips null items.
        SyncState item = new SyncState();

        String videoId = cursor.getString(cursor.getColumnIndex("post_id"));
        if (fetchVideo) {
            PlainVideoDetail video = VideoInfoManager.getInstance().loadLocalVideo(videoId);
            if (video != null) {
                item.setVideo(video);
            } else {
                MagicLog.warn(TAG, "videoId " + videoId + " 没有在本地数据库发现, 但却处于喜欢状态");
                return null;
            }
        }

        item.setVideoId(videoId);
        // A missing create_time is replaced with the current time in seconds. For example,
        // 1500000000123 ms becomes "1500000000".
        String createTime = cursor.getString(cursor.getColumnIndex("create_time"));
        item.setUptime(TextUtils.isEmpty(createTime) ? "" +
                System.currentTimeMillis() / 1000 : createTime);

        // The sync column holds the strings "true" or "false", as written by toContentValues. Any
        // value other than "true" reads as unsynced.
        if (cursor.getString(cursor.getColumnIndex("sync")).equals("true")) {
            item.setSynced(true);
        } else {
            item.setSynced(false);
        }
        // State is "1" for liked and "0" for unliked, as set by buildItem and parseListResponse.
        item.setState(cursor.getString(cursor.getColumnIndex("state")));
        return item;
    }

    /**
     * 加载前 limit 个未同步的喜欢或不喜欢缓存
     */
    private void loadUnsyncedCache(int limit) {
        // Only rows with sync "false" are read. The limit rides inside the orderBy string, so
        // limit 50 gives "create_time desc limit 50", the 50 newest unsynced rows.
        String selection = "sync=?";
        String[] selectionArgs = new String[]{"false"};
        String orderBy = "create_time desc limit " + limit;

        Cursor cursor = contentResolver.query(uri, null, selection, selectionArgs, orderBy);
        // The map is replaced before any row is read, even when the cursor is null, so likedCache
        // is non-null once init finishes.
        likedCache = new ConcurrentHashMap<>();
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // Rows whose video is missing locally are left out of the cache.
                    SyncState item = cursorToItem(cursor, true);
                    if (item != null) {
                        likedCache.put(item.getVideoId(), item);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Returns null when the response failed or has no data. fetchLikePage turns that null into a
     * rejected promise.
     */
    protected PageResult parseListResponse(HttpResponse response) {
        if (response.success && response.data != null) {
            List<SyncState> items = new ArrayList<>();

            // pageSizeKey comes from the base class. Integer.parseInt throws NumberFormatException
            // when that value is not numeric.
            int pageSize = Integer.parseInt(response.data.getString(pageSizeKey));
            String uid = response.data.getString("uid");

            // Each entry of "posts" holds a "post" object with the video and a "like_time" string.
            JsonArrayWrapper array = response.data.getChildArray("posts");
            MagicLog.debug(TAG, "resp size: " + array.length());
            for (int i = 0; i < array.length(); i++) {
                JsonObjectWrapper object = array.getObject(i);

                JsonObjectWrapper postObj = object.getChildObject("post");
                String likeTime = object.getString("like_time");

                // Entries whose video cannot be parsed are dropped, but hasMore below still uses
                // the raw array length. For example, pageSize 10 with 10 entries, 2 of them
                // unparseable, gives 8 items and hasMore true.
                PlainVideoDetail video = VideoInfoManager.getInstance().parseVideoInfo(postObj, false);

                if (video != null) {
                    SyncState item = new SyncState();
                    item.setVideo(video);
                    item.setUid(uid);
                    item.setState("1"); //喜欢状态肯定的 state=1
                    item.setSynced(true); //被分页的数据视为已经同步数据

                    item.setVideoId(video.getVideoId());
                    // An empty like_time becomes the current time in seconds, so the merge
                    // comparator can always parse an uptime.
                    if (TextUtils.isEmpty(likeTime)) {
                        likeTime = "" + System.currentTimeMillis() / 1000;
                    }
                    item.setUptime(likeTime);
                    items.add(item);
                }
            }

            // More pages are assumed whenever the server returned at least pageSize entries.
            return new PageResult(items, pageSize, array.length() >= pageSize);
        }

        return null;
    }

    @NonNull
    protected ContentValues toContentValues(@NonNull SyncState item) {
        // uid always comes from the current user, not from the item.
        ContentValues values = new ContentValues();
        values.put("uid", UserUtil.getInstance().getUid());
        values.put("post_id", item.getVideoId());
        values.put("state", item.getState());
        // Written as the strings "true" or "false" to match the queries in loadUnsyncedCache and
        // cursorToItem.
        if (item.isSynced()) {
            values.put("sync", "true");
        } else {
            values.put("sync", "false");
        }
        values.put("create_time", item.getUptime());

        return values;
    }
    //endregion


    //region 相关逻辑

    /**
     * 不管怎样先查缓存, 如果缓存有, 以这个为准. 如果缓存没有, 新建一个数据
     */
    @NonNull
    protected SyncState buildItem(@NonNull String videoId, boolean like) {
        // When the id is cached, the cached object itself is returned and modified below. A
        // pending like then changes state in place, and the caller gets the same instance that
        // later insert or update calls see.
        SyncState state;
        if (likedCache.containsKey(videoId)) {
            state = likedCache.get(videoId);
        } else {
            state = new SyncState();
            state.setVideoId(videoId);
        }

        state.setUid(UserUtil.getInstance().getUid());
        // Every built item is unsynced and stamped with the current time in seconds. For example,
        // like=false at 1500000000123 ms gives state "0" and uptime "1500000000".
        state.setState(like ? "1" : "0");
        state.setSynced(false);
        state.setUptime("" + System.currentTimeMillis() / 1000);

        return state;
    }

    public void clearAll() {
        // On the main looper the delete runs on a new thread. Otherwise it runs on the calling
        // thread. Either way the table is cleared through database directly, not the content
        // resolver, and then the cache is emptied.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Thread() {
                @Override
                public void run() {
                    database.execSQL("DELETE FROM favorite_tb");
                    likedCache.clear();
                }
            }.start();
        } else {
            database.execSQL("DELETE FROM favorite_tb");
            likedCache.clear();
        }
    }

    @MainThread
    @NonNull
    protected synchronized HttpRequest newLikeListRequest(String uid, String lastVideoId) {
        // Cancelling first keeps a stale page from an earlier list fetch from arriving after a
        // newer one was requested.
        if (currentRequest != null) {
            currentRequest.cancel();
        }

        currentRequest = HttpRequest.post(ApiUrls.URL_FAVORITE_GET);

        // Parameters are added only when non-empty. Without lastid the server is asked for its
        // first page.
        if (null != uid && !TextUtils.isEmpty(uid)) {
            currentRequest.addParam("userid", uid);
        }

        if (null != lastVideoId && !TextUtils.isEmpty(lastVideoId)) {
            currentRequest.addParam("lastid", lastVideoId);
        }

        return currentRequest;
    }

    @MainThread
    protected Promise<PageResult> fetchLikePage(String uid, String lastVideoId) {
        // The response is parsed in the resolver. A null parse result throws a promise exception,
        // so callers see a rejection instead of a null page.
        return newLikeListRequest(uid, lastVideoId).sendAsPromise().then(new SimpleResolver() {
            @Override
            public Object resolve(Object result) {
                return toPageResult((HttpResponse) result);
            }

            public PageResult toPageResult(HttpResponse response) {
                PageResult result = parseListResponse(response);
                if (result != null) {
                    return result;
                } else {
                    throw Promise.newException(new Exception("服务器请求喜欢列表失败"));
                }
            }
        });
    }

    @WorkerThread
    public boolean isLikedLocally(String videoId) {
        String selection = "post_id =?";
        String[] selectionArgs = new String[]{videoId};

        // Only the first row for the video id is examined. Returns true only when its state is
        // "1". No row, a null cursor or an exception gives false.
        Cursor cursor = contentResolver.query(uri, null, selection, selectionArgs, null);
        if (cursor != null) {
            try {
                if (cursor.moveToNext()) {
                    SyncState item = cursorToItem(cursor, false);
                    if (item != null) {
                        return item.getState().equals("1");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }

        return false;
    }

    @WorkerThread
    private void queryItemsInto(Promise.Locker<PageResult> locker,
                                boolean withVideo,
                                int limit,
                                String lastUptime) {
        String selection, orderBy;
        String[] selectionArgs;

        // An empty lastUptime asks for the first page. Otherwise only rows strictly older than that
        // create_time are returned.
        if (TextUtils.isEmpty(lastUptime)) {
            selection = "state=?";
            selectionArgs = new String[]{"1"}; //state=1的是喜欢的
        } else {
            selection = "state=? AND create_time<?";
            selectionArgs = new String[]{"1", lastUptime}; //state=1的是喜欢的
        }

        // For example, limit 10 with lastUptime "1500000000" selects at most 10 liked rows older
        // than that, newest first.
        orderBy = "create_time desc limit " + limit;

        Cursor cursor = contentResolver.query(uri, null, selection, selectionArgs, orderBy);
        List<SyncState> items = new ArrayList<>();
        try {
            // The null check in the loop condition lets a null cursor fall through to an empty,
            // hasMore=false page.
            while (cursor != null && cursor.moveToNext()) {
                SyncState item = cursorToItem(cursor, withVideo);
                if (item != null) {
                    items.add(item);
                }
            }

            // hasMore counts raw rows, including ones dropped for a missing video. With limit 10,
            // 10 rows and 3 missing videos, the page has 7 items and hasMore true. If all 10 are
            // missing, the items are empty and hasMore is false.
            if (cursor != null && cursor.getCount() > 0 && items.size() > 0) {
                locker.resolve(new PageResult(items, limit, cursor.getCount() == limit));
            } else {
                locker.resolve(new PageResult(items, limit, false));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while building the page rejects the promise, which the local loader
            // reports through callback.onError.
            locker.reject(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    //region 回调和新的Promise加载方法
    @MainThread
    protected Promise<PageResult> loadPageAsync(final int limit, final String lastUptime) {
        // The query is handed to Promise.make together with handlerThread's looper, keeping the
        // @WorkerThread database read off the calling main thread. Items are built with their
        // video detail.
        return Promise.resolveValue(Promise.make(new Promise.DirectFunction<PageResult>() {
            @Override
            public void run(Promise.Locker<PageResult> locker) {
                queryItemsInto(locker, true, limit, lastUptime);
            }
        }, handlerThread.getLooper()));
    }

    @Deprecated
    @MainThread
    public void refresh(@NonNull final FavoriteListLoader loader, final LoadCallback callback) {
        // reset clears the loader's cursor and items, so the following load starts from the first
        // page. LoadCallback is passed where a PageCallback is expected.
        loader.reset();
        loader.load(callback);
    }

    @Deprecated
    @MainThread
    public void loadMore(@NonNull final FavoriteListLoader loader, final LoadCallback callback) {
        loader.load(callback);
    }

    /**
     * 从服务器获取当前影片是否是喜欢状态
     */
    @MainThread
    public Promise<Boolean> checkLikeOnServer(@NonNull final String videoId) {

        // The check needs login. The response's is_like object is keyed by video id, and "0" means
        // not liked while any other value means liked. A failed response or missing data rejects
        // the promise.
        HttpRequest request = HttpRequest.post(ApiUrls.URL_FAVORITE_CHECK);
        request.setNeedLogin(true);
        request.addParam("postid", videoId);

        return request.sendAsPromise().then(new SimpleResolver() {
            @Override
            public Object resolve(Object result) {
                return parseLikeStatus((HttpResponse) result);
            }

            public Boolean parseLikeStatus(HttpResponse response) {
                if (response.success && response.data != null) {
                    MagicLog.debug(TAG, "getLikeStatusFromServer data: " + response.data.toString());
                    JsonObjectWrapper childObject = response.data.getChildObject("is_like");
                    String isLikeObj = childObject.getString(videoId);
                    MagicLog.debug(TAG, "getLikeStatusFromServer isLike: " + isLikeObj);
                    if (isLikeObj.equals("0")) {
                        return false;
                    } else {
                        return true;
                    }
                } else {
                    throw Promise.newException(new Exception("你愁啥，解析检查是否收藏数据返回值出错了，你想和地〜〜"));
                }
            }
        });
    }

    /**
     * 只从数据库获取
     */
    @MainThread
    public Promise<Boolean> isLikedLocalAsync(@NonNull String videoId) {
        // Resolves with whether the first matching row has state "1". A missing row rejects
        // instead of resolving false, which lets isLikedAsync tell "not stored" apart from "stored
        // as unliked".
        return Promise.resolveValue(Promise.make(new Promise.DirectFunction<Boolean>() {
            @Override
            public void run(Promise.Locker<Boolean> locker) {
                String selection = "post_id=?";
                String[] selectionArgs = new String[]{videoId};

                // Runs with handlerThread's looper, like loadPageAsync. The result is then handed
                // to resolveValue with the caller's looper.
                Cursor cursor = contentResolver.query(uri, null, selection, selectionArgs, null);
                try {
                    if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                        // 查询成功
                        String stateString = cursor.getString(cursor.getColumnIndex("state"));
                        boolean isLike = stateString.equals("1");
                        locker.resolve(isLike);
                    } else {
                        // 没查询成功
                        locker.reject(new Exception("Not Found VideoId Like Data in Local DB"));
                    }
                } catch (Exception e) {
                    locker.reject(e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }, handlerThread.getLooper()), Looper.myLooper());
    }

    /**
     * When logged in, a local answer is used if present, and a local rejection falls back to the
     * server check. When logged out, any local failure yields false.
     */
    @MainThread
    public Promise<Boolean> isLikedAsync(@NonNull String videoId) {
        //已登录时先去取本地的,如果取不到再查一次服务器的
        if (UserUtil.getInstance().isLoggedIn()) {
            return isLikedLocalAsync(videoId).then(new PromiseResolver() {
                @Override
                public Object resolve(Object result) {
                    return wrapLocal((Boolean) result);
                }

                @Override
                public Object reject(Exception exception) {
                    // Returning the server promise from reject makes the outer promise follow the
                    // server result, including its rejection.
                    return fallbackToServer(exception);
                }

                public Promise<Boolean> wrapLocal(Boolean localState) {
                    return Promise.resolveValue(localState);
                }

                public Promise<Boolean> fallbackToServer(Exception e) {
                    return checkLikeOnServer(videoId);
                }
            });
        } else {
            return isLikedLocalAsync(videoId).catchException(new ExceptionResolver() {
                @Override
                public Object onCatch(Throwable exception) {
                    return defaultFalse(exception);
                }

                public Boolean defaultFalse(Throwable ignored) {
                    return false;
                }
            });
        }
    }
    //endregion

    /**
     * 设置是否喜欢单个视频
     *
     * @param videoId  视频id
     * @param like     是否喜欢
     * @param callback 回调
     */
    @MainThread
    public void setLike(String videoId, final boolean like, final LikeCallback callback) {
        // The request is built before the id check but is only sent for a non-empty id.
        final HttpRequest request = HttpRequest.post(ApiUrls.URL_FAVORITE_SET);
        if (!TextUtils.isEmpty(videoId)) {
            // The item may be the cached object, so the synced flag set after the server replies
            // also changes the cache entry.
            final SyncState item = buildItem(videoId, like);
            //异步执行存储逻辑
            Promise.make(new Promise.DirectFunction<Void>() {
                @Override
                public void run(Promise.Locker<Void> locker) {
                    insertItem(item);
                }
            }, handlerThread.getLooper());

            // The server receives a one-element array, for example
            // [{"pid":"v1","is_like":"1","like_time":"1500000000"}]. is_like carries the state
            // string built above.
            JSONObject obj = new JSONObject();
            JSONArray array = new JSONArray();
            try {
                obj.put("pid", videoId);
                obj.put("is_like", item.getState());
                obj.put("like_time", "" + item.getUptime());
                array.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MagicLog.debug(TAG, "set dataArray: " + array.toString());
            request.addParam("data", array.toString());

            //发到服务器,并处理成功逻辑(标记同步和回调正确状态)
            request.sendAsPromise().then(new SimpleResolver() {
                @Override
                public Object resolve(Object result) {
                    // A non-success response throws, which skips markSynced and reaches
                    // onSetFailed.
                    return checkSetResponse((HttpResponse) result);
                }

                public Void checkSetResponse(HttpResponse response) {
                    if (!response.success) {
                        throw Promise.newException(new Exception("你愁啥，服务器说收藏出错了，你想和地〜〜"));
                    }
                    return null;
                }
            }).then(new SimplePromiseResolver() {
                @Override
                public Object resolve(Object result) {
                    return markSynced((Void) result);
                }

                public Promise<Void> markSynced(Void ignored) {
                    return Promise.make(new Promise.DirectFunction<Void>() {
                        @Override
                        public void run(Promise.Locker<Void> locker) {
                            // With an empty uid the row is kept and updated to synced, which also
                            // drops its cache entry. Otherwise the row with this video id and
                            // uptime is deleted, and its cache entry is dropped once the delete
                            // succeeds.
                            item.setSynced(true);

                            if (TextUtils.isEmpty(item.getUid())) {
                                //未登录, 喜欢, 标记同步后更新
                                updateItem(item);
                            } else {
                                //已经登录, 如果同步了, 就不存了, 删除
                                deleteItem(item);
                            }
                            // Resolving only after the database work means the callback fires
                            // after local state is settled.
                            locker.resolve();
                        }
                    }, handlerThread.getLooper());
                }
            }).then(new DirectResolver() {
                @Override
                public Object resolve(Object result) {
                    return onSetDone((Void) result);
                }

                @Override
                public Object reject(Exception exception) {
                    // Network, server and database failures all report the same message to the
                    // callback.
                    return onSetFailed(exception);
                }

                public Void onSetDone(Void ignored) {
                    if (callback != null) {
                        callback.onLikeChanged(like);
                    }
                    return null;
                }

                public Void onSetFailed(Exception ignored) {
                    if (callback != null) {
                        callback.onError("更新数据库中喜欢列表状态出错");
                    }
                    return null;
                }
            });
        } else {
            // An empty id fails at once without touching the database or the server.
            if (callback != null) {
                callback.onError("影片不存在");
            }
        }
    }
    //endregion


    //region FavoriteListLoader
    public static abstract class FavoriteListLoader implements ListLoader<SyncState> {
        protected final String userId;
        protected final boolean fromServer;

        /**
         * The last page received. hasMore reads its flag, and it stays null until the first page
         * arrives.
         */
        protected PageResult lastPage;

        /**
         * The last item handed out. Its uptime is the cursor for the local loader, and its video
         * id is the cursor for the server loader.
         */
        protected SyncState lastItem;

        /**
         * Grows with every page in the local and server loaders. MergedListLoader never adds to
         * it.
         */
        protected List<SyncState> items;

        public FavoriteListLoader(@Nullable String userId, boolean fromServer) {
            this.userId = userId;
            this.fromServer = fromServer;

            items = new ArrayList<>();
        }

        @Override
        public void reset() {
            // Clearing lastItem makes the next load ask for the first page again.
            lastItem = null;
            lastPage = null;
            items.clear();
        }

        @Override
        public boolean hasMore() {
            return lastPage != null && lastPage.hasMore;
        }

        protected String lastUptime() {
            return lastItem != null ? lastItem.getUptime() : null;
        }

        protected String lastVideoId(){
            return lastItem != null ? lastItem.getVideoId() : null;
        }

        public List<SyncState> getItems() {
            // Callers get a read-only view backed by the loader's own list.
            return Collections.unmodifiableList(items);
        }
    }

    /**
     * 混合云端和本地的数据加载器
     */
    private class MergedListLoader extends FavoriteListLoader {

        /**
         * Liked cache entries captured at reset, sorted newest first. Entries are removed as they
         * are merged into output.
         */
        private List<SyncState> unsyncedItems;
        /**
         * The unconsumed part of the current server page. It stays null until the first fetch, and
         * mergeLocalAndServer uses that to ask for data.
         */
        private List<SyncState> serverItems;

        private final Comparator<SyncState> comparator = new Comparator<SyncState>() {
            @Override
            public int compare(SyncState o1, SyncState o2) {
                return compareByTime(o1, o2);
            }

            public int compareByTime(SyncState o1, SyncState o2) {
                // Orders by uptime descending. For example, o1 at 100 and o2 at 200 give 100 > 0,
                // so o1 sorts after the newer o2. Equal times give 0.
                return (int) (Long.parseLong(o2.getUptime()) - Long.parseLong(o1.getUptime()));
            }

        };

        public MergedListLoader(@NonNull String userId) {
            super(userId, false);
            // The cache snapshot is taken here and on each reset. Cache changes made later show up
            // only after the next reset.
            reset();
        }

        @Override
        public void reset() {
            super.reset();

            unsyncedItems = new ArrayList<>();
            serverItems = null;
            for (SyncState state : likedCache.values()) {
                // Only liked entries are listed. Unliked cached entries still hide matching server
                // items during the merge.
                if (state.getState().equals("1")) {//排除
                    unsyncedItems.add(state);
                }
            }

            //先按时间排序
            Collections.sort(unsyncedItems, comparator);
        }

        @MainThread
        @Override
        public void load(final PageCallback<SyncState> callback) {
            final List<SyncState> tmpResult = new ArrayList<>();

            // On the first load serverItems is null, so the merge returns true at once and a
            // server page is fetched. Later loads fetch only when the leftover local and server
            // items cannot fill 10.
            if (mergeLocalAndServer(10, tmpResult)) {
                fetchLikePage(userId, lastVideoIdForQuery()).then(new DirectResolver() {
                    @Override
                    public Object resolve(Object result) {
                        return onPageFetched((PageResult) result);
                    }

                    @Override
                    public Object reject(Exception exception) {
                        return onFetchFailed(exception);
                    }

                    public Void onPageFetched(PageResult serverPage) {
                        lastPage = serverPage;
                        // A copy is taken so that removals made during merging leave
                        // lastPage.items intact for lastVideoIdForQuery.
                        serverItems = new ArrayList<>(serverPage.items);

                        // The second merge appends to the same tmpResult. Its request for more
                        // data is only logged and no further fetch happens, so a page may hold
                        // fewer than 10 items.
                        if (mergeLocalAndServer(10, tmpResult)) {
                            MagicLog.debug(TAG, "we need more data");
                        }
                        // lastItem may come from either source, since the merge interleaves them.
                        if (tmpResult.size() > 0) {
                            lastItem = tmpResult.get(tmpResult.size() - 1);
                        }
                        if (callback != null) {
                            callback.onPage(tmpResult, hasMore());
                        }
                        return null;
                    }

                    public Void onFetchFailed(Exception e) {
                        if (callback != null) {
                            callback.onError(e.getMessage());
                        }
                        return null;
                    }
                });

            } else {
                // No fetch was needed, so the page comes only from data already held.
                if (tmpResult.size() > 0) {
                    lastItem = tmpResult.get(tmpResult.size() - 1);
                }
                if (callback != null) {
                    callback.onPage(tmpResult, hasMore());
                }
            }
        }

        @Override
        public boolean hasMore() {
            // False until a server page has arrived. After that it is true while either list has
            // leftovers or the server reports more.
            return lastPage != null
                    && unsyncedItems != null
                    && (unsyncedItems.size() > 0 || serverItems.size() > 0 || lastPage.hasMore);
        }

        /**
         * @return the needMore
         */
        //下次是否需要接着跑 还是不需要跑了
        private boolean mergeLocalAndServer(int need, @NonNull List<SyncState> tmpResult) {
            // Fills tmpResult up to need items, newest first, and returns true when another server
            // page is needed. localUnDeletedData gathers server entries that were skipped, so they
            // can be removed from serverItems on exit.
            final PageResult serverPageData = lastPage;
            final List<SyncState> localUnDeletedData = new ArrayList<>();
            final List<SyncState> localSortedUnSyncedData = this.unsyncedItems;

            // 如果数据为空,直接返回
            if (serverPageData == null || serverItems == null) {
                MagicLog.debug(TAG, "需要更多服务器数据 outList size=" + tmpResult.size());
                return true;
            }

            // j walks serverItems across passes of the outer loop, while local entries are
            // consumed by removal instead.
            int j = 0;
            MagicLog.debug(TAG, "localSortedUnSyncedData size=" + unsyncedItems.size());
            for (; ; ) {
                MagicLog.debug(TAG, "循环Merge开始: outList size=" + tmpResult.size());
                MagicLog.debug(TAG, "localList size=" + localSortedUnSyncedData.size() + " serverList size=" + serverItems.size() + " j=" + j);
                // 去重,移除已经被添加到最终结果的本地数据
                localSortedUnSyncedData.removeAll(tmpResult);
                // A full page ends the merge. Skipped and emitted server entries are pruned so the
                // next load continues after them.
                if (tmpResult.size() == need) {
                    serverItems.removeAll(localUnDeletedData);
                    serverItems.removeAll(tmpResult);
                    MagicLog.debug(TAG, "无需新数据 outList size=limit - >" + need);
                    return false;
                }
                // 本地未同步数据为空,服务器数据直接填充
                if (localSortedUnSyncedData.size() == 0) {
                    MagicLog.debug(TAG, "没有本地未同步的喜欢数据, 直接使用服务器数据");
                    for (; j < serverItems.size() && tmpResult.size() < need; j++) {
                        SyncState tmpState = serverItems.get(j);
                        if (likedCache.containsKey(tmpState.getVideoId())) {
                            tmpState = likedCache.get(tmpState.getVideoId());
                            if (tmpState.getState().equals("0") || tmpResult.contains(tmpState)) {
                                localUnDeletedData.add(serverItems.get(j));
                                MagicLog.debug(TAG, "一条服务器数据需要同步, 在本地处于不喜欢状态: videoId=" + tmpState.getVideoId());
                                continue;
                            }
                        }
                        tmpResult.add(tmpState);
                    }
                    serverItems.removeAll(localUnDeletedData);
                    serverItems.removeAll(tmpResult);
                    // Running out of server entries before the page is full returns the server's
                    // own hasMore, so a new page is fetched only if one exists.
                    if (tmpResult.size() < need) {
                        MagicLog.debug(TAG, "完成服务器数据输出任务 outList size=" + tmpResult.size() + ", hasMore=" + serverPageData.hasMore);
                        return serverPageData.hasMore;//读出了所有服务器的数据,看服务器还有木有更多数据
                    } else {
                        MagicLog.debug(TAG, "完成服务器数据输出, 无需新数据 outList size>=limit size=" + tmpResult.size());
                        return false;
                    }
                }

                // 本地还有未同步的喜欢数据,服务器没有数据了
                if (serverItems.size() <= j) {
                    MagicLog.debug(TAG, "没有服务器数据了 j=" + j);
                    if (serverPageData.hasMore) {
                        MagicLog.debug(TAG, "可以加载更多, 清除服务器List outList size=" + tmpResult.size());
                        serverItems.clear();
                        return true;//更多
                    } else {//剩下全给本地
                        for (int i = 0; i < localSortedUnSyncedData.size() && tmpResult.size() < need; i++) {
                            tmpResult.add(localSortedUnSyncedData.get(i));
                        }
                        serverItems.clear();
                        localSortedUnSyncedData.removeAll(tmpResult);//把结果集里面重复的数据删除
                        MagicLog.debug(TAG, "无需加载更多, hasMore=false, outList size=" + tmpResult.size());
                        return false;//没有更多了，合并结束
                    }
                }
                // 本地和服务器数据都不为空,进一步合并(Merge)
                MagicLog.debug(TAG, "本地数据和服务器数据 Merge 操作: j=" + j + " localList size=" + localSortedUnSyncedData.size() + " serverList size=" + serverItems.size());
                // Classic two-list merge, stopping when either list runs out or the page is full.
                // The outer loop then decides how to continue.
                int i = 0;
                while (i < localSortedUnSyncedData.size()
                        && j < serverItems.size()
                        && tmpResult.size() < need) {
                    SyncState tmpSync = localSortedUnSyncedData.get(i);
                    SyncState tmpServer = serverItems.get(j);
                    // The cached record wins over the server copy, and a cached unlike or an
                    // already emitted item skips the server entry.
                    if (likedCache.containsKey(tmpServer.getVideoId())) {
                        tmpServer = likedCache.get(tmpServer.getVideoId());
                        if (tmpServer.getState().equals("0") || tmpResult.contains(tmpServer)) {
                            //缓存里面处于不喜欢状态,以缓存为准,跳过服务器数据
                            localUnDeletedData.add(serverItems.get(j));
                            j++;
                            continue;
                        }
                    }

                    // A server entry equal to the local one is not emitted. It is recorded for
                    // removal, and the local one is compared with the next server entry.
                    if (tmpSync.equals(tmpServer)) {//本地和服务器重复,放弃服务器数据
                        localUnDeletedData.add(serverItems.get(j));
                        MagicLog.debug(TAG, "本地和服务器数据重复, 放弃服务器数据, videoId: " + tmpServer.getVideoId() + " j=" + j);
                        j++;
                        continue;
                    }

                    // compare(local, server) > 0 means the server item is newer. Local uptime 100
                    // against server 200 gives 100, so the server item is emitted. Equal times
                    // pick the local one.
                    if (comparator.compare(tmpSync, tmpServer) > 0) {
                        // 服务器数据时间更新,选择服务器数据
                        tmpResult.add(tmpServer);
                        MagicLog.debug(TAG, "服务器时间优先, 选择服务器, videoId: " + tmpServer.getVideoId() + " j=" + j);
                        j++;
                    } else {
                        tmpResult.add(tmpSync);
                        MagicLog.debug(TAG, "本地时间优先, 选择本地, videoId: " + tmpSync.getVideoId() + " i=" + i);
                        i++;
                    }
                }
            }
        }

        /**
         * @return the lastVideoId for get next page data
         */
        private String lastVideoIdForQuery() {
            String lastVid = null;
            // The post id of the last item of the previous server page is sent as lastid.
            // Without such a page, the last emitted item is used.
            if (lastPage != null && lastPage.hasMore && lastPage.items.size() > 0) {
                lastVid = lastPage.items.get(lastPage.items.size() - 1).getVideoId();
            } else if (lastItem != null) {
                lastVid = lastItem.getVideoId();
            }
            MagicLog.debug(TAG, "get lastVideoId=" + lastVid);
            return lastVid;
        }
    }

    /**
     * Server-only loader. It pages with the last item's video id as lastid. items accumulates
     * every page, but the callback receives only the new page.
     */
    public FavoriteListLoader createServerLoader(@NonNull final String uid) {
        return new FavoriteListLoader(uid, true) {
            @Override
            public void load(final PageCallback<SyncState> callback) {
                fetchLikePage(userId, lastVideoId()).then(new DirectResolver() {
                    @Override
                    public Object resolve(Object result) {
                        return onPageLoaded((PageResult) result);
                    }

                    @Override
                    public Object reject(Exception exception) {
                        return onLoadFailed(exception);
                    }

                    public Void onPageLoaded(PageResult page) {
                        lastPage = page;
                        items.addAll(page.items);
                        int size = items.size();
                        if (size > 0) {
                            lastItem = items.get(size - 1);
                        }
                        if (callback != null) {
                            callback.onPage(Collections.unmodifiableList(page.items), page.hasMore);
                        }
                        return null;
                    }

                    public Void onLoadFailed(Exception e) {
                        if (callback != null) {
                            callback.onError(e.getMessage());
                        }
                        return null;
                    }
                });
            }
        };
    }

    /**
     * A null uid gives a loader over local liked rows only. Any other uid gives the loader that
     * merges cached unsynced likes with server pages.
     */
    public FavoriteListLoader createLoader(@Nullable final String uid) {
        if (uid == null) { //只加载本地
            return new FavoriteListLoader(null, false) {
                @Override
                public void load(final PageCallback<SyncState> callback) {
                    // 本地分页按 create_time 查询, 传入最后一条的时间
                    loadPageAsync(10, lastUptime()).then(new DirectResolver() {
                        @Override
                        public Object resolve(Object result) {
                            return onPageLoaded((PageResult) result);
                        }

                        @Override
                        public Object reject(Exception exception) {
                            return onLoadFailed(exception);
                        }

                        public Void onPageLoaded(PageResult page) {
                            // Paging state advances only on success. After a failure the next load
                            // repeats the same page.
                            lastPage = page;
                            items.addAll(page.items);
                            int size = items.size();
                            if (size > 0) {
                                lastItem = items.get(size - 1);
                            }
                            if (callback != null) {
                                callback.onPage(Collections.unmodifiableList(page.items), page.hasMore);
                            }
                            return null;
                        }

                        public Void onLoadFailed(Exception e) {
                            if (callback != null) {
                                callback.onError(e.getMessage());
                            }
                            return null;
                        }
                    });
                }
            };
        } else {
            return new MergedListLoader(uid);
        }
    }
    //endregion


    public interface LoadCallback extends PageCallback<SyncState> {
        void onLoaded(List<SyncState> result, boolean hasMore);

        void onError2(String msg);
    }

    /**
     * setLike calls onLikeChanged with the requested value once the server and local updates
     * succeed, and calls onError with a message otherwise.
     */
    public interface LikeCallback {
        void onLikeChanged(boolean isLiked);

        void onError(String msg);
    }


    /**
     * One page of items with its size and whether more pages follow. The two-argument constructor
     * derives hasMore as items.size() == pageSize, so 10 items with pageSize 10 give true and 7
     * give false.
     */
    static class PageResult {
        public final int pageSize;
        public final List<SyncState> items;
        public final boolean hasMore;

        public PageResult(List<SyncState> items, int pageSize) {
            this(items, pageSize, items.size() == pageSize);
        }

        public PageResult(List<SyncState> items, int pageSize, boolean hasMore) {
            this.items = items;
            this.pageSize = pageSize;
            this.hasMore = hasMore;
        }
    }
}
