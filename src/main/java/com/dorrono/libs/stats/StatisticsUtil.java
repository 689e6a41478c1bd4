/*
 * Wraps the analytics SDK agent in a singleton that forwards lifecycle calls and events to it.
 * `init` stores the context and initialises the SDK once. Resume and event logging do nothing
 * while the context is null, but pause and stop call the agent regardless.
 */
package com.dorrono.libs.stats;

import android.content.Context;

import com.analytics.sdk.core.AnalyticsAgent;

import org.json.JSONObject;

public class StatisticsUtil {
    private static final String TAG = "StatisticsUtil";
    private static StatisticsUtil instance = null;
    private static Context context = null;
    private static final boolean DEBUG = false;

    public static synchronized StatisticsUtil getInstance() {
        return instance;
    }

    public static void init(Context context) {
        // Only the first call stores the context and starts the SDK, and later calls are ignored.
        if (instance == null) {
            StatisticsUtil.context = context;
            instance = new StatisticsUtil();
            initSdk();
        }
    }

    private static void initSdk() {
        if (context != null) {
            AnalyticsAgent.getInstance().init(context);
        }
    }

    public static void onResume() {
        if (context != null) {
            AnalyticsAgent.getInstance().onResume(context);
        }
    }

    public static void onPause() {
        // Unlike `onResume`, this call does not check the context, so it reaches the agent even
        // before `init`.
        AnalyticsAgent.getInstance().onPause();
    }

    public static void onStop() {
        AnalyticsAgent.getInstance().onStop();
    }

    /**
     * Any exception from the agent is caught and printed, so a failed track never reaches the
     * caller.
     */
    public void logEvent(String event, JSONObject box) {
        try {
            if (context != null) {
                AnalyticsAgent.getInstance().trackEvent(context, event, box);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This forwards to the agent's params variant and uses the same null-context check and the
     * same exception handling as `logEvent`.
     */
    public void logEventWithParams(String event, JSONObject params) {
        try {
            if (context != null) {
                AnalyticsAgent.getInstance().trackEventWithParams(context, event, params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
