package com.dorrono.magicbox.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.MainThread;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.dorrono.libs.log.MagicLog;
import com.dorrono.magicbox.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

import me.tangye.utils.async.Promise;

/**
 * The runtime permissions the app needs before it starts (the device id for the session and the
 * storage the downloads and caches use). MainApp waits on checkPermissions; MainActivity asks the
 * user through requestPendingPermissions and hands the answer to handlePermissionResult.
 */
public class PermissionHelper {
    private static final String TAG = "PermissionHelper";

    public static final int REQUEST_CODE = 1010;

    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private static Context appContext;

    /**
     * Set while the start waits for the user; cleared once it settles.
     */
    private static Promise.Locker<Void> pendingLocker;

    /**
     * Resolves at once when every permission is granted; otherwise once the user has granted them
     * (rejects when one is refused).
     */
    @MainThread
    public static Promise<Void> checkPermissions(Context context) {
        appContext = context.getApplicationContext();
        if (getMissingPermissions().isEmpty()) {
            return Promise.resolveValue((Void) null);
        }
        return Promise.make(new Promise.DirectFunction<Void>() {
            @Override
            public void run(Promise.Locker<Void> locker) {
                pendingLocker = locker;
            }
        });
    }

    /**
     * Asks for the missing permissions from the started MainActivity; with nothing missing any more
     * the waiting start goes on.
     */
    @MainThread
    public static void requestPendingPermissions() {
        if (pendingLocker == null) {
            return;
        }
        if (getMissingPermissions().isEmpty()) {
            settle(null);
            return;
        }
        MainActivity.runWhenStarted(new MainActivity.ActivityCallback() {
            @Override
            public void onActivityAvailable(MainActivity activity) {
                List<String> missing = getMissingPermissions();
                if (pendingLocker != null && !missing.isEmpty()) {
                    ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), REQUEST_CODE);
                }
            }
        });
    }

    public static void handlePermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || pendingLocker == null) {
            return;
        }
        List<String> missing = getMissingPermissions();
        if (missing.isEmpty()) {
            settle(null);
        } else {
            MagicLog.warn(TAG, "permissions refused: " + missing);
            settle(new SecurityException("未获得所需权限"));
        }
    }

    private static void settle(Exception error) {
        Promise.Locker<Void> locker = pendingLocker;
        pendingLocker = null;
        if (error == null) {
            locker.resolve();
        } else {
            locker.reject(error);
        }
    }

    private static List<String> getMissingPermissions() {
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(appContext, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }
}
