/*
 * Exposes the video_detail_tb SQLite table through a ContentProvider whose insert writes with
 * SQLite's replace semantics. onCreate opens the writable database from the shared DatabaseHelper
 * before setting the static contentUri used to build row URIs. query registers its cursors for
 * notifications on the caller's URI. A successful insert returns the row URI; any other result
 * notifies and returns the caller's URI.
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

public class VideoDetailContentProvider extends ContentProvider {

    private static final String TAG = "VideoDetailContentProvider";

    SQLiteDatabase database;
    private static final int TABLE_CODE = 1;
    private static final int ITEM_CODE = 2;
    private static final String TABLE_NAME = "video_detail_tb";

    UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Static and shared by all instances; null until onCreate runs.
     */
    public static Uri contentUri;



    @Override
    public boolean onCreate() {

        DatabaseConstants.initPaths(getContext());

        DatabaseHelper dbHelper = DatabaseHelper.getInstance(this.getContext());
        database = dbHelper.getWritableDatabase();
        contentUri = Uri.parse(DatabaseConstants.VIDEO_DETAIL_TABLE_URI);
        uriMatcher.addURI(contentUri.getPath(), TABLE_NAME, TABLE_CODE);
        uriMatcher.addURI(contentUri.getPath(), TABLE_NAME+"/#", ITEM_CODE);
        return false;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(TABLE_NAME);

        // Any URI reads the whole table filtered only by selection, and the cursor refreshes on
        // notifications for that URI.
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
        // Used only in the log line after a successful write, yet a missing post_id key throws
        // here first.
        String postId = values.get("post_id").toString();

        long rowId = database.replace(TABLE_NAME, null, values);
        // For example, replace returning row id 12 yields contentUri with /12 appended; 0 or the
        // failure value -1 take the else branch.
        if (rowId > 0) {
            Uri videoDetailUri = ContentUris.withAppendedId(contentUri, rowId);
            this.getContext().getContentResolver().notifyChange(videoDetailUri, null);
            MagicLog.debug(TAG, "insert videoId: " + postId);
            return videoDetailUri;
        }
        else {
            this.getContext().getContentResolver().notifyChange(uri, null);
        }
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        MagicLog.debug(TAG, "user delete");
        long effected = database.delete(TABLE_NAME, selection, selectionArgs);
        this.getContext().getContentResolver().notifyChange(uri, null);
        return (int) effected;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        long effected = 0;
        // The switch has only a default branch, so every URI, matched or not, runs the same update
        // with the given selection.
        int code = uriMatcher.match(uri);
        switch (code){
            default:
                effected = database.update(TABLE_NAME, values, selection, selectionArgs);
                System.out.println("user update: " + effected);
                break;
        }


        // Notified even when no row changed.
        this.getContext().getContentResolver().notifyChange(uri, null);
        return (int) effected;
    }
}
