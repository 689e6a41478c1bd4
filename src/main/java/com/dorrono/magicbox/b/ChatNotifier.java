/*
 * Adapts the chat library's notification hooks to this app: it returns fixed Chinese texts, the
 * app title and the launcher icon, reports whether chat is ready from the static
 * VChatManager.initialized flag, and builds intents that open MainActivity with extras naming the
 * notification kind and, for a single message, the sender.
 */
package com.dorrono.magicbox.b;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.easemob.chat.EMMessage;
import com.zalneno.magicbox.R;
import com.dorrono.libs.chatlib.delegate.SessionChecker;
import com.dorrono.magicbox.main.MainActivity;
import com.dorrono.magicbox.utils.VChatManager;

public class ChatNotifier implements SessionChecker {

    private Context context;

    public ChatNotifier(Context context) {
        this.context = context;
    }

    @Override
    public String getSingleMessageText(EMMessage message) {
        return "收到1条新的私信.";
    }

    @Override
    public String getMultiMessageText(EMMessage message, int count, int fromUsersNum) {
        // Only count goes into the text, so count 3 gives 你收到了3个盒友发来的新私信.
        return "你收到了" + count +"个盒友发来的新私信";
    }

    @Override
    public String getNotificationTitle(EMMessage message) {
        return "魔力盒";
    }

    @Override
    public int getSmallIcon(EMMessage message) {
        return R.mipmap.ic_launcher;
    }

    @Override
    public boolean isChatInitialized() {
        return VChatManager.initialized;
    }

    @Override
    public Intent getSingleMessageIntent(EMMessage message) {
        Intent intent = new Intent(context, MainActivity.class);
        // Android requires this flag when an activity is started from a context that is not an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putBoolean("notification_used",false);
        bundle.putString("notification_type", "notification_single");
        // The sender's id and chatType 1 point the opened screen at one conversation; the
        // multi-message intent below carries neither extra.
        bundle.putString("userId", message.getFrom());
        bundle.putInt("chatType", 1);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    public Intent getMultiMessageIntent() {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putBoolean("notification_used",false);
        bundle.putString("notification_type","notification_multi");
        intent.putExtras(bundle);
        return intent;
    }
}
