// Stand-in for the Easemob chat SDK (not served by any registry): in-process replacement.
package com.easemob.chat;

/** No groups exist in the in-process replacement. */
public class EMGroupManager {
    private static final EMGroupManager instance = new EMGroupManager();

    public static EMGroupManager getInstance() {
        return instance;
    }

    public void loadAllGroups() {
    }
}
