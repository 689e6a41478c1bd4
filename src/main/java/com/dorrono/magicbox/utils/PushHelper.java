package com.dorrono.magicbox.utils;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.dorrono.libs.chatlib.helper.LoginManager;
import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.main.BaseFragment;
import com.dorrono.libs.magicbaselib.utils.main.FragmentHelper;
import com.dorrono.libs.magicbaselib.utils.user.UserUtil;
import com.dorrono.magicbox.main.MainApp;
import com.dorrono.magicbox.main.SplashFragment;

/**
 * Opens what a tapped push notification points at (MagicMessageReceiver puts the type, "web" or
 * "video", and its link or video id in the launch intent), and ends a chat session that outlived
 * the app's login.
 */
public class PushHelper {
    private static final String TAG = "PushHelper";

    public static final String EXTRA_TYPE = "push_notification_type";
    public static final String EXTRA_CONTENT = "push_notification_content";

    private static final String TYPE_WEB = "web";
    private static final String TYPE_VIDEO = "video";
    private static final String WHERE_FROM_PUSH = "push";

    /**
     * False while MainActivity is started, true while it is stopped (the app is in the background).
     */
    public static volatile boolean inBackground = false;

    private static final PushHelper instance = new PushHelper();

    private PushHelper() {
    }

    public static PushHelper getInstance() {
        return instance;
    }

    /**
     * Does nothing for an intent without push extras, or while the app is still starting (the
     * splash moves on by itself).
     */
    public void handleNotification(FragmentHelper helper, Activity activity, Bundle extras, BaseFragment currentFragment) {
        if (extras == null || !MainApp.isReady || currentFragment instanceof SplashFragment
                || activity == null || activity.isFinishing()) {
            return;
        }
        String type = extras.getString(EXTRA_TYPE);
        String content = extras.getString(EXTRA_CONTENT);
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(content)) {
            return;
        }
        MagicLog.debug(TAG, "push " + type + ": " + content);
        if (TYPE_VIDEO.equals(type) || TYPE_WEB.equals(type)) {
            // A bare id opens the video's page, a link its web page or the app page it names.
            WebSchemeRouter.openUrl(content, helper, false, WHERE_FROM_PUSH);
        }
    }

    public void logoutChat() {
        UserUtil userUtil = UserUtil.getInstance();
        if (userUtil == null || !VChatManager.initialized) {
            return;
        }
        if (!userUtil.isLoggedIn() && LoginManager.getInstance().isLoggedIn()) {
            MagicLog.info(TAG, "no user is logged in, ending the chat session");
            LoginManager.getInstance().logout(null);
        }
    }
}
