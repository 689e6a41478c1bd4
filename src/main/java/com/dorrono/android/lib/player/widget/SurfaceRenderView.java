/*
 * SurfaceCallback records each change of the surface (holder, format, size, whether a size is
 * known) and passes it to every registered callback, wrapped in a new InternalSurfaceHolder that
 * can bind a player to it. addRenderCallback replays the recorded state to a late callback. The
 * video size, sample aspect ratio and mode store values and request a layout, and onMeasure turns
 * them into the view's size; setVideoSize also fixes the surface buffer to the video's pixels.
 * Rotation is only logged.
 */
package com.dorrono.android.lib.player.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.dorrono.android.lib.player.a.Logger2;
import com.dorrono.android.lib.player.mediaplayer.MediaPlayer;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * RenderView on a SurfaceView. The surface is given the video's size, and the view measures itself
 * to the aspect ratio mode.
 */
public class SurfaceRenderView extends SurfaceView implements RenderView {

    private static final String TAG = "SurfaceRenderView";

    /**
     * Copy-on-write, so a callback may add or remove callbacks while an event loop walks the list;
     * addIfAbsent keeps each callback once.
     */
    private final CopyOnWriteArrayList<RenderViewCallback> callbacks = new CopyOnWriteArrayList<>();
    private SurfaceHolder surfaceHolder;
    private int surfaceFormat;
    private int surfaceWidth;
    private int surfaceHeight;
    /**
     * True only after surfaceChanged and until the next surfaceCreated or surfaceDestroyed; it
     * tells addRenderCallback whether a size exists to replay.
     */
    private boolean sizeChanged;

    private int videoWidth;
    private int videoHeight;
    private int videoSarNum;
    private int videoSarDen;
    private int aspectRatio = AR_ASPECT_FIT_PARENT;

    public SurfaceRenderView(Context context) {
        super(context);
        getHolder().addCallback(new SurfaceCallback());
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean shouldWaitForResize() {
        // Always true here, as setVideoSize gives the surface the video's own size.
        return true;
    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {
        // A zero or negative size is ignored; while none has been set, onMeasure falls back to
        // SurfaceView's own measuring.
        if (videoWidth > 0 && videoHeight > 0) {
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            getHolder().setFixedSize(videoWidth, videoHeight);
            requestLayout();
        }
    }

    @Override
    public void setVideoSampleAspectRatio(int videoSarNum, int videoSarDen) {
        // Both must be positive, which also keeps onMeasure from dividing by zero.
        if (videoSarNum > 0 && videoSarDen > 0) {
            this.videoSarNum = videoSarNum;
            this.videoSarDen = videoSarDen;
            requestLayout();
        }
    }

    @Override
    public void setVideoRotation(int degree) {
        // A SurfaceView cannot turn what the decoder draws on it.
        if (degree != 0) {
            Logger2.warn(TAG, "rotation " + degree + " is not supported on a SurfaceView");
        }
    }

    @Override
    public void setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    @Override
    public void addRenderCallback(@NonNull RenderViewCallback callback) {
        callbacks.addIfAbsent(callback);
        if (surfaceHolder != null) {
            InternalSurfaceHolder holder = new InternalSurfaceHolder(this, surfaceHolder);
            // The stored size is 0 by 0 until surfaceChanged has run.
            callback.onSurfaceCreated(holder, surfaceWidth, surfaceHeight);
            if (sizeChanged) {
                callback.onSurfaceChanged(holder, surfaceFormat, surfaceWidth, surfaceHeight);
            }
        }
    }

    @Override
    public void removeRenderCallback(@NonNull RenderViewCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (videoWidth <= 0 || videoHeight <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // EXACTLY and AT_MOST both count as fixed, with the spec's size as the bound.
        boolean widthFixed = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        boolean heightFixed = MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED;
        // The displayed ratio: the pixel ratio of the video, widened by its sample aspect ratio.
        float videoRatio = (float) videoWidth / videoHeight;
        if (videoSarNum > 0 && videoSarDen > 0) {
            // For example 720 by 576 with a ratio of 16:15 gives 1.25 x 16 / 15, about 1.333.
            videoRatio = videoRatio * videoSarNum / videoSarDen;
        }
        switch (aspectRatio) {
            case AR_16_9_FIT_PARENT:
                videoRatio = 16f / 9f;
                break;
            case AR_4_3_FIT_PARENT:
                videoRatio = 4f / 3f;
                break;
            default:
                break;
        }
        // With neither side bounded the raw video size is used, ignoring sample aspect ratio and
        // mode.
        if (!widthFixed && !heightFixed) {
            setMeasuredDimension(videoWidth, videoHeight);
            return;
        }
        // One free side is derived from the bounded one: height 540 at 16:9 gives width 960.
        if (!widthFixed) {
            width = (int) (height * videoRatio);
        } else if (!heightFixed) {
            height = (int) (width / videoRatio);
        }
        switch (aspectRatio) {
            // Both sides keep the parent's sizes, so the picture is stretched.
            case AR_MATCH_PARENT:
                break;
            case AR_ASPECT_WRAP_CONTENT:
                // The video's own size, scaled down to fit if the parent is smaller.
                int wrapWidth = (int) (videoHeight * videoRatio);
                int wrapHeight = videoHeight;
                // For example a 1920 by 1080 video in a 960 by 720 parent scales by min(0.5,
                // 0.667) = 0.5 to 960 by 540.
                if (wrapWidth > width || wrapHeight > height) {
                    float scale = Math.min((float) width / wrapWidth, (float) height / wrapHeight);
                    wrapWidth = (int) (wrapWidth * scale);
                    wrapHeight = (int) (wrapHeight * scale);
                }
                width = wrapWidth;
                height = wrapHeight;
                break;
            case AR_ASPECT_FILL_PARENT:
                // Grows one side past the parent so both cover it: a 1080 square at 16:9 gives
                // 1920 by 1080, and the parent crops the overflow.
                if (width / videoRatio < height) {
                    width = (int) (height * videoRatio);
                } else {
                    height = (int) (width / videoRatio);
                }
                break;
            default:
                // Fit: the whole video inside the parent.
                if (width / videoRatio > height) {
                    width = (int) (height * videoRatio);
                } else {
                    height = (int) (width / videoRatio);
                }
                break;
        }
        setMeasuredDimension(width, height);
    }

    /**
     * A new holder is made for each event, so holders for one surface are different objects.
     */
    private static final class InternalSurfaceHolder implements RenderSurfaceHolder {

        private final SurfaceRenderView renderView;
        private final SurfaceHolder surfaceHolder;

        InternalSurfaceHolder(SurfaceRenderView renderView, SurfaceHolder surfaceHolder) {
            this.renderView = renderView;
            this.surfaceHolder = surfaceHolder;
        }

        @NonNull
        @Override
        public RenderView getRenderView() {
            return renderView;
        }

        @Override
        public void bindMediaPlayer(MediaPlayer mp) {
            if (mp != null) {
                mp.setDisplay(surfaceHolder);
            }
        }
    }

    private final class SurfaceCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            surfaceHolder = holder;
            // The size is unknown again until surfaceChanged, so callbacks get 0 by 0 here.
            sizeChanged = false;
            surfaceFormat = 0;
            surfaceWidth = 0;
            surfaceHeight = 0;
            InternalSurfaceHolder renderHolder = new InternalSurfaceHolder(SurfaceRenderView.this, holder);
            for (RenderViewCallback callback : callbacks) {
                callback.onSurfaceCreated(renderHolder, 0, 0);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            surfaceHolder = holder;
            sizeChanged = true;
            surfaceFormat = format;
            surfaceWidth = width;
            surfaceHeight = height;
            InternalSurfaceHolder renderHolder = new InternalSurfaceHolder(SurfaceRenderView.this, holder);
            for (RenderViewCallback callback : callbacks) {
                callback.onSurfaceChanged(renderHolder, format, width, height);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Cleared before the callbacks run, so a callback added from now on gets no replay
            // until the next surface.
            surfaceHolder = null;
            sizeChanged = false;
            surfaceFormat = 0;
            surfaceWidth = 0;
            surfaceHeight = 0;
            InternalSurfaceHolder renderHolder = new InternalSurfaceHolder(SurfaceRenderView.this, holder);
            for (RenderViewCallback callback : callbacks) {
                callback.onSurfaceDestroyed(renderHolder);
            }
        }
    }
}
