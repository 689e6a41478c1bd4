package com.dorrono.libs.chatlib.helper;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import com.easemob.chat.EMMessage;
import com.easemob.util.EasyUtils;
import com.dorrono.libs.chatlib.delegate.SessionChecker;
import com.dorrono.libs.log.MagicLog;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Announces incoming messages: one notification for all messages since it was last cleared (its
 * texts, icon and intent come from the SessionChecker), plus a sound and a vibration as the
 * ChatConfig switches allow. ChatManager supplies onNewMessage.
 */
public abstract class ChatMessageListener {

    private static final String TAG = "ChatMessageListener";
    private static final int NOTIFICATION_ID = 0x4d42;
    private static final String CHANNEL_ID = "chat_messages";
    /** At most one sound and vibration per this many ms. */
    private static final long ALERT_INTERVAL = 1000;
    private static final long[] VIBRATE_PATTERN = {0, 180, 80, 120};

    protected Context context;

    private SessionChecker sessionChecker;
    private NotificationManager notificationManager;

    /** Messages announced since the notification was last cleared, and their senders. */
    private int notifyCount = 0;
    private final Set<String> fromUsers = new HashSet<String>();
    private long lastAlertTime = 0;

    public void init(Context context) {
        this.context = context.getApplicationContext();
        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void setSessionChecker(SessionChecker sessionChecker) {
        this.sessionChecker = sessionChecker;
    }

    /**
     * One new message, as it arrives.
     */
    public abstract void onNewMessage(EMMessage message);

    /**
     * Messages received while offline: counted together, announced once with the last of them.
     */
    public synchronized void onNewMessages(List<EMMessage> messages) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        boolean isForeground = EasyUtils.isAppRunningForeground(context);
        for (int i = 0; announces(isForeground) && i < messages.size() - 1; i++) {
            count(messages.get(i));
        }
        EMMessage last = messages.get(messages.size() - 1);
        sendNotification(last, isForeground);
        playAlert(last);
    }

    /**
     * When the app is in the background and notifications are on, counts the message and shows
     * (or updates) the notification.
     */
    public synchronized void sendNotification(EMMessage message, boolean isForeground) {
        if (!announces(isForeground)) {
            return;
        }
        count(message);
        String text;
        Intent intent;
        if (notifyCount == 1) {
            text = sessionChecker.getSingleMessageText(message);
            intent = sessionChecker.getSingleMessageIntent(message);
        } else {
            text = sessionChecker.getMultiMessageText(message, notifyCount, fromUsers.size());
            intent = fromUsers.size() == 1 ? sessionChecker.getSingleMessageIntent(message)
                    : sessionChecker.getMultiMessageIntent();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    sessionChecker.getNotificationTitle(message), NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(sessionChecker.getSmallIcon(message))
                .setContentTitle(sessionChecker.getNotificationTitle(message))
                .setContentText(text)
                .setTicker(text)
                .setNumber(notifyCount)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);
        if (intent != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, NOTIFICATION_ID, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT));
        }
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * Removes the notification and starts the count again, e.g. when the messages are on screen.
     */
    public synchronized void cancelNotification() {
        notifyCount = 0;
        fromUsers.clear();
        if (notificationManager != null) {
            notificationManager.cancel(NOTIFICATION_ID);
        }
    }

    /**
     * Sound and vibration, each when switched on, at most once per second.
     */
    public void playAlert(EMMessage message) {
        long now = System.currentTimeMillis();
        if (context == null || now - lastAlertTime < ALERT_INTERVAL) {
            return;
        }
        lastAlertTime = now;
        ChatConfig config = ChatConfig.getInstance(context);
        try {
            if (config.isVibrateEnabled() && context.checkCallingOrSelfPermission(Manifest.permission.VIBRATE)
                    == PackageManager.PERMISSION_GRANTED) {
                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null && vibrator.hasVibrator()) {
                    vibrator.vibrate(VIBRATE_PATTERN, -1);
                }
            }
            if (config.isSoundEnabled()) {
                Ringtone ringtone = RingtoneManager.getRingtone(context,
                        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                if (ringtone != null) {
                    ringtone.play();
                }
            }
        } catch (Exception e) {
            MagicLog.warn(TAG, "alert failed: " + e);
        }
    }

    /**
     * Whether a message arriving now is announced; only announced messages are counted.
     */
    private boolean announces(boolean isForeground) {
        return !isForeground && sessionChecker != null && notificationManager != null
                && ChatConfig.getInstance(context).isNotifyEnabled();
    }

    private void count(EMMessage message) {
        notifyCount++;
        if (message.getFrom() != null) {
            fromUsers.add(message.getFrom());
        }
    }
}
