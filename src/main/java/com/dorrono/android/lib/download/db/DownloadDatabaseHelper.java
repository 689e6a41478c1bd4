/*
 * Opens the SQLite database holding the tasks of one named setup. The file name is built from the
 * name's hash code. onCreate creates the tasks table and its index. migrateLegacyDatabase copies
 * rows from the older "dm_" file into this database, then drops the old table and deletes the
 * file.
 */
package com.dorrono.android.lib.download.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

public class DownloadDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Both versions are 1 and onUpgrade and onDowngrade do nothing, so any schema change needs
     * code added there.
     */
    public static final int SCHEMA_VERSION = 1;
    public static final int LEGACY_SCHEMA_VERSION = 1;

    public static final String LEGACY_PREFIX = "dm_";
    public static final String PREFIX = "dm2_";

    private static final String CREATE_TASKS_TABLE = "create table tasks ("
            + "_id integer primary key autoincrement not null, "
            + "uuid text not null, "
            + "url text, "
            + "path text, "
            + "title text, "
            + "description text, "
            + "mimetype text, "
            + "state integer, "
            + "error text, "
            + "md5 text, "
            + "sha1 text, "
            + "length integer, "
            + "networkmode integer, "
            + "progress integer, "
            + "_create text, "
            + "_modify text)";

    /**
     * Covers lookups by uuid and filtering by state and modify time.
     */
    private static final String CREATE_TASKS_INDEX = "create index idx_tasks on tasks (uuid, state, _modify)";

    private static final String DROP_TASKS_TABLE = "drop table if exists tasks";

    private static final String DROP_TASKS_INDEX = "drop index if exists idx_tasks";

    private final Context context;
    private final String legacyFileName;

    public DownloadDatabaseHelper(Context context, String name) {
        // hashCode() may be negative: a name hashing to -42 gives "dm2_-42.db".
        super(context, PREFIX + name.hashCode() + ".db", null, SCHEMA_VERSION);
        this.context = context;
        legacyFileName = LEGACY_PREFIX + name.hashCode() + ".db";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TASKS_TABLE);
        db.execSQL(CREATE_TASKS_INDEX);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Runs only if the legacy file exists. On SQLiteException the trace is printed and the old
     * file is kept; finally makes sure the old database is closed.
     */
    public void migrateLegacyDatabase() {
        File oldFile = context.getDatabasePath(legacyFileName);
        if (oldFile.exists()) {
            SQLiteDatabase oldDb = null;
            try {
                oldDb = SQLiteDatabase.openDatabase(oldFile.getPath(),
                        null, SQLiteDatabase.OPEN_READWRITE);
                copyTasks(getWritableDatabase(), oldDb);
                oldDb.execSQL(DROP_TASKS_TABLE);
                oldDb.execSQL(DROP_TASKS_INDEX);
                oldDb.close();
                oldFile.delete();
            } catch (SQLiteException e) {
                e.printStackTrace();
            } finally {
                if (oldDb != null && oldDb.isOpen()) {
                    oldDb.close();
                }
            }
        }
    }

    @SuppressWarnings("deprecation")
    protected void copyTasks(SQLiteDatabase db, SQLiteDatabase oldDb) {
        Cursor cursor = oldDb.rawQuery("select * from tasks", null);
        if (cursor.moveToFirst()) {
            ContentValues values = new ContentValues();
            do {
                DatabaseUtils.cursorRowToContentValues(cursor, values);
                // The old _id value is stored as uuid. _id is removed so the new table assigns
                // fresh ids; the reused values map gets every column rewritten on each row.
                values.put("uuid", values.getAsString("_id"));
                values.remove("_id");
                // insert() returns -1 instead of throwing on failure, so a row that fails is
                // skipped and copying continues.
                db.insert("tasks", null, values);
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

}
