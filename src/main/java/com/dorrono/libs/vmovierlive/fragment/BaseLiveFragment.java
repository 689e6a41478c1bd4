/*
 * Base for live-room fragments. In onCreate it creates a room-info loader supplied by the subclass
 * and starts a ChatRoomManager. It then joins the chat room once the view exists, but only if the
 * subclass reports a broadcaster; onLoginSuccess also joins. Joining waits for both the room-info
 * load and a chat token, runs the manager's join resolver, and reports the outcome through
 * onChatRoomReady or onRoomError. onDestroyView cancels loading, and onDestroy releases and clears
 * both objects.
 */
package com.dorrono.libs.vmovierlive.fragment;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.vmovierlive.balance.BalanceManager;
import com.dorrono.libs.vmovierlive.balance.RoomInfoLoader;
import com.dorrono.libs.vmovierlive.chat.presenter.ChatRoomManager;
import com.dorrono.libs.vmovierlive.chat.room.ChatRoomPresenter;
import com.dorrono.libs.vmovierlive.network.Logger2;

import me.tangye.utils.async.Promise;
import me.tangye.utils.async.resolver.DirectResolver;

public abstract class BaseLiveFragment<T> extends Fragment {
    public static final String TAG = BaseLiveFragment.class.getSimpleName();
    private RoomInfoLoader<T> roomInfoLoader;

    protected ChatRoomManager chatController;

    /**
     * Forwards submitted input to onChatMessage and draft input to onChatEvent; subclasses hand
     * this listener to their chat presenter.
     */
    protected ChatRoomPresenter.ChatRoomListener chatListener = new ChatRoomPresenter.ChatRoomListener() {
        @Override
        public void onInputSubmit(String text) {
            onChatMessage(text);
        }

        @Override
        public void onInputDraft(String text) {
            onChatEvent(text);
        }
    };

    protected ChatRoomManager.ActionListener roomListener = new ChatRoomManager.ActionListener() {
        @Override
        public void onEvent() {
            onChatRoomLost();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loader is created before the view exists so that joinChatRoom, called from
        // onViewCreated, can use it.
        roomInfoLoader = createRoomInfoLoader();

        chatController = new ChatRoomManager(getActivity());
        chatController.setListener(roomListener);
        chatController.start();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Non-broadcasters go to onJoinRejected here; onLoginSuccess is the other route into
        // joinChatRoom.
        if (isBroadcaster()) {
            joinChatRoom();
        } else {
            onJoinRejected();
        }
    }

    private void joinChatRoom() {
        MagicLog.debug(TAG, "start execute.");
        // Started without waiting; the join chain below does not use its result.
        BalanceManager.updateBalance();
        MagicLog.debug(TAG, "start Promise --> startRequestRoomInfo , Promise --> connectRongYunServer()");

        // Promise.all runs both requests together, so the join resolver runs only after both the
        // room info and the token have succeeded; a failure in either one ends in reject below.
        Promise.all(
                roomInfoLoader.load(),
                chatController.requestToken()
        ).then(chatController.createJoinRoomResolver(
        )).then(new DirectResolver<Void, Void>() {
            @Override
            public Void resolve(Void value) {
                MagicLog.debug(TAG, "连接融云聊天室成功.");
                onChatRoomReady();
                return null;
            }

            @Override
            public Void reject(Exception e) {
                // Runtime exceptions are logged with their stack at error level, and other
                // failures only at debug; both reach onRoomError.
                if (e instanceof RuntimeException) {
                    MagicLog.error(TAG, "连接融云聊天室失败. ", e);
                } else {
                    MagicLog.debug(TAG, "连接融云聊天室失败. " + e);
                }
                onRoomError(e);
                return null;
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels a pending room-info load when the view goes away; the loader itself is kept
        // until onDestroy.
        roomInfoLoader.cancel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        roomInfoLoader.release();
        roomInfoLoader = null;
        // The listener is cleared and both fields are nulled, so anything that uses chatController
        // or roomInfoLoader after onDestroy throws a NullPointerException.
        chatController.release();
        chatController.setListener(null);
        chatController = null;
    }

    /**
     * Overrides must call super, because super is what performs the join.
     */
    @CallSuper
    protected void onLoginSuccess() {
        Logger2.info(TAG, "loginSuccess");
        joinChatRoom();
    }

    @CallSuper
    protected void onLoginFailure() {
        Logger2.error(TAG, "loginFailure");

    }

    protected abstract RoomInfoLoader<T> createRoomInfoLoader();

    public abstract void onRoomInfo(Exception e, T bean);

    protected abstract void onChatRoomReady();

    protected abstract void onRoomError(Exception e);

    protected abstract void onChatMessage(String input);

    protected abstract void onChatEvent(String input);

    public abstract void onChatRoomLost();

    protected abstract boolean isBroadcaster();

    protected abstract void onJoinRejected();
}
