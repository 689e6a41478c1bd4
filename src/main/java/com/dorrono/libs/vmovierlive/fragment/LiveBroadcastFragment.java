/*
 * Broadcaster-side live fragment. It inflates the live layout, creates a LiveBroadcastHelper for
 * the stream, and links a ChatRoomFullPresenter both ways with the inherited chatController. Room
 * info comes from a loader that requests the broadcaster's live task through a request throttle. A
 * successful result starts the stream and shows the room details, while a TaskNotCreatedException
 * opens a task-not-found dialog. onDestroyView stops the stream and unlinks the chat presenter in
 * reverse order of setup.
 */
package com.dorrono.libs.vmovierlive.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalneno.magicbox.res.R;
import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.http.HttpRequest;
import com.dorrono.libs.magicbaselib.utils.main.FragmentHelper;
import com.dorrono.libs.sociallib.emotion.ShareManager.ShareContent;
import com.dorrono.libs.vmovierlive.balance.LiveBroadcastHelper;
import com.dorrono.libs.vmovierlive.balance.RoomInfoLoader;
import com.dorrono.libs.vmovierlive.bean.AnchorLiveRoomBean;
import com.dorrono.libs.vmovierlive.chat.room.ChatRoomFullPresenter;
import com.dorrono.libs.vmovierlive.network.LiveApi;
import com.dorrono.libs.vmovierlive.network.Logger2;
import com.dorrono.libs.vmovierlive.network.RequestThrottle;

import me.tangye.utils.async.PromiseFactory;

public abstract class LiveBroadcastFragment extends BaseLiveFragment<AnchorLiveRoomBean> {
    public static final String WATERMARK_ARG = "watermark";
    public static final String TAG2 = LiveBroadcastFragment.class.getSimpleName();
    private LiveBroadcastHelper streamController;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.vmlivelib_fragment_live, container, false);
        // getArguments must be non-null here; a missing watermark key gives 0.
        int watermark = getArguments().getInt(WATERMARK_ARG);
        streamController = new LiveBroadcastHelper(this, view, watermark);

        // chatController already exists because the base onCreate runs before onCreateView. The
        // presenter and the manager are linked in both directions.
        chatView = new ChatRoomFullPresenter(this, view);
        chatView.initViews();
        chatView.attachController(chatController);
        chatView.setListener(chatListener);

        chatController.attachView(chatView);
        return view;
    }

    private ChatRoomFullPresenter chatView;

    @Override
    protected RoomInfoLoader<AnchorLiveRoomBean> createRoomInfoLoader() {
        return new BroadcastRoomInfoLoader(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger2.info(TAG2, "onDestroyView");
        // Pauses before destroying, then detaches the manager from the view before the presenter
        // drops the manager, which reverses the setup in onCreateView.
        streamController.pauseLive();
        streamController.destroy();
        streamController = null;
        chatController.detachView();
        chatView.setListener(null);
        chatView.detachController();
        chatView.release();
        chatView = null;
    }

    @Override
    public void onRoomInfo(Exception err, AnchorLiveRoomBean bean) {
        // Only a TaskNotCreatedException gets a visible response; any other error is just logged.
        if (err == null) {
            streamController.startLive(bean);
            // chatView is null after onDestroyView, so a late result skips the room-info display.
            if (chatView != null) {
                chatView.showRoomInfo(bean);
            }
        } else {
            MagicLog.debug(TAG2, "onHandleResult " + err.toString());
            if (err instanceof RoomInfoLoader.TaskNotCreatedException) {
                streamController.showTaskNotFoundDialog();
            }
        }
    }

    /**
     * Obtained from RequestThrottle under a key different from the watch side's, and built when
     * the fragment instance is constructed, so it is ready before BroadcastRoomInfoLoader uses it.
     */
    private final RequestThrottle roomInfoRequest = RequestThrottle.getOrCreate("LIVE_BROADCAST_ROOM_INFO_REQUEST", 5000L);

    @Override
    protected void onChatRoomReady() {
        if (chatView != null) {
            chatView.onJoinChatRoomSuccess();
        }
        if (chatController != null) {
            chatController.sendJoinMessage();
        }
    }

    @Override
    protected void onRoomError(Exception e) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        streamController.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public abstract void share(ShareContent shareContent);

    /**
     * Loads the broadcaster's own live task through LiveApi.createLiveTaskRequest with no start
     * dialog. It wraps the base request factory in roomInfoRequest so repeated loads pass through
     * the throttle.
     */
    private class BroadcastRoomInfoLoader extends RoomInfoLoader<AnchorLiveRoomBean> {

        BroadcastRoomInfoLoader(LiveBroadcastFragment fragment) {
            super(fragment);
        }

        @Override
        public boolean needsStartDialog() {
            return false;
        }

        @Override
        protected HttpRequest createRequestTask() {
            return LiveApi.createLiveTaskRequest();
        }

        @Override
        protected PromiseFactory<AnchorLiveRoomBean> createRequestFactory() {
            return roomInfoRequest.throttle(super.createRequestFactory());
        }
    }

    /**
     * Pops the back stack of the FragmentHelper found for this fragment, and does nothing if none
     * is found.
     */
    public void exitLive() {
        FragmentHelper helper = FragmentHelper.findHelper(this);
        Logger2.info(TAG2, "ui : " + helper);
        if (helper != null) {
            helper.popBackStack();
        }
    }

    /**
     * Only shows the stream helper's end-live dialog; the stream is not touched here.
     */
    public void restartStream() {
        streamController.showEndLiveDialog();

    }
}
