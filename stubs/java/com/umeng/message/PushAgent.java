// Stand-in for the Umeng push SDK (not served by any registry): registration reports an id; no message arrives unless a test hands one to the handlers.
package com.umeng.message;

import android.content.Context;

import java.util.UUID;

public class PushAgent {
    private static PushAgent instance;

    private final String registrationId;
    private boolean enabled;
    private boolean debugMode;
    private UmengMessageHandler messageHandler = new UmengMessageHandler();
    private UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler();
    private IUmengRegisterCallback registerCallback;
    private IUmengUnregisterCallback unregisterCallback;

    private PushAgent(Context context) {
        // One stable id for this app on this device.
        registrationId = UUID.nameUUIDFromBytes(("umeng-push:" + context.getPackageName()).getBytes()).toString();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void onAppStart() {
    }

    /** Registers and reports the id to the given callback. */
    public void enable(IUmengRegisterCallback callback) {
        enabled = true;
        if (callback != null) {
            callback.onRegistered(registrationId);
        }
    }

    /** Registers and reports the id to the callback set with setRegisterCallback. */
    public void enable() {
        enable(registerCallback);
    }

    boolean isEnabled() {
        return enabled;
    }

    String registrationId() {
        return registrationId;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    /** The app's message handler, to which a test may hand a message. */
    public UmengMessageHandler getMessageHandler() {
        return messageHandler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        notificationClickHandler = handler;
    }

    public UmengNotificationClickHandler getNotificationClickHandler() {
        return notificationClickHandler;
    }

    public void setRegisterCallback(IUmengRegisterCallback callback) {
        registerCallback = callback;
    }

    public void setUnregisterCallback(IUmengUnregisterCallback callback) {
        unregisterCallback = callback;
    }
}
