package com.dorrono.libs.chatlib.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.dorrono.libs.chatlib.R;
import com.dorrono.libs.chatlib.delegate.StatusListener;
import com.dorrono.libs.chatlib.helper.ChatManager;
import com.dorrono.libs.magicbaselib.utils.user.UserProfile;

import java.util.HashMap;
import java.util.Map;

import me.tangye.utils.async.Promise;
import me.tangye.utils.async.resolver.ExceptionPromiseResolver;

/**
 * Profiles of chat peers for the chat screens. Peers are named by their chat name in the chat
 * SDK and by their user id everywhere else: toUserId turns the one into the other, from the
 * profiles seen so far (kept in the preferences file "chat_user_ids") or from the user id that
 * each sent message carries as the attribute {@link #ATTR_USER_ID}. Profiles are loaded through
 * the app's StatusListener (ChatManager.setStatusListener) and cached for the process.
 */
public class UserInfoLoader {

    /** Message attribute holding the sender's user id. */
    public static final String ATTR_USER_ID = "magic_uid";

    private static final String PREF_NAME = "chat_user_ids";

    private static final Map<String, UserProfile> profiles = new HashMap<String, UserProfile>();

    /**
     * The user id of a chat name; the name itself while no profile or message has told it.
     */
    public static String toUserId(String chatName) {
        if (TextUtils.isEmpty(chatName)) {
            return chatName;
        }
        synchronized (profiles) {
            for (Map.Entry<String, UserProfile> entry : profiles.entrySet()) {
                if (chatName.equals(entry.getValue().getChatId())) {
                    return entry.getKey();
                }
            }
        }
        SharedPreferences prefs = prefs();
        String userId = prefs == null ? null : prefs.getString(chatName, null);
        if (!TextUtils.isEmpty(userId)) {
            return userId;
        }
        EMConversation conversation = EMChatManager.getInstance().getAllConversations().get(chatName);
        if (conversation != null) {
            for (EMMessage message : conversation.getAllMessages()) {
                userId = message.getStringAttribute(ATTR_USER_ID, null);
                if (message.direct == EMMessage.Direct.RECEIVE && !TextUtils.isEmpty(userId)) {
                    remember(chatName, userId);
                    return userId;
                }
            }
        }
        return chatName;
    }

    public static UserProfile getCachedUser(String userId) {
        synchronized (profiles) {
            return userId == null ? null : profiles.get(userId);
        }
    }

    public static void cacheUser(String userId, UserProfile user) {
        if (TextUtils.isEmpty(userId) || user == null) {
            return;
        }
        synchronized (profiles) {
            profiles.put(userId, user);
        }
        if (!TextUtils.isEmpty(user.getChatId())) {
            remember(user.getChatId(), userId);
        }
    }

    /**
     * A profile the app loaded elsewhere (a profile page), so a chat opened from there has it.
     */
    public static void putUserInfo(String userId, UserProfile user) {
        cacheUser(userId, user);
    }

    /**
     * The profile kept on this device, else the server's; delivered on the main thread.
     */
    public static Promise<UserProfile> loadUser(final String userId) {
        final StatusListener listener = ChatManager.getInstance().getStatusListener();
        if (listener == null) {
            return Promise.rejectException(new IllegalStateException("no StatusListener"));
        }
        return listener.getUser(userId).exception(new ExceptionPromiseResolver<UserProfile, Exception>() {
            @Override
            public Promise<UserProfile> onCatch(Exception exception) {
                return listener.fetchUser(userId);
            }
        }).clone(Looper.getMainLooper());
    }

    /**
     * The profile as the server has it now; delivered on the main thread.
     */
    public static Promise<UserProfile> fetchUser(String userId) {
        StatusListener listener = ChatManager.getInstance().getStatusListener();
        if (listener == null) {
            return Promise.rejectException(new IllegalStateException("no StatusListener"));
        }
        return listener.fetchUser(userId).clone(Looper.getMainLooper());
    }

    public static void showName(String name, TextView view) {
        view.setText(name == null ? "" : name);
    }

    public static void showAvatar(String url, ImageView view) {
        if (TextUtils.isEmpty(url)) {
            view.setImageResource(R.mipmap.chat_default_avatar);
        } else {
            Glide.with(view.getContext()).load(url).placeholder(R.mipmap.chat_default_avatar)
                    .error(R.mipmap.chat_default_avatar).dontAnimate().into(view);
        }
    }

    private static void remember(String chatName, String userId) {
        SharedPreferences prefs = prefs();
        if (prefs != null && !userId.equals(prefs.getString(chatName, null))) {
            prefs.edit().putString(chatName, userId).apply();
        }
    }

    private static SharedPreferences prefs() {
        Context context = ChatManager.getInstance().getAppContext();
        return context == null ? null : context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
