package com.dorrono.libs.chatlib.listener;

/**
 * Connection events of the chat account, registered through ChatManager.addConnectionCallback.
 */
public interface ConnectionCallback {

    /**
     * The account logged in on another device (error -1014).
     */
    void onConflict();

    /**
     * The account was removed from the chat server (error -1023).
     */
    void onUserRemoved();

    void onConnected();

    void onDisconnected(int error);
}
