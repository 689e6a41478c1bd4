/*
 * Exposes the history_tb SQLite table through a ContentProvider whose insert acts as an upsert
 * keyed on post_id. insert first counts matching rows through this class's own query, then inserts
 * a new row or passes the values to update. onCreate opens the writable database from the shared
 * DatabaseHelper and sets the static contentUri used for row URIs. delete removes nothing and
 * always returns 0.
 */
package com.dorrono.libs.magicbaselib.utils.database.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.database.DatabaseConstants;
import com.dorrono.libs.magicbaselib.utils.database.DatabaseHelper;

public class HistoryProvider extends ContentProvider {

    private static final String TAG = "HistoryProvider";


    private SQLiteDatabase database;
    private static final int TABLE_CODE = 1;
    private static final int ITEM_CODE = 2;
    private static final String TABLE_NAME = "history_tb";

    UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Static and shared by all instances; null until onCreate runs.
     */
    public static Uri contentUri;



    @Override
    public boolean onCreate() {
        MagicLog.debug(TAG, "HistoryProvider: onCreate()");

        DatabaseConstants.initPaths(getContext());

        contentUri = Uri.parse(DatabaseConstants.HISTORY_TABLE_URI);
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(this.getContext());
        database = dbHelper.getWritableDatabase();
        uriMatcher.addURI(contentUri.getPath(), TABLE_NAME, TABLE_CODE);
        uriMatcher.addURI(contentUri.getPath(), TABLE_NAME+"/#", ITEM_CODE);
        return false;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(TABLE_NAME);

        // Any URI reads the whole table filtered only by selection, and the cursor is registered
        // for notifications on that URI.
        Cursor resultCursor = queryBuilder.query(database, projection, selection, selectionArgs, null, null, sortOrder);
        resultCursor.setNotificationUri(getContext().getContentResolver(), uri);
        return resultCursor;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // values must hold post_id; a missing key makes toString throw on null.
        String postId = values.get("post_id").toString();
        MagicLog.debug(TAG, "insert videoId: " + postId);

        String where = "post_id =? ";
        String[] whereArgs = {postId};
        // For example, if a row with post_id 42 exists, the count is 1 and the values go to
        // update; a count of 0 leads to a plain insert.
        Cursor videoCursor = this.query(uri, null, where, whereArgs, null);
        int videoCount = videoCursor.getCount();
        videoCursor.close();
        if (videoCount == 0) {
            long rowId = database.insert(TABLE_NAME, null, values);
            // A failed insert returns -1 and falls through to notify and return the caller's URI
            // instead of a row URI.
            if (rowId > 0){
                Uri videoUri = ContentUris.withAppendedId(contentUri, rowId);
                this.getContext().getContentResolver().notifyChange(videoUri, null);
                return videoUri;
            }
        }
        else {
            MagicLog.debug(TAG, "videoId: " + values.get("post_id").toString() + " existed");
            // update notifies the caller's URI itself, so the upsert path notifies it twice.
            this.update(uri, values, where, whereArgs);
        }
        this.getContext().getContentResolver().notifyChange(uri, null);
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Nothing is deleted and no notification is sent, whatever selection is given.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        long effected = database.update(TABLE_NAME, values, selection, selectionArgs);
        System.out.println("History update: " + effected);

        this.getContext().getContentResolver().notifyChange(uri, null);
        return (int) effected;
    }
}
