// Stand-in for the PlayData analytics SDK (not served by any registry): plain, records nothing.
package com.playdata;

import android.content.Context;

public class PlayDataAgent {
    public static void onEvent(Context context, String eventId) {
    }

    public static void setAutoLocation(boolean auto) {
    }
}
