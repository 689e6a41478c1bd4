/*
 * Audience-side live fragment for the one live id given in its arguments. It builds a
 * WatchLiveHelper for playback, links a ChatRoomAudiencePresenter both ways with the inherited
 * chatController, and forwards resume and pause to the playback helper. Room info is loaded by
 * live id through a throttled loader that shows a start dialog, and it is checked before playback
 * starts. A closed room ends the session and an unopened room blocks non-admins with a message;
 * otherwise playback starts and the room details are shown. A missing chat room on join also
 * brings up a message.
 */
package com.dorrono.libs.vmovierlive.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalneno.magicbox.res.R;
import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.main.FragmentHelper;
import com.dorrono.libs.sociallib.emotion.ShareManager.ShareContent;
import com.dorrono.libs.vmovierlive.balance.RoomInfoLoader;
import com.dorrono.libs.vmovierlive.balance.WatchLiveHelper;
import com.dorrono.libs.vmovierlive.bean.WatchLiveRoomBean;
import com.dorrono.libs.vmovierlive.chat.kit.LiveChatException;
import com.dorrono.libs.vmovierlive.chat.room.ChatRoomAudiencePresenter;
import com.dorrono.libs.vmovierlive.network.LiveApi;
import com.dorrono.libs.vmovierlive.network.Logger2;
import com.dorrono.libs.vmovierlive.network.RequestThrottle;

import me.tangye.utils.async.Promise;
import me.tangye.utils.async.PromiseFactory;

public abstract class WatchLiveFragment extends BaseLiveFragment<WatchLiveRoomBean> {
    public static final String LIVE_ID_ARG = "liveId";
    public static final String RTMP_URL_ARG = "rtmpUrl";
    public static final String TAG3 = WatchLiveFragment.class.getSimpleName();

    private String liveId;
    private String rtmpUrl;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments must be non-null. The live id is required and is checked below, while the
        // RTMP URL is optional and defaults to null.
        Bundle args = getArguments();
        liveId = args.getString(LIVE_ID_ARG);
        rtmpUrl = args.getString(RTMP_URL_ARG, null);

        Logger2.info(TAG3, "mLiveId : " + liveId);

        // Throws during creation when the live id is null or empty, since WatchRoomInfoLoader
        // builds every request from it.
        if (TextUtils.isEmpty(liveId)) {
            throw new IllegalArgumentException("进入直播观看端需要提供Live ID");
        }
    }

    private String getLiveId() {
        return liveId;
    }

    @Override
    protected RoomInfoLoader<WatchLiveRoomBean> createRoomInfoLoader() {
        return new WatchRoomInfoLoader(this);
    }


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.vmlivelib_fragment_watch_live, container, false);
        watchUi = new WatchLiveHelper(this, view);

        chatView = new ChatRoomAudiencePresenter(this, view);
        chatView.initViews();
        chatView.attachController(chatController);
        chatView.setListener(chatListener);

        chatController.attachView(chatView);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        watchUi.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        watchUi.pause();
    }

    private ChatRoomAudiencePresenter chatView;


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        watchUi.destroy();
        watchUi = null;

        chatController.detachView();
        chatView.setListener(null);
        chatView.detachController();
        chatView.release();
        chatView = null;

    }

    public abstract void share(ShareContent shareContent);

    @Override
    public void onRoomInfo(Exception err, WatchLiveRoomBean livRoomBean) {
        if (err == null) {
            Logger2.info(TAG3, "liveRoomBean : " + livRoomBean.toString());

            // The constant comes first in each comparison, so a null flag never throws and just
            // falls through to playback. A closed flag of "1" wins even when is_open is "1".
            if ("1".equals(livRoomBean.getIs_close())) {
                Logger2.info(TAG3, "直播已关闭");
                onChatRoomLost();
                // onChatRoomLost has already run, and the InterruptedException leaves onRoomInfo
                // wrapped by Promise.newException, so nothing below runs.
                throw Promise.newException(new InterruptedException("直播已关闭"));
            } else if ("0".equals(livRoomBean.getIs_open())) {
                // Admins skip this check and play an unopened room; non-admins see a dialog and
                // playback never starts.
                if (!isAdmin()) {
                    Logger2.info(TAG3, "房间信息获取成功, 但是未开放 当前用户不是管理员: " + livRoomBean.getIs_open() + "  " + isAdmin());
                    watchUi.showMessageDialog("直播未开始");
                    throw Promise.newException(new InterruptedException("直播未开放"));
                }
            }
            // watchUi and chatView are null after onDestroyView, so a late result changes nothing
            // on screen.
            if (watchUi != null) {
                watchUi.startPlay(livRoomBean);
            }
            if (chatView != null) {
                chatView.showRoomInfo(livRoomBean);
            }
        } else {
            MagicLog.debug(TAG3, "onHandleResult " + err.toString());
            // Only a TaskNotCreatedException gets a dialog; other load errors are just logged.
            if (err instanceof RoomInfoLoader.TaskNotCreatedException) {
                watchUi.showMessageDialog("哎呀!没找到人...");
            }
        }
    }

    private WatchLiveHelper watchUi;

    @Override
    public void onChatRoomReady() {
        if (chatView != null) {
            chatView.onJoinChatRoomSuccess();
        }
        if (chatController != null) {
            chatController.sendJoinMessage();
        }
    }

    @Override
    public void onRoomError(Exception e) {
        // Only a missing chat room is shown to the user; every other join error is ignored here.
        if (e instanceof LiveChatException) {
            // -107: the chat room does not exist
            if (((LiveChatException) e).getErrorType() == LiveChatException.ERROR_CHATROOM_NOT_EXIST) {
                MagicLog.info(TAG3, "RC_CHATROOM_NOT_EXIST_CODE");
                if (watchUi != null) {
                    watchUi.showMessageDialog("哎呀!没找到人...");
                }
            }
        }
    }


    public abstract boolean isAdmin();

    public abstract void onRtmpUrl(String url);

    /**
     * Requests the room for this fragment's live id, shows the start dialog, and sends the request
     * through roomInfoRequest the same way the broadcast loader does.
     */
    private class WatchRoomInfoLoader extends RoomInfoLoader<WatchLiveRoomBean> {

        WatchRoomInfoLoader(WatchLiveFragment fragment) {
            super(fragment);
        }

        @Override
        public boolean needsStartDialog() {
            return true;
        }

        @Override
        protected com.dorrono.libs.magicbaselib.utils.http.HttpRequest createRequestTask() {
            return LiveApi.getLiveTaskRequest(getLiveId());
        }

        @Override
        protected PromiseFactory<WatchLiveRoomBean> createRequestFactory() {

            return roomInfoRequest.throttle(super.createRequestFactory());
        }
    }

    /**
     * Uses a key different from the broadcast fragment's.
     */
    private final RequestThrottle roomInfoRequest = RequestThrottle.getOrCreate("WATCH_LIVE_ROOM_INFO_REQUEST", 5000L);

    /**
     * Pops the back stack through this fragment's FragmentHelper when one is found; otherwise it
     * does nothing.
     */
    public void exitLive() {
        FragmentHelper helper = FragmentHelper.findHelper(this);
        Logger2.info(TAG3, "ui : " + helper);
        if (helper != null) {
            helper.popBackStack();
        }
    }

}
