/*
 * Keeps the user's watch history, reading pages of it from the server's history endpoints and
 * storing rows in the local history_tb table through the inherited content resolver and database.
 * getInstance returns null until init has run, and init also sets the table URI. Server pages go
 * through sendAsPromise, are parsed by parseResponse on handlerThread's looper, and reach a
 * ListCallback together with limit, a field each successfully parsed page overwrites. loadHistory
 * falls back to the database when the server fails or takes over three seconds; loadPage and
 * loadMore have no fallback, and loadUnLoggedInHistory reads only the database.
 */
package com.dorrono.libs.magicbaselib.utils.history;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.annotation.MainThread;
import android.text.TextUtils;

import com.dorrono.android.lib.http.ApiRequest;
import com.dorrono.android.lib.http.JsonArrayWrapper;
import com.dorrono.android.lib.http.JsonObjectWrapper;
import com.dorrono.android.lib.http.RequestParams;
import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.base.ApiUrls;
import com.dorrono.libs.magicbaselib.utils.base.BaseContentStore;
import com.dorrono.libs.magicbaselib.utils.database.DatabaseConstants;
import com.dorrono.libs.magicbaselib.utils.database.provider.Callback;
import com.dorrono.libs.magicbaselib.utils.http.HttpRequest;
import com.dorrono.libs.magicbaselib.utils.http.HttpResponse;
import com.dorrono.libs.magicbaselib.utils.storage.CollectionUtils;
import com.dorrono.libs.magicbaselib.utils.video.PlainVideoDetail;
import com.dorrono.libs.magicbaselib.utils.video.VideoInfoManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeoutException;

import me.tangye.utils.async.Promise;
import me.tangye.utils.async.resolver.DirectResolver;
import me.tangye.utils.async.resolver.PromiseResolver;
import me.tangye.utils.async.resolver.SimplePromiseResolver;
import me.tangye.utils.async.resolver.SimpleResolver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryUtil extends BaseContentStore implements Callback {

    private static final String TAG = "HistoryUtil";

    private static HistoryUtil instance=null;

    /**
     * Sync type codes handed to setSyncState: UNSYNCED from the add path, SYNCED from the delete
     * and sync-all paths.
     */
    private static final int SYNC_STATUS_UNSYNCED = 0;
    private static final int SYNC_STATUS_SYNCED = 1;

    /**
     * 获取单例对象
     */
    public synchronized static HistoryUtil getInstance() {
        return instance;
    }

    /**
     * Creates the instance at most once; later calls leave the existing instance and its URI as
     * they are.
     */
    public static void init() {
        if(instance==null){
            instance=new HistoryUtil();
            instance.setUri(DatabaseConstants.HISTORY_TABLE_URI);
        }
    }

    @Override
    public void add(Object item) {
        // The table URI is parsed again on every insert, so the row goes to the history table
        // whatever uri held before.
        uri = Uri.parse(DatabaseConstants.HISTORY_TABLE_URI);
        // item must be a HistoryInfo, or this cast throws ClassCastException before anything is
        // written.
        HistoryInfo historyInfo = (HistoryInfo) item;
        MagicLog.debug(TAG, "insert item: " + item);
        ContentValues cv = buildContentValues(historyInfo);
        MagicLog.debug(TAG, "cv: " + cv.get("post_id") + " uri: " + uri.toString() + " resolver:" + contentResolver);
        contentResolver.insert(uri, cv);
    }

    @Override
    public void remove(Object item) {

    }

    @Override
    public void replaceItem(Object item) {

    }

    @Override
    public void clear() {

    }

    @Override
    public void bindSource(HttpResponse response) {

    }

    @Override
    public void put(Object item) {

    }

    @Override
    public void notifyItem(Object item) {

    }

    /**
     * Turns one server page into HistoryInfo items and settles locker: resolved with the list when
     * success is set and data is present, rejected otherwise. Each item is marked synced because
     * it came from the server.
     */
    public void parseResponse(HttpResponse response, Promise.Locker<ArrayList<HistoryInfo>> locker) {
        MagicLog.debug(TAG, "resp: " + response.data);
        if(response.success && response.data != null) {
            ArrayList<HistoryInfo> historyItems = new ArrayList<>();
            // offset takes the number under pageSizeKey and limit the number under totalCountKey;
            // limit is the total later handed to ListCallback.onLoaded. A non-numeric value makes
            // Integer.parseInt throw NumberFormatException before locker is settled.
            offset = Integer.parseInt(response.data.getString(pageSizeKey));
            limit = Integer.parseInt(response.data.getString(totalCountKey));
            // Each element of posts carries the video under a child post object, with
            // play_duration and uptime beside it at the element's own level.
            JsonArrayWrapper videoInfoList = response.data.getChildArray("posts");
            MagicLog.debug(TAG, "mPageSize: " + offset + " mTotalCount: " + limit);
            for (int i = 0; i < videoInfoList.length(); i++) {
                JsonObjectWrapper posts = videoInfoList.getObject(i).getChildObject("post");
                JsonObjectWrapper videoHistoryInfo = videoInfoList.getObject(i);
                HistoryInfo info = new HistoryInfo();
                info.setSynced(true);

                // Video fields are parsed from the post child and copied into info, and videoId2
                // is taken from the parsed video's id so the history entry points at that video.
                PlainVideoDetail videoInfo = VideoInfoManager.getInstance().parseVideoInfo(posts, true);
                info.setVideoId2(videoInfo.getVideoId());
                info.copyFrom(videoInfo);

                String playDuration = videoHistoryInfo.getString("play_duration");
                // An empty play_duration string becomes 0; a non-numeric one throws
                // NumberFormatException.
                if(!TextUtils.isEmpty(playDuration)) {
                    info.setPlayDuration(Integer.parseInt(playDuration));
                } else {
                    info.setPlayDuration(0);
                }
                info.setUpTime(videoHistoryInfo.getString("uptime"));
                info.setSynced(true);
                historyItems.add(info);
            }
            locker.resolve(historyItems);
        } else {
            // An unsuccessful response, or one without data, rejects with a fixed message that the
            // downstream fallback or onError step receives.
            locker.reject(new Exception("\u4f60\u6101\u5565\uff0c\u89e3\u6790\u8bc4\u8bba\u6570\u636e\u51fa\u9519\u4e86\uff0c\u4f60\u60f3\u548b\u5730\u301c\u301c"));
        }
    }

    /**
     * Formats a Unix time as yyyy-MM-dd HH:mm:ss text. A ten-digit value is read as seconds and
     * scaled, e.g. 1500000000 becomes 1500000000000 ms; a thirteen-digit value from
     * currentTimeMillis is used as it is, and any other length is also treated as milliseconds.
     */
    public static String formatDate(long time) {
        // 10位时间戳为秒，转换为毫秒
        if(Long.toString(time).length() == 10) {
            time *= 1000;
        }
        // A new SimpleDateFormat is built per call and uses the device's default time zone, so the
        // same stamp gives different text in different zones.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String d = formatter.format(new Date(time));
        MagicLog.debug(TAG, "getFormatedDate: " + d + " / " + time);
        return d;
    }


    /**
     * Maps a HistoryInfo to the history_tb columns post_id, sync, create_time and play_time.
     */
    private ContentValues buildContentValues(Object item) {
        HistoryInfo info = (HistoryInfo) item;
        ContentValues values = new ContentValues();
        MagicLog.debug(TAG, "getContentValues item: " + info);
        values.put("post_id", info.getVideoId2());
        // sync is stored as the text true or false, which is what loadFromDatabase compares
        // against.
        if(info.isSynced()) {
            values.put("sync", "true"	);
        } else {
            values.put("sync", "false");
        }
        long curTime = System.currentTimeMillis();
        // upTime must be numeric text, seconds or milliseconds, and null means now; a stamp like
        // "1500000000" from addHistory is scaled by formatDate. Formatted date text, which
        // loadFromDatabase puts into upTime, makes Long.parseLong throw NumberFormatException.
        long createTime = info.getUpTime() != null ? Long.parseLong(info.getUpTime()) : curTime;
        String time = formatDate(createTime);
        MagicLog.debug(TAG, "getContentValues time: " + time);
        values.put("create_time", time);
        values.put("play_time", info.getPlayDuration());
        return values;
    }

    /**
     * Loads one page for the list, preferring the server but settling for local rows. lastId, when
     * neither null nor empty, is sent as lastid to ask for the page after it; the empty string
     * asks for the first page.
     */
    @MainThread
    public void loadHistory(final ListCallback callback, final Object lastId) {
        final HttpRequest request = HttpRequest.post(ApiUrls.URL_HISTORY_INDEX);
        if(lastId != null && !TextUtils.isEmpty(lastId.toString())) {
            request.addParam("lastid", lastId.toString());
        }
        // Parsing is posted to handlerThread's looper, keeping JSON work off the main thread this
        // method is called on.
        final Promise<ArrayList<HistoryInfo>> remote = request.sendAsPromise()
            .then(new SimplePromiseResolver() {
                @Override
                public Object resolve(Object result) {
                    return fetchHistory((HttpResponse) result);
                }

                public Promise<ArrayList<HistoryInfo>> fetchHistory(final HttpResponse response) {
                    return Promise.make(new Promise.DirectFunction<ArrayList<HistoryInfo>>() {
                        @Override
                        public void run(Promise.Locker<ArrayList<HistoryInfo>> locker) {
                            parseResponse(response, locker);
                        }
                    }, handlerThread.getLooper());
                }
            });
        // 服务器请求超时3秒或失败时回退到本地数据库
        Promise.race(CollectionUtils.newArrayList(new Promise[]{
            remote,
            Promise.timeout(3000, new TimeoutException())
        })).then(new PromiseResolver() {
            // Reached when the request fails, parseResponse rejects, or the 3000 ms timeout
            // settles first; in each case the list is read from the database instead.
            @Override
            public Object reject(Exception e) {
                return fallbackFromDb(e);
            }

            // A server page that arrives before the timeout is passed on unchanged.
            @Override
            public Object resolve(Object value) {
                return passThrough(value);
            }

            public Promise<ArrayList<HistoryInfo>> passThrough(Object value) {
                return Promise.resolveValue((ArrayList<HistoryInfo>) value);
            }

            // The database read also runs on handlerThread's looper rather than the main thread.
            public Promise<ArrayList<HistoryInfo>> fallbackFromDb(Exception error) {
                return Promise.make(new Promise.DirectFunction<ArrayList<HistoryInfo>>() {
                    @Override
                    public void run(Promise.Locker<ArrayList<HistoryInfo>> locker) {
                        loadFromDatabase(locker);
                    }
                }, handlerThread.getLooper());
            }
        }).then(new SimpleResolver() {
            @Override
            public Object resolve(Object value) {
                return deliver((ArrayList<HistoryInfo>) value);
            }

            // The total reported is limit; the database path does not touch it, so after a
            // fallback it holds whatever the last parsed server page set, or its starting value.
            public Void deliver(ArrayList<HistoryInfo> data) {
                if(callback != null) {
                    callback.onLoaded(data, limit);
                }
                return null;
            }
        });
    }

    /**
     * Receives a page with the total taken from limit, or onError when loading fails; loadHistory
     * itself only ever calls onLoaded.
     */
    public static interface ListCallback {
        public void onLoaded(ArrayList<HistoryInfo> values, int total);
        public void onError();
    }

    /**
     * Reports whether a remove request succeeded; only removeHistory uses it.
     */
    public static interface SyncCallback {
        public void onSuccess();
        public void onFailure();
    }

    /**
     * First page: the empty lastId means no lastid parameter is sent.
     */
    public void loadHistory(final ListCallback callback) {
        loadHistory(callback, "");
    }

    /**
     * Fetches the page after value via loadPage, so there is no timeout or database fallback and a
     * failure reaches callback.onError; total is only logged here.
     */
    public void loadMore(final ListCallback callback, final Object value) {
        MagicLog.debug(TAG, "getMoreData page: " + total);
        loadPage(callback, value);
    }

    /**
     * Handles the add endpoint's reply; the success flag picks the state passed to setSyncState.
     */
    private void onAddResponse(String postID, HttpResponse response) {
        MagicLog.debug(TAG, "add resp success: " + response.success + " msg: " + response.message);
        if(!response.success) {
            setSyncState(postID, SYNC_STATUS_UNSYNCED, false);
        } else {
            setSyncState(postID, SYNC_STATUS_UNSYNCED, true);
        }
    }

    /**
     * callback is used without a null check in both branches; a null one throws
     * NullPointerException, which removeHistory's listener catches and prints. On success
     * onSuccess runs before setSyncState, on failure after it.
     */
    private void onSyncResponse(String postID, HttpResponse response, SyncCallback callback){
        MagicLog.debug(TAG, "resp: " + response.success);
        if(!response.success) {
            setSyncState(postID, SYNC_STATUS_SYNCED, false);
            callback.onFailure();
        } else {
            callback.onSuccess();
            setSyncState(postID, SYNC_STATUS_SYNCED, true);
        }
    }

    /**
     * Handles the reply to syncHistory, passing an empty post id since that request names no
     * single post.
     */
    private void onSyncAllResponse(HttpResponse response){
        MagicLog.debug(TAG, "resp: " + response.toString());
        if(!response.success) {
            setSyncState("", SYNC_STATUS_SYNCED, false);
        } else {
            setSyncState("", SYNC_STATUS_SYNCED, true);
        }
    }

    /**
     * Reports one viewing to the server as a single-element data array. Nothing is sent when
     * playerDuration is null, empty or exactly "0"; a value such as "00" still goes out. timeStamp
     * is seconds since the epoch, the ten-digit form that formatDate scales.
     */
    public void addHistory(final Object postID, Object playerDuration){
        MagicLog.debug(TAG, "addHistory");
        MagicLog.debug(TAG, "playerDuration: " + playerDuration);
        if(playerDuration == null || TextUtils.isEmpty(playerDuration.toString()) ||
                playerDuration.toString().equals("0")) {
            MagicLog.debug(TAG, "Do Not Add History");
            return;
        }
        Long timeStamp = (System.currentTimeMillis() / 1000);
        HistoryInfo historyInfo = new HistoryInfo();
        historyInfo.setVideoId2(postID != null ? postID.toString() : null);
        historyInfo.setSynced(false);
        historyInfo.setUpTime("" + timeStamp);
        MagicLog.debug(TAG, "add unsync history: " + postID);

        HttpRequest request = HttpRequest.post(ApiUrls.URL_HISTORY_ADD);
        // A null or empty postID sends nothing, even when playerDuration passed the check above.
        if(postID == null || TextUtils.isEmpty(postID.toString())) {
            return;
        } else {
            MagicLog.debug(TAG, "addHistory: go");
            // The body is one form field, data, holding JSON array text of the form
            // [{"postid":…,"play_duration":…,"uptime":…}]; if a JSONException is thrown it is
            // printed and the array goes out as [].
            JSONObject dataObj = new JSONObject();
            JSONArray dataArray = new JSONArray();
            try {
                dataObj.put("postid", postID);
                dataObj.put("play_duration", playerDuration.toString());
                dataObj.put("uptime", "" + timeStamp);
                dataArray.put(dataObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            request.addParam("data", dataArray.toString());
        }
        request.send(new ApiRequest.ResponseListener<HttpResponse>() {
            @Override
            public void onSuccess(int requestCode, HttpResponse resp, RequestParams params) {
                try {
                    // postID cannot be null here because that case returned before send; handler
                    // exceptions are printed, not rethrown.
                    onAddResponse(postID.toString(), resp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int requestCode, String errorMsg, int code, RequestParams params) {
            }
        });
    }

    private void setSyncState(String postid, int syncType, boolean state) {
        return;
    }

    /**
     * Asks the server to delete one post's history and reports through callback. A null or empty
     * postID returns without a request and without calling callback, so a caller waiting on it
     * hears nothing.
     */
    public void removeHistory(final Object postID, final SyncCallback callback) {

        HttpRequest request = HttpRequest.post(ApiUrls.URL_HISTORY_DELETE);
        if(postID == null || TextUtils.isEmpty(postID.toString())) {
            return;
        } else {
            request.addParam("postid", postID.toString());
        }
        request.send(new ApiRequest.ResponseListener<HttpResponse>() {
            @Override
            public void onSuccess(int requestCode, HttpResponse resp, RequestParams params) {
                try {
                    onSyncResponse(postID.toString(), resp, callback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int requestCode, String errorMsg, int code, RequestParams params) {
                // Transport failures call callback.onFailure directly, again without a null check
                // on callback.
                setSyncState(postID.toString(), SYNC_STATUS_SYNCED, false);
                callback.onFailure();
            }
        });
    }

    /**
     * Deletes every row of history_tb. On the main thread the DELETE runs on a new thread so
     * database work does not block the UI, and the method returns before it finishes; on any other
     * thread it runs synchronously.
     */
    public void clearLocalHistory() {
        if(Looper.myLooper() == Looper.getMainLooper()) {
            new Thread() {
                @Override
                public void run() {
                    database.execSQL("DELETE FROM history_tb");
                }
            }.start();
        } else {
            database.execSQL("DELETE FROM history_tb");
        }

    }

    /**
     * Sends a request with no parameters to the history-clear endpoint and hands the reply to
     * onSyncAllResponse; local rows are not touched here.
     */
    public void syncHistory() {
        HttpRequest request = HttpRequest.post(ApiUrls.URL_HISTORY_CLEAR);
        request.send(new ApiRequest.ResponseListener<HttpResponse>() {
            @Override
            public void onSuccess(int requestCode, HttpResponse resp, RequestParams params) {
                try {
                    onSyncAllResponse(resp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int requestCode, String errorMsg, int code, RequestParams params) {
                setSyncState("", SYNC_STATUS_SYNCED, false);
            }
        });
    }

    /**
     * Same request and parsing as the remote part of loadHistory but with no timeout; the promise
     * rejects when the request fails or parseResponse rejects.
     */
    private Promise<ArrayList<HistoryInfo>> fetchPage(Object lastId) {
        HttpRequest request = HttpRequest.post(ApiUrls.URL_HISTORY_INDEX);
        if(lastId != null && !TextUtils.isEmpty(lastId.toString())) {
            request.addParam("lastid", lastId.toString());
        }
        return request.sendAsPromise().then(new SimplePromiseResolver() {
            @Override
            public Object resolve(Object value) {
                return parseToPromise((HttpResponse) value);
            }

            public Promise<ArrayList<HistoryInfo>> parseToPromise(final HttpResponse response) {
                return Promise.make(new Promise.DirectFunction<ArrayList<HistoryInfo>>() {
                    @Override
                    public void run(Promise.Locker<ArrayList<HistoryInfo>> locker) {
                        parseResponse(response, locker);
                    }
                }, handlerThread.getLooper());
            }
        });
    }

    /**
     * Wraps loadFromDatabase in a promise run on handlerThread's looper.
     */
    private Promise<ArrayList<HistoryInfo>> loadLocalHistory() {
        return Promise.make(new Promise.DirectFunction<ArrayList<HistoryInfo>>() {
            @Override
            public void run(Promise.Locker<ArrayList<HistoryInfo>> locker) {
                loadFromDatabase(locker);
            }
        }, handlerThread.getLooper());
    }

    /**
     * Lists history from the database only, with no server request. The outer promise runs on the
     * main looper and relays the database promise's list or error into its own locker, so the step
     * after it calls onLoaded or onError accordingly.
     */
    public void loadUnLoggedInHistory(final ListCallback callback) {
        Promise.make(new Promise.DirectFunction<ArrayList<HistoryInfo>>() {
            @Override
            public void run(final Promise.Locker<ArrayList<HistoryInfo>> locker) {
                loadLocalHistory().then(new DirectResolver() {
                    @Override
                    public Object resolve(Object value) {
                        return resolveLocker((ArrayList<HistoryInfo>) value);
                    }

                    @Override
                    public Object reject(Exception e) {
                        return rejectLocker(e);
                    }

                    public Void resolveLocker(ArrayList<HistoryInfo> values) {
                        locker.resolve(values);
                        return null;
                    }

                    public Void rejectLocker(Exception e) {
                        locker.reject(e);
                        return null;
                    }
                });
            }
        }, Looper.getMainLooper())
                .then(new DirectResolver() {
            @Override
            public Object resolve(Object value) {
                return forwardList((ArrayList<HistoryInfo>) value);
            }

            @Override
            public Object reject(Exception e) {
                return forwardError(e);
            }

            public ArrayList<HistoryInfo> forwardError(Exception e) {
                if(callback != null) {
                    MagicLog.debug("jordan", "getUnLoggedInData reject");
                    callback.onError();
                }
                return null;
            }

            // As in loadHistory, the total is the limit field, which the database read leaves
            // unchanged.
            public ArrayList<HistoryInfo> forwardList(ArrayList<HistoryInfo> values) {
                if(callback != null) {
                    MagicLog.debug("jordan", "getUnLoggedInData: " + values.size());
                    callback.onLoaded(values, limit);
                }
                return null;
            }
        });
    }

    @MainThread
    public void loadPage(final ListCallback callback, final Object value) {
        // The request is sent here, before the wrapping promise is created.
        final Promise<ArrayList<HistoryInfo>> fetchPromise = fetchPage(value);
        Promise.make(new Promise.DirectFunction<ArrayList<HistoryInfo>>() {
                    @Override
                    public void run(final Promise.Locker<ArrayList<HistoryInfo>> locker) {
                        fetchPromise.then(new PromiseResolver() {
                            @Override
                            public Object resolve(Object value) {
                                return passPage((ArrayList<HistoryInfo>) value);
                            }

                            @Override
                            public Object reject(final Exception e) {
                                locker.reject(e);
                                return null;
                            }

                            public Promise<ArrayList<HistoryInfo>> passPage(ArrayList<HistoryInfo> value) {
                                return Promise.resolveValue(value);
                            }
                        }).then(new DirectResolver() {
                            @Override
                            public Object resolve(Object value) {
                                return resolveLocker((ArrayList<HistoryInfo>) value);
                            }

                            @Override
                            public Object reject(Exception e) {
                                return rejectLocker(e);
                            }

                            public Void resolveLocker(ArrayList<HistoryInfo> values) {
                                locker.resolve(values);
                                return null;
                            }

                            public Void rejectLocker(Exception e) {
                                locker.reject(e);
                                return null;
                            }
                        });
                    }
                }).then(new DirectResolver() {
                    @Override
                    public Object resolve(Object value) {
                        return deliverPage((ArrayList<HistoryInfo>) value);
                    }

                    @Override
                    public Object reject(Exception e) {
                        return failPage(e);
                    }

                    public Void deliverPage(ArrayList<HistoryInfo> values) {
                        if(callback != null) {
                            callback.onLoaded(values, limit);
                        }
                        return null;
                    }

                    public Void failPage(Exception e) {
                        if(callback != null) {
                            callback.onError();
                        }
                        return null;
                    }
        });
    }

    /**
     * Builds HistoryInfo items from every history_tb row and resolves locker with them, newest
     * first. The query runs synchronously; both callers run it on handlerThread's looper, off the
     * main thread.
     */
    private void loadFromDatabase(Promise.Locker<ArrayList<HistoryInfo>> locker) {
        uri = Uri.parse(DatabaseConstants.HISTORY_TABLE_URI);
        // create_time holds zero-padded yyyy-MM-dd HH:mm:ss text, whose string order matches time
        // order, so DESC puts the most recent viewing first.
        Cursor cursor = database.rawQuery("SELECT * FROM history_tb ORDER BY create_time desc", null);
        MagicLog.debug(TAG, "getDataFromDB: " + cursor.getCount());
        try {
            ArrayList<HistoryInfo> historyItems = new ArrayList<>();
            while(cursor.moveToNext()) {
                HistoryInfo historyInfo = new HistoryInfo();
                String videoID = cursor.getString(cursor.getColumnIndex("post_id"));
                // Video fields come from the locally stored detail for post_id, not from the
                // server.
                historyInfo.copyFrom(VideoInfoManager.getInstance().loadLocalVideo(videoID));

                historyInfo.setVideoId2(videoID);

                String isSync = cursor.getString(cursor.getColumnIndex("sync"));
                // Only the text "true" (as buildContentValues writes it) counts as synced. A
                // null column throws here.
                if (isSync.equals("true")) {
                    historyInfo.setSynced(true);
                } else {
                    historyInfo.setSynced(false);
                }
                // upTime here becomes the formatted create_time text rather than a numeric stamp
                // like the one addHistory sets.
                historyInfo.setUpTime((cursor.getString(cursor.getColumnIndex("create_time"))));
                historyInfo.setPlayDuration(cursor.getInt(cursor.getColumnIndex("play_time")));
                historyItems.add(historyInfo);
                MagicLog.debug(TAG, "getDataFromDB historyInfo: " + historyInfo.toString());
            }
            locker.resolve(historyItems);
        } catch(Exception e) {

        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
    }
}
