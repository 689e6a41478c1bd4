// Stand-in for the Umeng push SDK (not served by any registry): registration reports an id; no message arrives unless a test hands one to the handlers.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

    public void dealWithCustomAction(Context context, UMessage msg) {
    }
}
