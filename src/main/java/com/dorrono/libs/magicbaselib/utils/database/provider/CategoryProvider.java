/*
 * Exposes the category_tb SQLite table through a ContentProvider whose insert acts as an upsert
 * keyed on category_id. onCreate opens the writable database from the shared DatabaseHelper and
 * publishes the static contentUri, which insert uses to build row URIs. insert checks for an
 * existing row by calling this class's own query, then either inserts or hands the values to
 * update. Writes notify the caller's URI, and query registers that same URI on its cursors, so
 * open cursors hear about changes.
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

public class CategoryProvider extends ContentProvider {

    private static final String TAG = "CategoryProvider";

    private SQLiteDatabase database;
    private static final int TABLE_CODE = 1;
    private static final int ITEM_CODE = 2;
    private static final String TABLE_NAME = "category_tb";

    UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Static, so it is shared by every instance and stays null until onCreate runs; insert appends
     * row ids to it.
     */
    public static Uri contentUri;



    @Override
    public boolean onCreate() {

        DatabaseConstants.initPaths(getContext());

        contentUri = Uri.parse(DatabaseConstants.CATEGORY_TABLE_URI);
        MagicLog.debug(TAG, "CategoryContentProvider: onCreate()");
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(this.getContext());
        database = dbHelper.getWritableDatabase();
        // Code 1 stands for the table path and code 2 for a table/<number> row path; in this class
        // only query consults the matcher.
        uriMatcher.addURI(contentUri.getPath(), TABLE_NAME, TABLE_CODE);
        uriMatcher.addURI(contentUri.getPath(), TABLE_NAME+"/#", ITEM_CODE);
        return false;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(TABLE_NAME);

        // Whatever code the match yields, the builder is left unchanged, so every URI reads the
        // whole table filtered only by selection.
        switch (uriMatcher.match(uri)) {
            case TABLE_CODE: {

            }
            default:
                break;
        }

        Cursor resultCursor = queryBuilder.query(database, projection, selection, selectionArgs, null, null, sortOrder);
        // Lets a notifyChange on this same URI from insert, update or delete reach observers of
        // the returned cursor.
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
        // values must hold category_id; if the key is absent, toString on the null result throws.
        String categoryId = values.get("category_id").toString();

        String where = "category_id =? ";
        String[] whereArgs = {categoryId};
        // Counts rows that already hold this id. For example, a stored category_id 7 gives a count
        // of 1, which sends the values to update instead of insert.
        Cursor categoryIdCursor = query(uri, null, where, whereArgs, null);
        int existingCount = categoryIdCursor.getCount();
        categoryIdCursor.close();
        if (existingCount == 0) {
            long rowId = database.insert(TABLE_NAME, null, values);
            // insert returns -1 on failure, in which case the method falls through to notify and
            // return the caller's URI rather than a row URI.
            if (rowId > 0) {
                Uri categoryUri = ContentUris.withAppendedId(contentUri, rowId);
                this.getContext().getContentResolver().notifyChange(categoryUri, null);
                return categoryUri;
            }
        }
        else {
            MagicLog.debug(TAG, "categoryId: " + values.get("category_id").toString() + " existed");
            // update overwrites the columns in values on every matching row and notifies the
            // caller's URI itself, so this path notifies it twice.
            update(uri, values, where, whereArgs);
        }
        this.getContext().getContentResolver().notifyChange(uri, null);
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        MagicLog.debug(TAG, "category delete");
        // Returns the deleted row count; a null selection removes every row.
        long effected = database.delete(TABLE_NAME, selection, selectionArgs);
        this.getContext().getContentResolver().notifyChange(uri, null);
        return (int) effected;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        // Returns the number of rows changed, narrowed to int, or 0 when the selection matches
        // nothing.
        long effected = database.update(TABLE_NAME, values, selection, selectionArgs);
        System.out.println("category update: " + effected);
        this.getContext().getContentResolver().notifyChange(uri, null);
        return (int) effected;
    }
}
