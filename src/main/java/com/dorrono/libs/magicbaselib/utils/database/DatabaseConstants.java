/*
 * Builds and holds the names that the local SQLite database and its content URIs are built from:
 * the database file name and version, per-table column names, a few non-column keys, and table
 * names. The column and table names are compile-time constants. The URI fields are plain static
 * strings that stay null until initPaths runs. initPaths fills them from the app's package name,
 * so anything that reads a URI must run after it; DatabaseUtils2.initialize calls it first.
 * Several constants from different groups hold the same string, such as "post_id", "uid", "sync"
 * and "create_time", so they can be used interchangeably in SQL.
 */
package com.dorrono.libs.magicbaselib.utils.database;

import android.content.Context;
import android.text.TextUtils;

public class DatabaseConstants
{
    /**
     * Set by initPaths, and also its run-once flag: once it is non-empty, later calls leave every
     * path unchanged, even when given a context from another package.
     */
    public static String PACKAGE_NAME;
    /**
     * Provider authorities of the form "<package>.contentprovider.<name>/", each with a trailing
     * slash so that a table name can be appended directly.
     */
    public static String USER_PROVIDER_BASE;
    public static String VIDEO_PROVIDER_BASE;
    // 未被赋值
    public static String UNASSIGNED_PROVIDER_BASE;
    public static String DISCOVERY_PROVIDER_BASE;
    public static String CATEGORY_PROVIDER_BASE;
    public static String FAVORITE_PROVIDER_BASE;
    public static String USER_COMMENT_PROVIDER_BASE;
    public static String HISTORY_PROVIDER_BASE;

    public static String USER_CONTENT_URI;
    // 未被赋值
    public static String UNASSIGNED_URI;
    public static String VIDEO_CONTENT_URI_PREFIX;
    public static String DISCOVERY_CONTENT_URI_PREFIX;
    public static String CATEGORY_CONTENT_URI_PREFIX;
    public static String FAVORITE_CONTENT_URI_PREFIX;
    public static String USER_COMMENT_CONTENT_URI_PREFIX;
    public static String HISTORY_CONTENT_URI_PREFIX;

    public static String USER_TABLE_URI;
    public static String VIDEO_DETAIL_TABLE_URI;
    public static String DISCOVERY_TABLE_URI;
    public static String CATEGORY_TABLE_URI;
    public static String FAVORITE_TABLE_URI;
    public static String USER_COMMENT_TABLE_URI;
    public static String HISTORY_TABLE_URI;

    /**
     * Derives every provider base, content URI prefix and table URI from context.getPackageName().
     * It does so only on the first call, when PACKAGE_NAME is still null or empty.
     */
    public static void initPaths(Context context)
    {
        // TextUtils.isEmpty covers both null and "", so a package name of "" would let a later
        // call rebuild every path.
        if (TextUtils.isEmpty(PACKAGE_NAME))
        {
            PACKAGE_NAME = context.getPackageName();
            // Each authority is the package name plus ".contentprovider." plus a fixed lower-case
            // name; for example, "com.example.app" gives "com.example.app.contentprovider.video/".
            USER_PROVIDER_BASE = PACKAGE_NAME + ".contentprovider.user/";
            VIDEO_PROVIDER_BASE = PACKAGE_NAME + ".contentprovider.video/";
            DISCOVERY_PROVIDER_BASE = PACKAGE_NAME + ".contentprovider.discovery/";
            CATEGORY_PROVIDER_BASE = PACKAGE_NAME + ".contentprovider.category/";
            FAVORITE_PROVIDER_BASE = PACKAGE_NAME + ".contentprovider.favorite/";
            USER_COMMENT_PROVIDER_BASE = PACKAGE_NAME + ".contentprovider.usercomment/";
            HISTORY_PROVIDER_BASE = PACKAGE_NAME + ".contentprovider.history/";

            // The prefixes must be built after the bases are assigned just above; the reverse
            // order would concatenate "null".
            USER_CONTENT_URI = "content://" + USER_PROVIDER_BASE;
            VIDEO_CONTENT_URI_PREFIX = "content://" + VIDEO_PROVIDER_BASE;
            DISCOVERY_CONTENT_URI_PREFIX = "content://" + DISCOVERY_PROVIDER_BASE;
            CATEGORY_CONTENT_URI_PREFIX = "content://" + CATEGORY_PROVIDER_BASE;
            FAVORITE_CONTENT_URI_PREFIX = "content://" + FAVORITE_PROVIDER_BASE;
            USER_COMMENT_CONTENT_URI_PREFIX = "content://" + USER_COMMENT_PROVIDER_BASE;
            HISTORY_CONTENT_URI_PREFIX = "content://" + HISTORY_PROVIDER_BASE;

            // The *_TABLE_NAME constants are declared further down, but as static final String
            // literals they are compile-time constants, so their values are already set when this
            // method runs.
            USER_TABLE_URI = USER_CONTENT_URI + USER_TABLE_NAME;
            VIDEO_DETAIL_TABLE_URI = VIDEO_CONTENT_URI_PREFIX + VIDEO_DETAIL_TABLE_NAME;
            DISCOVERY_TABLE_URI = DISCOVERY_CONTENT_URI_PREFIX + DISCOVERY_TABLE_NAME;
            CATEGORY_TABLE_URI = CATEGORY_CONTENT_URI_PREFIX + CATEGORY_TABLE_NAME;
            FAVORITE_TABLE_URI = FAVORITE_CONTENT_URI_PREFIX + FAVORITE_TABLE_NAME;
            USER_COMMENT_TABLE_URI = USER_COMMENT_CONTENT_URI_PREFIX + USER_COMMENT_TABLE_NAME;
            HISTORY_TABLE_URI = HISTORY_CONTENT_URI_PREFIX + HISTORY_TABLE_NAME;
        }
    }

    //数据库文件
    public static final String DATABASE_NAME = "molihe.db";

    //用户表字段
    public static final String USER_UID_COLUMN = "uid";
    /**
     * User table columns; uid, declared above, is the primary key of user_tb in TableCreator.
     */
    public static final String USER_NAME_COLUMN = "name";
    public static final String USER_AUTH_KEY_COLUMN = "auth_key";
    public static final String USER_AVATAR_COLUMN = "avatar";
    public static final String USER_GENDER_COLUMN = "gender";
    public static final String USER_BIRTH_COLUMN = "birth";
    public static final String USER_IDENTITY_COLUMN = "identity";
    public static final String USER_PROVINCE_COLUMN = "province";
    public static final String USER_CITY_COLUMN = "city";
    public static final String USER_AREA_COLUMN = "area";
    public static final String USER_INTRO_COLUMN = "intro";
    public static final String USER_CHAT_ID_COLUMN = "chat_id";

    //视频详情表字段
    public static final String VIDEO_EPISODE_COLUMN = "episode";
    public static final String VIDEO_LABEL_COLUMN = "label";
    /**
     * magictv, content_post and recommand_post were added to video_detail_tb by the upgrade from
     * version 1; series_tag came from version 2 and show_barrage from version 3.
     */
    public static final String VIDEO_MAGICTV_COLUMN = "magictv";
    public static final String VIDEO_CONTENT_POST_COLUMN = "content_post";
    public static final String VIDEO_RECOMMAND_POST_COLUMN = "recommand_post";
    public static final String VIDEO_SHOW_BARRAGE_COLUMN = "show_barrage";
    public static final String VIDEO_SERIES_TAG_COLUMN = "series_tag";
    /**
     * post_id is the primary key of video_detail_tb; the table also takes the brief video columns
     * declared further down (title, intro and so on).
     */
    public static final String VIDEO_DETAIL_POST_ID_COLUMN = "post_id";
    public static final String VIDEO_TYPE_COLUMN = "type";
    public static final String VIDEO_MD5_COLUMN = "md5";
    /**
     * width and height are the only INTEGER columns in video_detail_tb; the other columns are
     * VARCHAR.
     */
    public static final String VIDEO_WIDTH_COLUMN = "width";
    public static final String VIDEO_HEIGHT_COLUMN = "height";
    public static final String VIDEO_DOWNLOAD_LINK_COLUMN = "download_link";
    public static final String VIDEO_BACKUP_DOWNLOAD_LINK_COLUMN = "backup_download_link";

    //收藏表字段
    public static final String FAVORITE_UID_COLUMN = "uid";
    /**
     * Favorite rows are keyed by post_id alone, with uid stored as a plain column.
     */
    public static final String FAVORITE_POST_ID_COLUMN = "post_id";
    public static final String FAVORITE_SYNC_COLUMN = "sync";
    public static final String FAVORITE_STATE_COLUMN = "state";
    public static final String FAVORITE_CREATE_TIME_COLUMN = "create_time";

    //用户评论表字段
    public static final String USER_COMMENT_UID_COLUMN = "uid";
    /**
     * commentid is the primary key of user_comment_tb.
     */
    public static final String USER_COMMENT_ID_COLUMN = "commentid";
    public static final String USER_COMMENT_POST_ID_COLUMN = "post_id";
    public static final String USER_COMMENT_VIDEO_TITLE_COLUMN = "video_title";
    public static final String USER_COMMENT_REFER_FID_COLUMN = "referfid";
    public static final String USER_COMMENT_REFER_ID_COLUMN = "referid";
    public static final String USER_COMMENT_CONTENT_COLUMN = "content";
    //用户表字段
    public static final String USER_PREFERENCE_COLUMN = "preference";
    /**
     * is_live and is_admin are user_tb columns of type INTEGER. They are part of the fresh CREATE
     * and were added by the upgrade from version 4.
     */
    public static final String USER_IS_LIVE_COLUMN = "is_live";
    public static final String USER_IS_ADMIN_COLUMN = "is_admin";

    //分类表字段
    public static final String CATEGORY_ID_COLUMN = "category_id";
    /**
     * The same string, "name", is used by USER_NAME_COLUMN; the two live in different tables.
     */
    public static final String CATEGORY_NAME_COLUMN = "name";
    public static final String CATEGORY_COVER_URL_COLUMN = "cover_url";

    //发现表字段
    public static final String DISCOVERY_ORDER_ID_COLUMN = "order_id";
    /**
     * In discovery_tb, order_id (above) is the primary key, and post_id and type are ordinary
     * columns.
     */
    public static final String DISCOVERY_TYPE_COLUMN = "type";
    public static final String DISCOVERY_POST_ID_COLUMN = "post_id";
    public static final String DISCOVERY_CONTENT_COLUMN = "content";
    public static final String DISCOVERY_COVER_COLUMN = "discovery_cover";
    /**
     * Holds the same "post_id" string as the other post id columns.
     */
    public static final String RECOMMEND_POST_ID_COLUMN = "post_id";

    //视频简要信息字段
    public static final String VIDEO_TITLE_COLUMN = "title";
    /**
     * Brief video columns; TableCreator stores them in video_detail_tb next to the detail columns.
     */
    public static final String VIDEO_INTRO_COLUMN = "intro";
    public static final String VIDEO_CATEGORY_COLUMN = "category";
    public static final String VIDEO_TIME_COLUMN = "time";
    public static final String VIDEO_LIKE_COUNT_COLUMN = "like_count";
    public static final String VIDEO_COMMENT_COUNT_COLUMN = "comment_count";
    public static final String VIDEO_SHARE_COUNT_COLUMN = "share_count";
    public static final String VIDEO_VIEW_COUNT_COLUMN = "view_count";
    public static final String VIDEO_SHARE_LINK_COLUMN = "share_link";
    public static final String VIDEO_SOURCE_LINK_COLUMN = "source_link";
    public static final String VIDEO_IMAGE_URL_COLUMN = "image_url";
    public static final String VIDEO_SERIES_ID_COLUMN = "series_id";
    public static final String VIDEO_SERIES_TITLE_COLUMN = "series_title";
    public static final String VIDEO_RECENT_HOT_COLUMN = "recent_hot";

    //数据库版本
    public static final int DATABASE_VERSION = 5;

    //用户评论表字段
    public static final String USER_COMMENT_COUNT_APPROVE_COLUMN = "count_approve";
    /**
     * Further user_comment_tb columns; count_approve is INTEGER and the others are VARCHAR.
     */
    public static final String USER_COMMENT_ADD_TIME_COLUMN = "addtime";
    public static final String USER_COMMENT_CONTENT_TYPE_COLUMN = "content_type";
    public static final String USER_COMMENT_IS_APPROVE_COLUMN = "isapprove";

    //历史记录表字段
    public static final String HISTORY_POST_ID_COLUMN = "post_id";
    /**
     * history_tb is keyed by post_id; play_time is INTEGER and sync and create_time are VARCHAR.
     */
    public static final String HISTORY_SYNC_COLUMN = "sync";
    public static final String HISTORY_CREATE_TIME_COLUMN = "create_time";
    public static final String HISTORY_PLAY_TIME_COLUMN = "play_time";
    //通用字段
    public static final String POST_ID_COLUMN = "post_id";
    /**
     * Table-independent names with the same values as the per-table uid and post_id constants.
     */
    public static final String UID_COLUMN = "uid";

    //数据库协议字段
    public static final String PAGE_SIZE_KEY = "page_size";
    /**
     * SYNC_KEY and CREATE_TIME_KEY hold the same strings as the sync and create_time columns of
     * the favorite and history tables; page_size, total_count and _cv_replace match no column
     * created in TableCreator.
     */
    public static final String TOTAL_COUNT_KEY = "total_count";
    public static final String SYNC_KEY = "sync";
    public static final String CREATE_TIME_KEY = "create_time";
    public static final String CV_REPLACE_KEY = "_cv_replace";

    //表名
    public static final String USER_TABLE_NAME = "user_tb";
    /**
     * Each table name is used both as the SQL table name in TableCreator and DatabaseHelper and as
     * the last path segment of the matching *_TABLE_URI.
     */
    public static final String VIDEO_DETAIL_TABLE_NAME = "video_detail_tb";
    public static final String CATEGORY_TABLE_NAME = "category_tb";
    public static final String DISCOVERY_TABLE_NAME = "discovery_tb";
    public static final String FAVORITE_TABLE_NAME = "favorite_tb";
    public static final String USER_COMMENT_TABLE_NAME = "user_comment_tb";
    public static final String HISTORY_TABLE_NAME = "history_tb";
}
