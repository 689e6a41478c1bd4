/*
 * Holds the server endpoint URLs as static strings filled from configuration. loadAsync reads the
 * base server address first, then forms each other URL by appending a path looked up under its own
 * key, and resolves the returned promise only after all fields are set. Until that promise
 * resolves every field is null, so readers must wait for it.
 */
package com.dorrono.magicbox.utils;

import android.content.Context;
import android.os.HandlerThread;

import com.dorrono.android.lib.http.ConfigReader;

import me.tangye.utils.async.Promise;

public class ApiUrls {

    /**
     * Prefix shared by every other URL; it must be assigned before the lines that concatenate it,
     * which is why it is read first.
     */
    public static String BASE_URL;
    public static String COMMENT_LIST_URL;
    public static String COMMENT_ADD_URL;
    public static String COMMENT_ONE_URL;
    public static String COMMENT_DELETE_URL;
    public static String COMMENT_APPROVE_URL;
    public static String COMMENT_REPORT_URL;
    public static String COMMENT_EMOTION_URL;
    public static String VCHAT_REPORT_URL;

    public static String COMMENT_NOTICE_URL;
    public static String COMMENT_UNREAD_NOTICE_NUM_URL;

    public static String NEW_ACTIVITY_URL;
    public static String SETTING_CATE_CHECKSELECTED_URL;

    public static String CHECK_USER_ID_URL;
    public static String PAYMENT_CREATE_URL;
    public static String PAYMENT_CREATE_NEW_URL;


    public static String LIVE_CHANGE_STATUS_URL;

    public static String COMMENT_ADMIN_DELETE_URL;
    public static String COMMENT_ADMIN_DISABLE_DELETE_URL;


    public static String SEARCH_HOT_WORD_URL;
    public static String SEARCH_DATA_URL;
    public static String SEARCH_ADD_HOT_WORD_CLICK_URL;



    /**
     * Private so the class is used only through its static members.
     */
    private ApiUrls() {

    }

    /**
     * The handler thread must already be started, since HandlerThread.getLooper returns null
     * before start. Calling this again reassigns every field from configuration.
     */
    public static Promise<Void> loadAsync(final Context context, HandlerThread handlerThread) {
        return Promise.make(new Promise.DirectFunction<Void>() {
            @Override
            public void run(Promise.Locker<Void> locker) {
                BASE_URL = ConfigReader.getValue("Magic_Api_Server", context);
                // If ConfigReader returns null for a key, Java string concatenation appends the
                // text null to the base URL instead of throwing.
                COMMENT_LIST_URL = BASE_URL + ConfigReader.getValue("comment_getList", context);
                COMMENT_ADD_URL = BASE_URL + ConfigReader.getValue("comment_add", context);
                COMMENT_ONE_URL = BASE_URL + ConfigReader.getValue("comment_getOne", context);
                COMMENT_DELETE_URL = BASE_URL + ConfigReader.getValue("comment_delete", context);
                COMMENT_APPROVE_URL = BASE_URL + ConfigReader.getValue("comment_approve", context);
                COMMENT_REPORT_URL = BASE_URL + ConfigReader.getValue("comment_report", context);
                COMMENT_EMOTION_URL = BASE_URL + ConfigReader.getValue("comment_emotion", context);
                VCHAT_REPORT_URL = BASE_URL + ConfigReader.getValue("vchat_report", context);
                COMMENT_NOTICE_URL = BASE_URL + ConfigReader.getValue("comment_getNotice", context);
                COMMENT_UNREAD_NOTICE_NUM_URL = BASE_URL + ConfigReader.getValue("comment_getunreadnotice_num", context);
                SETTING_CATE_CHECKSELECTED_URL = BASE_URL + ConfigReader.getValue("setting_cate_checkselected", context);
                NEW_ACTIVITY_URL = BASE_URL + ConfigReader.getValue("new_activity", context);
                CHECK_USER_ID_URL = BASE_URL + ConfigReader.getValue("check_userid", context);
                PAYMENT_CREATE_URL = BASE_URL + ConfigReader.getValue("payment_create", context);
                PAYMENT_CREATE_NEW_URL = BASE_URL + ConfigReader.getValue("payment_create_new", context);
                LIVE_CHANGE_STATUS_URL = BASE_URL + ConfigReader.getValue("magicbase_live_change_status", context);
                COMMENT_ADMIN_DELETE_URL = BASE_URL + ConfigReader.getValue("comment_admin_delete", context);
                COMMENT_ADMIN_DISABLE_DELETE_URL = BASE_URL + ConfigReader.getValue("comment_admin_disable_delete", context);
                SEARCH_HOT_WORD_URL = BASE_URL + ConfigReader.getValue("search_hot_word", context);
                SEARCH_DATA_URL = BASE_URL + ConfigReader.getValue("search_data", context);
                SEARCH_ADD_HOT_WORD_CLICK_URL = BASE_URL + ConfigReader.getValue("search_addhotwordclicktimes", context);
                // Resolving last means anything chained on the promise sees all URLs assigned.
                locker.resolve();
            }
        }, handlerThread.getLooper());
    }

}
