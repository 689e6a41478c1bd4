// Stand-in for ExoPlayer r1 (not served by any registry): the video renderer; it takes the output
// surface as a message and reports video events to its listener on the given handler.
package com.google.android.exoplayer;

import android.os.Handler;
import android.view.Surface;

public class MediaCodecVideoTrackRenderer extends MediaCodecTrackRenderer {

    /** The message whose object is the Surface to draw on (null to detach). */
    public static final int MSG_SET_SURFACE = 1;

    public interface EventListener {

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                float pixelWidthHeightRatio);

        void onDrawnToSurface(Surface surface);

        void onDecoderInitializationError(DecoderInitializationException e);
    }

    private final Handler eventHandler;
    private final EventListener eventListener;
    Surface surface;

    public MediaCodecVideoTrackRenderer(SampleSource source, Handler eventHandler,
            EventListener eventListener) {
        super(source);
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    @Override
    public void handleMessage(int messageType, Object message) throws ExoPlaybackException {
        if (messageType == MSG_SET_SURFACE) {
            surface = (Surface) message;
        }
    }

    void notifyVideoSizeChanged(final int width, final int height) {
        if (eventListener != null) {
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The platform player applies rotation and pixel aspect itself.
                    eventListener.onVideoSizeChanged(width, height, 0, 1f);
                }
            });
        }
    }

    void notifyDrawnToSurface() {
        if (eventListener != null) {
            final Surface drawnSurface = surface;
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    eventListener.onDrawnToSurface(drawnSurface);
                }
            });
        }
    }

    void notifyDecoderInitializationError(final DecoderInitializationException e) {
        if (eventListener != null) {
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    eventListener.onDecoderInitializationError(e);
                }
            });
        }
    }
}
