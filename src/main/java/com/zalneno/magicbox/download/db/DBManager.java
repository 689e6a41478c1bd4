/*
 * Keeps one SQLite row per download thread, holding its byte range and saved byte count, keyed by
 * address so an interrupted download can resume. isHasInfors tells whether rows exist, saveInfos
 * inserts the first set, updataInfos rewrites one thread's count, getInfos reads the set back and
 * delete drops it.
 */
package com.zalneno.magicbox.download.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalneno.magicbox.download.DownloadInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The thread ranges of the magic-box downloads (database "download_threads.db", table
 * download_info), so that Downloader resumes where each thread stopped.
 */
public class DBManager {

	private static final String DB_NAME = "download_threads.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "download_info";

	private static DBManager instance;
	private final SQLiteOpenHelper helper;

	private DBManager(Context context) {
		// The helper holds the application context, which lives as long as the process, so the
		// singleton keeps no shorter-lived context.
		helper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, DB_VERSION) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ "thread_id INTEGER, start_pos INTEGER, end_pos INTEGER, "
						+ "compelete_size INTEGER, url TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				// Any version change drops the table, so every saved range is lost.
				db.execSQL("DROP TABLE IF EXISTS " + TABLE);
				onCreate(db);
			}
		};
	}

	public static synchronized DBManager getInstance(Context context) {
		if (instance == null) {
			instance = new DBManager(context);
		}
		return instance;
	}

	/** True when nothing is saved for this address yet (a first download). */
	public synchronized boolean isHasInfors(String url) {
		Cursor cursor = helper.getReadableDatabase().rawQuery(
				"SELECT COUNT(*) FROM " + TABLE + " WHERE url=?", new String[] { url });
		try {
			// True means no rows: both a cursor with no first row and a count of 0 count as
			// nothing saved.
			return !cursor.moveToFirst() || cursor.getInt(0) == 0;
		} finally {
			cursor.close();
		}
	}

	public synchronized void saveInfos(List<DownloadInfo> infos) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// All rows go in one transaction, so the whole set is stored or none. Existing rows are
		// not checked, so a second call for the same address adds a second set.
		db.beginTransaction();
		try {
			for (DownloadInfo info : infos) {
				ContentValues values = new ContentValues();
				values.put("thread_id", info.getThreadId());
				values.put("start_pos", info.getStartPos());
				values.put("end_pos", info.getEndPos());
				values.put("compelete_size", info.getCompeleteSize());
				values.put("url", info.getUrl());
				db.insert(TABLE, null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public synchronized List<DownloadInfo> getInfos(String url) {
		List<DownloadInfo> list = new ArrayList<DownloadInfo>();
		// Rows come back ordered by thread_id, so the list follows thread order. An unknown
		// address gives an empty list.
		Cursor cursor = helper.getReadableDatabase().query(TABLE,
				new String[] { "thread_id", "start_pos", "end_pos", "compelete_size", "url" },
				"url=?", new String[] { url }, null, null, "thread_id");
		try {
			while (cursor.moveToNext()) {
				list.add(new DownloadInfo(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2),
						cursor.getInt(3), cursor.getString(4)));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	public synchronized void updataInfos(int threadId, int compeleteSize, String url) {
		ContentValues values = new ContentValues();
		values.put("compelete_size", compeleteSize);
		// Only compelete_size changes. The row is matched on thread id and address together,
		// because a thread id alone may repeat across addresses. A pair with no row updates
		// nothing.
		helper.getWritableDatabase().update(TABLE, values, "thread_id=? AND url=?",
				new String[] { String.valueOf(threadId), url });
	}

	public synchronized void delete(String url) {
		helper.getWritableDatabase().delete(TABLE, "url=?", new String[] { url });
	}
}
