/*
 * Creates and rebuilds the app's SQLite schema through Android's open-helper lifecycle: the
 * framework calls onCreate when the database file is new, and onUpgrade when the requested version
 * is higher than the stored one. Three movie tables share one column layout, built by the onCreate
 * overload that takes a table name. The download-info, category and timer tables each have their
 * own builder. Upgrading drops every table and recreates it through the matching builder, so all
 * stored rows are discarded.
 */
package com.zalneno.magicbox.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MovieDbHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "VMovie.db";
	private static final int DATABASE_VERSION = 3 ;
	private static final String POST_ID = "post_id";
	private static final String TITLE = "title";
	private static final String STAR = "star";
	private static final String SHORT_DESCRIPTION = "short_description";
	private static final String THUMBNAIL = "thumbnail";
	private static final String CATEGORYID = "categoryId";
	private static final String NAME = "name";
	private static final String JSON = "json";
	private static final String DOWNLOADMESSAGE = "downloadmessage";
	private static final String TABLE_CATEGORY = "VMovieInfo_Category";
	private static final String TABLE_VMOIVE_COLLECT = "VMovieInfo_Collect";
	private static final String TABLE_VMOIVE_PLAYLIST = "VMovieInfo_Playlist";
	private static final String TABLE_VMOVIE_DOWNLOAD = "VMovieInfo_Download";
	private static final String TABLE_VMOVIE_DOWNLOAD_INFO = "VMovieInfo_Download_Info";
	private static final String TABLE_TIMER = "DorroNoInfo_Timer";
	private static final String SECTION = "section";
	private static final String SECOND = "second";
	private static final String TABLE_DOWNLOAD = "downloadInfo";
	private static final String TIME = "time";
	
	/**
	 * The file name and schema version come from the caller rather than from this class's
	 * constants. The null cursor factory makes SQLite use its default cursors.
	 */
	public MovieDbHelper(Context context, String name, int version) {
		super(context, name, null, version);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		onCreate(db, TABLE_VMOIVE_COLLECT);
		onCreate(db, TABLE_VMOIVE_PLAYLIST);
		onCreate(db, TABLE_VMOVIE_DOWNLOAD);
		oncreateCategoryDd(db);
		onCreateDownloadInfo(db);
		onCreateTimerDb(db);
	}
	
	/**
	 * Column order here fixes the positions the manager reads: post_id 0, title 1, star 2,
	 * short_description 3, thumbnail 4, categoryId 5, json 6, downloadmessage 7, time 8. IF NOT
	 * EXISTS lets this run against an existing table without error.
	 */
	public void onCreate(SQLiteDatabase db, String name){
		String sql = "CREATE TABLE IF NOT EXISTS " + name + "(" +  
	            POST_ID + " VARCHAR PRIMARY KEY," +
	            TITLE + " VARCHAR," +
	            STAR + " INTEGER," +
	            SHORT_DESCRIPTION + " VARCHAR," +
	            THUMBNAIL + " VARCHAR," +
	            CATEGORYID + " VARCHAR," +
	            JSON + " TEXT," +
	            DOWNLOADMESSAGE + " VARCHAR," +
	            TIME + " LONG" +
	            ")";  
	    db.execSQL(sql);
	}
	
	public void onCreateDownloadInfo(SQLiteDatabase db){
		// Same nine columns in the same order as the movie tables, so one cursor mapper fits both.
		// This table is keyed by title instead of post_id, so a second row with the same title
		// cannot be inserted.
		String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_VMOVIE_DOWNLOAD_INFO + "(" +  
	            POST_ID + " VARCHAR," +
	            TITLE + " VARCHAR PRIMARY KEY," +
	            STAR + " INTEGER," +
	            SHORT_DESCRIPTION + " VARCHAR," +
	            THUMBNAIL + " VARCHAR," +
	            CATEGORYID + " VARCHAR," +
	            JSON + " TEXT," +
	            DOWNLOADMESSAGE + " VARCHAR," +
	            TIME + " LONG" +
	            ")";  
	    db.execSQL(sql);
	}
	
	public void oncreateCategoryDd(SQLiteDatabase db){
		// Keyed by category id, with positions 0 to 4 matching what the manager reads back.
		String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_CATEGORY + "(" +  
				CATEGORYID + " VARCHAR PRIMARY KEY," +
	            NAME + " VARCHAR," +
	            TITLE + " VARCHAR," +
	            SHORT_DESCRIPTION + " VARCHAR," +
	            THUMBNAIL + " VARCHAR" +
	            ")";  
	    db.execSQL(sql); 
	}

	/**
	 * The version numbers are not consulted: every table is dropped and rebuilt whatever the old
	 * and new versions are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onUpgrade(db, TABLE_VMOIVE_COLLECT);
		onUpgrade(db, TABLE_VMOIVE_PLAYLIST);
		onUpgrade(db, TABLE_VMOVIE_DOWNLOAD);
		onUpgradeCategoryDB(db);
		onUpgradeDownloadInfoDB(db);
		onUpgradeTimerDB(db);
	}
	
	public void onUpgrade(SQLiteDatabase db, String name) {
		db.execSQL("DROP TABLE IF EXISTS " + name);  
        onCreate(db, name);
	}
	
	public void onUpgradeCategoryDB(SQLiteDatabase db){
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CATEGORY);  
        oncreateCategoryDd(db);
	}
	
	public void onUpgradeDownloadInfoDB(SQLiteDatabase db){
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_VMOVIE_DOWNLOAD_INFO);  
        onCreateDownloadInfo(db);
	}
	
	public void onCreateTimerDb(SQLiteDatabase db){
		// One row per post, holding a section index and a second offset, which the manager reads
		// as columns 1 and 2.
		String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_TIMER + "(" +  
	            POST_ID + " VARCHAR PRIMARY KEY," +
	            SECTION + " INTEGER," +
	            SECOND + " INTEGER" +
	            ")";  
	    db.execSQL(sql);
	}
	
	public void onUpgradeTimerDB(SQLiteDatabase db){
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_TIMER);  
		onCreateTimerDb(db);
	}

}
