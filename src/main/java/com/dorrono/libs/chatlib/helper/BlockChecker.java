package com.dorrono.libs.chatlib.helper;

import android.os.Handler;
import android.os.Looper;

import com.dorrono.libs.chatlib.listener.ConnectionCallback;
import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.user.UserUtil;

/**
 * Keeps accounts that the server blocks from chat out of it: each time the chat account connects,
 * the app user's block status is asked of the server (LoginManager.checkBanned, which also stores
 * it as ChatConfig's banned mark) and a blocked account is logged out of the chat at once. An
 * account that logged in elsewhere, or was removed from the chat server, is logged out too.
 * Registered with ChatManager.addConnectionCallback where the chat starts.
 */
public class BlockChecker implements ConnectionCallback {

    private static final String TAG = "BlockChecker";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onConflict() {
        MagicLog.info(TAG, "chat account logged in elsewhere");
        logout();
    }

    @Override
    public void onUserRemoved() {
        MagicLog.info(TAG, "chat account removed");
        logout();
    }

    @Override
    public void onConnected() {
        // The check is a main-thread call; connections are reported on the SDK's thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                check();
            }
        });
    }

    @Override
    public void onDisconnected(int error) {
        MagicLog.info(TAG, "chat disconnected: " + error);
    }

    private void check() {
        UserUtil userUtil = UserUtil.getInstance();
        if (userUtil == null || !userUtil.isLoggedIn()) {
            return;
        }
        LoginManager.getInstance().checkBanned(userUtil.getUid(), new UserUtil.BlockStatusCallback() {
            @Override
            public void onResult(boolean blocked) {
                if (blocked) {
                    MagicLog.info(TAG, "chat blocked for this account");
                    logout();
                }
            }

            @Override
            public void onFailure() {
                MagicLog.info(TAG, "block status unknown");
            }
        });
    }

    private void logout() {
        if (LoginManager.getInstance().isLoggedIn()) {
            LoginManager.getInstance().logout(null);
        }
    }
}
