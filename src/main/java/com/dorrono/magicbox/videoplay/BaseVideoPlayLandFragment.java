/*
 * Landscape base that adds a player root container, immersive mode for as long as the view exists,
 * and a listener for player controls. onCreate sets the orientation and the fragment_player_land
 * layout through the delegate, and onViewCreated finds playerRootView. onActivityCreated turns
 * immersive mode on after the base class has resolved the video info, and onDestroyView turns it
 * off. ControllerListener turns control events into going back, bar visibility, likes gated by
 * login, and sharing.
 */
package com.dorrono.magicbox.videoplay;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.zalneno.magicbox.R;
import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.user.UserUtil;
import com.dorrono.magicbox.utils.ShareLoginHelper;
import com.dorrono.magicbox.videoplay.controller.BaseVideoViewHelper;

public abstract class BaseVideoPlayLandFragment extends BaseVideoPlayFragment {

    private final static String TAG8 = BaseVideoPlayLandFragment.class.getSimpleName();

    protected FrameLayout playerRootView;

    protected boolean fullscreen = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate runs first, so the arguments have already been checked when the layout is
        // set.
        this.delegate.setOrientation(3);
        setContentLayoutRes(R.layout.fragment_player_land);
        MagicLog.debug(TAG8, "BaseVideoPlayLandFragment#onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MagicLog.debug(TAG8, "BaseVideoPlayLandFragment#onDestroy");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The container is found in onViewCreated, before the base onActivityCreated calls
        // initViews, so subclasses can use it there.
        this.playerRootView = (FrameLayout) view.findViewById(R.id.playerRootView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        this.delegate.setImmersiveMode(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MagicLog.debug(TAG8, "BaseVideoPlayLandFragment#onDestroyView");
        // Immersive mode is turned off together with the view it was turned on for.
        this.delegate.setImmersiveMode(false);
    }

    protected class ControllerListener implements BaseVideoViewHelper.PlayerControlListener {

        @Override
        public void onBack() {
            delegate.goBack();

        }

        @Override
        public void onControlsChanged(boolean showing) {
            FragmentActivity activity = getActivity();
            // Control events can arrive after the fragment is detached; in that case the bars are
            // left as they are.
            if (!isAdded() || activity == null) {
                return;
            }
            // Only the first argument differs between the two calls: false while the controls are
            // shown, true while they are hidden.
            if (showing) {
                delegate.setNavigationAndFullscreen(false, true);
            } else {
                delegate.setNavigationAndFullscreen(true, true);
            }

        }

        @Override
        public boolean requestLike(boolean isLike) {
            boolean needChange = false;
            // A logged-out user gets the login flow with whereFrom, and false is returned so the
            // like is not applied.
            if (UserUtil.getInstance().isLoggedIn()) {
                updateLikeState(isLike);
                needChange = true;

            } else {
                ShareLoginHelper.login(activity, null, whereFrom);
            }
            return needChange;
        }

        @Override
        public void onShare() {
            // Sharing happens only when the video info is loaded and whereFrom is exactly "0";
            // otherwise the tap does nothing.
            if (null != videoInfo && "0".equals(whereFrom)) {
                ShareLoginHelper.share(activity, ShareLoginHelper.createShareBody(videoInfo), false, true, "card_play", videoId);
            }

        }

        @Override
        public void onLockChanged(boolean locked) {

        }

        @Override
        public void onFullScreen() {

        }

        @Override
        public void onDanmakuAvailable(boolean available) {
        }

        @Override
        public void onDanmakuToggled(boolean enabled) {

        }

        @Override
        public void onDanmakuInput() {

        }

    }

}
