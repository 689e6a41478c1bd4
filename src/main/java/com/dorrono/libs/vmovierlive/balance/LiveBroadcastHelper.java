/*
 * Runs the broadcaster side of a live room. The constructor binds the preview, camera-switch,
 * beauty, close and share views, takes the pusher from LiveSdk, attaches a state listener and
 * registers with EventBus. startLive stores the room and starts pushing only once camera and then
 * audio permission are held. If one is missing, a request is raised and the result must be passed
 * back to onRequestPermissionsResult, which calls startLive again or shows an explanation dialog.
 * Pusher state changes switch the loading views, and destroy undoes the listener, pusher, size
 * syncer and EventBus steps and dismisses any dialog that is still open.
 */
package com.dorrono.libs.vmovierlive.balance;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import com.zalneno.magicbox.res.R;
import com.dorrono.libs.magicbaselib.utils.base.SelectionState;
import com.dorrono.libs.magicbaselib.utils.view.dialog.ConfirmDialog;
import com.dorrono.libs.magicbaselib.utils.view.dialog2.TipDialog;
import com.dorrono.libs.sociallib.emotion.ShareManager;
import com.dorrono.libs.vmovierlive.core.LivePusher;
import com.dorrono.libs.vmovierlive.core.LiveSdk;
import com.dorrono.libs.vmovierlive.bean.AnchorLiveRoomBean;
import com.dorrono.libs.vmovierlive.bean.ShareInfoBean;
import com.dorrono.libs.vmovierlive.fragment.LiveBroadcastFragment;
import com.dorrono.libs.vmovierlive.network.Logger2;

import de.greenrobot.event.EventBus;

/**
 * 用于统一主播页发生的事项
 * <ol>
 * <li>1. 权限检查</li>
 * <li>2. 生命周期维护</li>
 * </ol>
 */

public class LiveBroadcastHelper implements View.OnClickListener {


    private static final String TAG = LiveBroadcastHelper.class.getSimpleName();


    /**
     * Request codes tell onRequestPermissionsResult which permission a result belongs to;
     * getPermissionMessage uses them to pick the explanation text.
     */
    public static final int REQUEST_CAMERA_PERMISSION = 202;
    public static final int REQUEST_AUDIO_PERMISSION = 201;

    // 流管理者
    private LivePusher streamManager;

    // 摄像头翻转
    private View cameraChangeView;

    // 摄像头美颜
    private ImageView cameraBeautyView;
    // 默认美颜开启
    private boolean cameraBeautyOn = true;

    // 摄像头预览
    private GLSurfaceView surfaceView;
    private View loadingView;

    // 关闭直播按钮
    private View closeView;

    /**
     * Passed to the pusher's startWithResId on every startLive call.
     */
    private int watermarkResId;

    private View shareView;

    /**
     * Null until the first startLive. It is kept so the permission callback can call startLive
     * again, and share clicks are ignored while it is null.
     */
    private AnchorLiveRoomBean anchorRoom;

    private LiveBroadcastFragment fragment;

    /**
     * Created on first use by showEndLiveDialog, then reused; destroy dismisses it.
     */
    private ConfirmDialog endLiveDialog;

    /**
     * Replaced on each showTaskNotFoundDialog call, so destroy dismisses only the most recent one.
     */
    private TipDialog taskNotFoundDialog;

    /**
     * Hidden once the pusher reports the preparing state.
     */
    private View loadingBackground;


    /**
     * 使用构造函数写出调用逻辑
     *
     * @param fragment       Host
     * @param rootLayout     根布局
     * @param watermarkResId 子View添加
     */
    public LiveBroadcastHelper(LiveBroadcastFragment fragment, android.view.View rootLayout, @android.support.annotation.IdRes int watermarkResId) {
        Logger2.info(TAG, "LiveBroadcastHelper");
        this.fragment = fragment;
        this.watermarkResId = watermarkResId;

        // 初始化摄像头相关
        loadingView = rootLayout.findViewById(R.id.vmlivelib_loading);
        surfaceView = (GLSurfaceView) rootLayout.findViewById(R.id.vmlivelib_surfaceview);
        View aspectFrameLayout = rootLayout.findViewById(R.id.vmlivelib_aspectframelayout);
        cameraChangeView = rootLayout.findViewById(R.id.chatRoomCameraChange);
        cameraBeautyView = (ImageView) rootLayout.findViewById(R.id.chatRoomCameraBeauty);
        closeView = rootLayout.findViewById(R.id.chatRoomClose);
        shareView = rootLayout.findViewById(R.id.chatRoomShare);
        loadingBackground = rootLayout.findViewById(R.id.vmlivelib_loading_background);

        cameraChangeView.setOnClickListener(this);
        cameraBeautyView.setOnClickListener(this);
        closeView.setOnClickListener(this);
        shareView.setOnClickListener(this);


        // Built from the window's decor view and the aspect frame layout; destroy detaches it.
        decorHelper = new ViewSizeSyncer(fragment.getActivity().getWindow().getDecorView(), aspectFrameLayout);

        // 初始化摄像头
        streamManager = LiveSdk.getPusher();
        // The listener is added only after init, and destroy removes it before the pusher is
        // destroyed.
        streamManager.init();
        streamManager.addListener(streamStateListener);

        Logger2.info(TAG, "surfaceView : " + surfaceView);

        // Registration lets onEventMainThread receive SelectionState events; each construction
        // needs a matching destroy to unregister.
        EventBus.getDefault().register(this);
    }

    /**
     * 开始推流，需先获得摄像头与录音权限
     */
    public void startLive(@NonNull AnchorLiveRoomBean anchorRoom) {
        Logger2.info(TAG, "start url : " + anchorRoom.getPush_link());
        this.anchorRoom = anchorRoom;
        // True only when camera and audio are both held, or below API 23. Otherwise a request is
        // pending, and the permission callback calls startLive again with the stored room.
        if (checkCameraPermission()) {
            streamManager.startWithResId(anchorRoom.getPush_link(), surfaceView, watermarkResId);
            // The pusher is resumed right after it starts, so push begins without waiting for a
            // separate resumeLive.
            streamManager.resume();
        }
    }

    public void resumeLive() {
        streamManager.resume();
    }

    public void pauseLive() {
        streamManager.pause();
    }

    public void destroy() {
        Logger2.info(TAG, "destory");
        streamManager.removeListener(streamStateListener);
        streamManager.destroy();

        decorHelper.detach();

        EventBus.getDefault().unregister(this);

        if (endLiveDialog != null) {
            endLiveDialog.dismiss();
        }

        if (taskNotFoundDialog != null) {
            taskNotFoundDialog.dismiss();
        }
    }

    private ViewSizeSyncer decorHelper;

    private LivePusher.PusherListener streamStateListener = new LivePusher.PusherListener() {
        @Override
        public void onStateChange(int oldState, int newState) {
            Logger2.info(TAG, oldState + "   " + newState);
            // Streaming hides the spinner, preparing hides the background, and other states are
            // only logged.
            if (newState == LiveSdk.CODE_STREAMING) {
                loadingView.setVisibility(android.view.View.GONE);
            }
            if (newState == LiveSdk.CODE_PREPARING) {
                loadingBackground.setVisibility(android.view.View.GONE);
            }
        }

        @Override
        public void onError(int code, String msg) {
            Logger2.info(TAG, code + "   " + msg);
            // Only the spinner comes back on error; the background stays as it was.
            loadingView.setVisibility(android.view.View.VISIBLE);
        }
    };

    /**
     * 请求摄像头权限
     */
    private boolean checkCameraPermission() {
        Logger2.info(TAG, "checkCameraPermission");
        boolean hasGranted = true;
        // Greater than LOLLIPOP_MR1 means API 23 or later, where permissions are granted at
        // runtime; older versions skip the check and return true.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (android.support.v4.content.ContextCompat.checkSelfPermission(fragment.getActivity(),
                    Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                android.support.v4.app.Fragment requester = null;
                // When the fragment is nested, the parent fragment makes the request, so the
                // result goes to that parent. This class sees it only if the parent forwards it to
                // onRequestPermissionsResult.
                if (fragment.getParentFragment() != null) {
                    requester = fragment.getParentFragment();
                } else {
                    requester = fragment;
                }
                requester.requestPermissions(new String[]{Manifest.permission.CAMERA},
                        REQUEST_CAMERA_PERMISSION);
                hasGranted = false;
            } else {
                // Camera is already held, so the audio check runs next. It may raise its own
                // request, so only one dialog is outstanding at a time.
                if (!checkAudioPermission()) {
                    hasGranted = false;
                }
            }
        }
        return hasGranted;
    }

    /**
     * 请求录音权限
     */
    private boolean checkAudioPermission() {
        boolean hasGranted = true;
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (android.support.v4.content.ContextCompat.checkSelfPermission(fragment.getActivity(),
                    Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_DENIED) {
                android.support.v4.app.Fragment requester = null;
                if (fragment.getParentFragment() != null) {
                    requester = fragment.getParentFragment();
                } else {
                    requester = fragment;
                }
                requester.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},
                        REQUEST_AUDIO_PERMISSION);
                hasGranted = false;
            }
        }
        return hasGranted;
    }

    /**
     * Example on API 23 with neither permission: startLive asks for camera (202); once granted,
     * checkAudioPermission asks for audio (201); once that is granted, startLive runs again, both
     * checks pass and pushing starts. An empty result array (the request was cancelled) counts as
     * denied.
     */
    public void onRequestPermissionsResult(int requestCode, @android.support.annotation.NonNull String permissions[], @android.support.annotation.NonNull int[] grantResults) {
        Logger2.info(TAG, "onRequestPermissionsResult");
        switch (requestCode) {
            case REQUEST_CAMERA_PERMISSION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // If audio is still missing, this raises request 201 and startLive waits for
                    // that result.
                    if (checkAudioPermission()) {
                        startLive(anchorRoom);
                    }
                } else {
                    showPermissionDialog(requestCode);
                }
                break;
            }
            case REQUEST_AUDIO_PERMISSION: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startLive(anchorRoom);
                } else {
                    showPermissionDialog(requestCode);
                }
                break;
            }
        }
    }

    /**
     * Skipped when the fragment is detached. The dialog is posted to the UI thread, cannot be
     * cancelled, and its only button just closes it.
     */
    protected void showPermissionDialog(final int requestCode) {
        if (fragment.getActivity() != null) {
            fragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(fragment.getActivity())
                            .setTitle("权限说明")
                            .setMessage(getPermissionMessage(requestCode))
                            .setCancelable(false)
                            .setPositiveButton("知道了", null)
                            .show();
                }
            });
        }
    }

    /**
     * Any code other than the two request codes gives an empty message.
     */
    private String getPermissionMessage(int code) {
        String message = "";
        switch (code) {
            case REQUEST_AUDIO_PERMISSION:
                message = "魔力盒需要使用您的麦克风来直播。\n\n可以在“系统设置”应用权限设置中允许“录音”权限。";
                break;
            case REQUEST_CAMERA_PERMISSION:
                message = "魔力盒需要使用您的摄像头来直播。\n\n可以在“系统设置”应用权限设置中允许“相机”权限。";
                break;
        }

        return message;
    }

    @Override
    public void onClick(android.view.View v) {
        Logger2.info(TAG, "onClick");
        // Views are matched by identity against the fields bound in the constructor.
        if (v == cameraChangeView) {
            streamManager.switchCamera();
        } else if (v == cameraBeautyView) {
            // The flag is never read back from the pusher. It matches the pusher only while every
            // beauty toggle goes through this click.
            cameraBeautyOn = !cameraBeautyOn;
            cameraBeautyView.setImageResource(cameraBeautyOn ? R.drawable.vmlivelib_camerabeauty_open_selector : R.drawable.vmlivelib_camerabeauty_close_selector);
            streamManager.toggleBeauty();
        } else if (v == closeView) {
            // The close button asks the fragment to restart the stream; it does not open the
            // end-live confirmation.
            fragment.restartStream();
        } else if (v == shareView && anchorRoom != null) {
            ShareInfoBean shareInfo = anchorRoom.getShare_info();
            ShareManager.ShareContent content =
                    new ShareManager.ShareContent("LIVE·" + shareInfo.getTitle(),
                            shareInfo.getDescription(), shareInfo.getLink(),
                            shareInfo.getCover());
            fragment.share(content);
        }
    }


    public void showTaskNotFoundDialog() {
        // Dismissal in any form calls exitLive. Because the dialog cannot be cancelled, only its
        // button closes it.
        taskNotFoundDialog = TipDialog.create(fragment.getActivity());
        taskNotFoundDialog.setTitle("任务不存在");
        taskNotFoundDialog.setMessage("请联系管理员为您从后台创建直播任务");
        taskNotFoundDialog.setPositiveButtonText("知道了");
        taskNotFoundDialog.setCancelable(false);
        taskNotFoundDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                fragment.exitLive();
            }
        });
        taskNotFoundDialog.show();
    }

    public void showEndLiveDialog() {
        // The same dialog and listener are kept across calls. Confirm calls onChatRoomLost, and
        // cancel only logs.
        if (endLiveDialog == null) {
            endLiveDialog = ConfirmDialog.create(fragment.getActivity());
            endLiveDialog.setTitle("直播提示");
            endLiveDialog.setMessage("确认结束直播?");
            endLiveDialog.setNegativeText("取消");
            endLiveDialog.setPositiveText("确认");
            endLiveDialog.setListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onNegativeClick() {
                    Logger2.info(TAG, "negativeClick");
                    // Do nothing
                }

                @Override
                public void onPositiveClick() {
                    fragment.onChatRoomLost();
                }
            });
        }
        endLiveDialog.show();
    }

    /**
     * EventBus calls this by name on the main thread. A SelectionState of type 2 leaves the live
     * page; other types are only logged.
     */
    public void onEventMainThread(SelectionState event) {
        Logger2.info(TAG, "onEvent : " + event.getType());
        if (event.getType() == 2) {
            fragment.exitLive();
        }
    }
}
