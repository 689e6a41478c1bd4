// Stand-in for the Umeng analytics SDK (the served 6.0.1 lacks online configuration): plain.
package com.umeng.analytics.onlineconfig;

import org.json.JSONObject;

public interface UmengOnlineConfigureListener {
    void onDataReceived(JSONObject data);
}
