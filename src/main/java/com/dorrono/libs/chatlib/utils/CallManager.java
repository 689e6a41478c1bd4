package com.dorrono.libs.chatlib.utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * What the chat account leaves behind in each conversation while the app runs: the text typed and
 * not yet sent (the draft), keyed by the peer's chat name. Cleared at chat logout.
 */
public class CallManager {

    private static CallManager instance;

    private final Map<String, String> drafts = new HashMap<String, String>();

    private CallManager() {
    }

    public static synchronized CallManager getInstance() {
        if (instance == null) {
            instance = new CallManager();
        }
        return instance;
    }

    /**
     * @return the draft for this conversation, or null
     */
    public synchronized String getDraft(String username) {
        return drafts.get(username);
    }

    /**
     * An empty text removes the draft.
     */
    public synchronized void setDraft(String username, String text) {
        if (TextUtils.isEmpty(text)) {
            drafts.remove(username);
        } else {
            drafts.put(username, text);
        }
    }

    public synchronized void clear() {
        drafts.clear();
    }
}
