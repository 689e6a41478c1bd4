/*
 * Starts camera capture, image picking or file picking from either an Activity or a support
 * Fragment host, and turns the returned activity result into a Uri. Each action first goes through
 * requestPermission, which returns true only when it has just asked the user for a runtime
 * permission; the action then records itself in pendingAction and stops. The host must forward
 * onRequestPermissionsResult, which reruns the recorded action on a grant or shows a rationale
 * dialog on a denial. The host must also pass its onActivityResult data to getResultUri.
 * pendingAction, pendingRequestCode and cameraOutputFile carry state between these calls, so the
 * same instance must receive all of them.
 */
package com.dorrono.magicbox.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.zalneno.magicbox.R;
import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.view.toast.CustomToast;

import java.io.File;

/**
 * 拍照, 选照片相关
 */
@SuppressWarnings("WeakerAccess")
public class PhotoPickerHelper {
    public static final String TAG = "CameraAndPictureHelper";

    /**
     * Values stored in pendingAction to remember which action to rerun after a permission grant; 0
     * means none has been recorded yet.
     */
    private static final int ACTION_CAMERA = 1;
    private static final int ACTION_PICK_PICTURE = 2;
    private static final int ACTION_PICK_FILE = 3;

    // 所有的 requestCode 都是任意的
    private static final int REQUEST_READ_STORAGE_PERMISSION = 221;
    private static final int REQUEST_CAMERA_PERMISSION = 222;

    /**
     * Request codes for startActivityForResult; getResultUri matches on them.
     */
    private static final int REQUEST_CODE_CAMERA = 101;
    private static final int REQUEST_CODE_PICK_PICTURE = 102;
    private static final int REQUEST_CODE_PICK_FILE = 103;

    private int pendingAction = 0;
    private Activity activity;
    private Fragment fragment;
    private File photoDirectory;
    /**
     * Set by takePhoto just before launching the camera and read back in getResultUri.
     */
    private File cameraOutputFile;
    /**
     * Last request code passed to requestPermission; it selects the text of the rationale dialog.
     */
    private int pendingRequestCode;

    /**
     * Each constructor sets only one of activity and fragment, so the launch code below goes
     * through that host alone.
     */
    public PhotoPickerHelper(Activity activity, File photoDirectory) {
        this.activity = activity;
        this.photoDirectory = photoDirectory;
    }

    public PhotoPickerHelper(Fragment fragment, File photoDirectory) {
        this.fragment = fragment;
        this.photoDirectory = photoDirectory;
    }

    @MainThread
    public void pickPicture() {
        MagicLog.debug("CameraAndPictureHelper", "我希望调用selectPicFromLocal 方法, 我的版本为 " + Build.VERSION.SDK_INT);

        // True means a permission request is in flight; the picker is opened later from
        // handlePermissionResult.
        if (checkReadStoragePermission()) {
            pendingAction = ACTION_PICK_PICTURE;
        } else {
            Intent intent;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
            } else {
                intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            }
            if (activity != null) {
                activity.startActivityForResult(intent, REQUEST_CODE_PICK_PICTURE);
            }

            // The fragment branch launches only while the fragment is attached to an activity.
            if (fragment != null && getActivity() != null) {
                fragment.startActivityForResult(intent, REQUEST_CODE_PICK_PICTURE);
            }
        }
    }

    @MainThread
    public void takePhoto() {
        MagicLog.debug("CameraAndPictureHelper", "我希望调用selectPicFromCamera 方法, 我的版本为 " + Build.VERSION.SDK_INT);

        // Camera permission is checked before storage, so a first call can need two rounds: after
        // the camera grant, takePhoto runs again and may then ask for storage.
        if (checkCameraPermission()) {
            pendingAction = ACTION_CAMERA;
        } else if (checkReadStoragePermission()) {
            pendingAction = ACTION_CAMERA;
        } else {
            String state = Environment.getExternalStorageState();
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                // The output file is named with the current milliseconds plus .jpg inside
                // photoDirectory and handed to the camera app as a file Uri.
                cameraOutputFile = new File(photoDirectory, System.currentTimeMillis() + ".jpg");
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).
                        putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraOutputFile));
                if (activity != null) {
                    activity.startActivityForResult(intent, REQUEST_CODE_CAMERA);
                }

                if (fragment != null && getActivity() != null) {
                    fragment.startActivityForResult(intent, REQUEST_CODE_CAMERA);
                }
            } else {
                // Without mounted external storage, nothing is launched, and a toast is shown when
                // a host activity is available.
                Activity activity = getActivity();
                if (activity != null) {
                    CustomToast.makeText(getActivity(), activity.getString(R.string.sd_card_does_not_exist), Toast.LENGTH_SHORT).setIcon(CustomToast.ICON_SAD).show();
                }
            }
        }
    }

    @MainThread
    public void pickFile() {
        MagicLog.debug("CameraAndPictureHelper", "我希望调用selectFile 方法, 我的版本为 " + Build.VERSION.SDK_INT);

        if (checkReadStoragePermission()) {
            pendingAction = ACTION_PICK_FILE;
        } else {
            Intent target = new Intent(Intent.ACTION_GET_CONTENT);
            target.addCategory(Intent.CATEGORY_OPENABLE);
            target.setType("*/*");
            // Offers any openable content type through a system chooser that carries the given
            // title.
            Intent intent = Intent.createChooser(target, "选择上传");

            if (activity != null) {
                activity.startActivityForResult(intent, REQUEST_CODE_PICK_FILE);
            }

            if (fragment != null && getActivity() != null) {
                fragment.startActivityForResult(intent, REQUEST_CODE_PICK_FILE);
            }
        }
    }

    public void onRequestPermissionsResult(int requestCode, final @NonNull String[] permissions,
                                           final @NonNull int[] grantResults) {
        // Denials, cancelled requests and request codes this helper did not issue all count as
        // unhandled and end in the rationale dialog.
        if (!handlePermissionResult(requestCode, permissions, grantResults)) {
            MagicLog.debug("CameraAndPictureHelper", "用户 拒绝了使用" + requestCode + "权限 功能不能使用 只能弹框提醒了");
            // 没有匹配到权限, 提示用户说这个功能不能使用, 因为没有权限, 请手动开启
            showPermissionDialog(null);
        }
    }

    /**
     * Returns null unless resultCode is RESULT_OK. A camera result comes from the remembered
     * output file, and only if that file exists. Picker results come from the returned intent's
     * data, and any other request code yields null.
     */
    @Nullable
    public Uri getResultUri(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            Uri resultUri = null;

            if (requestCode == REQUEST_CODE_CAMERA) {
                if (cameraOutputFile != null && cameraOutputFile.exists()) {
                    resultUri = Uri.fromFile(cameraOutputFile);
                }
            } else if (requestCode == REQUEST_CODE_PICK_PICTURE) {
                if (data != null) {
                    resultUri = data.getData();
                }
            } else if (requestCode == REQUEST_CODE_PICK_FILE) {
                if (data != null) {
                    resultUri = data.getData();
                }
            }

            return resultUri;
        }

        return null;
    }

    @SuppressWarnings("UnusedReturnValue")
    protected boolean handlePermissionResult(int requestCode, final @NonNull String[] permissions,
                                             final @NonNull int[] grantResults) {
        boolean handled = true;
        switch (requestCode) {
            case REQUEST_READ_STORAGE_PERMISSION: {
                MagicLog.debug("CameraAndPictureHelper", "底层ChatFragment 收到了 图库读取 权限的请求结果. --> detachRequestPermissionsResult");
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    MagicLog.debug("CameraAndPictureHelper", "用户 已经同意使用 READ_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE 权限了");

                    // Reruns whichever action was waiting; that action rechecks the permission,
                    // which now passes, and proceeds.
                    if (pendingAction == ACTION_CAMERA) {
                        takePhoto();
                    } else if (pendingAction == ACTION_PICK_PICTURE) {
                        pickPicture();
                    } else if (pendingAction == ACTION_PICK_FILE) {
                        pickFile();
                    }
                } else {
                    handled = false;
                }
                break;
            }
            case REQUEST_CAMERA_PERMISSION: {
                // A camera grant always resumes takePhoto, because only takePhoto requests the
                // camera permission.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    MagicLog.debug("CameraAndPictureHelper", "用户 已经同意使用 TAKE_CAMERA_PERMISSION_REQUEST_CODE 权限了");
                    takePhoto();
                } else {
                    handled = false;
                }
                break;
            }
            default:
                handled = false;
        }
        return handled;
    }

    // 只需要一个确认的对话框, 没有不同意的按钮
    // 如果使用 code 来区分权限则不需要修改
    // 但是如果每个权限都是在不同功能中使用比如拍照和读取文件,那么这个对话框可能会出现问题
    // 除了文案不准确可能还会有其他影响了
    // 暂时使用这个方法
    @MainThread
    protected void showPermissionDialog(DialogInterface.OnClickListener OnClickListener) {

        // Shows nothing without a host activity, or when neither a fragment with a view nor an
        // unfinished activity is available.
        Fragment fragment = getFragment();
        Activity activity = getActivity();
        // activity为null则直接return
        if (activity == null) {
            return;
        }

        if ((fragment == null || fragment.getView() == null) && (this.activity == null || this.activity.isFinishing())) {
            // Fragment 或者 Activity 都没准备好, 直接 return
            return;
        }


        // The dialog cannot be cancelled, so it closes only through its single button, whose
        // listener is the one passed in (null from onRequestPermissionsResult).
        new AlertDialog.Builder(activity).setTitle("权限说明")
                .setMessage(getPermissionRationale())
                .setCancelable(false)
                .setPositiveButton("知道了", OnClickListener)
                .show();
    }

    protected Fragment getFragment() {
        return fragment;
    }

    @Nullable
    protected Activity getActivity() {
        // Prefers the Activity given to the constructor; otherwise it returns the fragment's
        // current host, which is null while the fragment is detached.
        return activity != null ? activity : (fragment != null ? fragment.getActivity() : null);
    }

    /**
     * Gives empty text for any pendingRequestCode other than the two permission codes.
     */
    private String getPermissionRationale() {
        String msg = "";
        switch (pendingRequestCode) {
            case REQUEST_READ_STORAGE_PERMISSION: {
                msg = "魔力盒需要访问您的存储设备。\n\n可以在“系统设置”应用权限设置中允许“存储空间”权限。";
                break;
            }
            case REQUEST_CAMERA_PERMISSION: {
                msg = "魔力盒需要访问您的相机来拍照。\n\n可以在“系统设置”应用权限设置中允许“相机”权限";
                break;
            }
        }
        return msg;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private boolean checkReadStoragePermission() {
        return requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE,
                REQUEST_READ_STORAGE_PERMISSION);
    }

    private boolean checkCameraPermission() {
        return requestPermission(Manifest.permission.CAMERA, REQUEST_CAMERA_PERMISSION);
    }

    /**
     * Returns false when no request is needed: below API 23, when the permission is already
     * granted, or when there is no host activity; the caller then goes on with its action. Returns
     * true after a request has been sent.
     */
    private boolean requestPermission(String permission, int requestCode) {
        // 不要在子线程中调用本方法
        pendingRequestCode = requestCode;
        MagicLog.debug(TAG, "我开始checkVChatPermission了,我的permission为" + permission + "   我的requestCode为 " + requestCode);
        // Runtime permissions exist only from API 23, the first level above LOLLIPOP_MR1.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            // Android M 或以上
            Activity activity = getActivity();
            if (activity == null) {
                return false;
            }

            int checkPermission = ContextCompat.checkSelfPermission(activity, permission);

            MagicLog.debug(TAG, checkPermission == PackageManager.PERMISSION_GRANTED ? "我拥有" + permission + "权限" : "我没有" + permission + "权限");

            // The request goes to the fragment when it is attached, and to the activity when one
            // was given. The result comes back to that host's onRequestPermissionsResult, which
            // must forward it to this helper.
            if (checkPermission == PackageManager.PERMISSION_DENIED) {
                if (fragment != null && getActivity() != null) {
                    fragment.requestPermissions(new String[]{permission}, pendingRequestCode);
                }
                if (this.activity != null) {
                    this.activity.requestPermissions(new String[]{permission}, pendingRequestCode);
                }
                return true;
            }
        }
        return false;
    }
}
