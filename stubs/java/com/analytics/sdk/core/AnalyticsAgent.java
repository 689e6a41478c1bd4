// Stand-in for the AnalyticsAgent statistics SDK (not served by any registry): plain, records nothing.
package com.analytics.sdk.core;

import android.content.Context;

import org.json.JSONObject;

public class AnalyticsAgent {
    private static final AnalyticsAgent instance = new AnalyticsAgent();

    public static AnalyticsAgent getInstance() {
        return instance;
    }

    public void init(Context context) {
    }

    public void onResume(Context context) {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void trackEvent(Context context, String event, JSONObject box) {
    }

    public void trackEventWithParams(Context context, String event, JSONObject params) {
    }
}
