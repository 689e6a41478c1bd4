package com.dorrono.android.lib.player.widget;

import android.support.annotation.NonNull;
import android.view.View;

import com.dorrono.android.lib.player.mediaplayer.MediaPlayer;

/**
 * A view the video is drawn on. It sizes itself from the video size, the sample aspect ratio and
 * the aspect ratio mode, and tells its callbacks when its surface comes and goes.
 */
public interface RenderView {

    /**
     * Aspect ratio modes, the indices DorroNoVideoView.setVideoViewAspectRatio takes: the whole
     * video inside the parent, the parent filled (the video cropped), the video's own size, the
     * parent filled (the video stretched), and 16:9 or 4:3 inside the parent.
     */
    int AR_ASPECT_FIT_PARENT = 0;
    int AR_ASPECT_FILL_PARENT = 1;
    int AR_ASPECT_WRAP_CONTENT = 2;
    int AR_MATCH_PARENT = 3;
    int AR_16_9_FIT_PARENT = 4;
    int AR_4_3_FIT_PARENT = 5;

    View getView();

    /**
     * True when the surface takes the video's size, so playback should wait for onSurfaceChanged
     * with a positive size.
     */
    boolean shouldWaitForResize();

    void setVideoSize(int videoWidth, int videoHeight);

    void setVideoSampleAspectRatio(int videoSarNum, int videoSarDen);

    void setVideoRotation(int degree);

    void setAspectRatio(int aspectRatio);

    /**
     * A callback added while the surface exists hears onSurfaceCreated (and onSurfaceChanged, if
     * the size is known) at once.
     */
    void addRenderCallback(@NonNull RenderViewCallback callback);

    void removeRenderCallback(@NonNull RenderViewCallback callback);

    interface RenderSurfaceHolder {

        @NonNull
        RenderView getRenderView();

        /**
         * Sends the video of the player to this surface; a null player is ignored.
         */
        void bindMediaPlayer(MediaPlayer mp);
    }

    interface RenderViewCallback {

        void onSurfaceCreated(@NonNull RenderSurfaceHolder holder, int width, int height);

        void onSurfaceChanged(@NonNull RenderSurfaceHolder holder, int format, int width, int height);

        void onSurfaceDestroyed(@NonNull RenderSurfaceHolder holder);
    }
}
