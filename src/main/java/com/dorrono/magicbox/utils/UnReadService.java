package com.dorrono.magicbox.utils;

import com.dorrono.android.lib.http.JsonObjectWrapper;
import com.dorrono.android.lib.http.RequestParams;
import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.http.HttpResponse;

/**
 * The user's unread notices (replies to comments) and praises, as last fetched from the server.
 * The message centre shows them as dots; a logout clears them.
 */
public class UnReadService implements ApiRequests.ResponseCallback {
    private static final String TAG = "UnReadService";

    public static final UnReadService instance = new UnReadService();

    public static final UnreadInfo unreadInfo = new UnreadInfo();

    private UnReadService() {
    }

    public static void resetUnread() {
        unreadInfo.set(0, 0);
    }

    /**
     * Asks the server for the counts; what is the request id handed back to the callback.
     */
    public void getUnReadMsgNumFromServer(int what) {
        ApiRequests.getUnreadCounts(what, this);
    }

    @Override
    public void onSuccess(int requestId, HttpResponse result, RequestParams requestParams) {
        if (result.success && result.data != null) {
            JsonObjectWrapper data = result.data;
            unreadInfo.set(data.getInt("notice_num", 0), data.getInt("praise_num", 0));
        } else {
            MagicLog.warn(TAG, "unread count not answered: " + result.message);
        }
    }

    @Override
    public void onFailure(int requestId, String exception, int promptRes, RequestParams request) {
        MagicLog.warn(TAG, "unread count failed: " + exception);
    }

    public static class UnreadInfo {
        private volatile int noticeCount;
        private volatile int praiseCount;

        void set(int noticeCount, int praiseCount) {
            this.noticeCount = noticeCount;
            this.praiseCount = praiseCount;
        }

        public int getNoticeCount() {
            return noticeCount;
        }

        public int getPraiseCount() {
            return praiseCount;
        }
    }
}
