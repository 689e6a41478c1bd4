/*
 * Opens the app's SQLite file and, when the file is first created, builds the user table from the
 * column names in DorronoUserTable. Managers reach it through getDatabaseHelper, so one helper is
 * shared per process.
 */
package com.zalneno.magicbox.magicdb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalneno.magicbox.magicdbtable.DorronoUserTable;

public class MagicDBHelper extends SQLiteOpenHelper {

	/**
	 * SQLiteOpenHelper runs onCreate for a new file, and onUpgrade when the version stored in the
	 * file is lower than this.
	 */
	private static final int MAGIC_DBVERSION = 1;
	private static final String MAGIC_DBNAME = "magicbox.db";
	private static MagicDBHelper magicDBHelper;

	public MagicDBHelper(Context context) {
		super(context, MAGIC_DBNAME, null, MAGIC_DBVERSION);
	}

	/**
	 * Synchronized so that concurrent first calls still build one helper; the Context from the
	 * first call is the one kept.
	 */
	public static synchronized MagicDBHelper getDatabaseHelper(Context context) {
		if (magicDBHelper == null) {
			magicDBHelper = new MagicDBHelper(context);
		}
		return magicDBHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createDorronoTable(db);
	}

	private void createDorronoTable(SQLiteDatabase db) {
		StringBuilder builder = new StringBuilder();
		// All data columns are TEXT and uid is NOT NULL, so an INSERT OR IGNORE with a null uid
		// skips the row without an error.
		builder.append("CREATE TABLE IF NOT EXISTS ").append(DorronoUserTable.TABLENAME).append("(")
				.append("_id INTEGER PRIMARY KEY AUTOINCREMENT, ")
				.append(DorronoUserTable.UID).append(" TEXT NOT NULL, ")
				.append(DorronoUserTable.AUTHKEY).append(" TEXT, ")
				.append(DorronoUserTable.AVATAR).append(" TEXT, ")
				.append(DorronoUserTable.BIRTHDAY).append(" TEXT, ")
				.append(DorronoUserTable.CITYID).append(" TEXT, ")
				.append(DorronoUserTable.DESCRIPTION).append(" TEXT, ")
				.append(DorronoUserTable.GENDER).append(" TEXT, ")
				.append(DorronoUserTable.HUANXIN_NAME).append(" TEXT, ")
				.append(DorronoUserTable.IDENTITY).append(" TEXT, ")
				.append(DorronoUserTable.PROVINCEID).append(" TEXT, ")
				.append(DorronoUserTable.AGE).append(" TEXT, ")
				.append(DorronoUserTable.USERNAME).append(" TEXT")
				.append(");");
		db.execSQL(builder.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
