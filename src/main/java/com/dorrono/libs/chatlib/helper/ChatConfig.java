package com.dorrono.libs.chatlib.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The chat settings of this install, kept in the preferences file "chat_config": the account's
 * chat id, the blacklist sync flag, the ban found by the last block check and the notification
 * switches (all on until the user turns them off).
 */
public class ChatConfig {

    private static final String PREF_NAME = "chat_config";
    private static final String KEY_CHAT_ID = "chat_id";
    private static final String KEY_BLACKLIST_SYNCED = "blacklist_synced";
    private static final String KEY_BANNED = "banned";
    private static final String KEY_NOTIFY = "notify_enabled";
    private static final String KEY_SOUND = "sound_enabled";
    private static final String KEY_VIBRATE = "vibrate_enabled";

    /**
     * Every account logs in to the chat server with the same password, as the older half does.
     */
    private static final String PASSWORD = "YOUR_HX_PASSWORD";

    private static ChatConfig instance;

    private final Context appContext;
    private final SharedPreferences prefs;

    private ChatConfig(Context context) {
        appContext = context.getApplicationContext();
        prefs = appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized ChatConfig getInstance(Context context) {
        if (instance == null) {
            instance = new ChatConfig(context);
        }
        return instance;
    }

    /**
     * The main process carries the package name; the chat runs only there.
     */
    public String getAppProcessName() {
        return appContext.getPackageName();
    }

    public boolean isAcceptInvitationAlways() {
        return true;
    }

    public boolean isUseRoster() {
        return false;
    }

    public boolean isRequireAck() {
        return true;
    }

    public boolean isRequireDeliveryAck() {
        return false;
    }

    public boolean isBlackListSynced() {
        return prefs.getBoolean(KEY_BLACKLIST_SYNCED, false);
    }

    public void setBlackListSynced(boolean synced) {
        prefs.edit().putBoolean(KEY_BLACKLIST_SYNCED, synced).apply();
    }

    public String getChatId() {
        return prefs.getString(KEY_CHAT_ID, null);
    }

    /**
     * @return whether the id was written
     */
    public boolean saveChatId(String chatId) {
        return prefs.edit().putString(KEY_CHAT_ID, chatId).commit();
    }

    public String getPassword() {
        return PASSWORD;
    }

    public boolean isBanned() {
        return prefs.getBoolean(KEY_BANNED, false);
    }

    public void setBanned(boolean banned) {
        prefs.edit().putBoolean(KEY_BANNED, banned).apply();
    }

    public boolean isNotifyEnabled() {
        return prefs.getBoolean(KEY_NOTIFY, true);
    }

    public void setNotifyEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_NOTIFY, enabled).apply();
    }

    public boolean isSoundEnabled() {
        return prefs.getBoolean(KEY_SOUND, true);
    }

    public void setSoundEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_SOUND, enabled).apply();
    }

    public boolean isVibrateEnabled() {
        return prefs.getBoolean(KEY_VIBRATE, true);
    }

    public void setVibrateEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_VIBRATE, enabled).apply();
    }
}
