// Stand-in for the Umeng push SDK (not served by any registry): registration reports an id; no message arrives unless a test hands one to the handlers.
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {
    /** The id once the push agent is enabled, else empty. */
    public static String getRegistrationId(Context context) {
        PushAgent agent = PushAgent.getInstance(context);
        return agent.isEnabled() ? agent.registrationId() : "";
    }
}
