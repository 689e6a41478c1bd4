// Stand-in for the Umeng push SDK (not served by any registry): registration reports an id; no message arrives unless a test hands one to the handlers.
package com.umeng.message;

public interface IUmengUnregisterCallback {
    void onUnregistered(String registrationId);
}
