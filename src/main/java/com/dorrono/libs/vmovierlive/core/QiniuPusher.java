/*
 * Publishes camera and microphone to a live URL through the streaming library's
 * MediaStreamingManager and reports progress. init builds the profile and the camera and
 * microphone settings. A start method then builds a watermark, recreates the manager around the
 * given preview and prepares it, and the READY state callback begins streaming on a worker thread.
 * State changes and errors are posted to a main-looper handler, which maps them to LiveSdk codes
 * for PusherListeners. After IOERROR, streaming is retried after 2 s if the network is up, or once
 * ConnectivityMonitor reports a connection. The expected order is init, a start method, the
 * session controls, then destroy.
 */
package com.dorrono.libs.vmovierlive.core;

import android.content.Context;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.IdRes;
import android.util.Log;
import android.view.View;

import com.qiniu.android.dns.DnsManager;
import com.qiniu.android.dns.IResolver;
import com.qiniu.android.dns.NetworkInfo;
import com.qiniu.android.dns.b.f_2;
import com.qiniu.pili.droid.streaming.AVCodecType;
import com.qiniu.pili.droid.streaming.CameraStreamingSetting;
import com.qiniu.pili.droid.streaming.MediaStreamingManager;
import com.qiniu.pili.droid.streaming.MicrophoneStreamingSetting;
import com.qiniu.pili.droid.streaming.StreamStatusCallback;
import com.qiniu.pili.droid.streaming.StreamingEnv;
import com.qiniu.pili.droid.streaming.StreamingPreviewCallback;
import com.qiniu.pili.droid.streaming.StreamingProfile;
import com.qiniu.pili.droid.streaming.StreamingSessionListener;
import com.qiniu.pili.droid.streaming.StreamingState;
import com.qiniu.pili.droid.streaming.StreamingStateChangedListener;
import com.qiniu.pili.droid.streaming.SurfaceTextureCallback;
import com.qiniu.pili.droid.streaming.WatermarkSetting;
import com.qiniu.pili.droid.streaming.widget.AspectFrameLayout;
import com.dorrono.libs.vmovierlive.network.ConnectivityMonitor;
import com.dorrono.libs.vmovierlive.network.Logger2;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URISyntaxException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * configure registers this object for every one of the manager's callbacks, so the state, preview,
 * session, surface and status methods below are all driven by the current manager.
 */
public class QiniuPusher implements com.dorrono.libs.vmovierlive.network.ConnectivityMonitor.ConnectivityListener,
        StreamStatusCallback, StreamingPreviewCallback, StreamingSessionListener
        , StreamingStateChangedListener, SurfaceTextureCallback, LivePusher {

    private static final String TAG = QiniuPusher.class.getSimpleName();

    private Context context;
    private ConnectivityMonitor reconnectController;
    private Handler handler;
    private Set<LivePusher.PusherListener> listeners = new HashSet<>();
    /**
     * Last state seen by onStateChanged, reported as the old value of the next change; reset to
     * UNKNOWN whenever configure replaces the manager.
     */
    private StreamingState streamingState = StreamingState.UNKNOWN;

    private StreamingProfile streamingProfile;
    private CameraStreamingSetting cameraSetting;
    private MicrophoneStreamingSetting microphoneSetting;
    private WatermarkSetting watermarkSetting;
    private MediaStreamingManager streamingManager;

    /**
     * Ordinal of the current camera facing; switchCamera steps it and maps it back to a facing by
     * comparing ordinals.
     */
    private int cameraIndex;
    /**
     * Starts true to match the beauty filter set in init, so the first toggleBeauty turns the
     * filter off.
     */
    private boolean beautyEnabled = true;

    private static final int MSG_INIT = 1000;
    private static final int MSG_STATE_CHANGED = 1001;
    /**
     * MSG_STATE_CHANGED carries an Object[] holding the old and new StreamingState, and MSG_ERROR
     * carries the failing StreamingState.
     */
    private static final int MSG_ERROR = 1003;

    /**
     * Wait before retrying after IOERROR while the network is up.
     */
    private static final long RESTART_DELAY_MS = 2000;

    /**
     * The handler is bound to the main looper, so listener callbacks run on the main thread
     * whatever thread the manager reports states from.
     */
    private QiniuPusher(Context context) {
        this.context = context;
        StreamingEnv.init(context);
        reconnectController = new ConnectivityMonitor(context, this);
        handler = new StateHandler(Looper.getMainLooper());
    }

    public static QiniuPusher create(Context context) {
        Logger2.info(TAG, "newInstance");
        return new QiniuPusher(context);
    }

    /**
     * Must run before any start method: configure calls setPublishUrl on streamingProfile, and
     * prepare passes the camera and microphone settings, all of which stay null until this runs.
     */
    @Override
    public void init() {
        Logger2.info(TAG, "init");
        // The multiplied arguments come to 98,304 for audio and 819,200 for video.
        StreamingProfile.AudioProfile audioProfile = new StreamingProfile.AudioProfile
                (44100, 96 * 1024);
        StreamingProfile.VideoProfile videoProfile = new StreamingProfile.VideoProfile(
                30
                , 100 * 8 * 1024
                , 48);
        StreamingProfile.AVProfile avProfile = new StreamingProfile.AVProfile(videoProfile,
                audioProfile);
        // The explicit AVProfile built above is attached here along with the quality levels, and
        // the whole profile is reused by every later prepare.
        streamingProfile = new StreamingProfile();
        //the VIDEO_QUALITY_ defined in StreamingProfile
        streamingProfile.setVideoQuality(11)
                .setAudioQuality(21)
                .setEncodingSizeLevel(1)
                .setEncoderRCMode(StreamingProfile.EncoderRCModes.BITRATE_PRIORITY)
                .setAVProfile(avProfile)
                .setDnsManager(QiniuPusher.buildDnsManager())
                .setStreamStatusConfig(new StreamingProfile.StreamStatusConfig(3))
                .setSendingBufferProfile(new StreamingProfile.SendingBufferProfile(0.2f, 0.8f, 3.0f,
                        20 * 1000));

        // 摄像头选择
        CameraStreamingSetting.CAMERA_FACING_ID facingId = pickCameraFacing();
        // Stored as an ordinal so that switchCamera cycles onward from the facing actually chosen.
        cameraIndex = facingId.ordinal();
        cameraSetting = new CameraStreamingSetting();
        // The facing comes from pickCameraFacing, and the filter starts as VIDEO_FILTER_BEAUTY,
        // which is the state beautyEnabled assumes.
        cameraSetting.setCameraId(Camera.CameraInfo.CAMERA_FACING_BACK)
                .setContinuousFocusModeEnabled(true)
                .setRecordingHint(false)
                .setCameraFacingId(facingId)
                .setBuiltInFaceBeautyEnabled(true)
                .setResetTouchFocusDelayInMs(3000)
                .setCameraPrvSizeLevel(CameraStreamingSetting.PREVIEW_SIZE_LEVEL.LARGE)
                .setCameraPrvSizeRatio(CameraStreamingSetting.PREVIEW_SIZE_RATIO.RATIO_16_9)
                .setFaceBeautySetting(new CameraStreamingSetting.FaceBeautySetting(0.8f, 1.0f, 0.8f))
                .setVideoFilter(CameraStreamingSetting.VIDEO_FILTER_TYPE.VIDEO_FILTER_BEAUTY);

        //麦克风
        microphoneSetting = new MicrophoneStreamingSetting();
        microphoneSetting.setBluetoothSCOEnabled(true);
    }

    /**
     * Null is ignored, and because the set is a HashSet, a listener added twice is notified once.
     */
    @Override
    public void addListener(LivePusher.PusherListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(LivePusher.PusherListener listener) {
        listeners.remove(listener);
    }

    /**
     * The text takes the same path as a file: configure passes any String watermark to
     * setResourcePath.
     */
    @Override
    public void startWithText(String url, GLSurfaceView previewView, String watermark) {
        Logger2.info(TAG, "start");
        prepare(url, previewView, watermark);
    }

    /**
     * The id is autoboxed to Integer, which configure routes to setResourceId.
     */
    @Override
    public void startWithResId(String url, GLSurfaceView previewView, @IdRes int watermarkResId) {
        Logger2.info(TAG, "start");
        prepare(url, previewView, watermarkResId);
    }

    @Override
    public void startWithFile(String url, GLSurfaceView previewView, File watermark) {
        Logger2.info(TAG, "start");
        prepare(url, previewView, watermark);
    }

    /**
     * After prepare, the manager reports its progress through onStateChanged, and only the READY
     * case there starts the stream.
     */
    private void prepare(String url, GLSurfaceView previewView, Object watermark) {
        Logger2.info(TAG, "prepare");
        configure(url, watermark, previewView);
        streamingManager.prepare(cameraSetting, microphoneSetting, watermarkSetting, streamingProfile);
    }

    /**
     * Fills in the publish URL and watermark, then replaces any earlier manager with a new one
     * wired to this object; this runs on every start, so starting twice discards the first
     * manager.
     */
    private void configure(String url, Object watermark, GLSurfaceView previewView) {
        Logger2.info(TAG, "setting");
        Logger2.info(TAG, "cameraPreviewFrameView : " + previewView.hashCode());

        // A malformed URL does not stop configuration. The error is posted to listeners on the
        // main thread with CODE_UNKNOWN and the exception message, which String.valueOf turns into
        // "null" when absent, and prepare still runs.
        try {
            streamingProfile.setPublishUrl(url);
        } catch (final URISyntaxException e) {
            e.printStackTrace();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (PusherListener listener : listeners) {
                        listener.onError(LiveSdk.CODE_UNKNOWN, String.valueOf(e.getMessage()));
                    }
                }
            });
        }

        watermarkSetting = new WatermarkSetting(context);
        // The watermark's type picks the setter; a value of any other type, null included, leaves
        // the watermark without a resource.
        if (watermark instanceof String) {
            watermarkSetting.setResourcePath((String) watermark);
        } else if (watermark instanceof Integer) {
            watermarkSetting.setResourceId((Integer) watermark);
        } else if (watermark instanceof File) {
            watermarkSetting.setResourcePath(((File) watermark).getAbsolutePath());
        }

        watermarkSetting.setAlpha(100)
                .setSize(WatermarkSetting.WATERMARK_SIZE.LARGE)
                .setCustomPosition(0.75f, 0.102f);

        previewView.setVisibility(View.VISIBLE);

        // Resetting streamingState means the new manager's first change is reported with
        // CODE_UNKNOWN as its old value.
        if (streamingManager != null) {
            streamingManager.destroy();
            streamingManager = null;
            streamingState = StreamingState.UNKNOWN;
        }
        // The preview's parent is cast, so the GLSurfaceView must sit directly inside an
        // AspectFrameLayout or this throws ClassCastException.
        AspectFrameLayout cameraPreviewFrameView = (AspectFrameLayout) previewView.getParent();

        cameraPreviewFrameView.setShowMode(AspectFrameLayout.SHOW_MODE.FULL);
        // Software encoding is used for both video and audio.
        streamingManager = new MediaStreamingManager(context, cameraPreviewFrameView, previewView
                , AVCodecType.SW_VIDEO_WITH_SW_AUDIO_CODEC);

        Logger2.info(TAG, "mMediaStreamingManager : " + streamingManager.toString());
        streamingManager.setStreamingStateListener(this);
        streamingManager.setSurfaceTextureCallback(this);
        streamingManager.setStreamingSessionListener(this);
        streamingManager.setStreamingPreviewCallback(this);
        streamingManager.setStreamStatusCallback(this);
    }

    /**
     * Does nothing before a start method or after destroy, since the manager is null at those
     * times; pause behaves the same way.
     */
    @Override
    public void resume() {
        if (streamingManager != null) {
            streamingManager.resume();
        }
    }

    @Override
    public void pause() {
        if (streamingManager != null) {
            streamingManager.pause();
        }
    }

    /**
     * Nulls the manager so a startStreaming thread still in flight finds nothing to start; the
     * pending retry and the connectivity watch are dropped so neither restarts streaming
     * afterwards.
     */
    @Override
    public void destroy() {
        Logger2.info(TAG, "destroy");
        if (streamingManager != null) {
            streamingManager.destroy();
            streamingManager = null;
        }
        handler.removeCallbacks(restartRunnable);
        reconnectController.unregister();
    }

    /**
     * Needs a manager, so it is only valid between a start method and destroy; toggling from the
     * initial true applies VIDEO_FILTER_NONE.
     */
    @Override
    public void toggleBeauty() {
        beautyEnabled = !beautyEnabled;
        Logger2.info(TAG, "switchFaceBeauty isOpen : " + beautyEnabled);
        streamingManager.setVideoFilterType(beautyEnabled ? CameraStreamingSetting.VIDEO_FILTER_TYPE
                .VIDEO_FILTER_BEAUTY : CameraStreamingSetting.VIDEO_FILTER_TYPE.VIDEO_FILTER_NONE);
    }

    /**
     * Also needs a manager. The index advances modulo the device's camera count, so with two
     * cameras it alternates 0, 1, 0. An index equal to neither BACK's nor FRONT's ordinal selects
     * CAMERA_FACING_3RD, and a count of zero makes the modulo throw ArithmeticException.
     */
    @Override
    public void switchCamera() {
        cameraIndex = (cameraIndex + 1) % CameraStreamingSetting.getNumberOfCameras();
        CameraStreamingSetting.CAMERA_FACING_ID facingId;
        if (cameraIndex == CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK.ordinal()) {
            facingId = CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK;
        } else if (cameraIndex == CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT.ordinal()) {
            facingId = CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT;
        } else {
            facingId = CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_3RD;
        }
        Log.i(TAG, "switchCamera:" + facingId);
        streamingManager.switchCamera(facingId);
    }

    /**
     * Starts streaming on a new thread, one per call, so the caller, often the main thread, does
     * not wait. The field is copied to a local first so that a destroy nulling it between the
     * check and the call cannot cause a NullPointerException.
     */
    private void startStreaming() {
        Logger2.info(TAG, "startStreaming");
        new Thread() {
            @Override
            public void run() {
                MediaStreamingManager manager = streamingManager;
                if (manager != null) {
                    manager.startStreaming();
                }
            }
        }.start();
    }

    /**
     * Preference order is the third facing, then front, with back as the fallback.
     */
    private CameraStreamingSetting.CAMERA_FACING_ID pickCameraFacing() {
        if (CameraStreamingSetting.hasCameraFacing(CameraStreamingSetting.CAMERA_FACING_ID
                .CAMERA_FACING_3RD)) {
            return CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_3RD;
        } else if (CameraStreamingSetting.hasCameraFacing(
                CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT)) {
            return CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT;
        } else {
            return CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK;
        }
    }

    /**
     * Builds the DnsManager set on the profile in init from three resolvers; if building the last
     * one throws IOException, the error is printed and its slot in the array is null.
     */
    private static DnsManager buildDnsManager() {
        com.qiniu.android.dns.a.b_2 local = new com.qiniu.android.dns.a.b_2();
        IResolver dns = com.qiniu.android.dns.b.a_2.c();//默认dns
        f_2 curl = null;
        try {
            curl = new f_2(InetAddress.getByName("119.29.29.29"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new DnsManager(NetworkInfo.j, new IResolver[]{local, dns, curl});
    }

    /**
     * Listeners get every transition, but only READY, IOERROR and the two failure states trigger
     * further work here.
     */
    @Override
    public void onStateChanged(StreamingState streamingState, Object extra) {
        Logger2.info(TAG, "onStateChanged : " + streamingState.toString());
        // The previous state is captured before the field is overwritten below, so a change from
        // PREPARING to READY reaches listeners as (5002, 5001) and then starts streaming.
        Object[] args = new Object[]{this.streamingState, streamingState};
        handler.obtainMessage(MSG_STATE_CHANGED, args).sendToTarget();
        this.streamingState = streamingState;
        switch (streamingState) {
            // Both failures go through mapErrorCode, which only knows IOERROR, so listeners see
            // CODE_UNKNOWN for them.
            case AUDIO_RECORDING_FAIL:
            case OPEN_CAMERA_FAIL:
                handler.obtainMessage(MSG_ERROR, streamingState).sendToTarget();
                break;
            case READY:
                startStreaming();
                break;
            case IOERROR:
                // With the network up, a retry is posted for 2000 ms later; without it, the
                // monitor waits and onConnectivityChanged restarts. In either case listeners get
                // CODE_IO_ERROR.
                if (reconnectController.checkConnected()) {
                    handler.postDelayed(restartRunnable, RESTART_DELAY_MS);
                } else {
                    reconnectController.register();
                }
                handler.obtainMessage(MSG_ERROR, streamingState).sendToTarget();
                break;
            default:
        }
    }

    /**
     * Retries only startStreaming on the existing manager, reusing the profile and settings from
     * the last prepare.
     */
    private Runnable restartRunnable = new Runnable() {
        @Override
        public void run() {
            Logger2.info(TAG, "restartRun run");
            startStreaming();
        }
    };

    @Override
    public void onSurfaceCreated() {
        Logger2.info(TAG, "onSurfaceCreated");
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        Logger2.info(TAG, "onSurfaceChanged");
    }

    @Override
    public void onSurfaceDestroyed() {
        Logger2.info(TAG, "onSurfaceDestroyed");
    }

    /**
     * Returns the input texture unchanged, so frames are streamed without extra processing.
     */
    @Override
    public int onDrawFrame(int texId, int texWidth, int texHeight, float[] transformMatrix) {
        return texId;
    }

    /**
     * Returns false, reporting the audio failure as not handled here.
     */
    @Override
    public boolean onRecordAudioFailedHandled(int code) {
        Logger2.info(TAG, "onRecordAudioFailedHandled : " + code);
        return false;
    }

    /**
     * Restarts synchronously on the calling thread and reports false once destroy has cleared the
     * manager.
     */
    @Override
    public boolean onRestartStreamingHandled(int code) {
        Logger2.info(TAG, "onRestartStreamingHandled : " + code);
        return streamingManager != null && streamingManager.startStreaming();
    }

    /**
     * Picks the last of the offered sizes; a null list yields null, while an empty list makes
     * get(-1) throw IndexOutOfBoundsException.
     */
    @Override
    public Camera.Size onPreviewSizeSelected(List<Camera.Size> list) {
        Logger2.info(TAG, "onPreviewSizeSelected");
        Camera.Size size = null;
        if (list != null) {
            size = list.get(list.size() - 1);
        }
        Logger2.info(TAG, "selected size :" + (size == null ? "none" : size.width + "x" + size.height));
        return size;
    }

    @Override
    public boolean onPreviewFrame(byte[] data, int width, int height) {
        return false;
    }

    @Override
    public void notifyStreamStatusChanged(StreamingProfile.StreamStatus streamStatus) {
    }

    /**
     * Unregistering first means the watch set by an IOERROR triggers one restart; unlike the
     * IOERROR retry, there is no delay.
     */
    @Override
    public void onConnectivityChanged(boolean isConnected) {
        Logger2.info(TAG, "onConnectivityChanged isConnected : " + isConnected);
        if (isConnected) {
            reconnectController.unregister();
            startStreaming();
        }
    }

    /**
     * READY maps to 5001, PREPARING to 5002, STREAMING to 5004 and IOERROR to 5005; every other
     * state, such as UNKNOWN or the failure states, maps to 5003.
     */
    private int mapState(StreamingState state) {
        int ret = LiveSdk.CODE_UNKNOWN;
        switch (state) {
            case READY:
                ret = LiveSdk.CODE_READY;
                break;
            case PREPARING:
                ret = LiveSdk.CODE_PREPARING;
                break;
            case STREAMING:
                ret = LiveSdk.CODE_STREAMING;
                break;
            case IOERROR:
                ret = LiveSdk.CODE_IO_ERROR;
                break;
        }
        return ret;
    }

    /**
     * Only IOERROR has its own code, 5005; every other state yields CODE_UNKNOWN, 5003.
     */
    private int mapErrorCode(StreamingState state) {
        int ret = LiveSdk.CODE_UNKNOWN;
        switch (state) {
            case IOERROR:
                ret = LiveSdk.CODE_IO_ERROR;
                break;
        }
        return ret;
    }

    /**
     * Runs on the main looper, so listeners are called there; states are mapped to codes only at
     * delivery.
     */
    private class StateHandler extends Handler {

        public StateHandler(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_STATE_CHANGED: {
                    for (PusherListener listener : listeners) {
                        // obj holds the {old, new} pair built in onStateChanged.
                        Object[] args = (Object[]) msg.obj;
                        listener.onStateChange(
                                mapState((StreamingState) args[0]),
                                mapState((StreamingState) args[1]));
                    }
                }
                break;
                case MSG_ERROR: {
                    for (PusherListener listener : listeners) {
                        // The message string is always empty; only the mapped code carries
                        // information.
                        listener.onError(mapErrorCode((StreamingState) msg.obj), "");
                    }
                }
                break;
            }
        }
    }

}
