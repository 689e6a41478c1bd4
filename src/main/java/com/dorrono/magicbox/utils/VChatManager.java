package com.dorrono.magicbox.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.zalneno.magicbox.R;
import com.dorrono.libs.chatlib.helper.BlockChecker;
import com.dorrono.libs.chatlib.helper.ChatConstants;
import com.dorrono.libs.chatlib.helper.ChatManager;
import com.dorrono.libs.chatlib.helper.LoginManager;
import com.dorrono.libs.chatlib.listener.LoginCallback;
import com.dorrono.libs.chatlib.user.UserInfoLoader;
import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.main.BaseFragment;
import com.dorrono.libs.magicbaselib.utils.main.FragmentHelper;
import com.dorrono.libs.magicbaselib.utils.user.UserProfile;
import com.dorrono.libs.magicbaselib.utils.user.UserUtil;
import com.dorrono.libs.magicbaselib.utils.view.toast.CustomToast;
import com.dorrono.magicbox.b.ChatNotifier;
import com.dorrono.magicbox.b.ChatUserLoader;

/**
 * The app's private chat (chatlib over the Easemob SDK). init starts it in the main process with
 * the app's ChatNotifier (notifications, whether messages are taken in), ChatUserLoader (peer
 * profiles) and chatlib's BlockChecker, which logs an account the server blocks from chat out of
 * it as soon as it connects; such an account stays marked banned, so it can neither open a chat
 * nor send.
 * openChatWithUser opens a conversation with a user given by user id, logging the chat in first
 * when needed.
 */
public class VChatManager {

    private static final String TAG = "VChatManager";

    /**
     * True once the chat runs in this process; until then incoming messages are not taken in
     * (ChatNotifier.isChatInitialized).
     */
    public static volatile boolean initialized = false;

    private static VChatManager instance;

    private final Context appContext;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private VChatManager(Context appContext) {
        this.appContext = appContext;
    }

    /**
     * Starts the chat when this is the app's main process.
     *
     * @return whether this is the main process
     */
    public static synchronized boolean init(Context context) {
        if (instance != null) {
            return true;
        }
        Context appContext = context.getApplicationContext();
        ChatManager manager = ChatManager.getInstance();
        // Both are set before init, which hands the checker to its message listener once.
        manager.setSessionChecker(new ChatNotifier(appContext));
        manager.setStatusListener(new ChatUserLoader());
        if (!manager.init(appContext)) {
            return false;
        }
        instance = new VChatManager(appContext);
        manager.addConnectionCallback(new BlockChecker());
        initialized = true;
        return true;
    }

    /**
     * Null outside the main process.
     */
    public static synchronized VChatManager getInstance() {
        return instance;
    }

    /**
     * Opens the conversation with the user in chatFragment, started through helper once the
     * user's chat name is known and the chat is logged in. A banned account gets a notice instead.
     *
     * @param from the fragment asking; nothing opens if it has gone by then
     */
    public void openChatWithUser(final FragmentHelper helper, final Fragment from,
                                 final BaseFragment chatFragment, final String userId) {
        if (helper == null || chatFragment == null || TextUtils.isEmpty(userId)) {
            return;
        }
        if (ChatManager.getInstance().getConfig().isBanned()) {
            toast(R.string.chat_banned_tip);
            return;
        }
        UserProfile cached = UserInfoLoader.getCachedUser(userId);
        if (cached != null && !TextUtils.isEmpty(cached.getChatId())) {
            loginAndOpen(helper, from, chatFragment, cached.getChatId());
            return;
        }
        // The chat register call gives the user a chat name if it has none yet.
        LoginManager.getInstance().fetchUserInfo(userId, new UserUtil.UserInfoCallback() {
            @Override
            public void onSuccess(UserProfile user) {
                if (user == null || TextUtils.isEmpty(user.getChatId())) {
                    toast(R.string.chatservernoconect);
                    return;
                }
                UserInfoLoader.cacheUser(userId, user);
                loginAndOpen(helper, from, chatFragment, user.getChatId());
            }

            @Override
            public void onFailure() {
                toast(R.string.chatservernoconect);
            }
        });
    }

    private void loginAndOpen(final FragmentHelper helper, final Fragment from,
                              final BaseFragment chatFragment, final String chatName) {
        if (LoginManager.getInstance().isLoggedIn()) {
            open(helper, from, chatFragment, chatName);
            return;
        }
        LoginManager.getInstance().login(new LoginCallback() {
            @Override
            public void onSuccess() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        open(helper, from, chatFragment, chatName);
                    }
                });
            }

            @Override
            public void onError(String message) {
                MagicLog.info(TAG, "chat login failed: " + message);
                toast(R.string.chatservernoconect);
            }
        });
    }

    private void open(FragmentHelper helper, Fragment from, BaseFragment chatFragment, String chatName) {
        if (from != null && !from.isAdded()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(ChatConstants.userId, chatName);
        bundle.putInt(ChatConstants.chatType, ChatConstants.typeOne);
        chatFragment.setArguments(bundle);
        helper.startFragment(chatFragment);
    }

    private void toast(final int text) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                CustomToast.makeText(appContext, appContext.getString(text)).setIcon(CustomToast.ICON_SAD).show();
            }
        });
    }
}
