/*
 * Creates and upgrades the SQLite database that holds download records. Column names and SQL
 * fragments are string constants, each padded with spaces so they can be joined straight into
 * statements. createTable builds the CREATE TABLE text from them. Any upgrade discards the table
 * with all its rows and recreates it empty.
 */
package com.zalneno.magicbox.molihe;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MoliHeDBHelper extends SQLiteOpenHelper {

	public static final String Table = "info";

	public static final String Id = "_id";
	public static final String Name = "videoname";
	public static final String LocalPath = "localfile";
	public static final String Done = "compelete_size";
	public static final String Size = "file_size";
	public static final String Url = "url";
	public static final String PostId = "PostId";
	public static final String Position = "Position";
	public static final String Other = "Other";
	public static final String StartPosition = "start_pos";
	public static final String EndPosition = "end_pos";
	public static final String ThreadId = "thread_id";
	
	/**
	 * Sort suffixes appended to column names in query orderBy strings.
	 */
	public static final String Asc = " ASC ";
	public static final String Desc = " Desc ";
	
	public static final String AutoIncrement = " AUTOINCREMENT ";
	public static final String PrimaryKey = " PRIMARY KEY ";

	public static final String Integer = " Integer ";
	public static final String Varchar = " Varchar ";
	public static final String Long = " Long ";
	public static final String Add = " Add ";
	public static final String And = " , ";

	public static final String AlterTable = "ALTER TABLE ";
	public static final String CreateTable = "Create Table ";
	public static final String CreateTableIfNotExists = "CREATE TABLE IF NOT EXISTS ";

	public MoliHeDBHelper(Context context, String name, int version) {
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db, Table);
	}

	public void createTable(SQLiteDatabase db, String table) {
		// The padded constants yield text such as "info(_id Integer PRIMARY KEY AUTOINCREMENT ,
		// videoname Varchar , ...". IF NOT EXISTS makes a repeated call do nothing.
		String createTableSql = CreateTableIfNotExists + table + "(" + Id + Integer + PrimaryKey + AutoIncrement + And + Name + Varchar + And + LocalPath + Varchar + And
				+ Done + Integer + And + Size + Integer + And + Url + Varchar + And + PostId + Varchar + And + Position
				+ Integer + And + Other + Varchar + ")";
		db.execSQL(createTableSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops every stored download record before the empty table is
		// recreated.
		db.execSQL("DROP TABLE IF EXISTS " + Table);
		createTable(db, Table);
	}

}
