/*
 * Reports viewing, sharing and playback events for posts to the app's stats endpoints, and
 * forwards page and custom events to the Umeng and Xiaomi analytics SDKs. init(Context) builds the
 * single instance and sets up both SDKs; getInstance returns null before that. Most report methods
 * build a one-element JSON array, serialize it into the "data" form parameter and fire the request
 * with sendAsPromise without waiting for the result. Timestamps come from currentTimestamp in
 * whole seconds. Umeng page timing expects each onPageStart to be matched by an onPageEnd with the
 * same name, and each onPageLogin by an onPageLogout.
 */
package com.dorrono.libs.magicbaselib.utils.stats;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;
import com.dorrono.libs.magicbaselib.utils.base.ApiUrls;
import com.dorrono.libs.magicbaselib.utils.base.BaseContentStore;
import com.dorrono.libs.magicbaselib.utils.http.HttpRequest;
import com.dorrono.libs.magicbaselib.utils.push.PushManager;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostStatsUtil extends BaseContentStore {

    private static final String TAG = "StatsUtil";

    private static PostStatsUtil sInstance = null;

    //类型取值
    public static final String EVENT_TYPE_0 = "0";
    public static final String EVENT_TYPE_1 = "1";
    public static final String EVENT_TYPE_2 = "2";
    public static final String EVENT_TYPE_3 = "3";
    public static final String EVENT_TYPE_4 = "4";
    public static final String EVENT_TYPE_5 = "5";
    public static final String EVENT_TYPE_6 = "6";
    public static final String EVENT_TYPE_7 = "7";
    public static final String EVENT_TYPE_8 = "8";
    public static final String EVENT_TYPE_9 = "9";
    public static final String EVENT_TYPE_10 = "10";
    public static final String EVENT_TYPE_11 = "11";
    public static final String EVENT_TYPE_12 = "12";
    public static final String EVENT_TYPE_13 = "13";
    public static final String EVENT_TYPE_14 = "14";
    public static final String EVENT_TYPE_15 = "15";
    public static final String EVENT_TYPE_16 = "16";

    //来源取值
    public static final String FROM_TYPE_0 = "0";
    public static final String FROM_TYPE_1 = "1";
    public static final String FROM_TYPE_2 = "2";
    public static final String FROM_TYPE_3 = "3";
    public static final String FROM_TYPE_4 = "4";
    public static final String FROM_TYPE_5 = "5";

    //分享来源取值
    public static final String SHARE_FROM_0 = "0";
    public static final String SHARE_FROM_1 = "1";
    public static final String SHARE_FROM_2 = "2";
    public static final String SHARE_FROM_3 = "3";

    /**
     * Returns null until init(Context) has run.
     */
    public static synchronized PostStatsUtil getInstance() {
        return sInstance;
    }

    /**
     * Only the first call builds the instance and sets up MobclickAgent and MiStatInterface; the context
     * passed on later calls is ignored.
     */
    public static void init(Context context) {
        if (sInstance == null) {
            sInstance = new PostStatsUtil();
            // Turns off Umeng's automatic activity duration tracking, so page time is recorded
            // only through onPageStart/onPageEnd and the login/logout pair below.
            MobclickAgent.openActivityDurationTrack(false);
            MiStatInterface.a(context, PushManager.appId, PushManager.appKey, "Normal");
        }
    }

    /**
     * Seconds since the epoch as a decimal string; milliseconds are truncated, so 1999 ms gives
     * "1".
     */
    private String currentTimestamp() {
        return String.valueOf(System.currentTimeMillis() / 1000L);
    }

    /**
     * Unlike the other reports, postid goes out as its own form parameter, not inside a JSON
     * "data" array.
     */
    public void reportPostId(String postId) {
        HttpRequest httpRequest = HttpRequest.post(ApiUrls.URL_STATS_DISCOVERY);
        httpRequest.addParam("postid", postId);
        httpRequest.sendAsPromise();
    }

    /**
     * duration and fromType are passed through unchanged, and no timestamp is added here.
     */
    public void reportPlayDuration(String postId, String duration, String fromType) {

        HttpRequest httpRequest = HttpRequest.post(ApiUrls.URL_STATS_VIDEO_VIEW);

        JSONArray dataArray = new JSONArray();
        JSONObject obj = new JSONObject();
        // With literal keys and String values these puts do not throw. A null value removes the
        // key, so a null fromType leaves from_type out.
        try {
            obj.put("postid", postId);
            obj.put("play_duration", duration);
            obj.put("from_type", fromType);
            dataArray.put(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        httpRequest.addParam("data", dataArray.toString());
        // The returned promise is dropped, and the method returns void, so the caller never learns
        // whether the request failed.
        httpRequest.sendAsPromise();
    }

    /**
     * Goes to the same video-view endpoint as the play reports; the record is marked by a
     * delete_time field holding the current seconds timestamp.
     */
    public void reportDeletePost(String postId, String fromType) {
        HttpRequest httpRequest = HttpRequest.post(ApiUrls.URL_STATS_VIDEO_VIEW);
        JSONArray dataArray = new JSONArray();
        JSONObject obj = new JSONObject();
        try {
            obj.put("postid", postId);
            obj.put("delete_time", currentTimestamp());
            obj.put("from_type", fromType);
            dataArray.put(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        httpRequest.addParam("data", dataArray.toString());
        httpRequest.sendAsPromise();
    }

    public void reportPlayStart(String postId, String fromType) {

        HttpRequest httpRequest = HttpRequest.post(ApiUrls.URL_STATS_VIDEO_VIEW);

        JSONArray dataArray = new JSONArray();
        JSONObject obj = new JSONObject();
        try {
            obj.put("postid", postId);
            obj.put("play_time", currentTimestamp());
            obj.put("from_type", fromType);
            dataArray.put(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        httpRequest.addParam("data", dataArray.toString());
        httpRequest.sendAsPromise();
    }

    /**
     * Sends exactly the same fields as reportPlayStart: postid, play_time set to now, and
     * from_type.
     */
    public void reportPlayResume(String postId, String fromType) {

        HttpRequest httpRequest = HttpRequest.post(ApiUrls.URL_STATS_VIDEO_VIEW);
        JSONArray dataArray = new JSONArray();
        JSONObject obj = new JSONObject();
        try {
            obj.put("postid", postId);
            obj.put("play_time", currentTimestamp());
            obj.put("from_type", fromType);
            dataArray.put(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        httpRequest.addParam("data", dataArray.toString());
        httpRequest.sendAsPromise();
    }

    public void reportLike(String postId, String fromType) {

        String likeTime = currentTimestamp();
        HttpRequest httpRequest = HttpRequest.post(ApiUrls.URL_STATS_VIDEO_VIEW);
        JSONArray dataArray = new JSONArray();
        JSONObject obj = new JSONObject();
        try {
            obj.put("postid", postId);
            obj.put("like_time", likeTime);
            obj.put("from_type", fromType);
            dataArray.put(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        httpRequest.addParam("data", dataArray.toString());
        httpRequest.sendAsPromise();
    }

    /**
     * 分享操作
     *
     * @param postId   postId
     * @param type     类型
     * @param fromType 分享视频的来源
     * @param channel  分享链接
     */
    public void reportShare(String postId, String type, String fromType, String channel) {

        //上传分享时间,分享来源
        if (!TextUtils.isEmpty(postId)) {
            // Reached only for a non-empty postId; the share-type report below is sent either way,
            // with the postId as given. This record and that one each read the clock, so their
            // share_time values can differ by a second.
            String shareTime = currentTimestamp();
            HttpRequest httpRequest = HttpRequest.post(ApiUrls.URL_STATS_VIDEO_VIEW);
            JSONArray dataArray = new JSONArray();
            JSONObject obj = new JSONObject();
            try {
                obj.put("postid", postId);
                obj.put("share_time", shareTime);
                obj.put("from_type", fromType);
                obj.put("share_link", channel);
                dataArray.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            httpRequest.addParam("data", dataArray.toString());
            httpRequest.sendAsPromise();
        }

        //上传分享类型
        reportShareType(type, postId, fromType, channel);

    }

    //播放详情
    public void reportPlayDetails(String startTime, String endTime, @NonNull ArrayList<String> dragTimes, String closeTime) {
        //上传播放时间
        String playTime = currentTimestamp();
        // The play time and the drag details below go out on this one request.
        HttpRequest httpRequest = HttpRequest.post(ApiUrls.URL_STATS_DETAIL);
        // play_time is the moment this report is sent and goes as a separate form parameter beside
        // "data". startTime, endTime and closeTime are passed through as given.
        httpRequest.addParam("play_time", playTime + "");
        //拖拽详情等
        JSONArray dataArray = new JSONArray();
        // Builds one object per drag entry, all sharing the same start, end and close values. For
        // example, dragTimes ["12", "40"] yields two objects with drag_second 12 and 40. An empty
        // list still sends one object without drag_second, so start, end and close are reported
        // even with no drags.
        if (dragTimes != null && dragTimes.size() > 0) {
            for (int i = 0; i < dragTimes.size(); i++) {
                dataArray.put(buildDragInfo(startTime, endTime, dragTimes.get(i), closeTime));
            }
        } else {
            dataArray.put(buildDragInfo(startTime, endTime, null, closeTime));
        }

        httpRequest.addParam("data", dataArray.toString());
        httpRequest.sendAsPromise();
    }

    //分享类型
    public void reportShareType(String type, String postId, String fromType, String channel) {

        // Posts to the share stats endpoint rather than the video-view one and adds share_type.
        // reportShare calls it for every share, including those with an empty postId.
        String shareTime = currentTimestamp();
        HttpRequest httpRequest = HttpRequest.post(ApiUrls.URL_STATS_SHARE);
        JSONArray dataArray = new JSONArray();
        JSONObject obj = new JSONObject();
        try {
            obj.put("postid", postId);
            obj.put("share_type", type);
            obj.put("share_time", shareTime);
            obj.put("from_type", fromType);
            obj.put("share_link", channel);
            dataArray.put(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        httpRequest.addParam("data", dataArray.toString());
        httpRequest.sendAsPromise();
    }


    /**
     * A null dragTime omits drag_second. The other three keys also drop out when their value is
     * null, because put with null removes a key.
     */
    private JSONObject buildDragInfo(String startTime, String endTime, String dragTime, String closeTime) {
        JSONObject dragObj = new JSONObject();
        try {
            dragObj.put("start_time", startTime);
            dragObj.put("end_time", endTime);
            if (dragTime != null) {
                dragObj.put("drag_second", dragTime);
            }
            dragObj.put("close_second", closeTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dragObj;
    }

    /**
     * Forwards the page start to both SDKs; pair each call with onPageEnd using the same pageName.
     */
    public void onPageStart(Context context, String pageName) {
        MobclickAgent.onPageStart(pageName);
        MiStatInterface.a(context, pageName);
    }

    public void onPageEnd(Context context, String pageName) {
        MobclickAgent.onPageEnd(pageName);
        MiStatInterface.b(context, pageName);
    }

    /**
     * Unlike onPageStart, this also calls MobclickAgent.onResume with the context.
     */
    public void onPageLogin(Context context, String loginId) {
        MobclickAgent.onPageStart(loginId);
        MobclickAgent.onResume(context);
        MiStatInterface.a(context, loginId);
    }

    /**
     * Ends the Umeng page and the onResume session timing begun by onPageLogin, using the same
     * loginId and context.
     */
    public void onPageLogout(Context context, String loginId) {
        MobclickAgent.onPageEnd(loginId);
        MobclickAgent.onPause(context);
        MiStatInterface.b(context, loginId);
    }

    /**
     * 事件统计
     *
     * @param mContext
     * @param eventId
     */
    public void reportEvent(Context mContext, String eventId) {
        // eventId is passed to Umeng and used as both arguments of the Xiaomi call.
        MobclickAgent.onEvent(mContext, eventId);
        MiStatInterface.a(eventId, eventId);
    }
}
