/*
 * Exposes the favorite_tb SQLite table through a ContentProvider whose insert lets each caller
 * choose whether a conflicting row is replaced. That choice travels inside the ContentValues under
 * the _cv_replace key and is stripped out before the row is written. onCreate opens the writable
 * database from the shared DatabaseHelper and sets the static contentUri used to build row URIs.
 * Queries register for change notifications on the caller's URI, and insert, update and delete
 * send those notifications.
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

public class FavoriteProvider extends ContentProvider {

    private static final String TAG = "FavoriteProvider";


    private SQLiteDatabase database;
    private static final int TABLE_CODE = 1;
    private static final int ITEM_CODE = 2;
    private static final String TABLE_NAME = "favorite_tb";

    UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Static and shared by all instances; null until onCreate runs.
     */
    public static Uri contentUri;



    @Override
    public boolean onCreate() {
        MagicLog.debug(TAG, "FavoriteProvider: onCreate()");

        DatabaseConstants.initPaths(getContext());

        contentUri = Uri.parse(DatabaseConstants.FAVORITE_TABLE_URI);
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

        // Any URI reads the whole table filtered only by selection; the cursor refreshes when that
        // URI is notified.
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
        // _cv_replace must be present: getAsBoolean yields null for a missing key, and unboxing it
        // throws.
        boolean replace = values.getAsBoolean("_cv_replace");
        // Removed so that the flag is not written as a column of favorite_tb.
        values.remove("_cv_replace");
        int flag = SQLiteDatabase.CONFLICT_NONE;
        if (replace) {
            flag = SQLiteDatabase.CONFLICT_REPLACE;
        }
        // With CONFLICT_NONE a constraint clash fails and returns -1. With CONFLICT_REPLACE, for
        // example _cv_replace true and an existing row with the same unique key, the old row is
        // deleted and the new row id is returned.
        long rowId = database.insertWithOnConflict(TABLE_NAME, null, values, flag);
        if (rowId >= 0) {
            Uri favoriteUri = ContentUris.withAppendedId(contentUri, rowId);
            this.getContext().getContentResolver().notifyChange(favoriteUri, null);
            return favoriteUri;
        }
        // Reached only when the insert failed; the caller's URI comes back and no notification is
        // sent.
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Observers of the given uri are notified after the delete. A null selection removes
        // every row.
        long effected = database.delete(TABLE_NAME, selection, selectionArgs);
        this.getContext().getContentResolver().notifyChange(uri, null);
        return (int) effected;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        long effected = database.update(TABLE_NAME, values, selection, selectionArgs);
        System.out.println("Favorite update: " + effected);

        this.getContext().getContentResolver().notifyChange(uri, null);
        return (int) effected;
    }
}
