/*
 * Fetches the comment emotion list from the server and registers it with EmotionManager.
 * loadEmotions first passes the emotion width and height to EmotionParser, then posts key=emotion
 * and, in the success callback, turns each object of the response's data array into an EmotionItem
 * before adding the whole batch in one call. Server-side failures and transport failures are only
 * logged, and nothing is retried.
 */
package com.dorrono.magicbox.utils;

import android.content.Context;
import android.text.TextUtils;

import com.zalneno.magicbox.R;
import com.dorrono.android.lib.http.ApiRequest;
import com.dorrono.android.lib.http.JsonObjectWrapper;
import com.dorrono.android.lib.http.RequestParams;
import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.http.HttpRequest;
import com.dorrono.libs.magicbaselib.utils.http.HttpResponse;
import emotion.EmotionItem;
import emotion.EmotionManager;
import emotion.EmotionParser;

import java.util.ArrayList;
import java.util.List;

public class EmotionLoader {
    private static final boolean enabled = true;
    private static final String TAG = "EmotionHttpUtil";

    public static void loadEmotions(Context context) {
        // Runs before the request is sent, so the parser has its size even when the request fails.
        applyEmotionSize(context);

        HttpRequest request = HttpRequest.post(ApiUrls.COMMENT_EMOTION_URL);
        request.addParam("key", "emotion");
        request.setEnabled(enabled);
        request.send(new ApiRequest.ResponseListener<HttpResponse>() {
            @Override
            public void onSuccess(int ret, HttpResponse entity, RequestParams loadArgs) {
                if (entity.success) {
                    List<EmotionItem> items = new ArrayList<>();

                    // Null entries in the array are skipped, so the list can be shorter than the
                    // array.
                    for (int i = 0; i < entity.dataArray.length(); ++i) {
                        JsonObjectWrapper data = entity.dataArray.getObject(i);
                        if (data != null) {
                            MagicLog.debug(TAG, data.toString());

                            EmotionItem item = new EmotionItem();
                            item.setTxt(data.getStringOr(EmotionItem.KEY_TXT, ""));
                            item.setUrl(data.getStringOr(EmotionItem.KEY_URL, ""));

                            // An absent or empty flag leaves the item's own default; "1" gives
                            // true, and any other text such as "0" gives false.
                            String isShow = data.getStringOr(EmotionItem.KEY_IS_SHOW, "");
                            if (!TextUtils.isEmpty(isShow)) {
                                item.setShow(isShow.equals("1"));
                            }

                            items.add(item);
                        }
                    }

                    EmotionManager.getInstance();
                    // Called even when every entry was skipped, in which case the list is empty.
                    EmotionManager.addEmotions(items);
                } else {
                    MagicLog.warn(TAG, "status = " + entity.statusCode);
                }
            }

            @Override
            public void onFailure(int errResId, String errMsg, int err, RequestParams loadArgs) {
                if (!TextUtils.isEmpty(errMsg)) {
                    MagicLog.error(TAG, "err = " + errMsg + ",httpCode = " + err);

                }
            }
        });
    }

    private static void applyEmotionSize(Context context) {
        EmotionParser.init(
                (int) context.getResources().getDimension(R.dimen.emotionWidth),
                (int) context.getResources().getDimension(R.dimen.emotionHeight)
        );
    }
}
