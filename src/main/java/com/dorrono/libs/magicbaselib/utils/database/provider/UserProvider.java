/*
 * Exposes the user_tb SQLite table through a ContentProvider whose insert writes with SQLite's
 * replace semantics, so a row clashing on a unique or primary key is overwritten. onCreate opens
 * the writable database from the shared DatabaseHelper and sets the static contentUri used to
 * build row URIs. Queries are registered for notifications on the caller's URI, and insert, update
 * and delete signal that URI after writing.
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

public class UserProvider extends ContentProvider {

    private static final String TAG = "UserProvider";

    private SQLiteDatabase database;
    private static final int TABLE_CODE = 1;
    private static final int ITEM_CODE = 2;
    private static final String TABLE_NAME = "user_tb";

    UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Static and shared by all instances; null until onCreate runs.
     */
    public static Uri contentUri;



    @Override
    public boolean onCreate() {

        MagicLog.debug(TAG, "FavoriteProvider: onCreate()");

        DatabaseConstants.initPaths(getContext());

        contentUri = Uri.parse(DatabaseConstants.USER_TABLE_URI);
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
        // uid is read only for logging, but a missing uid key still throws when toString is called
        // on null.
        String userId = values.get("uid").toString();
        MagicLog.debug(TAG, "insert userId: " + userId);
        // replace issues INSERT OR REPLACE and returns the new row id, or -1 if the write failed.
        long rowId = database.replace(TABLE_NAME, null, values);
        if (rowId > 0) {
            Uri userUri = ContentUris.withAppendedId(contentUri, rowId);
            this.getContext().getContentResolver().notifyChange(userUri, null);
        }
        else if (rowId == 0){
            this.getContext().getContentResolver().notifyChange(uri, null);
        }
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Returns the deleted row count; a null selection deletes every row.
        long effected = database.delete(TABLE_NAME, selection, selectionArgs);
        this.getContext().getContentResolver().notifyChange(uri, null);
        return (int) effected;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        long effected = database.update(TABLE_NAME, values, selection, selectionArgs);

        this.getContext().getContentResolver().notifyChange(uri, null);
        return (int) effected;
    }
}
