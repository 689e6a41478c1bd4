/*
 * Builds the absolute endpoint URLs the library's HTTP calls post to. `init` reads a server base
 * from the app configuration, then prefixes it to a per-endpoint path read from the same
 * configuration. Every field stays null until `init` runs, so `init` must run before any request
 * is built from these fields. Calling `init` again re-reads every value and overwrites all the
 * fields.
 */
package com.dorrono.libs.magicbaselib.utils.base;

import android.content.Context;

import com.dorrono.android.lib.http.ConfigReader;

public class ApiUrls {
    /**
     * The three login URLs and the logout URL are filled from the login and logout config keys in
     * `init`, each as base plus path.
     */
    public static String URL_LOGIN_QQ;
    public static String URL_LOGIN_WEIBO;
    public static String URL_LOGIN_WEIXIN;
    public static String URL_LOGOUT;
    /**
     * This is the raw server base, and every other field starts with it. It is kept so that
     * callers can build URLs that are not listed here.
     */
    public static String BASE_URL;

    /**
     * This is filled from the `magicbase_stats_exchange_auth_key` config entry, not from a key
     * that matches the field name.
     */
    public static String URL_STATS_AUTH_KEY;

    public static String URL_CATEGORY_LIST;
    public static String URL_CATEGORY_POSTS;

    public static String URL_FIND;

    public static String URL_USER_INFO;
    public static String URL_USER_UPDATE;
    public static String URL_GET_ONE_VIDEO;
    public static String URL_FAVORITE_SET;
    public static String URL_FAVORITE_GET;
    public static String URL_USER_COMMENT;
    /**
     * The config key behind this field is spelled `magicbase_card_recommand`, so a search for the
     * field name will not find it in the configuration.
     */
    public static String URL_CARD_RECOMMEND;
    public static String URL_HISTORY_INDEX;
    public static String URL_HISTORY_ADD;
    public static String URL_HISTORY_CLEAR;
    public static String URL_HISTORY_DELETE;
    public static String URL_FAVORITE_CHECK;
    public static String URL_CHAT_REGISTER;
    public static String URL_CHAT_CHECK_BLOCK;
    public static String URL_STATS_CARD_PLAY;
    public static String URL_STATS_DISCOVERY;
    public static String URL_STATS_DETAIL;
    public static String URL_STATS_SHARE;
    public static String URL_STATS_VIDEO_VIEW;
    public static String URL_LOG_ERROR;
    public static String URL_OPTION_INDEX;
    public static String URL_OPTION_GET;
    public static String URL_MAGIC_TV;
    public static String URL_ADD_DANMAKU;
    public static String URL_MAGIC_ACTIVITY;

    /**
     * Each path is joined straight onto the base with no separator. For example, a base B and a
     * path P give BP, so the slash must already sit in one of the two config values. If a lookup
     * returns null, Java string concatenation puts the text "null" into the URL.
     */
    public static void init(Context context) {
        // The base has to be read first, because every assignment below prefixes it.
        BASE_URL = ConfigReader.getConfigValue("Magic_Api_Server", context);
        URL_LOGIN_QQ = BASE_URL + ConfigReader.getConfigValue("magicbase_login_qq", context);
        URL_LOGIN_WEIBO = BASE_URL + ConfigReader.getConfigValue("magicbase_login_weibo", context);
        URL_LOGIN_WEIXIN = BASE_URL + ConfigReader.getConfigValue("magicbase_login_weixin", context);
        URL_LOGOUT = BASE_URL + ConfigReader.getConfigValue("magicbase_logout", context);
        URL_GET_ONE_VIDEO = BASE_URL + ConfigReader.getConfigValue("magicbase_get_one_video", context);

        URL_FIND = BASE_URL + ConfigReader.getConfigValue("magicbase_find", context);

        URL_CATEGORY_LIST = BASE_URL + ConfigReader.getConfigValue("magicbase_category_getlist", context);
        URL_CATEGORY_POSTS = BASE_URL + ConfigReader.getConfigValue("magicbase_category_get_postlists", context);

        URL_FAVORITE_GET = BASE_URL + ConfigReader.getConfigValue("magicbase_favorite_get", context);
        URL_FAVORITE_SET = BASE_URL + ConfigReader.getConfigValue("magicbase_favorite_set", context);
        URL_USER_COMMENT = BASE_URL + ConfigReader.getConfigValue("magicbase_user_comment", context);
        URL_CARD_RECOMMEND = BASE_URL + ConfigReader.getConfigValue("magicbase_card_recommand", context);
        URL_HISTORY_INDEX = BASE_URL + ConfigReader.getConfigValue("magicbase_history_index", context);
        URL_HISTORY_ADD = BASE_URL + ConfigReader.getConfigValue("magicbase_history_add", context);
        URL_HISTORY_CLEAR = BASE_URL + ConfigReader.getConfigValue("magicbase_history_clear", context);
        URL_HISTORY_DELETE = BASE_URL + ConfigReader.getConfigValue("magicbase_history_delete", context);
        URL_USER_INFO = BASE_URL + ConfigReader.getConfigValue("magicbase_user_getinfo", context);
        URL_USER_UPDATE = BASE_URL + ConfigReader.getConfigValue("magicbase_user_updateinfo", context);
        URL_FAVORITE_CHECK = BASE_URL + ConfigReader.getConfigValue("magicbase_favorite_check", context);
        URL_CHAT_REGISTER = BASE_URL + ConfigReader.getConfigValue("magicbase_chat_register", context);
        URL_CHAT_CHECK_BLOCK = BASE_URL + ConfigReader.getConfigValue("magicbase_chat_check_block", context);
        URL_STATS_CARD_PLAY = BASE_URL + ConfigReader.getConfigValue("magicbase_stats_card_play", context);
        URL_STATS_DISCOVERY = BASE_URL + ConfigReader.getConfigValue("magicbase_stats_discovery_view", context);
        URL_STATS_DETAIL = BASE_URL + ConfigReader.getConfigValue("magicbase_stats_detail", context);
        URL_STATS_SHARE = BASE_URL + ConfigReader.getConfigValue("magicbase_stats_share", context);
        URL_STATS_VIDEO_VIEW = BASE_URL + ConfigReader.getConfigValue("magicbase_stats_video_view", context);
        URL_STATS_AUTH_KEY = BASE_URL + ConfigReader.getConfigValue("magicbase_stats_exchange_auth_key", context);
        URL_LOG_ERROR = BASE_URL + ConfigReader.getConfigValue("magicbase_log_error", context);
        URL_OPTION_INDEX = BASE_URL + ConfigReader.getConfigValue("magicbase_option_index", context);
        URL_OPTION_GET = BASE_URL + ConfigReader.getConfigValue("magicbase_option_get", context);
        URL_MAGIC_TV = BASE_URL + ConfigReader.getConfigValue("magicbase_magic_tv", context);
        URL_ADD_DANMAKU = BASE_URL + ConfigReader.getConfigValue("magicbase_add_danmaku", context);
        URL_MAGIC_ACTIVITY = BASE_URL + ConfigReader.getConfigValue("magicbase_magic_activity", context);
    }
}
