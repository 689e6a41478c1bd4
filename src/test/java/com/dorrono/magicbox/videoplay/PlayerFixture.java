package com.dorrono.magicbox.videoplay;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dorrono.android.lib.player.widget.DorroNoVideoView;
import com.dorrono.libs.magicbaselib.utils.StoreFixture;
import com.dorrono.libs.magicbaselib.utils.main.BaseActivity;
import com.dorrono.libs.magicbaselib.utils.video.PlainVideoDetail;
import com.dorrono.magicbox.main.FrontPageFixture;
import com.dorrono.magicbox.main.FrontPageFragment;

import java.util.ArrayList;

import evrilor.dorrono.com.danmakulib.VDanmakuBar;

import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Opens a video's detail page in the running app as a list screen does (the app started to its
 * front page by FrontPageFixture, DetailVideoPlayFragment.createArguments with the video's id),
 * with the player's surface created as the system creates it once the view is laid out.
 */
public final class PlayerFixture {

    private PlayerFixture() {
    }

    /** Signs in the QQ user with this openid (when not null) before opening the page. */
    public static DetailVideoPlayFragment openDetail(String videoId, String openId) throws Exception {
        FrontPageFragment front = FrontPageFixture.start();
        if (openId != null) {
            StoreFixture.login(openId);
        }
        PlainVideoDetail video = new PlainVideoDetail();
        video.setVideoId(videoId);
        DetailVideoPlayFragment.createArguments(front, video, "2");
        final BaseActivity activity = (BaseActivity) front.getActivity();
        FrontPageFixture.await(() -> activity.findFragment(DetailVideoPlayFragment.class) != null
                && activity.findFragment(DetailVideoPlayFragment.class).controller != null);
        DetailVideoPlayFragment detail = activity.findFragment(DetailVideoPlayFragment.class);
        createSurface(detail.controller.videoView);
        return detail;
    }

    public static DorroNoVideoView videoView(BaseVideoPlayFragment page) {
        return page.controller.videoView;
    }

    public static VDanmakuBar danmakuBar(BaseVideoPlayPortraitFragment page) {
        return page.danmakuBar;
    }

    public static void createSurface(DorroNoVideoView view) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view.getChildAt(0)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 640, 360);
    }
}
