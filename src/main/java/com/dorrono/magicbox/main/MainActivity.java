/*
 * Hosts the app's fragments, starting with a splash fragment, and keeps a static handle to itself
 * while started so other code can run work against it through runWhenStarted. It listens on
 * EventBus for selection-state events and shows a re-login dialog when a type 2 event arrives
 * unselected. New intents, permission results and two login request codes are routed to helper
 * classes. Lifecycle hooks also switch the push background flag and the analytics session.
 */
package com.dorrono.magicbox.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;

import com.zalneno.magicbox.R;
import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.log.DensityUtil;
import com.dorrono.libs.magicbaselib.utils.base.SelectionState;
import com.dorrono.libs.magicbaselib.utils.main.BaseActivity;
import com.dorrono.libs.magicbaselib.utils.main.FragmentAnimations;
import com.dorrono.libs.magicbaselib.utils.user.UserUtil;
import com.dorrono.libs.magicbaselib.utils.view.dialog.ConfirmDialog;
import com.dorrono.magicbox.utils.UnReadService;
import com.dorrono.magicbox.utils.NotificationHelper;
import com.dorrono.magicbox.utils.PushHelper;
import com.dorrono.magicbox.utils.ShareLoginHelper;
import com.dorrono.magicbox.utils.WebJumpUtil;
import com.dorrono.magicbox.utils.PermissionHelper;

import de.greenrobot.event.EventBus;

public class MainActivity extends BaseActivity {
    private static MainActivity currentActivity;
    private static ActivityCallback pendingCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Saved state is discarded when the app isn't ready, so no fragments are restored from it.
        super.onCreate(MainApp.isReady ? savedInstanceState : null);
        getWindow().setBackgroundDrawableResource(android.R.color.white);
        FragmentAnimations.setElevationStep(DensityUtil.dp2px(this, 8f));
        SplashFragment fragment = instantiateFragment(SplashFragment.class);
        FragmentTransaction transaction = addFirstFragment(fragment, fragment.logTag);
        // A null transaction means the splash couldn't be added; the activity finishes and starts
        // a fresh instance of the same class.
        if (transaction != null) {
            transaction.commit();
            PermissionHelper.requestPendingPermissions();
        } else {
            finish();
            startActivity(new Intent(getApplicationContext(), getClass()));
        }

        // Registered here and unregistered in onDestroy, so events arrive for the whole life of
        // the activity.
        EventBus.getDefault().register(this);
    }

    public void onEventMainThread(SelectionState event) {
        // Only type 2 events act; unread counts reset whether or not the dialog is shown.
        if (event.getType() == 2) {
            if (!event.isSelected()) {
                showKickedOutDialog();
            }
            UnReadService.resetUnread();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        MagicLog.logCaller();
        // The same extras go to the push handler, then the notification handler, and then the
        // intent goes to the web-jump handler.
        PushHelper.getInstance().handleNotification(getFragmentDelegate(), this, intent.getExtras(), getCurrentFragment());
        NotificationHelper.getInstance().handleNotification(getFragmentDelegate(), this, intent.getExtras());
        WebJumpUtil.jumpToApp(getFragmentDelegate(), intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set before notifyCallback, so a callback queued while stopped receives this instance.
        currentActivity = this;
        notifyCallback(pendingCallback);
        PushHelper.getInstance().logoutChat();
        PushHelper.inBackground = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        currentActivity = null;
        PushHelper.inBackground = true;
    }

    /**
     * Runs the callback at once if an instance is started, otherwise stores it until the next
     * onStart. Only one is kept, so a second call while stopped replaces the first.
     */
    @MainThread
    public static void runWhenStarted(@NonNull ActivityCallback callback) {
        if (currentActivity != null) {
            notifyCallback(callback);
        } else {
            pendingCallback = callback;
        }
    }

    /**
     * Clears pendingCallback after any non-null callback runs, including one passed straight from
     * runWhenStarted.
     */
    @MainThread
    private static void notifyCallback(ActivityCallback callback) {
        if (callback != null) {
            callback.onActivityAvailable(currentActivity);
            pendingCallback = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.handlePermissionResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // These two request codes go to ShareLoginHelper and do not reach the base class.
        if (requestCode == 1001 || requestCode == 1002) {
            ShareLoginHelper.dispatchResult(resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.umeng.analytics.MobclickAgent.onResume(this);
    }

    public interface ActivityCallback {
        void onActivityAvailable(MainActivity activity);
    }

    /**
     * The negative button clears the stored user type; the positive one starts login with the
     * LoginFromOther source.
     */
    private void showKickedOutDialog() {
        ConfirmDialog dialog = ConfirmDialog.create(this);
        dialog.setTitle(getResources().getString(R.string.knock_out));
        dialog.setNegativeText("退出");//取消
        dialog.setPositiveText("重新登录");//确定

        dialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onNegativeClick() {
                UserUtil.getInstance().clearUserType();
            }

            @Override
            public void onPositiveClick() {
                ShareLoginHelper.login(MainActivity.this, null, true, false, "LoginFromOther");
            }
        });

        dialog.show();
    }
}
