// Stand-in for the Qiniu Pili streaming SDK (not served by any registry): a streaming manager that
// opens no camera, encodes nothing and connects nowhere. It reports its states on the main looper:
// resume() after prepare() gives PREPARING then READY; startStreaming() when ready gives STREAMING;
// pause() and destroy() stop it.
package com.qiniu.pili.droid.streaming;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import com.qiniu.pili.droid.streaming.widget.AspectFrameLayout;

public class MediaStreamingManager {

    private static final long CAMERA_OPEN_DELAY_MS = 100;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private StreamingProfile profile;
    private boolean prepared;
    private boolean destroyed;
    private boolean cameraOpen;
    private volatile boolean ready;
    private volatile boolean streaming;
    private CameraStreamingSetting.VIDEO_FILTER_TYPE videoFilter;
    private CameraStreamingSetting.CAMERA_FACING_ID cameraFacing;

    private StreamingStateChangedListener stateListener;
    private SurfaceTextureCallback surfaceTextureCallback;
    private StreamingSessionListener sessionListener;
    private StreamingPreviewCallback previewCallback;
    private StreamStatusCallback streamStatusCallback;

    /**
     * Arguments are ignored; unlike the SDK, no preview is attached.
     */
    public MediaStreamingManager(Context context, AspectFrameLayout frame, GLSurfaceView preview,
                                 AVCodecType codecType) {
    }

    public boolean prepare(CameraStreamingSetting camera, MicrophoneStreamingSetting microphone,
                           WatermarkSetting watermark, StreamingProfile profile) {
        if (destroyed) {
            return false;
        }
        this.profile = profile;
        prepared = true;
        return true;
    }

    /** Opens the (simulated) camera: PREPARING now, READY shortly after. */
    public boolean resume() {
        if (!prepared || destroyed) {
            return false;
        }
        if (cameraOpen) {
            return true;
        }
        cameraOpen = true;
        report(StreamingState.PREPARING);
        // Unlike the SDK, no camera opens; READY simply follows after 100 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ready = true;
                notifyState(StreamingState.READY);
            }
        }, CAMERA_OPEN_DELAY_MS);
        return true;
    }

    public void pause() {
        handler.removeCallbacksAndMessages(null);
        cameraOpen = false;
        ready = false;
        streaming = false;
    }

    public void destroy() {
        pause();
        destroyed = true;
        prepared = false;
    }

    /** Starts publishing when the camera is ready and a publish URL is set; safe from any thread. */
    public boolean startStreaming() {
        if (!ready || destroyed || profile == null || !profile.hasPublishUrl()) {
            return false;
        }
        if (!streaming) {
            streaming = true;
            // Unlike the SDK, nothing is encoded or sent to the publish URL.
            report(StreamingState.STREAMING);
        }
        return true;
    }

    public boolean switchCamera(CameraStreamingSetting.CAMERA_FACING_ID facingId) {
        if (!CameraStreamingSetting.hasCameraFacing(facingId)) {
            return false;
        }
        // Unlike the SDK, the preview camera does not change.
        cameraFacing = facingId;
        return true;
    }

    public void setVideoFilterType(CameraStreamingSetting.VIDEO_FILTER_TYPE type) {
        videoFilter = type;
    }

    public void setStreamingStateListener(StreamingStateChangedListener listener) {
        stateListener = listener;
    }

    /**
     * Unlike the SDK, this callback and the three set below are never invoked.
     */
    public void setSurfaceTextureCallback(SurfaceTextureCallback callback) {
        surfaceTextureCallback = callback;
    }

    public void setStreamingSessionListener(StreamingSessionListener listener) {
        sessionListener = listener;
    }

    public void setStreamingPreviewCallback(StreamingPreviewCallback callback) {
        previewCallback = callback;
    }

    public void setStreamStatusCallback(StreamStatusCallback callback) {
        streamStatusCallback = callback;
    }

    private void report(final StreamingState state) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyState(state);
            }
        });
    }

    private void notifyState(StreamingState state) {
        if (stateListener != null && !destroyed) {
            stateListener.onStateChanged(state, null);
        }
    }
}
