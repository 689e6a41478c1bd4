// Stand-in for the Umeng feedback SDK (not served by any registry): plain, the contact details stay in memory and no reply ever comes. Obfuscated names are those the app calls.
package com.umeng.fb;

import android.content.Context;
import android.content.Intent;

import com.umeng.fb.e.d_2;
import com.umeng.fb.model.UserInfo;

public class FeedbackAgent {
    private static boolean debug;
    private static UserInfo userInfo;
    private static d_2 contactInfo;

    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context;
    }

    /** Sets debug mode. */
    public static void a(boolean debugMode) {
        debug = debugMode;
    }

    /** Sets up the default conversation. */
    public void c() {
    }

    /** The stored contact details, or null. */
    public d_2 d() {
        return contactInfo;
    }

    /** Stores the contact details. */
    public void a(d_2 info) {
        contactInfo = info;
    }

    /** Uploads the contact details: there is no server, so nothing is sent. */
    public boolean n() {
        return true;
    }

    public void openFeedbackPush() {
    }

    public void sync() {
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo info) {
        userInfo = info;
    }

    public boolean updateUserInfo() {
        return true;
    }

    public void startFeedbackActivity() {
        Intent intent = new Intent(context, ConversationActivity.class);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
