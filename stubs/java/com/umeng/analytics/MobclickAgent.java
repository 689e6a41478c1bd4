// Stand-in for the Umeng analytics SDK (the served 6.0.1 lacks online configuration): plain.
// Statistics go nowhere. An online parameter is what a test set with setConfigParam, else the
// app's setting (string resource "umeng_<key>"), else empty.
package com.umeng.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class MobclickAgent {
    private static final Map<String, String> configParams = new HashMap<String, String>();
    private static UmengOnlineConfigureListener onlineConfigureListener;

    /** For tests: sets (or, with null, removes) an online parameter. */
    public static synchronized void setConfigParam(String key, String value) {
        if (value == null) {
            configParams.remove(key);
        } else {
            configParams.put(key, value);
        }
    }

    public static String getConfigParams(Context context, String key) {
        synchronized (MobclickAgent.class) {
            String value = configParams.get(key);
            if (value != null) {
                return value;
            }
        }
        int id = context.getResources().getIdentifier("umeng_" + key, "string", context.getPackageName());
        return id != 0 ? context.getResources().getString(id) : "";
    }

    /** "Fetches" the parameters: the listener set by then hears of those a test set, on the main thread. */
    public static void updateOnlineConfig(Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                UmengOnlineConfigureListener listener = onlineConfigureListener;
                if (listener != null) {
                    listener.onDataReceived(currentParams());
                }
            }
        });
    }

    public static void setOnlineConfigureListener(UmengOnlineConfigureListener listener) {
        onlineConfigureListener = listener;
    }

    private static synchronized JSONObject currentParams() {
        JSONObject data = new JSONObject();
        for (Map.Entry<String, String> entry : configParams.entrySet()) {
            try {
                data.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                // keys are never null
            }
        }
        return data;
    }

    public static void openActivityDurationTrack(boolean track) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onKillProcess(Context context) {
    }
}
