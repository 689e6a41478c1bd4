// Stand-in for the Umeng update SDK (not served by any registry): plain, every check reports no update.
package com.umeng.update;

public interface UmengUpdateListener {
    /** status 0 = update, 1 = no update, 2 = no wifi, 3 = time out. */
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
