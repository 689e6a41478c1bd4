/*
 * Registers the app with Xiaomi MiPush and turns incoming push payloads into activity launches.
 * init, effective only on its first call, stores the context, reads the app id and key from
 * config, registers when running in the app's main process, and routes the SDK's logging to
 * MagicLog. checkPushMessage parses a JSON payload's catalog and id into an extra name and value,
 * then starts the web or video intent with it. Both intents must be supplied through their setters
 * before a matching push arrives. notifyEnabled and regId are only held here for callers to set
 * and read.
 */
package com.dorrono.libs.magicbaselib.utils.push;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dorrono.android.lib.http.ConfigReader;
import com.dorrono.libs.log.MagicLog;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushManager {

    private static PushManager instance = null;

    private static Context appContext;

    private boolean notifyEnabled = false;

    private String regId = "";

    public static String appId;
    public static String appKey;

    private Intent webIntent;
    private Intent videoIntent;


    public static void init(Context context) {
        if (instance == null) {
            // The context is kept statically and is later used both for registration and for every
            // startActivity call.
            appContext = context;
            instance = new PushManager();
            // The keys must be loaded before initPush, since registerPush passes them to
            // MiPushClient.
            loadAppKeys(appContext);
            initPush();
        }
    }


    public synchronized static PushManager getInstance() {
        return instance;
    }

    private PushManager() {
    }

    public static void loadAppKeys(Context context) {
        appId = ConfigReader.read("mi_push_app_id", context);
        appKey = ConfigReader.read("mi_push_app_key", context);
    }

    public void checkPushMessage(final String message) {
        String[] infoStringArray = parsePushMessage(message);

        if (infoStringArray != null) {
            // The checks reject a null array from an empty message. They also reject an unknown or
            // missing catalog or a JSON parse error, since both entries then stay null.
            if (TextUtils.isEmpty(infoStringArray[0]) || TextUtils.isEmpty(infoStringArray[1]))
                return;

            // The first entry works both as the route marker and as the extra's name on the
            // launched intent.
            if (infoStringArray[0].equals("TestWebViewActivity.OPENLINK FIXME")) {//intent web
                MagicLog.debug("Tony", "checkPushMessage webview");
                launchWebPage(infoStringArray, webIntent);

            } else if (infoStringArray[0].equals("id")) {// video play

                MagicLog.debug("Tony", "checkPushMessage video: " + videoIntent);
                launchVideoPage(infoStringArray, videoIntent);
            }
        }
    }

    private void launchWebPage(String[] infoString, Intent intent) {
        // The extra is put on the same Intent object each time, so a later push overwrites the
        // earlier value under that name.
        intent.putExtra(infoString[0], infoString[1]);
        appContext.startActivity(intent);
    }

    private void launchVideoPage(String[] infoString, Intent intent) {
        intent.putExtra(infoString[0], infoString[1]);
        appContext.startActivity(intent);
    }

    public String[] parsePushMessage(String message) {
        // The array is allocated up front, so a JSON error returns two nulls rather than null. The
        // caller's isEmpty checks cover both cases.
        String[] infoStringArray = new String[2];

        try {
            String catalog;
            String id;

            if (TextUtils.isEmpty(message)) {
                infoStringArray = null;
            } else {
                JSONObject jsonObject = new JSONObject(message);

                MagicLog.debug("MESSAGE_JSON_CONTENT", "jsonObject: " + jsonObject);

                // optString gives an empty string for absent keys, so a payload without catalog
                // matches neither branch.
                catalog = jsonObject.optString("catalog");
                id = jsonObject.optString("id");

                if (catalog.equals("web")) {
                    infoStringArray[0] = "TestWebViewActivity.OPENLINK FIXME";
                    infoStringArray[1] = id;

                } else if (catalog.equals("video")) {
                    infoStringArray[0] = "id";
                    infoStringArray[1] = id;
                }
            }

        } catch (JSONException e) {
            MagicLog.error("MESSAGE_JSON_CONTENT", "MESSAGE_JSON_CONTENT Error: " + e.toString());
            e.printStackTrace();
        }

        return infoStringArray;
    }

    public void setWebIntent(Intent intent) {
        webIntent = intent;
    }

    public void setVideoIntent(Intent intent) {
        videoIntent = intent;
    }

    public boolean getNotifyEnabled() {
        return notifyEnabled;
    }

    public void setNotifyEnabled(boolean notifyEnabled) {
        this.notifyEnabled = notifyEnabled;
    }

    public String getRegId() {
        return regId;
    }

    public void setRegId(String regId) {
        this.regId = regId;
    }


    private static void initPush() {
        registerPush();
    }

    private static void registerPush() {
        // Registration happens only in the main process, but the logger below is installed in
        // every process that calls init.
        if (isMainProcess()) {
            MiPushClient.registerPush(appContext, appId, appKey);
        }

        LoggerInterface logger = new LoggerInterface() {
            @Override
            public void setTag(String s) {

            }

            @Override
            public void log(String s, Throwable e) {
                MagicLog.debug("MiPush", s);
            }

            @Override
            public void log(String s) {
                MagicLog.debug("MiPush", s);
            }
        };
        Logger.setLogger(appContext, logger);
    }

    private static boolean isMainProcess() {
        ActivityManager am = ((ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = appContext.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            // A process counts as main only if it has this pid and is named exactly the package
            // name. Secondary processes, named with a suffix after the package, fail this check.
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }
}
