package com.dorrono.libs.chatlib.listener;

/**
 * Told through ChatManager.notifyListeners when the chat state changes.
 */
public interface ChatStateListener {
    void onStateChanged(boolean state);
}
