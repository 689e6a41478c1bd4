/*
 * Login screen offering three social platforms. Each click starts a login through the LoginUtil
 * singleton, which reports back to this activity as its callback; the callback is registered in
 * onCreate and cleared in onDestroy. On success, the platform code is stored as the user type,
 * RESULT_OK is returned with the caller's fromTag, stats and user info are sent, and the screen
 * slides out. With the relogin extra set, onCreate clicks the button matching the stored user
 * type. A loginInProgress flag, set only for WeChat, decides whether the loading mask reappears
 * when an activity result arrives.
 */
package com.dorrono.magicbox.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import com.zalneno.magicbox.R;
import com.dorrono.libs.magicbaselib.utils.login.LoginUtil;
import com.dorrono.libs.magicbaselib.utils.stats.PostStatsUtil;
import com.dorrono.libs.magicbaselib.utils.user.UserUtil;
import com.dorrono.libs.magicbaselib.utils.view.toast.CustomToast;
import com.dorrono.libs.sociallib.SharePlatform;
import com.dorrono.libs.sociallib.SocialUtils;
import com.dorrono.magicbox.utils.AnalyticsUtil;

import valderex.libs.dorrono.com.commentbarlib.SizeChangeLayout;

public class MagicLoginActivity extends AppCompatActivity implements View.OnClickListener, LoginUtil.LoginCallback {
    public static final String TAG = "MagicLoginActivity";

    /**
     * When true, onCreate starts a login right away on the platform of the stored user type.
     */
    public static final String EXTRA_IS_RELOGIN = "is_relogin";

    /**
     * When true, onResume hides the status bar and keeps the navigation bar shown.
     */
    public static final String EXTRA_SCREEN_ORIENTATION = "magicbox.login.screen_orientation";

    /**
     * Read from the starting intent, sent back in the result intent and used for stats and
     * analytics.
     */
    public static final String EXTRA_FROM_TAG = "fromTag";

    private String fromTag;

    /**
     * Set true only by the WeChat click; success, error, cancel and every activity result clear
     * it.
     */
    private boolean loginInProgress = false;

    private boolean isRelogin = false;
    private boolean isLandscapeLocked;

    private View loadingBar;
    private SizeChangeLayout sizeChangeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must still run or the framework throws; finishing here skips view setup
        // and callback registration, which is why onDestroy checks isReady too.
        if (!MainApp.isReady){
            super.onCreate(null);// app not initialized: close without restoring state
            finish();
            return;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        this.fromTag = getIntent().getStringExtra(EXTRA_FROM_TAG);

        loadingBar = findViewById(R.id.login_loadingbar);
        sizeChangeLayout = (SizeChangeLayout) findViewById(R.id.login_sizechangelayout);

        findViewById(R.id.login_qq).setOnClickListener(this);
        findViewById(R.id.login_weixin).setOnClickListener(this);
        findViewById(R.id.login_weibo).setOnClickListener(this);
        findViewById(R.id.login_close).setOnClickListener(this);

        // The singleton keeps a reference to this activity until onDestroy clears it.
        LoginUtil.getInstance().setCallback(this);

        isRelogin = getIntent().getBooleanExtra(EXTRA_IS_RELOGIN, false);
        isLandscapeLocked = getIntent().getBooleanExtra(EXTRA_SCREEN_ORIENTATION,false);
        if (isRelogin) {
            // The user type codes 1, 2 and 3 match what platformCode stores for QQ, WEIXIN and
            // SINA; any other type starts nothing.
            if (UserUtil.getInstance().getUserType() == 1) {
                findViewById(R.id.login_qq).performClick();
            } else if (UserUtil.getInstance().getUserType() == 2) {
                findViewById(R.id.login_weixin).performClick();
            } else if (UserUtil.getInstance().getUserType() == 3) {
                findViewById(R.id.login_weibo).performClick();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the guard in onCreate, where the callback is set only when the app is ready.
        if (MainApp.isReady){
            LoginUtil.getInstance().setCallback(null);
        }
    }

    @Override
    public void onSuccess(Bundle bundle, SharePlatform platform) {
        // For example, a WEIXIN login stores 2, which a later relogin maps back to the weixin
        // button.
        UserUtil.getInstance().setUserType(platformCode(platform));
        hideLoading();
        CustomToast.makeText(this, "登录成功").show();
        Intent intent = new Intent();
        intent.putExtra(EXTRA_FROM_TAG, fromTag);
        setResult(Activity.RESULT_OK, intent);

        setLoginInProgress(false);
        PostStatsUtil.getInstance().reportEvent(this, fromTag);

        // upload user info
        AnalyticsUtil.uploadUserInfo();

        finishWithAnimation();
    }

    /**
     * An error keeps the screen open so the user can try another platform; a cancel closes it.
     */
    @Override
    public void onError(SharePlatform platform) {
        hideLoading();
        setLoginInProgress(false);
        CustomToast.makeText(this, "登录失败").setIcon(CustomToast.ICON_SAD).show();
    }

    @Override
    public void onCancel(SharePlatform platform) {
        hideLoading();
        setLoginInProgress(false);

        finishWithAnimation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isLandscapeLocked) {
            setImmersiveMode(false, true);
        }
        if (PostStatsUtil.getInstance() != null) {
            PostStatsUtil.getInstance().onPageLogin(this, "Login");
        }
    }

    /**
     * Reads the current flags, sets or clears only the hide-navigation and fullscreen bits, and
     * writes them back, leaving other bits as they were. Below KitKat it does nothing. For
     * example, (false, true) clears HIDE_NAVIGATION and sets FULLSCREEN.
     */
    public void setImmersiveMode(boolean hideNavigation, boolean fullscreen) {
        View decorView = getWindow().getDecorView();
        int uiOptions = decorView.getSystemUiVisibility();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (hideNavigation) {
                uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; // hide nav bar
            } else {
                uiOptions &= ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }

            if (fullscreen) {
                uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN; // hide status bar
            } else {
                uiOptions &= ~View.SYSTEM_UI_FLAG_FULLSCREEN;
            }

            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        PostStatsUtil.getInstance().onPageLogout(this, "Login");
    }

    @Override
    public void onClick(View v) {
        // Stays empty for the close button, so no analytics event is sent for it.
        String loginPlatform = "";
        switch (v.getId()) {
            case R.id.login_close:
                finishWithAnimation();
                break;

            case R.id.login_qq:
                LoginUtil.getInstance().loginWithQq(this);
                showLoading();
                PostStatsUtil.getInstance().reportEvent(this, fromTag);
                loginPlatform = "QQ";
                break;

            case R.id.login_weixin:
                // For WeChat, the mask is hidden rather than shown and the in-progress flag is set
                // instead, so onActivityResult shows the mask when the flow returns.
                LoginUtil.getInstance().loginWithWeixin(this);

                // hide mask first for wechat
                hideLoading();

                setLoginInProgress(true);
                PostStatsUtil.getInstance().reportEvent(this, fromTag);
                loginPlatform = "微信";
                break;

            case R.id.login_weibo:
                LoginUtil.getInstance().loginWithSina(this);

                showLoading();

                PostStatsUtil.getInstance().reportEvent(this, fromTag);
                loginPlatform = "微博";
                break;
        }

        // The event is sent only when both the platform label and the source name for fromTag are
        // non-empty.
        String source = AnalyticsUtil.loginSourceName(fromTag);
        if (!TextUtils.isEmpty(loginPlatform) && !TextUtils.isEmpty(source)) {
            new AnalyticsUtil.EventReporter("登录")
                    .withKeys("登录来源", "登录平台")
                    .withValues(AnalyticsUtil.loginSourceName(fromTag), loginPlatform)
                    .send();
        }
    }

    private void showLoading() {
        // runOnUiThread runs at once on the UI thread and posts from any other thread; the layout
        // is disabled while the mask shows.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingBar.setVisibility(View.VISIBLE);

                sizeChangeLayout.setEnabled(false);
            }
        });
    }

    private void hideLoading() {
        // Restores the state that showLoading changed: the mask is hidden and the layout is
        // enabled again.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingBar.setVisibility(View.INVISIBLE);

                sizeChangeLayout.setEnabled(true);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Replaces the default exit transition with the same slide-out used by
        // finishWithAnimation.
        overridePendingTransition(0, R.anim.slide_out_bottom_dec);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Order matters: the mask is shown while the WeChat flow is flagged, the result is handed
        // to SocialUtils, and only then is the flag cleared.
        if (loginInProgress) {
            showLoading();
        }

        SocialUtils.onActivityResult(this, requestCode, resultCode, data);

        setLoginInProgress(false);
    }

    private void finishWithAnimation() {
        finish();
        overridePendingTransition(0, R.anim.slide_out_bottom_dec);
    }

    private void setLoginInProgress(boolean loginInProgress) {
        this.loginInProgress = loginInProgress;
    }

    /**
     * Maps the platform name SINA to 3, QQ to 1 and WEIXIN to 2. Any other non-empty name gives
     * 100, and an empty name gives 99.
     */
    public int platformCode(SharePlatform sharePlatform) {
        String shareName = sharePlatform.name();
        int loginPlatformCode = 99;
        if (!TextUtils.isEmpty(shareName)) {
            loginPlatformCode = 100;
            if (shareName.equals("SINA")) {
                loginPlatformCode = 3;
            }else if (shareName.equals("QQ")) {
                loginPlatformCode = 1;
            }else if (shareName.equals("WEIXIN")) {
                loginPlatformCode = 2;
            }
        }
        return loginPlatformCode;
    }
}
