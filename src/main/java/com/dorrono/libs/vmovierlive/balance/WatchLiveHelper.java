/*
 * Runs the viewer side of a live room. The constructor takes the player from LiveSdk and attaches
 * the listener before init. It then binds the video, close and share views, builds a size syncer
 * on the decor view and registers with EventBus. startPlay stores the room and plays its RTMP link
 * in the video view with the spinner shown, and player state changes clear the loading views or
 * bring the spinner back. destroy clears the click listeners, detaches and destroys the player,
 * detaches the syncer, unregisters and dismisses the message dialog.
 */
package com.dorrono.libs.vmovierlive.balance;

import android.content.DialogInterface;
import android.view.View;

import com.zalneno.magicbox.res.R;
import com.pili.pldroid.player.widget.PLVideoView;
import com.dorrono.libs.magicbaselib.utils.base.SelectionState;
import com.dorrono.libs.magicbaselib.utils.view.dialog2.TipDialog;
import com.dorrono.libs.sociallib.emotion.ShareManager;
import com.dorrono.libs.vmovierlive.core.LivePlayer;
import com.dorrono.libs.vmovierlive.core.LiveSdk;
import com.dorrono.libs.vmovierlive.core.PiliPlayer;
import com.dorrono.libs.vmovierlive.bean.ShareInfoBean;
import com.dorrono.libs.vmovierlive.bean.WatchLiveRoomBean;
import com.dorrono.libs.vmovierlive.fragment.WatchLiveFragment;
import com.dorrono.libs.vmovierlive.network.Logger2;

import de.greenrobot.event.EventBus;

/**
 * 用于统一观看页发生的事宜
 */

public class WatchLiveHelper implements View.OnClickListener {
    private static final String TAG = WatchLiveHelper.class.getSimpleName();

    //播放器对象
    private LivePlayer streamPlayer;

    // 房间信息
    private WatchLiveRoomBean room;
    private final PLVideoView videoView;
    /**
     * Built from the decor view and the video frame layout; destroy detaches it.
     */
    private ViewSizeSyncer decorHelper;
    private View loadingView;
    private final View closeView;
    private final View shareView;
    private WatchLiveFragment fragment;
    /**
     * Replaced on each showMessageDialog call, so destroy dismisses only the latest one.
     */
    private TipDialog messageDialog;
    private View loadingBackground;

    public WatchLiveHelper(WatchLiveFragment fragment, android.view.View rootLayout) {
        this.fragment = fragment;

        //初始化播放器对象
        streamPlayer = LiveSdk.getPlayer();
        //监听事件
        streamPlayer.addListener(playerListener);
        //初始化
        streamPlayer.init();

        videoView = (PLVideoView) rootLayout.findViewById(R.id.vmlivelib_video_view);
        View videoLayout = rootLayout.findViewById(R.id.video_view_framlayout);
        loadingView = rootLayout.findViewById(R.id.vmlivelib_loading);
        closeView = rootLayout.findViewById(R.id.chatRoomClose);
        shareView = rootLayout.findViewById(R.id.chatRoomShare);
        loadingBackground = rootLayout.findViewById(R.id.vmlivelib_loading_background);

        closeView.setOnClickListener(this);
        shareView.setOnClickListener(this);

        decorHelper = new ViewSizeSyncer(fragment.getActivity().getWindow().getDecorView(), videoLayout);

        EventBus.getDefault().register(this);
    }


    /**
     * 开始播放
     */
    public void startPlay(WatchLiveRoomBean room) {
        this.room = room;
        Logger2.info(TAG, "url : " + room.getPlay_link().getRtmp());
        // The spinner stays visible until the player reports streaming.
        loadingView.setVisibility(android.view.View.VISIBLE);
        streamPlayer.start(videoView, room.getPlay_link().getRtmp());
    }


    public void resume() {
        streamPlayer.resume();
    }

    public void pause() {
        streamPlayer.pause();
    }

    public void destroy() {
        // Click listeners are cleared first, so a click during teardown no longer reaches the
        // fragment.
        closeView.setOnClickListener(null);

        shareView.setOnClickListener(null);

        streamPlayer.removeListener(playerListener);
        streamPlayer.destroy();
        decorHelper.detach();

        EventBus.getDefault().unregister(this);

        if (messageDialog != null) {
            messageDialog.dismiss();
        }
    }

    private PiliPlayer.PlayerEventListener playerListener = new PiliPlayer.PlayerEventListener() {
        @Override
        public void onStateChange(int oldState, int newState) {
            Logger2.info(TAG, "oldState : " + oldState + "  newState : " + newState);
            // Unlike the broadcaster side, the spinner and the background are both hidden on the
            // streaming state.
            if (LiveSdk.CODE_STREAMING == newState) {
                loadingView.setVisibility(android.view.View.GONE);
                loadingBackground.setVisibility(android.view.View.GONE);
            }
        }

        @Override
        public void onError(int code, String msg) {
            Logger2.info(TAG, "code : " + code + "  msg : " + msg);
            // Only the spinner returns on error; the background stays hidden if streaming was
            // reached.
            loadingView.setVisibility(android.view.View.VISIBLE);
        }
    };

    public void onEventMainThread(SelectionState event) {
        Logger2.info(TAG, "onEvent : " + event.getType());
        // A SelectionState of type 2 leaves the page; other types are only logged.
        if (event.getType() == 2) {
            fragment.exitLive();
        }
    }

    @Override
    public void onClick(android.view.View v) {
        if (v == closeView) {
            // Closing exits at once, with no confirmation.
            fragment.exitLive();
        } else if (v == shareView && room != null) {
            ShareInfoBean shareInfo = room.getShare_info();
            ShareManager.ShareContent content =
                    new ShareManager.ShareContent("LIVE·" + shareInfo.getTitle(),
                            shareInfo.getDescription(), shareInfo.getLink(),
                            shareInfo.getCover());
            fragment.share(content);
        }
    }

    public void showMessageDialog(String content) {
        // The dialog cannot be cancelled, and its dismissal always calls exitLive.
        messageDialog = TipDialog.create(fragment.getActivity());
        messageDialog.setTitle(content);
        messageDialog.setMessage("过一会再来看看吧");
        messageDialog.setPositiveButtonText("好的");
        messageDialog.setCancelable(false);
        messageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                fragment.exitLive();
            }
        });
        messageDialog.show();
    }
}
