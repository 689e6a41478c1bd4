/*
 * Receives callbacks from the Xiaomi push SDK and keeps the latest message content, topic or
 * alias, registration id and accept-time window in instance fields. A click on a notification
 * parses the message's JSON ("catalog" plus "id") into a type/id pair and starts MainActivity with
 * that pair as extras. A successful registration sets the device IMEI as the push alias.
 * parseMessage is shared by the click handler and checkPushMessage. checkPushMessage writes into
 * the intents supplied through setWebIntent and setVideoIntent, so those setters must be called
 * first.
 */
package com.dorrono.magicbox.messasge;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zalneno.magicbox.R;
import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.main.FragmentHelper;
import com.dorrono.magicbox.main.MainActivity;
import com.dorrono.magicbox.utils.CommonUtils;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MagicMessageReceiver extends PushMessageReceiver {
    private static final String TAG = "MagicMessageReceiver";
    /**
     * A fixed id means each new notification from showNotification replaces the previous one
     * instead of stacking.
     */
    private static final int NOTIFICATION_ID = 1;

    private String mRegId;
    private long mResultCode = -1;
    private String messageId;
    private String topic;
    private String alias;
    private String acceptTimeStart;
    private String acceptTimeEnd;
    private String messageContent;
    private FragmentHelper helper;
    private Intent webIntent;
    private Intent videoIntent;
    private String messageType;
    private boolean appForeground = false;
    /**
     * Starts empty; the click handler overwrites it with the raw content of the clicked message.
     */
    private String pendingContent = "";

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        messageContent = message.getContent();
        MagicLog.debug(TAG, "onReceivePassThroughMessage: " + messageContent);
        // The topic is recorded when present; the alias is recorded only for a message that has no
        // topic.
        if (!TextUtils.isEmpty(message.getTopic())) {
            topic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            alias = message.getAlias();
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        messageContent = message.getContent();

        MagicLog.debug("tony", "onNotificationMessageClicked: " + messageContent);

        // The intent copies a launcher's own action and category, and FLAG_ACTIVITY_NEW_TASK is
        // required because a receiver context is not an activity.
        Intent launchIntent = new Intent(context, MainActivity.class);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        launchIntent.setAction(Intent.ACTION_MAIN);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        setAppForeground(true);
        setPendingContent(messageContent);

        String[] messageInfo = parseMessage(messageContent);
        // Extras are added only when both parts are non-empty. For example,
        // {"catalog":"web","id":"42"} yields push_notification_type "web" and
        // push_notification_content "42". A catalog such as "music" leaves both entries null, so
        // the activity still starts, but with no extras.
        if (messageInfo != null && !TextUtils.isEmpty(messageInfo[0]) && !TextUtils.isEmpty(messageInfo[1])) {
            MagicLog.debug("tony", "messageInfo[0]: " + messageInfo[0]);
            launchIntent.putExtra("push_notification_type", messageInfo[0]);
            launchIntent.putExtra("push_notification_content", messageInfo[1]);
        }
        context.startActivity(launchIntent);

        if (!TextUtils.isEmpty(message.getTopic())) {
            topic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            alias = message.getAlias();
        }

    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        messageContent = message.getContent();

        MagicLog.debug(TAG, "onNotificationMessageArrived: " + messageContent);

        if (!TextUtils.isEmpty(message.getTopic())) {
            topic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            alias = message.getAlias();
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Missing arguments become null rather than failing, so commands with a single argument
        // leave cmdArg2 null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        // Each branch stores its argument only when the result code is 0; any other code leaves
        // the earlier value in place.
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                alias = cmdArg1;
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                alias = cmdArg1;
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                topic = cmdArg1;
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                topic = cmdArg1;
            }
        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0L) {
                // accept-time is the one command that uses two arguments, the window start and
                // end.
                acceptTimeStart = cmdArg1;
                acceptTimeEnd = cmdArg2;
            }
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        MagicLog.debug(TAG, "onReceiveRegisterResult: " + command);
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
                MagicLog.debug(TAG, "mRegId: " + mRegId);
                // This local alias shadows the field; an empty IMEI skips setAlias, so the device
                // stays registered but gets no alias.
                String alias = CommonUtils.getImei(context);
                MagicLog.debug(TAG, "setAlias: " + alias);
                if (!TextUtils.isEmpty(alias)) {
                    MiPushClient.setAlias(context, alias, null);
                }
            }
        }
    }

    /**
     * In the foreground, the content is routed through checkPushMessage. Otherwise MainActivity is
     * started with the raw JSON under "pushContent" so the activity can parse it itself.
     */
    private void dispatchMessage(Context context) {
        boolean isFront = isAppOnForeground(context);
        if (isFront) {
            MagicLog.debug(TAG, "isAppOnForeground: " + messageContent);
            checkPushMessage(messageContent);

        } else {
            Intent launchIntent = new Intent(context, MainActivity.class);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launchIntent.putExtra("pushContent", messageContent);
            context.startActivity(launchIntent);

        }

    }

    public boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // A null process list is treated as background.
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Only the process named after this package, and only at IMPORTANCE_FOREGROUND,
            // counts; a visible but non-foreground state returns false.
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    private void showNotification(Context context, MiPushMessage message) {
        MagicLog.debug(TAG, "start showNotification");
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Intent mainIntent = new Intent(context, MainActivity.class);
        // Tapping opens MainActivity with no extras, so the message content is not passed on from
        // this path.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, mainIntent, 0);

        Notification notification = new Notification.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker("魔力盒推送123")
                .setContentTitle(message.getTitle())
                .setContentText("tony: " + message.getDescription())
                .setContentIntent(contentIntent)
                .setNumber(1)
                .build();
        // FLAG_AUTO_CANCEL removes the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    public void checkPushMessage(String messageContent) {
        String[] messageInfo = parseMessage(messageContent);
        // Content that is empty, not JSON, has an unknown catalog or has an empty id is dropped
        // here without any action.
        if (messageInfo == null || TextUtils.isEmpty(messageInfo[0]) || TextUtils.isEmpty(messageInfo[1]))
            return;
        if (messageInfo[0].equals("web")) {
            MagicLog.debug("Tony", "checkPushMessage webview");
            openWebLink(messageInfo, webIntent);


        } else if (messageInfo[0].equals("video")) { //视频固定参数为"video"
            MagicLog.debug("Tony", "checkPushMessage video: " + videoIntent);
            // This branch needs setVideoIntent to have supplied a non-null intent; the id is then
            // stored under the key "video".
            putMessageExtra(messageInfo, videoIntent);
        }
    }

    private void openWebLink(String[] messageInfo, Intent webIntent) {
    }

    /**
     * The message type itself becomes the extra key, so a later "video" message overwrites the
     * earlier id in the same intent.
     */
    private void putMessageExtra(String[] messageInfo, Intent intent) {
        intent.putExtra(messageInfo[0], messageInfo[1]);
    }

    /**
     * Returns null only for empty content; otherwise it returns a two-element array. Both entries
     * stay null when the JSON fails to parse or the catalog is neither "web" nor "video".
     * optString turns a missing "id" into "", so {"catalog":"web"} gives ["web", ""], which both
     * callers reject as empty.
     */
    public String[] parseMessage(String messageContent) {
        String[] messageInfo = new String[2];
        String messageType;
        String webPlayId;
        String videoPlayId;
        try {
            if (TextUtils.isEmpty(messageContent)) return null;
            JSONObject jsonObject = new JSONObject(messageContent);
            MagicLog.debug("MESSAGE_JSON_CONTENT", "jsonObject: " + jsonObject);
            messageType = jsonObject.optString("catalog");
            if (messageType.equals("web")) {
                webPlayId = jsonObject.optString("id");
                messageInfo[0] = "web";//固定参数为"web"
                messageInfo[1] = webPlayId;
            } else if (messageType.equals("video")) {
                videoPlayId = jsonObject.optString("id");
                messageInfo[0] = "video";
                messageInfo[1] = videoPlayId;
            }
        } catch (JSONException e) {
            MagicLog.error("MESSAGE_JSON_CONTENT", "MESSAGE_JSON_CONTENT Error: " + e.toString());
            e.printStackTrace();
        }
        return messageInfo;
    }

    /**
     * The intent set here is what checkPushMessage passes on for "web" messages.
     */
    public void setWebIntent(Intent webIntent) {
        this.webIntent = webIntent;
    }

    public void setVideoIntent(Intent videoIntent) {
        this.videoIntent = videoIntent;
    }

    public boolean getAppForeground() {
        return appForeground;
    }

    /**
     * The click handler sets this to true.
     */
    public void setAppForeground(boolean appForeground) {
        this.appForeground = appForeground;
    }

    public String getPendingContent() {
        return pendingContent;
    }

    public void setPendingContent(String pendingContent) {
        this.pendingContent = pendingContent;
    }
}
