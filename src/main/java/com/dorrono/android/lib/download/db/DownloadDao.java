package com.dorrono.android.lib.download.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;

import com.dorrono.android.lib.download.util.LogUtils;
import com.dorrono.android.lib.download2.DownloadManager2;
import com.dorrono.android.lib.download2.DownloadTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Database helper for downloading.
 */
public class DownloadDao {

    public static Uri BASE_URI = Uri.parse("content://com.dorrono.android.lib.downloader");

    public static Uri getTasksUri(String name) {
        return Uri.withAppendedPath(BASE_URI, name + "_tasks");
    }

    private final SQLiteDatabase database;
    private final DownloadManager2 registry;
    private final ContentResolver resolver;
    private final Uri tasksUri;
    private final Logger logger;
    private final String tag;

    public DownloadDao(SQLiteDatabase database, String name, ContentResolver resolver) {
        super();
        registry = (DownloadManager2) DownloadManager2.getInstance(name);
        tasksUri = getTasksUri(name);
        this.resolver = resolver;
        tag = "DM." + name + ".DownloadDao";
        LogUtils.prepare(tag);
        logger = Logger.getLogger(tag);
        this.database = database;
    }

    /**
     * Return a {@link DownloadTask} with the given {@code id}.
     *
     * @param id the download task id
     * @return the {@link DownloadTask}, or {@code null} if none exists
     */
    public DownloadTask queryById(Looper looper, EventBus bus, String id) {
        LogUtils.prepare(tag);
        // The id is bound as text; SQLite converts it for comparison with the integer key.
        Cursor cursor = database.rawQuery("select * from tasks where _id=?", new String[]{id});
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            return DownloadTask.fromCursor(looper, bus, cursor, registry.getConfig().getName(), true);
        } finally {
            cursor.close();
        }
    }

    /**
     * Return a {@link DownloadTask} with the given {@code uuid}.
     *
     * @param uuid the download task uuid
     * @return the {@link DownloadTask}, or {@code null} if none exists
     */
    public DownloadTask queryByUuid(Looper looper, EventBus bus, String uuid) {
        LogUtils.prepare(tag);
        Cursor cursor = database.rawQuery("select * from tasks where uuid=?", new String[]{uuid});
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            return DownloadTask.fromCursor(looper, bus, cursor, registry.getConfig().getName(), true);
        } finally {
            cursor.close();
        }
    }

    /**
     * Return a list of the download tasks whose state is 4, 2 or 16.
     *
     * @return a list of download tasks
     */
    public List<DownloadTask> queryAll(Looper looper, EventBus bus, boolean withFile) {
        LogUtils.prepare(tag);
        // A null order means no ordering, limit 0 means no limit, and offset -1 means no _id
        // filter.
        return queryList(looper, bus, null, 0, withFile, -1, 4, 2, 16);
    }

    /**
     * Return the task in state 8 with the oldest modify time.
     *
     * @return a task or null.
     */
    public DownloadTask queryLatest(Looper looper, EventBus bus) {
        LogUtils.prepare(tag);
        // Ascending _modify puts the oldest first. _modify is a text column, so the order follows
        // text comparison.
        return queryFirst(looper, bus, "_modify", true, -1, 8);
    }

    /**
     * Wrap the given {@link Cursor} with {@link DownloadCursor} or leave it unchanged.
     */
    public DownloadCursor wrapCursor(Looper looper, EventBus bus, Cursor cursor) {
        // Returning an existing DownloadCursor avoids wrapping twice, which would register a
        // second EventBus subscriber.
        if (cursor instanceof DownloadCursor) {
            return (DownloadCursor) cursor;
        }
        return new DownloadCursor(cursor, looper, logger, bus, registry.getConfig().getName());
    }

    /**
     * Return a list of download tasks.
     *
     * @param orderBy if set, results will order by given column name. not contain group by
     * @param limit if set, results will limit by given number. not contain offset
     * @param states if set, results will contain tasks by state
     * @return a list of tasks
     */
    public List<DownloadTask> queryList(Looper looper, EventBus bus, String orderBy, int limit, boolean withFile, long offset, int... states) {
        LogUtils.prepare(tag);
        // The cursor is closed after every row has been turned into a task object.
        Cursor cursor = queryCursor(looper, bus, orderBy, limit, withFile, offset, states);
        List<DownloadTask> tasks = new ArrayList<DownloadTask>();
        if (cursor.moveToFirst()) {
            do {
                tasks.add(DownloadTask.fromCursor(looper, bus, cursor, registry.getConfig().getName(), withFile));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return tasks;
    }

    /**
     * Return a download task.
     *
     * @param orderBy if set, results will order by given column name. not contain group by
     * @return the first matching task, or null
     */
    public DownloadTask queryFirst(Looper looper, EventBus bus, String orderBy, boolean withFile, long offset,
            int... states) {
        LogUtils.prepare(tag);
        // The limit is forced to 1.
        Cursor cursor = queryCursor(looper, bus, orderBy, 1, withFile, offset, states);
        DownloadTask task = null;
        if (cursor.moveToFirst()) {
            task = DownloadTask.fromCursor(looper, bus, cursor, registry.getConfig().getName(), withFile);
        }
        cursor.close();
        return task;
    }

    /**
     * Return a {@link Cursor}.
     *
     * @param orderBy if set, results will order by given column name. not contain group by
     * @param limit if set, results will limit by given number. not contain offset
     * @param offset if set, results will only contain tasks with an id greater than it
     * @param states if set, results will contain tasks by state
     * @return a cursor over the matching tasks
     */
    public Cursor queryCursor(Looper looper, EventBus bus, String orderBy, int limit, boolean withFile, long offset,
            int... states) {
        // States fill the first args and the offset goes last, matching the SQL where the state
        // placeholders come before _id>?. Example: states {4, 2} with offset 10 give "select *
        // from tasks where state in(?,?) and _id>?" with args "4", "2", "10".
        int n = states.length;
        String[] selectArgs;
        boolean filter = false;
        if (offset > -1) {
            selectArgs = new String[n + 1];
            selectArgs[selectArgs.length - 1] = String.valueOf(offset);
            filter = true;
        } else {
            selectArgs = new String[n];
        }
        if (states.length > 0) {
            int i = 0;
            for (int state : states) {
                selectArgs[i++] = String.valueOf(state);
            }
            filter = true;
        }

        String sql = "select * from tasks";
        if (filter) {
            sql += " where";
        }
        if (states.length == 1) {
            sql += " state=?";
        } else if (states.length > 1) {
            sql += " state in(" + placeholders(states.length) + ")";
        }
        if (offset > -1) {
            if (states.length > 0) {
                sql += " and";
            }
            sql += " _id>?";
        }
        // orderBy and limit are concatenated into the SQL rather than bound, so orderBy must be a
        // column expression.
        if (!TextUtils.isEmpty(orderBy)) {
            sql += " order by " + orderBy;
        }
        if (limit > 0) {
            sql += " limit " + limit;
        }
        logConfig("sql query: " + sql);
        // The caller owns the returned cursor and must close it.
        return database.rawQuery(sql, selectArgs);
    }

    /**
     * Create a new download task.
     *
     * @return the id of new task
     */
    public long insert(ContentValues values) {
        long id = -1;
        try {
            // insertOrThrow sends constraint failures to the catch. In that case -1 is returned
            // and no change is notified.
            id = database.insertOrThrow("tasks", null, values);
            resolver.notifyChange(tasksUri, null);
        } catch (SQLException e) {
            logWarning(e, "Create task failure");
        }
        return id;
    }

    /**
     * Update a download task with the give {@code values}.
     *
     * @param uuid the download task uuid
     * @param values the new values
     */
    public void update(String uuid, ContentValues values) {
        // Update the row and notify
        try {
            int count = database.update("tasks", values, "uuid=?", new String[]{uuid});
            // Observers are notified only when exactly one row matched. A count of 0 or more than
            // 1 is logged, and observers hear nothing.
            if (count != 1) {
                logWarning("Update task number = " + count);
            } else {
                resolver.notifyChange(Uri.withAppendedPath(tasksUri, uuid), null);
            }
        } catch (SQLException e) {
            logWarning(e, "Update task failure");
        }
    }

    /**
     * Delete a download task with the give {@code uuid}.
     *
     * @param uuid the download task uuid
     */
    public void delete(String uuid) {
        // Delete the row and notify
        try {
            database.delete("tasks", "uuid=?", new String[]{uuid});
            // Notifies even when no row matched.
            resolver.notifyChange(Uri.withAppendedPath(tasksUri, uuid), null);
        } catch (SQLException e) {
            logWarning(e, "Delete task failure");
        }
    }

    private void logConfig(String message) {
        logger.config(message);
    }

    private void logWarning(String message) {
        logger.warning(message);
    }

    private void logWarning(Exception e, String message) {
        logger.log(Level.WARNING, message, e);
    }

    /**
     * Example: 3 gives "?,?,?", and the capacity 2n-1 is its exact length. Zero or a negative
     * count throws.
     */
    public static String placeholders(int count) {
        if (count < 1) {
            throw new RuntimeException("No placeholders");
        } else {
            StringBuilder builder = new StringBuilder(count * 2 - 1);

            builder.append("?");
            for (int i = 1; i < count; i++) {
                builder.append(",?");
            }

            return builder.toString();
        }
    }

}
