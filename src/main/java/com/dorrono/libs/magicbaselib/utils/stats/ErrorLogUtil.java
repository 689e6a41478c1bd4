/*
 * Posts error reports to the log-error endpoint through one shared instance. init must run before
 * getInstance returns anything but null. Each logError call builds one JSON object with the event
 * name, the detail and a seconds timestamp. It wraps that object in a one-element array and sends
 * it as the "data" form parameter.
 */
package com.dorrono.libs.magicbaselib.utils.stats;

import android.support.annotation.MainThread;

import com.dorrono.libs.magicbaselib.utils.base.ApiUrls;
import com.dorrono.libs.magicbaselib.utils.base.BaseContentStore;
import com.dorrono.libs.magicbaselib.utils.http.HttpRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that posts error events to ApiUrls.URL_LOG_ERROR.
 */
public class ErrorLogUtil extends BaseContentStore {

    //接口获取视频详情失败
    public static final String GET_VIDEO_INFO_ERROR = "Get Video Info Error";

    public static final String DOWNLOAD_VIDEO_ERROR = "Download Video Error";

    public static final String GET_VIDEO_IMAGE_ERROR = "Get Video Image Error";

    public static final String MD5_ERROR = "MD5 Error";

    public static final String FILE_CAN_NOT_PLAY_ERROR = "File Error Can Not Play";

    public static final String ERROR_HEADER = "Error Header";

    public static final String GET_CDN_VIDEO_IMAGE_ERROR = "Get CDN Video Image Error";

    private static ErrorLogUtil sInstance = null;

    /**
     * Returns null until init has been called.
     */
    public static synchronized ErrorLogUtil getInstance() {
        return sInstance;
    }

    public static void init() {
        if (sInstance == null) {
            sInstance = new ErrorLogUtil();
        }
    }

    @MainThread
    public void logError(String eventName, String eventInfo) {
        // Unix time in whole seconds, sent as a decimal string; for example 12345678 ms becomes
        // "12345".
        long postTime = System.currentTimeMillis() / 1000L;
        String time = String.valueOf(postTime);

        HttpRequest httpRequest = HttpRequest.post(ApiUrls.URL_LOG_ERROR);

        JSONArray dataArray = new JSONArray();

        try {

            JSONObject dataObj = new JSONObject();
            // With Android's org.json, putting a null value removes the key, so a null eventName
            // or eventInfo leaves "name" or "info" out of the object.
            dataObj.put("name", eventName);
            dataObj.put("info", eventInfo);
            dataObj.put("log_time", time);
            dataArray.put(dataObj);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        httpRequest.addParam("data", dataArray.toString());
        httpRequest.send(null);

    }
}
