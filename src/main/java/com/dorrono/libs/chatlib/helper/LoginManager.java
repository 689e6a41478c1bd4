/*
 * Logs the current user into and out of the chat SDK. login resolves a chat id from its argument
 * or from the current UserUtil profile, and an AtomicBoolean lets only one SDK login run at a
 * time. On success it loads conversations and pushes the profile name as nickname. logout ends any
 * call and clears ChatManager and CallManager state before the SDK logout. The chat id is cached
 * from ChatConfig on first read, and banned status is fetched through UserUtil and written back to
 * ChatConfig.
 */
package com.dorrono.libs.chatlib.helper;

import android.support.annotation.MainThread;
import android.text.TextUtils;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.dorrono.libs.chatlib.utils.CallManager;
import com.dorrono.libs.chatlib.listener.LoginCallback;
import com.dorrono.libs.magicbaselib.utils.user.UserProfile;
import com.dorrono.libs.magicbaselib.utils.user.UserUtil;
import com.dorrono.libs.log.MagicLog;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The constructor reads ChatManager's config once. If it runs before init succeeds, config stays
 * null for this singleton's lifetime.
 */
public class LoginManager {

    private static final String TAG = "VChatLoginHelper";

    private static LoginManager instance;

    /**
     * Cache of the saved chat id; null means it has not yet been read from ChatConfig.
     */
    private String chatId = null;

    private ChatConfig config;

    /**
     * Set by compareAndSet when a login starts and cleared in the SDK's onSuccess or onError, so
     * only one SDK login runs at a time.
     */
    private AtomicBoolean loggingIn = new AtomicBoolean(false);

    private LoginManager() {
        config = ChatManager.getInstance().getConfig();
    }

    public synchronized static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public String getCurrentUser() {
        return EMChatManager.getInstance().getCurrentUser();
    }

    public String getChatId() {
        // Reads ChatConfig only while the cache is null, so a null from the config is read again
        // on the next call.
        if(chatId == null) {
            this.chatId = config.getChatId();
        }
        return this.chatId;
    }

    /**
     * 保存chatId
     */
    public void setChatId(String chatId) {
        if(chatId != null) {
            // The cache changes only when saveChatId reports success, which keeps it equal to the
            // stored value; null is ignored.
            if (config.saveChatId(chatId)) {
                this.chatId = chatId;
            }
        }
    }

    /**
     * 拿到用户信息
     */
    @MainThread
    public void fetchUserInfo(String userId, UserUtil.UserInfoCallback callback) {
        UserUtil.getInstance().fetchUser(userId, callback);
    }

    /**
     * 账户登陆
     * @param callback
     */
    public void login(final LoginCallback callback) {
        // An empty id makes login(chatId, callback) fall back to the current user's chatId.
        login("", callback);
    }

    public void login(String chatId, final LoginCallback callback) {
        // An empty chatId is replaced by the current UserUtil user's chat id. If that is also
        // empty, or another login is running, the method returns without calling the callback. The
        // password comes from ChatConfig.
        if (TextUtils.isEmpty(chatId)) {
            chatId = UserUtil.getInstance().getCurrentUser().getChatId();
        }

        if (TextUtils.isEmpty(chatId)) {
            MagicLog.debug(TAG, "调用登录后, chatId 为空, 然后去UserUtil再去拿chatid 如果依然为空, 就直接退出");
            return;
        }

        if (!loggingIn.compareAndSet(false, true)) {
            MagicLog.debug(TAG, "已经正在登录环信服务器中,请别重复登录");
            return;
        }
        
        MagicLog.debug(TAG, "开始正式登录聊天服务器");
        MagicLog.debug(TAG, "登陆的id 是" + chatId);
        EMChatManager.getInstance().login(chatId, config.getPassword(), new EMCallBack() {
            @Override
            public void onSuccess() {
                MagicLog.debug(TAG, "环信聊天服务登录成功");
                // Cleared first, so another login can start even if the steps below fail.
                loggingIn.set(false);
                //加载自己的会话
                EMChatManager.getInstance().loadAllConversations();

                UserUtil userUtil = UserUtil.getInstance();
                if (userUtil != null) {
                    UserProfile profile = userUtil.getCurrentUser();
                    // The nickname is pushed only when the profile has a non-empty name.
                    if (profile != null && !TextUtils.isEmpty(profile.getName())) {
                        EMChatManager.getInstance().updateCurrentUserNick(UserUtil.getInstance().getCurrentUser().getName());
                    }
                }
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(final int code, final String message) {
                MagicLog.debug(TAG, "环信聊天服务登录失败");
                loggingIn.set(false);
                if (callback != null) {
                    // Only the message reaches LoginCallback; the SDK error code is dropped.
                    callback.onError(message);
                }
            }

            @Override
            public void onProgress(int progress, String status) {

            }
        });
    }

    /**
     * 检查是否被屏蔽了聊天
     * @param userId
     * @param callback
     */
    @MainThread
    public void checkBanned(final String userId, final UserUtil.BlockStatusCallback callback) {
        // The callback may be null; UserUtil's answer is passed on unchanged in both branches.
        MagicLog.debug(TAG, "开始检查是否被ban了");
        UserUtil.getInstance().checkBlockStatus(userId, new UserUtil.BlockStatusCallback() {
            @Override
            public void onResult(boolean isBlocked) {
                MagicLog.debug(TAG, "该用户被封禁了");

                // Stored only on onResult. onFailure leaves the previously saved banned value.
                config.setBanned(isBlocked);

                if (callback != null) {
                    callback.onResult(isBlocked);
                }
            }

            @Override
            public void onFailure() {
                MagicLog.debug(TAG, "没有查到相应的封禁信息");

                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    public boolean isLoggedIn() {
        // Reports the SDK's login state, which is separate from the loggingIn flag used while a
        // login is in progress.
        return EMChat.getInstance().isLoggedIn();
    }

    /**
     * Logout
     *
     * @param callback callback
     */
    public void logout(final EMCallBack callback) {
        // Local state is reset before the server logout, so it is cleared even if logout fails.
        // onError is forwarded, so the callback hears of a failure.
        endCall();

        // Clears blacklist sync state and the app-inited flag, so the next connection redoes both.
        ChatManager.getInstance().reset();

        CallManager.getInstance().clear();
        EMChatManager.getInstance().logout(new EMCallBack() {

            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(int code, String message) {
                if (callback != null) {
                    callback.onError(code, message);
                }
            }

            @Override
            public void onProgress(int progress, String status) {
                if (callback != null) {
                    callback.onProgress(progress, status);
                }
            }
        });
    }

    void endCall() {
        //结束通话
        try {
            // Runs first in logout; catching here keeps a failure from stopping the reset and the
            // SDK logout.
            EMChatManager.getInstance().endCall();
        } catch (Exception e) {
            e.printStackTrace();
            //忽略异常
        }
    }
}
