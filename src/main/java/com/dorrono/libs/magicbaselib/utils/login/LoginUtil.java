/*
 * Drives third-party sign-in: the login methods start LoginManager for QQ, Sina or Weixin with
 * this object as listener. A platform success is posted to the handler given to init, and from
 * there the returned token and uid are posted to the matching login URL. A successful server reply
 * binds the user data, records the open id, notifies the callback, sets up feedback and posts a
 * SelectionState event. Every error or cancel is forwarded to the callback if one is set. init
 * must run before getInstance returns a usable object.
 */
package com.dorrono.libs.magicbaselib.utils.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.WorkerThread;

import com.dorrono.android.lib.http.ApiRequest;
import com.dorrono.android.lib.http.RequestParams;
import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.base.ApiUrls;
import com.dorrono.libs.magicbaselib.utils.base.SelectionState;
import com.dorrono.libs.magicbaselib.utils.feedback.FeedBackUtil;
import com.dorrono.libs.magicbaselib.utils.http.HttpRequest;
import com.dorrono.libs.magicbaselib.utils.http.HttpResponse;
import com.dorrono.libs.magicbaselib.utils.user.UserUtil;
import com.dorrono.libs.sociallib.SharePlatform;
import com.dorrono.libs.sociallib.login.LoginManager;

import de.greenrobot.event.EventBus;

public class LoginUtil implements LoginManager.LoginListener {
    ////////////////////////////单例///////////////////////////////////////////////////////////////////////////
    private static LoginUtil instance = null;

    /**
     * Only the first call takes effect; later handlers are ignored.
     */
    public static void init(Handler handler) {
        if (instance == null) {
            instance = new LoginUtil(handler);
        }
    }

    public static synchronized LoginUtil getInstance() {
        return instance;
    }

    private LoginUtil(Handler handler) {
        this.handler = handler;
    }

    ////////////////////////////QQ登陆///////////////////////////////////////////////////////////////////////////

    public void loginWithQq(Activity activity) {
        LoginManager.create(activity).login(SharePlatform.QQ, this);
    }

    ////////////////////////////新浪登陆//////////////////////////////////////////////////////////////////////

    public void loginWithSina(Activity activity){
        LoginManager.create(activity).login(SharePlatform.SINA, this);
    }

    ////////////////////////////微信登陆///////////////////////////////////////////////////////////////////////////
    public void loginWithWeixin(Activity activity){
        LoginManager.create(activity).login(SharePlatform.WEIXIN, this);
    }

    /**
     * Returns the same value that MagicSession sends as the device id.
     */
    @Deprecated
    public String getDeviceId(Context context) {
        return UserUtil.getInstance().getImeiValue();
    }

    ////////////////////////////其他登陆共享代码///////////////////////////////////////////////////////////////////////////

    public interface LoginCallback extends LoginManager.LoginListener {
    }

    private static final String logTag = "LoginUtil";

    private static final String accessTokenKey = "access_token";
    private static final String uidKey = "uid";
    private static final String openIdKey = "openid";

    /**
     * Optional; every use checks for null, so without a callback the results are only logged.
     */
    private LoginCallback callback;
    private final Handler handler;

    @WorkerThread
    private void onThirdPartyLogin(final Bundle bundle, final SharePlatform platform) {
        MagicLog.debug(LoginUtil.logTag, "第三方登录成功, 主线程=" + (Looper.myLooper() == Looper.getMainLooper()) );

        // QQ is the default, so any platform other than Sina or Weixin posts to the QQ login URL.
        String url = ApiUrls.URL_LOGIN_QQ;
        if (platform == SharePlatform.SINA) {
            url = ApiUrls.URL_LOGIN_WEIBO;
        } else if (platform == SharePlatform.WEIXIN) {
            url = ApiUrls.URL_LOGIN_WEIXIN;
        }
        String accessToken = bundle.getString(accessTokenKey);
        // The platform's uid value is sent to the server under the openid parameter and later
        // stored as the user's open id.
        String openId = bundle.getString(uidKey);
        HttpRequest request = HttpRequest.post(url);
        request.setNeedLogin(true);
        request.addParam(accessTokenKey, accessToken);
        request.addParam(openIdKey, openId);
        request.send(new ApiRequest.ResponseListener<HttpResponse>() {
            @Override
            public void onSuccess(int code, HttpResponse httpResponse, RequestParams options) {
                // A transport success can still be a server-side failure; success reflects the
                // reply's status field.
                if (httpResponse.success) {
                    MagicLog.debug(LoginUtil.logTag, "登录成功");

                    UserUtil.getInstance().bindSource(httpResponse);
                    // bindSource may leave no current user, so the open id is set only when one
                    // exists.
                    if (UserUtil.getInstance().getCurrentUser() != null) {
                        UserUtil.getInstance().getCurrentUser().setOpenId(openId);
                    }

                    MagicLog.debug(LoginUtil.logTag,"用户数据应该写成功了, 还没判断是否写成功");

                    if (LoginUtil.this.callback != null) {
                        LoginUtil.this.callback.onSuccess(bundle, platform);
                    }
                    FeedBackUtil.setupFeedback();
                    EventBus.getDefault().post(new SelectionState(1));


                } else {
                    MagicLog.debug(LoginUtil.logTag, "登录错误:" + httpResponse.message);
                    if (LoginUtil.this.callback != null) {
                        LoginUtil.this.callback.onError(platform);
                    }
                }

            }

            @Override
            public void onFailure(int code, String message, int statusCode, RequestParams options) {
                MagicLog.debug(LoginUtil.logTag, "登录失败");
                if (LoginUtil.this.callback != null) {
                    LoginUtil.this.callback.onError(platform);
                }

            }
        });
    }

    @Override
    public void onSuccess(final Bundle bundle, final SharePlatform platform) {
        // Moves the server login onto the handler's thread, which onThirdPartyLogin is annotated
        // for.
        handler.post(new Runnable() {
            @Override
            public void run() {
                onThirdPartyLogin(bundle, platform);
            }
        });
    }

    @Override
    public void onError(SharePlatform sharePlatform) {
        if (callback != null) {
            callback.onError(sharePlatform);
        }
    }

    @Override
    public void onCancel(SharePlatform sharePlatform) {
        if (callback != null) {
            callback.onCancel(sharePlatform);
        }
    }

    public void setCallback(LoginCallback callback) {
        this.callback = callback;
    }
}
