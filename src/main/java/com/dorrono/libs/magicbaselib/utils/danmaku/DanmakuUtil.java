/*
 * Sends a viewer's danmaku to the add-danmaku endpoint through a lazily created shared instance.
 * sendDanmaku copies the six fields of a DanmakuItem into form parameters and posts them
 * asynchronously. A successful response goes to parseDanmakuData, which logs it and returns early
 * when the response is not marked successful. A failed request is only logged.
 */
package com.dorrono.libs.magicbaselib.utils.danmaku;

import com.dorrono.android.lib.http.ApiRequest;
import com.dorrono.android.lib.http.RequestParams;
import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.base.ApiUrls;
import com.dorrono.libs.magicbaselib.utils.http.HttpRequest;
import com.dorrono.libs.magicbaselib.utils.http.HttpResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DanmakuUtil {

    private static final String TAG = "DanmakuUtil";

    private static DanmakuUtil instance = null;

    /**
     * Synchronized so that concurrent first callers share one instance instead of each creating
     * its own.
     */
    public static synchronized DanmakuUtil getInstance() {
        if (instance == null) {
            instance = new DanmakuUtil();
        }
        return instance;
    }

    /**
     * Called from the success listener in sendDanmaku with the server's reply.
     */
    public void parseDanmakuData(HttpResponse responseData) {
        MagicLog.debug(TAG, "parseDanmakuData: " + responseData.toString());
        if (!responseData.success) return;
    }

    public void sendDanmaku(DanmakuItem item) {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        HttpRequest request = HttpRequest.post(ApiUrls.URL_ADD_DANMAKU);
        try {
            jsonObject.put("postid", item.getVideoId());
            jsonObject.put("play_time", item.getVideoTime());
            jsonObject.put("barrage_content", item.getContent());
            jsonObject.put("barrage_color", item.getColor());
            jsonObject.put("barrage_type", item.getType());
            jsonObject.put("barrage_font_size", item.getTextSize());
            jsonArray.put(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The parameter names here are the server's field names; each is filled from the matching
        // DanmakuItem getter, so renaming one breaks the request.
        request.addParam("postid", item.getVideoId());
        request.addParam("play_time", item.getVideoTime());
        request.addParam("barrage_content", item.getContent());
        request.addParam("barrage_color", item.getColor());
        request.addParam("barrage_type", item.getType());
        request.addParam("barrage_font_size", item.getTextSize());
        request.send(new ApiRequest.ResponseListener<HttpResponse>() {
            @Override
            public void onSuccess(int requestId, HttpResponse data, RequestParams extras) {
                // Any exception from handling the reply is caught and printed here rather than
                // propagating into the HTTP callback.
                try {
                    parseDanmakuData(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int requestId, String message, int statusCode, RequestParams extras) {
                MagicLog.debug(TAG, "danmaku add onFailure: " + message);
            }
        });
    }
}
