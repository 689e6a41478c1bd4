package com.dorrono.libs.chatlib.listener;

/**
 * Outcome of a chat login through LoginManager.
 */
public interface LoginCallback {
    void onSuccess();

    void onError(String message);
}
