/*
 * Holds the CREATE TABLE statements for the seven tables of the current schema and runs them in
 * createAllTables, which DatabaseHelper.onCreate calls for a new database file. Each statement is
 * built when the class loads, from the DatabaseConstants table and column names. Every table has a
 * VARCHAR primary key, and most other columns are VARCHAR. The statements already include the
 * columns that DatabaseHelper.onUpgrade adds with ALTER TABLE, so a freshly created file and an
 * upgraded one have the same set of columns.
 */
package com.dorrono.libs.magicbaselib.utils.database;

import android.database.sqlite.SQLiteDatabase;

public class TableCreator {
    private static final String TAG = "TableCreator";

    /**
     * Keyed by post_id. It combines the brief video columns with the detail columns, including
     * magictv, content_post, recommand_post, series_tag and show_barrage, which the upgrades add
     * to older files. Only width and height are INTEGER.
     */
    private static final String VIDEO_DETAIL_TABLE_SQL = "CREATE TABLE "
            + DatabaseConstants.VIDEO_DETAIL_TABLE_NAME
            + "(" + DatabaseConstants.VIDEO_DETAIL_POST_ID_COLUMN + " VARCHAR PRIMARY KEY,"
            + DatabaseConstants.VIDEO_TITLE_COLUMN + " VARCHAR,"
            + DatabaseConstants.VIDEO_INTRO_COLUMN + " VARCHAR," + DatabaseConstants.VIDEO_CATEGORY_COLUMN
            + " VARCHAR," + DatabaseConstants.VIDEO_TIME_COLUMN + " VARCHAR,"
            + DatabaseConstants.VIDEO_LIKE_COUNT_COLUMN + " VARCHAR,"
            + DatabaseConstants.VIDEO_COMMENT_COUNT_COLUMN + " VARCHAR,"
            + DatabaseConstants.VIDEO_SHARE_COUNT_COLUMN + " VARCHAR,"
            + DatabaseConstants.VIDEO_VIEW_COUNT_COLUMN + " VARCHAR,"
            + DatabaseConstants.VIDEO_SHARE_LINK_COLUMN + " VARCHAR,"
            + DatabaseConstants.VIDEO_SOURCE_LINK_COLUMN + " VARCHAR,"
            + DatabaseConstants.VIDEO_SERIES_ID_COLUMN + " VARCHAR,"
            + DatabaseConstants.VIDEO_SERIES_TITLE_COLUMN + " VARCHAR,"
            + DatabaseConstants.VIDEO_SERIES_TAG_COLUMN + " VARCHAR,"
            + DatabaseConstants.VIDEO_RECENT_HOT_COLUMN + " VARCHAR,"
            + DatabaseConstants.VIDEO_EPISODE_COLUMN + " VARCHAR,"
            + DatabaseConstants.VIDEO_LABEL_COLUMN + " VARCHAR,"
            + DatabaseConstants.VIDEO_IMAGE_URL_COLUMN + " VARCHAR,"
            + DatabaseConstants.VIDEO_MAGICTV_COLUMN + " VARCHAR,"
            + DatabaseConstants.VIDEO_SHOW_BARRAGE_COLUMN + " VARCHAR,"
            + DatabaseConstants.VIDEO_CONTENT_POST_COLUMN + " VARCHAR,"
            + DatabaseConstants.VIDEO_RECOMMAND_POST_COLUMN + " VARCHAR,"
            + DatabaseConstants.VIDEO_TYPE_COLUMN + " VARCHAR,"
            + DatabaseConstants.VIDEO_MD5_COLUMN + " VARCHAR,"
            + DatabaseConstants.VIDEO_WIDTH_COLUMN + " INTEGER,"
            + DatabaseConstants.VIDEO_HEIGHT_COLUMN + " INTEGER," +
            DatabaseConstants.VIDEO_DOWNLOAD_LINK_COLUMN + " VARCHAR,"
            + DatabaseConstants.VIDEO_BACKUP_DOWNLOAD_LINK_COLUMN + " VARCHAR" + ")";

    /**
     * Keyed by order_id rather than post_id, so several discovery rows can point at the same post.
     */
    private static final String DISCOVERY_TABLE_SQL = "CREATE TABLE "
            + DatabaseConstants.DISCOVERY_TABLE_NAME + "(" + DatabaseConstants.DISCOVERY_ORDER_ID_COLUMN
            + " VARCHAR PRIMARY KEY," + DatabaseConstants.DISCOVERY_POST_ID_COLUMN + " VARCHAR,"
            + DatabaseConstants.DISCOVERY_TYPE_COLUMN + " VARCHAR," + DatabaseConstants.DISCOVERY_COVER_COLUMN
            + " VARCHAR," + DatabaseConstants.DISCOVERY_CONTENT_COLUMN
            + " VARCHAR" + ")";

    /**
     * Keyed by category_id.
     */
    private static final String CATEGORY_TABLE_SQL = "CREATE TABLE "
            + DatabaseConstants.CATEGORY_TABLE_NAME + "(" + DatabaseConstants.CATEGORY_ID_COLUMN
            + " VARCHAR PRIMARY KEY," + DatabaseConstants.CATEGORY_NAME_COLUMN + " VARCHAR,"
            + DatabaseConstants.CATEGORY_COVER_URL_COLUMN + " VARCHAR" + ")";

    /**
     * Keyed by post_id alone: a second insert for the same post conflicts even if its uid differs.
     */
    private static final String FAVORITE_TABLE_SQL = "CREATE TABLE "
            + DatabaseConstants.FAVORITE_TABLE_NAME + "(" + DatabaseConstants.FAVORITE_POST_ID_COLUMN
            + " VARCHAR PRIMARY KEY," + DatabaseConstants.FAVORITE_UID_COLUMN + " VARCHAR,"
            + DatabaseConstants.FAVORITE_STATE_COLUMN + " VARCHAR,"
            + DatabaseConstants.FAVORITE_CREATE_TIME_COLUMN + " VARCHAR,"
            + DatabaseConstants.FAVORITE_SYNC_COLUMN + " VARCHAR" + ")";

    /**
     * This statement is public, unlike the others; play_time is the only INTEGER column.
     */
    public static final String HISTORY_TABLE_SQL = "CREATE TABLE "
            + DatabaseConstants.HISTORY_TABLE_NAME + "(" + DatabaseConstants.HISTORY_POST_ID_COLUMN
            + " VARCHAR PRIMARY KEY," + DatabaseConstants.HISTORY_SYNC_COLUMN + " VARCHAR,"
            + DatabaseConstants.HISTORY_CREATE_TIME_COLUMN + " VARCHAR,"
            + DatabaseConstants.HISTORY_PLAY_TIME_COLUMN + " INTEGER" + ")";

    /**
     * This statement has a space before "(" and a trailing ";", both of which SQLite accepts.
     * is_live and is_admin are INTEGER, the same type the version-4 upgrade step gives them.
     */
    private static final String USER_TABLE_SQL = "CREATE TABLE "
            + DatabaseConstants.USER_TABLE_NAME + " ("
            + DatabaseConstants.USER_UID_COLUMN + " VARCHAR PRIMARY KEY,"
            + DatabaseConstants.USER_NAME_COLUMN + " VARCHAR,"
            + DatabaseConstants.USER_AUTH_KEY_COLUMN + " VARCHAR,"
            + DatabaseConstants.USER_IDENTITY_COLUMN + " VARCHAR,"
            + DatabaseConstants.USER_GENDER_COLUMN + " VARCHAR,"
            + DatabaseConstants.USER_AVATAR_COLUMN + " VARCHAR,"
            + DatabaseConstants.USER_BIRTH_COLUMN + " VARCHAR,"
            + DatabaseConstants.USER_PROVINCE_COLUMN + " VARCHAR,"
            + DatabaseConstants.USER_CITY_COLUMN + " VARCHAR,"
            + DatabaseConstants.USER_AREA_COLUMN + " VARCHAR,"
            + DatabaseConstants.USER_INTRO_COLUMN + " VARCHAR,"
            + DatabaseConstants.USER_PREFERENCE_COLUMN + " VARCHAR,"
            + DatabaseConstants.USER_CHAT_ID_COLUMN + " VARCHAR,"
            + DatabaseConstants.USER_IS_LIVE_COLUMN + " INTEGER,"
            + DatabaseConstants.USER_IS_ADMIN_COLUMN + " INTEGER" + ");";


    /**
     * Keyed by commentid; count_approve is INTEGER, and addtime and isapprove are VARCHAR.
     */
    private static final String USER_COMMENT_TABLE_SQL = "CREATE TABLE "
            + DatabaseConstants.USER_COMMENT_TABLE_NAME + "(" + DatabaseConstants.USER_COMMENT_ID_COLUMN
            + " VARCHAR PRIMARY KEY," + DatabaseConstants.USER_COMMENT_UID_COLUMN + " VARCHAR,"
            + DatabaseConstants.USER_COMMENT_POST_ID_COLUMN + " VARCHAR,"
            + DatabaseConstants.USER_COMMENT_VIDEO_TITLE_COLUMN + " VARCHAR,"
            + DatabaseConstants.USER_COMMENT_REFER_FID_COLUMN + " VARCHAR,"
            + DatabaseConstants.USER_COMMENT_REFER_ID_COLUMN + " VARCHAR,"
            + DatabaseConstants.USER_COMMENT_CONTENT_COLUMN + " VARCHAR,"
            + DatabaseConstants.USER_COMMENT_COUNT_APPROVE_COLUMN + " INTEGER,"
            + DatabaseConstants.USER_COMMENT_ADD_TIME_COLUMN + " VARCHAR,"
            + DatabaseConstants.USER_COMMENT_CONTENT_TYPE_COLUMN + " VARCHAR,"
            + DatabaseConstants.USER_COMMENT_IS_APPROVE_COLUMN + " VARCHAR" + ")";


    /**
     * Runs the statements in the order user, video detail, discovery, category, favorite, user
     * comment, history. An exception is printed and not rethrown, so onCreate returns normally and
     * any tables after the failing statement are not created.
     */
    public static void createAllTables(SQLiteDatabase db) {
        try {
            db.execSQL(USER_TABLE_SQL);
            db.execSQL(VIDEO_DETAIL_TABLE_SQL);
            db.execSQL(DISCOVERY_TABLE_SQL);
            db.execSQL(CATEGORY_TABLE_SQL);
            db.execSQL(FAVORITE_TABLE_SQL);
            db.execSQL(USER_COMMENT_TABLE_SQL);
            db.execSQL(HISTORY_TABLE_SQL);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
