/*
 * Turns the extras of a tapped notification into a screen: the single-message type pushes a
 * VChatFragment for the sender's user id, the multi type pushes MessageFragment, and any other
 * type opens nothing. One shared instance serves all callers.
 */
package com.dorrono.magicbox.utils;

import android.app.Activity;
import android.os.Bundle;

import com.dorrono.libs.chatlib.helper.ChatConstants;
import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.main.FragmentHelper;
import com.dorrono.magicbox.main.MainApp;
import com.dorrono.magicbox.main.MessageFragment;
import com.dorrono.magicbox.main.VChatFragment;

/**
 * Opens the private chat a tapped message notification stands for (see b/ChatNotifier): one new
 * message opens the chat with its sender, several open the message centre.
 */
public class NotificationHelper {
    private static final String TAG = "NotificationHelper";

    public static final String EXTRA_USED = "notification_used";
    public static final String EXTRA_TYPE = "notification_type";
    public static final String TYPE_SINGLE = "notification_single";
    public static final String TYPE_MULTI = "notification_multi";

    private static final NotificationHelper instance = new NotificationHelper();

    private NotificationHelper() {
    }

    public static NotificationHelper getInstance() {
        return instance;
    }

    public void handleNotification(FragmentHelper helper, Activity activity, Bundle extras) {
        // EXTRA_USED defaults to true, so extras must carry false for the notification to be
        // handled; it is also skipped before the app is ready or once the activity is going away.
        if (extras == null || extras.getBoolean(EXTRA_USED, true) || !MainApp.isReady
                || activity == null || activity.isFinishing()) {
            return;
        }
        String type = extras.getString(EXTRA_TYPE);
        // The type is logged even when it matches neither case.
        MagicLog.debug(TAG, "notification " + type);
        if (TYPE_SINGLE.equals(type)) {
            Bundle args = new Bundle();
            args.putString(ChatConstants.userId, extras.getString(ChatConstants.userId));
            // Without a chat type in the extras, the chat opens as ChatConstants.typeOne.
            args.putInt(ChatConstants.chatType, extras.getInt(ChatConstants.chatType, ChatConstants.typeOne));
            VChatFragment fragment = new VChatFragment();
            fragment.setArguments(args);
            helper.startFragmentWithBackStack(fragment, true);
        } else if (TYPE_MULTI.equals(type)) {
            helper.startFragmentWithBackStack(new MessageFragment(), true);
        }
    }
}
