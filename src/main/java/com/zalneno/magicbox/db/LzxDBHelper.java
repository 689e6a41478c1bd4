/*
 * Builds the SQLite schema for two download tables that share one column layout, assembled from
 * string fragments declared as constants. onCreate creates both tables. onUpgrade adds the
 * Position, PostId and Other columns, plus Done for the finished table. For the unfinished table
 * it also rebuilds the table without start_pos and end_pos by copying rows into a second table and
 * renaming it back. SQLiteOpenHelper decides when each callback runs, based on the version passed
 * to the constructor.
 */
package com.zalneno.magicbox.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LzxDBHelper extends SQLiteOpenHelper {

	// table
	public final static String TableFinish = "offline_info";
	public final static String TableUnfinish = "download_info";
	// key
	public final static String Id = "_id";
	public final static String Name = "videoname";
	public final static String LocalPath = "localfile";
	public final static String Done = "compelete_size";
	public final static String Size = "file_size";
	public final static String StartPosition = "start_pos";
	public final static String EndPosition = "end_pos";
	public final static String Url = "url";
	public final static String ShareLink = "sharelink";
	public final static String ThreadId = "thread_id";
	public final static String PostId = "PostId";
	public final static String Position = "Position";
	public final static String Other = "Other";

	// key type
	public final static String Integer = " Integer ";
	public final static String Varchar = " Varchar ";
	public final static String Long = " Long ";

	// key restriction
	public final static String AutoIncrement = " AUTOINCREMENT ";
	public final static String PrimaryKey = " PRIMARY KEY ";

	// operator
	public final static String And = " , ";
	public final static String Add = " Add ";

	// sql syntax
	public final static String CreateTableIfNotExists = "CREATE TABLE IF NOT EXISTS ";
	public final static String CreateTable = "Create Table ";
	public final static String AlterTable = "ALTER TABLE ";
	public final static String Desc = " Desc ";
	public final static String Asc = " ASC ";

	public LzxDBHelper(Context context, String name, int version) {
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db, TableFinish);
		createTable(db, TableUnfinish);
	}

	public void createTable(SQLiteDatabase db, String table) {
		// Produces e.g. "CREATE TABLE IF NOT EXISTS offline_info(_id Integer PRIMARY KEY
		// AUTOINCREMENT ,videoname Varchar ,..." with nine columns. ShareLink, StartPosition,
		// EndPosition and ThreadId are not among them.
		String sql = CreateTableIfNotExists + table + "(" + Id
				+ Integer + PrimaryKey + AutoIncrement + "," + Name + Varchar
				+ "," + LocalPath + Varchar + "," + Done + Integer + "," + Size
				+ Integer + "," + Url + Varchar + "," + PostId + Varchar + ","
				+ Position + Integer + "," + Other + Varchar
				+ ")";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The column changes run only when the version number increases.
		if (newVersion > oldVersion) {
			upgrade(db, TableFinish);
			upgrade(db, TableUnfinish);

		}
	}

	/**
	 * Each column added here must be absent from the existing table, because an ADD for a column
	 * that already exists makes execSQL throw.
	 */
	public void upgrade(SQLiteDatabase db, String table) {
		add(db, table, Position, Integer);
		add(db, table, PostId, Varchar);
		add(db, table, Other, Varchar);

		if (table == TableFinish) {
			add(db, table, Done, Integer);
		} else {// 删除unfinish table StartPosition EndPosition 字段

			// The copy table takes the original name with "1" appended, e.g. download_info1. It
			// lists its columns explicitly, leaving out start_pos and end_pos.
			String sql = CreateTable
					+ table
					+ "1(" + Id + Integer + PrimaryKey + AutoIncrement
					+ ",PostId Varchar,Position Integer,videoname Varchar,Other Varchar,url Varchar,file_size Integer,compelete_size Integer,sharelink Varchar,localfile Varchar)";
			db.execSQL(sql);

			// Copies every row column by column and keeps the _id values, so existing row ids stay
			// valid.
			sql = "insert into "
					+ table
					+ "1 (_id,PostId,Position,videoname,Other,url,file_size,compelete_size,sharelink,localfile) select _id,PostId,Position,videoname,Other,url,file_size,compelete_size,sharelink,localfile from "
					+ table;
			db.execSQL(sql);

			sql = "drop table if exists " + table;
			db.execSQL(sql);

			// Renaming after the drop restores the table name that the queries use.
			sql = "alter table " + table + "1 rename to " + table;
			db.execSQL(sql);
		}

	}

	private void add(SQLiteDatabase db, String table, String name, String type) {
		// For example, add(db, "offline_info", Position, Integer) runs "ALTER TABLE offline_info
		// Add Position Integer ".
		db.execSQL(AlterTable + table + Add + name + type);
	}

}
