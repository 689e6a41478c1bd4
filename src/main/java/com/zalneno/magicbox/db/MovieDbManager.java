/*
 * Wraps one writable SQLite handle behind a lazily created singleton and offers read, insert,
 * upsert and delete calls for favourites, playlist, downloads, download info, categories and
 * per-post playback positions. Rows travel between the tables and the Info_Movie and Info_Category
 * objects through paired mappers, which read columns by position and write them by name. Each
 * query or write runs while holding the handle's monitor, but cursors are walked after the lock is
 * released. List readers return null instead of an empty list, while single-row readers return a
 * blank object when nothing matches.
 */
package com.zalneno.magicbox.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalneno.magicbox.base.LZX_Constant;
import com.zalneno.magicbox.info.Info_Category;
import com.zalneno.magicbox.info.Info_Movie;
import com.zalneno.magicbox.util.TLog;

import java.util.ArrayList;

public class MovieDbManager {

	private static final String DATABASE_NAME = "VMovie.db";
	private static final int DATABASE_VERSION = 1 ;
	/**
	 * Shared instance, created by the first getInstance call.
	 */
	public static MovieDbManager mMoiveDbManager = null;
	/**
	 * Opened once in the constructor; it also serves as the lock object for every database call
	 * here.
	 */
	public  SQLiteDatabase mDB;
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
	private static final String TIME = "time";

	/**
	 * Only the first call's context is used. Later calls return the existing manager whatever
	 * context they pass.
	 */
	public static MovieDbManager getInstance(Context context) {
		if(mMoiveDbManager == null){
			mMoiveDbManager = new MovieDbManager(context);
		}
		
		return mMoiveDbManager;
	}
	
	private MovieDbManager(Context context){
		MovieDbHelper dbHelper = new MovieDbHelper(context, DATABASE_NAME, DATABASE_VERSION);
		// Opening for writing runs the helper's create or upgrade steps when the file is new or
		// its stored version is lower than the one passed above.
		mDB = dbHelper.getWritableDatabase();
	}

	/**
	 * Returns categories in query order, or null when the table yields none. Only the first object
	 * with id 2787 is kept. getCategoryByCursor can turn a stored 2051 row into an object with id
	 * 2787, so a real 2787 row and a converted one could otherwise both appear.
	 */
	public ArrayList<Info_Category> getAllCategory(){
		ArrayList<Info_Category> result = new ArrayList<Info_Category>();
		Cursor cursor = null;
		
		synchronized (mDB) {
			cursor = mDB.query(TABLE_CATEGORY, null, null, null, null, null, null);
		}
		
		boolean has = cursor.moveToFirst();
		while(has){
			Info_Category category = getCategoryByCursor(cursor);
			if(category.id.equals("2787")){
				boolean alreadyListed = false;
				for(int i =0;i<result.size();i++){
					Info_Category cat = result.get(i);
					
					if(cat.id.equals("2787")){
						alreadyListed = true;
						break;
					}
				}
				
				if(alreadyListed == false){
					result.add(category);
				}
			}else{
				result.add(category);
			}
			
			has = cursor.moveToNext();
		}
		
		cursor.close();
		if(result.size()==0){
			result = null;
		}
		return result;
	}
	
	public void addCategory(Info_Category category){
		ContentValues cv = getContentValuesByCategory(category);
		
		synchronized (mDB) {
			mDB.insert(TABLE_CATEGORY, null, cv);
		}
	}
	
	/**
	 * Upsert: the existence check and the following update or insert run under one lock, so no
	 * other call through this manager can slip in between them.
	 */
	public void modifyCategory(Info_Category category){
		String whereStr = CATEGORYID + "=?";
		String[] parms = new String[] {category.id};
		ContentValues cv = getContentValuesByCategory(category);
		
		synchronized (mDB) {
			Cursor cursor = mDB.query(TABLE_CATEGORY, null, whereStr, parms, null, null, null);
			boolean has = cursor.moveToFirst();
			if (has) {
				mDB.update(TABLE_CATEGORY, cv, whereStr, parms);
			}else{
				mDB.insert(TABLE_CATEGORY, null, cv);
			}
			cursor.close();
		}
	}
	
	public void removeCategory(String categoryId){
		String whereStr = CATEGORYID + "=?";
		String[] parms = new String[] {categoryId};
		
		synchronized (mDB) {
			mDB.delete(TABLE_CATEGORY, whereStr, parms);
		}
	}

	/**
	 * Maps every row of the given table to a movie, logging each one. Returns null rather than an
	 * empty list when the table has no rows.
	 */
	private ArrayList<Info_Movie> getAllMovies(String TableName) {
		ArrayList<Info_Movie> result = new ArrayList<Info_Movie>();
		Cursor cursor = null;

		synchronized (mDB) {
			cursor = mDB.query(TableName, null, null, null, null, null, null);
		}
		boolean has;
		has = cursor.moveToFirst();
		while (has) {
			Info_Movie movie = getMovieByCursor(cursor);
			
			TLog.ELog(this, movie);
			
			result.add(movie);
			has = cursor.moveToNext();
		}
		
		
		cursor.close();
		if(result.size() == 0){
			result = null;
		}
		return result;
	}

	/**
	 * Prepending each item reverses the order the query returned: rows A, B, C come back as C, B,
	 * A.
	 */
	public ArrayList<Info_Movie> getCollectMovies() {
		ArrayList<Info_Movie> rest = getAllMovies(TABLE_VMOIVE_COLLECT);
		ArrayList<Info_Movie> result = new ArrayList<Info_Movie>();
		
		if(rest == null){
			result = null;
		}
		else{
			for(Info_Movie item : rest){
			    result.add(0 , item);
			}
		}
		
		return result;
	}

	public ArrayList<Info_Movie> getPlayListMovies() {
		ArrayList<Info_Movie> rest = getAllMovies(TABLE_VMOIVE_PLAYLIST);
		ArrayList<Info_Movie> result = new ArrayList<Info_Movie>();
		
		if(rest == null){
			result = null;
		}
		else{
			for(Info_Movie item : rest){
			    result.add(0 , item);
			}
		}
		
		return result;
	}
	
	public ArrayList<Info_Movie> getDownloadMovies(){
		return getAllMovies(TABLE_VMOVIE_DOWNLOAD);
	}
	
	public ArrayList<Info_Movie> getDownloadInfo(){
		return getAllMovies(TABLE_VMOVIE_DOWNLOAD_INFO);
	}

	/**
	 * SQLiteDatabase.insert returns -1 instead of throwing when the row cannot be written, for
	 * example when the post_id is already present, so a duplicate yields false.
	 */
	private boolean addMovie(Info_Movie movie, String tableName) {
		ContentValues cv = getContentValuesByMovie(movie);

		synchronized (mDB) {
			long rowid = mDB.insert(tableName, null, cv);
			
			if(rowid == -1){
				return false;
			}
			
			return true;
		}
	}
	
	public boolean addMyCollectMovie(Info_Movie movie) {
		// Stamps the add time, which is stored in the time column and read back into movie.timer.
		movie.timer = System.currentTimeMillis();
		
		return addMovie(movie, TABLE_VMOIVE_COLLECT);
	}

	public boolean addPlayListMovie(Info_Movie movie) {
		movie.timer = System.currentTimeMillis();
		
		return addMovie(movie, TABLE_VMOIVE_PLAYLIST);
	}
	
	public boolean addDownloadMovie(Info_Movie movie){
		return addMovie(movie, TABLE_VMOVIE_DOWNLOAD);
	}
	
	public boolean addDownloadInfo(Info_Movie movie){
		return addMovie(movie, TABLE_VMOVIE_DOWNLOAD_INFO);
	}

	/**
	 * Deletes by post_id alone; the movie's other fields are not consulted. The returned row count
	 * goes to the log, and it is 0 when nothing matched.
	 */
	private void removeMovie(Info_Movie movie, String tableName) {
		String whereStr = POST_ID + "=?";
		String[] parms = new String[] { movie.postId };
		
		int rtn;
		synchronized (mDB) {
			rtn = mDB.delete(tableName, whereStr, parms);
		}
		
		TLog.ELog(this, "database delete "+movie.postId+", return " +rtn);	
	}

	public void removeMyCollectMovie(Info_Movie movie) {
		removeMovie(movie, TABLE_VMOIVE_COLLECT);
	}

	public void removePlayListMovie(Info_Movie movie) {
		removeMovie(movie, TABLE_VMOIVE_PLAYLIST);
	}
	
	public void removeDownloadMovie(Info_Movie movie){
		removeMovie(movie, TABLE_VMOVIE_DOWNLOAD);
	}
	
	/**
	 * Download info is keyed by title, so removal matches on title rather than post_id.
	 */
	public void removeDownloadInfo(String title){
		String whereStr = TITLE + "=?";
		String[] parms = new String[] { title };
		
		synchronized (mDB) {
			mDB.delete(TABLE_VMOVIE_DOWNLOAD_INFO, whereStr, parms);
		}
	}
	
	public void clearMyCollectMovie(){
		synchronized (mDB) {
			// A null where clause deletes every row in the table.
			mDB.delete(TABLE_VMOIVE_COLLECT, null, null);
		}
	}
	
	public void clearPlayList(){
		synchronized (mDB) {
			mDB.delete(TABLE_VMOIVE_PLAYLIST, null, null);
		}
	}

	private void modifyMovieInfo(Info_Movie movie, String tableName) {
		String whereStr = POST_ID + "=?";
		String[] parms = new String[] { movie.postId };
		ContentValues cv = getContentValuesByMovie(movie);

		synchronized (mDB) {
			Cursor cursor = mDB.query(tableName, null, whereStr, parms, null,
					null, null);
			boolean has = cursor.moveToFirst();
			if (has) {
				mDB.update(tableName, cv, whereStr, parms);
			} else {
				mDB.insert(tableName, null, cv);
			}
			cursor.close();
		}
	}

	public void modifyMyCollectMovie(Info_Movie movie) {
		modifyMovieInfo(movie, TABLE_VMOIVE_COLLECT);
	}

	public void modifyPlayListMovie(Info_Movie movie) {
		modifyMovieInfo(movie, TABLE_VMOIVE_PLAYLIST);
	}

	/**
	 * Returns an empty Info_Movie, not null, when no row matches. If several rows matched the last
	 * would win, but post_id is the primary key, so at most one can match.
	 */
	private Info_Movie getMovieById(String id, String tableName) {
		String whereStr = POST_ID + "=?";
		String[] parms = new String[] { id };
		Cursor cursor;
		
		synchronized (mDB) {
			cursor = mDB.query(tableName, null, whereStr, parms, null,
					null, null);
		}
		boolean has = cursor.moveToFirst();
		Info_Movie movie = new Info_Movie();
		while (has) {
			movie = getMovieByCursor(cursor);
			has = cursor.moveToNext();
		}
		cursor.close();
		return movie;
	}

	public Info_Movie getMyCollectMovieById(String id) {
		return getMovieById(id, TABLE_VMOIVE_COLLECT);
	}

	public Info_Movie getPlayListMovieById(String id) {
		return getMovieById(id, TABLE_VMOIVE_PLAYLIST);
	}
	
	public Info_Movie getDownloadMovieById(String id){
		return getMovieById(id, TABLE_VMOVIE_DOWNLOAD);
	}
	
	/**
	 * Works like getMovieById but matches on the title key of the download-info table, returning
	 * an empty Info_Movie when there is no match.
	 */
	public Info_Movie getDownloadInfoByTitle(String title){
		String whereStr = TITLE + "=?";
		String[] parms = new String[] {title};
		Cursor cursor;
		
		synchronized (mDB) {
			cursor = mDB.query(TABLE_VMOVIE_DOWNLOAD_INFO, null, whereStr, parms, null,
					null, null);
		}
		boolean has = cursor.moveToFirst();
		Info_Movie movie = new Info_Movie();
		while (has) {
			movie = getMovieByCursor(cursor);
			has = cursor.moveToNext();
		}
		cursor.close();
		return movie;
	}

	/**
	 * True when at least one row has this post_id; only the cursor's first move is needed.
	 */
	private boolean hasMovie(String post_id, String tableName) {
		String whereStr = POST_ID + "=?";
		String[] parms = new String[] {post_id};
		Cursor cursor;
		
		synchronized (mDB) {
			cursor = mDB.query(tableName, null, whereStr, parms, null, null, null);
		}
		
		boolean has =cursor.moveToFirst();
		cursor.close();
		return  has;
	}
	
	public boolean hasCollectMovie(String post_id){
		return hasMovie(post_id, TABLE_VMOIVE_COLLECT);
	}
	
	public boolean hasPlayMovie(String post_id){
		return hasMovie(post_id, TABLE_VMOIVE_PLAYLIST);
	}
	
	public boolean hasDownloadMovie(String post_id){
		return hasMovie(post_id, TABLE_VMOVIE_DOWNLOAD);
	}
	
	public boolean hasDownloadInfo(String title){
		String whereStr = TITLE + " = ? ";
		String parms[] = new String[] {title};
		Cursor cursor;
		
		synchronized (mDB) {
			cursor = mDB.query(TABLE_VMOVIE_DOWNLOAD_INFO, null, whereStr, parms, null, null, null);
		}
		
		boolean has =cursor.moveToFirst();
		cursor.close();
		return  has;
	}
	
	/**
	 * Saves the playback position for a post, keyed by post_id. Any exception is swallowed, so a
	 * failed write is silent.
	 */
	public void savePlayInfo(String postId,int section,int second){
		String whereStr = POST_ID + "=?";
		String[] parms = new String[] { postId };
		ContentValues cv = new ContentValues();
		cv.put(POST_ID, postId);
		cv.put(SECTION, section);
		cv.put(SECOND, second);
		
		try {
			synchronized (mDB) {
				Cursor cursor = mDB.query(TABLE_TIMER, null, whereStr, parms, null, null, null);
				boolean has = cursor.moveToFirst();
				if (has) {
					mDB.update(TABLE_TIMER, cv, whereStr, parms);
				} else {
					mDB.insert(TABLE_TIMER, null, cv);
				}
				cursor.close();
			}
			
			mDB.insert(TABLE_TIMER, null, cv);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Reads column 1, the section, from the post's timer row. Returns 0 when there is no row or
	 * any exception occurs.
	 */
	public int getLastPlaySection(String post_id){
		int result = 0;
		try {
			String whereStr = POST_ID + " = ? ";
			String parms[] = new String[] {post_id};
			Cursor cursor;
			synchronized (mDB) {
				cursor = mDB.query(TABLE_TIMER, null, whereStr, parms, null, null, null);
			}
			
			boolean has = cursor.moveToFirst();
			if(has){
				result = cursor.getInt(1);
			}
			cursor.close();
		} catch (Exception e) {
		}
		
		return result;
	}
	
	/**
	 * Works like getLastPlaySection but reads column 2, the second offset.
	 */
	public int getLastPlaySecond(String post_id){
		int result = 0;
		try {
			String whereStr = POST_ID + " = ? ";
			String[] parms = new String[] {post_id};
			Cursor cursor;
			
			synchronized (mDB) {
				cursor = mDB.query(TABLE_TIMER, null, whereStr, parms, null, null, null);
			}
			boolean has = cursor.moveToFirst();
			if(has){
				result = cursor.getInt(2);
			}
			cursor.close();
		} catch (Exception e) {
		}
		
		return result;
	}

	/**
	 * Besides mapping the row, this can write to the database: a row stored with id 2051 is
	 * deleted and re-added as 2787, and the returned object carries 2787. An id found in
	 * LZX_Constant.catID takes the cat_Name entry at the same index as its name.
	 */
	private Info_Category getCategoryByCursor(Cursor cursor) {
		Info_Category category = new Info_Category();

		category.id = cursor.getString(0);
		category.name = cursor.getString(1);
		
		for(int i = 0;i<LZX_Constant.catID.length;i++){
			String id = LZX_Constant.catID[i];
			// Once the id has become 2787, the 2051 branch cannot fire again, so the conversion
			// happens at most once per row. Later passes compare catID entries against 2787. The
			// re-added row holds only id and name, because title, description and thumbnail are
			// read after this loop.
			if(id.equals(category.id)){
				category.name = LZX_Constant.cat_Name[i];
			}else if(category.id.equals("2051")){
				removeCategory("2051");
				category.id = "2787";
				addCategory(category);
			}
		}
		
		if(category.name == null){
			category.name = cursor.getString(1);
		}
		
		// Columns 2 to 4 follow the category table's declared order: title, short_description,
		// thumbnail.
		category.title = cursor.getString(2);
		category.short_description = cursor.getString(3);
		category.thumbnail = cursor.getString(4);

		return category;
	}

	private ContentValues getContentValuesByCategory(Info_Category category) {
		ContentValues cv = new ContentValues();

		cv.put(CATEGORYID, category.id);
		cv.put(NAME, category.name);
		cv.put(TITLE, category.title);
		cv.put(SHORT_DESCRIPTION, category.short_description);
		cv.put(THUMBNAIL, category.thumbnail);

		return cv;
	}

	/**
	 * Indexes follow the movie-table column order, and index 7 (downloadmessage) is skipped. Any
	 * exception while reading time leaves timer at the value the new object started with.
	 */
	private Info_Movie getMovieByCursor(Cursor cursor) {
		Info_Movie movie = new Info_Movie();

		movie.postId = cursor.getString(0);
		movie.title = cursor.getString(1);
		movie.star = cursor.getString(2);
		movie.short_Description = cursor.getString(3);
		movie.thumbnail = cursor.getString(4);
		movie.categoryId = cursor.getString(5);
		movie.json = cursor.getString(6);
		try {
			movie.timer = cursor.getLong(8);
		} catch (Exception e) {
		}
		return movie;
	}

	/**
	 * downloadmessage is never set here, so inserts leave it null and updates leave its stored
	 * value as it was.
	 */
	private ContentValues getContentValuesByMovie(Info_Movie movie) {
		ContentValues cv = new ContentValues();

		cv.put(POST_ID, movie.postId);
		cv.put(TITLE, movie.title);
		cv.put(STAR, movie.star);
		cv.put(SHORT_DESCRIPTION, movie.short_Description);
		cv.put(THUMBNAIL, movie.thumbnail);
		cv.put(CATEGORYID, movie.categoryId);
		cv.put(JSON, movie.json);
		cv.put(TIME, movie.timer);

		return cv;
	}
}
