/*
 * Keeps the process-wide HTTP session, which init builds on a given handler's thread. It adds the
 * auth key, device id and a formatted agent header to outgoing requests, and watches the
 * Set-AuthKey header on replies to log the user in or out. initialize fills deviceId and
 * agentHeader, so headers are incomplete until init finishes; until then getHeaders and onRequest
 * skip the missing values. HttpManager calls the generic onRequest and onResponse, which forward
 * only HttpRequest and HttpResponse to the typed overloads.
 */
package com.dorrono.libs.magicbaselib.utils.http;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.view.WindowManager;

import com.dorrono.android.lib.http.ApiRequest;
import com.dorrono.android.lib.http.ConfigReader;
import com.dorrono.android.lib.http.HttpManager;
import com.dorrono.android.lib.http.RequestParams;
import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.storage.ConnectionUtils;
import com.dorrono.libs.magicbaselib.utils.user.UserUtil;

import java.util.HashMap;
import java.util.Map;

import me.tangye.utils.async.Promise;

public class MagicSession implements HttpManager.Listener {

    public static final String sessionTag = "MagicSession";

    public static final String agentResourceKey = "magic_agent";

    /**
     * Option flag; when a request's options carry it as true, an emptied auth key on the reply
     * does not log the current user out.
     */
    public static final String logoutOptionKey = "optionsLogoutRequest";

    private static MagicSession instance;

    /**
     * Rejects if already initialized. The instance is stored before initialize runs, so
     * getInstance can return an object whose headers are not ready yet. initialize runs inline
     * when the caller is already on the handler's looper and is otherwise posted there; either way
     * it settles the promise.
     */
    public static Promise<Void> init(final Context context, final Handler handler) {
        return Promise.make(new Promise.DirectFunction<Void>() {
            @Override
            public void run(final Promise.Locker<Void> locker) {
                if (instance != null) {
                    locker.reject(new IllegalStateException("Already initialized MagicSession"));
                    return;
                }
                instance = new MagicSession(context);
                if (Looper.myLooper() == handler.getLooper()) {
                    instance.initialize(locker);
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            instance.initialize(locker);
                        }
                    });
                }
            }
        });
    }

    @NonNull
    public static MagicSession getInstance() {
        return instance;
    }

    private String agentHeader;
    private String deviceId;
    private String channel;

    private Context context;

    private MagicSession(Context context) {
        this.context = context;
    }

    @WorkerThread
    private void initialize(Promise.Locker<Void> locker) {
        try {
            deviceId = UserUtil.getInstance().getImeiValue();

            MagicLog.debug(sessionTag, "Device-Id: " + deviceId);

            // The channel comes from the app's manifest meta-data and falls back to "Normal" when
            // it is absent or empty.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null) {
                channel = appInfo.metaData.getString("UMENG_CHANNEL");
            }
            if (TextUtils.isEmpty(channel)) {
                channel = "Normal";
            }

            // Base agent string from config; without it the promise is rejected and the session
            // keeps no agent header.
            agentHeader = ConfigReader.read(agentResourceKey, context);
            if (agentHeader == null) {
                locker.reject(new IllegalArgumentException("http_manager agent not found in xml"));
                return;
            }
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Point screenDimension = new Point();
            wm.getDefaultDisplay().getSize(screenDimension);

            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Appends fields to the base agent, leaving a %s slot for the network type: base
            // versionName(versionCode) / Android release / %s / widthxheight / channel. getHeaders
            // and onRequest fill the slot with wifi, mobile or unknown at send time.
            agentHeader += " " + packageInfo.versionName + "(" + packageInfo.versionCode + ") / Android ";
            agentHeader += Build.VERSION.RELEASE + " / %s / ";
            agentHeader += screenDimension.x + "x" + screenDimension.y + " / ";
            agentHeader += channel;

            locker.resolve();
        } catch (PackageManager.NameNotFoundException ex) {
            locker.reject(ex);
        }
    }

    /**
     * Builds a fresh header map from the current state and omits any empty value; the auth key is
     * read from UserUtil on every call, so it follows login changes.
     */
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        String authKey = UserUtil.getInstance().getAuthKey();
        if (!TextUtils.isEmpty(authKey)) {
            headers.put(HttpRequest.authKeyHeader, authKey);
        }
        if (!TextUtils.isEmpty(deviceId)) {
            headers.put(HttpRequest.deviceIdHeader, deviceId);
        }
        if (!TextUtils.isEmpty(agentHeader)) {
            String netInfo = ConnectionUtils.isWifi() ? "wifi" :
                    ConnectionUtils.isMobile() ? "mobile" : "unknown";
            headers.put(HttpRequest.magicAgentHeader, String.format(agentHeader, netInfo));
        }
        return headers;
    }

    @WorkerThread
    private void loginWithAuthKey() {
        MagicLog.info(sessionTag, "login with AuthKey");
        // Only clears the stored unique-id preferences; the new key itself is not saved here.
        UserUtil.getInstance().clearUniqueIdPrefs();
    }

    /**
     * Logs the current user out unless the request's options set logoutOptionKey to true; null
     * options count as not set.
     */
    @WorkerThread
    private void logoutWithoutAuthKey(RequestParams options) {
        MagicLog.info(sessionTag, "logout without AuthKey");

        if (options == null || !options.getBoolean(logoutOptionKey, false)) {
            UserUtil.getInstance().logoutCurrent();
        }
    }


    /**
     * Mirrors getHeaders but writes onto the request. It also records the sent auth key in options
     * so onResponse can tell which key a reply answers; options must be non-null whenever an auth
     * key exists.
     */
    protected void onRequest(HttpRequest request, RequestParams options) {
        String authKey = UserUtil.getInstance().getAuthKey();
        if (!TextUtils.isEmpty(authKey)) {
            request.addHeader(HttpRequest.authKeyHeader, authKey);
            options.put(HttpRequest.authKeyHeader, authKey);
        }
        if (!TextUtils.isEmpty(deviceId)) {
            request.addHeader(HttpRequest.deviceIdHeader, deviceId);
        }
        if (!TextUtils.isEmpty(agentHeader)) {
            String netInfo = ConnectionUtils.isWifi() ? "wifi" :
                    ConnectionUtils.isMobile() ? "mobile" : "unknown";
            request.addHeader(HttpRequest.magicAgentHeader, String.format(agentHeader, netInfo));
        }
    }

    /**
     * Acts only when the reply carries Set-AuthKey, and a non-empty value triggers
     * loginWithAuthKey. An empty value logs out only when the key sent with this request equals
     * the user's current key. A late reply to a request made with an older key therefore cannot
     * log out a user who has since received a new one.
     */
    protected void onResponse(HttpResponse response, RequestParams options) {
        if (null != response) {
            if (response.headers.containsKey(HttpRequest.setAuthKeyHeader)) {
                String authKeyHeader = response.headers.get(HttpRequest.setAuthKeyHeader);
                MagicLog.debug(sessionTag, "the authKey from Response's headers is" + (TextUtils.isEmpty(authKeyHeader) ? " null" : " set"));
                if (TextUtils.isEmpty(authKeyHeader)) {
                    String authKeyOption = options.getString(HttpRequest.authKeyHeader);
                    MagicLog.debug(sessionTag, "the authKey from Response's Options is" + (TextUtils.isEmpty(authKeyOption) ? " null" : " set"));
                    String authKeyUser = "";
                    if (UserUtil.getInstance() != null) {
                        authKeyUser = UserUtil.getInstance().getAuthKey();
                    }
                    MagicLog.debug(sessionTag, "the authKey from CurrentUser is" + (TextUtils.isEmpty(authKeyUser) ? " null" : " set"));
                    if (!TextUtils.isEmpty(authKeyOption) && !TextUtils.isEmpty(authKeyUser)
                            && authKeyOption.equals(authKeyUser)) {
                        logoutWithoutAuthKey(options);
                    }
                } else {
                    loginWithAuthKey();
                }
            }
        }
    }

    @Override
    public <T> void onRequest(ApiRequest<T> request, RequestParams options) {
        // Requests of other types pass through untouched.
        if (request instanceof HttpRequest) {
            onRequest((HttpRequest) request, options);
        }
    }

    @Override
    public <T> void onResponse(T response, RequestParams options) {
        if (response instanceof HttpResponse) {
            onResponse((HttpResponse) response, options);
        }
    }
}
