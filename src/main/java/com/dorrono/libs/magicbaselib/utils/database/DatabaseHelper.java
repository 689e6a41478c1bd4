/*
 * Opens the app's SQLite database, named by DatabaseConstants.DATABASE_NAME at
 * DatabaseConstants.DATABASE_VERSION. It hands first-time creation to TableCreator.createAllTables
 * and brings older files up to date in onUpgrade. onUpgrade applies one ALTER TABLE step per
 * version, in sequence, starting from the file's old version. A shared instance is kept for
 * callers that use getInstance.
 */
package com.dorrono.libs.magicbaselib.utils.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorrono.libs.log.MagicLog;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "DatabaseHelper";

    /**
     * 数据库升级语法前缀
     */
    private static final String ALTER_TABLE_PREFIX = "ALTER TABLE ";
    private static final String ADD_COLUMN_PREFIX = " ADD COLUMN ";

    /**
     * Process-wide instance created lazily by getInstance; the public constructor can still make
     * separate helpers.
     */
    private static DatabaseHelper instance = null;

    public DatabaseHelper(Context context) {
        super(context, DatabaseConstants.DATABASE_NAME, null,
                DatabaseConstants.DATABASE_VERSION);
    }

    /**
     * Synchronized so that concurrent first calls build a single helper. Only the first caller's
     * context is kept; later context arguments are ignored.
     */
    public synchronized static DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls this only when the database file has no version yet, so a new
        // install gets the full current schema directly and skips the upgrade steps.
        TableCreator.createAllTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        MagicLog.debug(TAG, "onUpgrade oldVersion: " + oldVersion
                + " newVersion: " + newVersion);
        // The cases deliberately fall through, so each step from the old version onward runs in
        // order. For example, oldVersion 2 adds series_tag, then show_barrage, then is_live and
        // is_admin. newVersion is not consulted, and an oldVersion outside 1 to 4 changes nothing.
        switch (oldVersion) {
            case 1:
                upgradeToMaticTv2(db);
            case 2:
                upgradeToSeriesTag(db);
            case 3:
                upgradeToShowBarrage(db);
            case 4:
                upgradeToIsLiveAndAdmin(db);
                break;
        }
    }

    private void upgradeToMaticTv2(SQLiteDatabase db) {
        MagicLog.debug(TAG, "upgradeToMaticTv() version 2");
        // addColumn gives no type, so these three columns are added without a declared type, which
        // SQLite allows.
        addColumn(db, DatabaseConstants.VIDEO_DETAIL_TABLE_NAME, DatabaseConstants.VIDEO_MAGICTV_COLUMN);
        addColumn(db, DatabaseConstants.VIDEO_DETAIL_TABLE_NAME, DatabaseConstants.VIDEO_CONTENT_POST_COLUMN);
        addColumn(db, DatabaseConstants.VIDEO_DETAIL_TABLE_NAME, DatabaseConstants.VIDEO_RECOMMAND_POST_COLUMN);
    }

    private void upgradeToSeriesTag(SQLiteDatabase db) {
        MagicLog.debug(TAG, "upgradeToMaticTv() version 3");
        addColumn(db, DatabaseConstants.VIDEO_DETAIL_TABLE_NAME, DatabaseConstants.VIDEO_SERIES_TAG_COLUMN);
    }

    private void upgradeToShowBarrage(SQLiteDatabase db) {
        MagicLog.debug(TAG, "upgradeToMaticTv() version 4");
        addColumn(db, DatabaseConstants.VIDEO_DETAIL_TABLE_NAME, DatabaseConstants.VIDEO_SHOW_BARRAGE_COLUMN);
    }

    private void upgradeToIsLiveAndAdmin(SQLiteDatabase db) {
        MagicLog.debug(TAG, "upgradeToIsLiveAndAdminType() version 4");
        // These columns are added with the INTEGER type, matching the types in TableCreator's user
        // table.
        addTypedColumn(db, DatabaseConstants.USER_TABLE_NAME, DatabaseConstants.USER_IS_LIVE_COLUMN, "INTEGER");
        addTypedColumn(db, DatabaseConstants.USER_TABLE_NAME, DatabaseConstants.USER_IS_ADMIN_COLUMN, "INTEGER");
    }

    /**
     * 添加字段
     *
     * @param tableName  表名
     * @param columnName 字段名
     */
    private void addColumn(SQLiteDatabase db, String tableName,
                           String columnName) {
        addTypedColumn(db, tableName, columnName, null);
    }

    /**
     * Builds "ALTER TABLE <table> ADD COLUMN <column>" and appends " <type>" only when a type is
     * given. For example, ("user_tb", "is_live", "INTEGER") gives "ALTER TABLE user_tb ADD COLUMN
     * is_live INTEGER". Re-adding an existing column makes execSQL throw an SQLException.
     */
    private void addTypedColumn(final SQLiteDatabase db, final String tableName, final String columnName, final String columnType) {
        if (columnType == null) {
            db.execSQL(ALTER_TABLE_PREFIX + tableName + ADD_COLUMN_PREFIX
                    + columnName);
        }else{
            db.execSQL(ALTER_TABLE_PREFIX + tableName + ADD_COLUMN_PREFIX
                    + columnName + " " + columnType);
        }
    }
}
