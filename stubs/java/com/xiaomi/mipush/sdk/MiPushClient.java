// Stand-in for the Xiaomi push SDK (not served by any registry): registration reports an id to the app's receiver; no message arrives unless a test hands one to it.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class MiPushClient {

    /** Reports success with a stable id for this app on this device. */
    public static void registerPush(Context context, String appId, String appKey) {
        String regId = UUID.nameUUIDFromBytes(("mipush:" + context.getPackageName() + ":" + appId).getBytes()).toString();
        Logger.log("registerPush " + regId);
        report(context, new MiPushCommandMessage("register", Collections.singletonList(regId), 0L), true);
    }

    public static void setAlias(Context context, String alias, String category) {
        report(context, new MiPushCommandMessage("set-alias", Collections.singletonList(alias), 0L), false);
    }

    /** Hands the result, on the main thread, to each receiver of the app's manifest that extends PushMessageReceiver. */
    private static void report(final Context context, final MiPushCommandMessage message, final boolean register) {
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        final List<PushMessageReceiver> receivers = receivers(appContext);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (PushMessageReceiver receiver : receivers) {
                    receiver.onCommandResult(appContext, message);
                    if (register) {
                        receiver.onReceiveRegisterResult(appContext, message);
                    }
                }
            }
        });
    }

    private static List<PushMessageReceiver> receivers(Context context) {
        List<PushMessageReceiver> result = new ArrayList<PushMessageReceiver>();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_RECEIVERS);
            if (info.receivers != null) {
                for (ActivityInfo receiver : info.receivers) {
                    Class<?> type = Class.forName(receiver.name, false, context.getClassLoader());
                    if (PushMessageReceiver.class.isAssignableFrom(type)) {
                        result.add((PushMessageReceiver) type.getDeclaredConstructor().newInstance());
                    }
                }
            }
        } catch (Exception e) {
            Logger.log("no push receiver: " + e);
        }
        return result;
    }
}
