/*
 * Keeps the app's local records in one SQLite database through greenDAO, with static methods for
 * six tables. Every method shares one DaoMaster, one DaoSession and one cached DAO per table. init
 * must run before any add, load or delete method, because those methods call the static DAO fields
 * directly and not the lazy getters. The UnData and MyData rows hold per-video counters, and
 * MyData rows are turned into DataInfo objects and then into a JSON array. Like and UserLike rows
 * keep whole JSON strings, TempLike rows are found by a movie id kept in Tlike_0, and IsLike rows
 * are found by a movie id kept in Islike_1.
 */
package com.zalneno.magicbox.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zalneno.magicbox.base.LZX_Constant;
import com.zalneno.magicbox.http.JsonToObject;
import com.zalneno.magicbox.info.Info_Movie;
import com.zalneno.magicbox.new1.DaoMaster;
import com.zalneno.magicbox.new1.DaoSession;
import com.zalneno.magicbox.new1.IsLike;
import com.zalneno.magicbox.new1.IsLikeDao;
import com.zalneno.magicbox.new1.Like;
import com.zalneno.magicbox.new1.LikeDao;
import com.zalneno.magicbox.new1.MyData;
import com.zalneno.magicbox.new1.MyDataDao;
import com.zalneno.magicbox.new1.TempLike;
import com.zalneno.magicbox.new1.TempLikeDao;
import com.zalneno.magicbox.new1.UnData;
import com.zalneno.magicbox.new1.UnDataDao;
import com.zalneno.magicbox.new1.UserLike;
import com.zalneno.magicbox.new1.UserLikeDao;

import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataDbManager2 {
	
	private final static String TAG = "DataDbManager2";

	/**
	 * The master, the session and the open database are shared by every getter; db is set only
	 * when getDaoMaster builds the master.
	 */
	private static DaoMaster daoMaster;
	private static DaoSession daoSession;
	private static SQLiteDatabase db;
	
	/**
	 * These cached DAOs are read directly by the data methods, so until init or the matching
	 * getter has run, any of those calls throws NullPointerException.
	 */
	private static UnDataDao unDataDao;
	private static MyDataDao myDataDao;
	private static LikeDao likeDao;
	private static UserLikeDao userLikeDao;
	private static TempLikeDao tempLikeDao;
	private static IsLikeDao isLikeDao;
	
    /**
     * getMyDataList reuses this one list, clearing and refilling it on each call, so a list a
     * caller already holds changes on the next call.
     */
    private static ArrayList<DataInfo> myDataList = new ArrayList<DataInfo>();
 
	
	 /**
	  * Fills every static field up front; because each getter also builds a missing master or
	  * session itself, calling them in another order gives the same result.
	  */
	 public static void init(Context context){
	        daoMaster = getDaoMaster(context);
	        daoSession = getDaoSession(context);
	        unDataDao = getUnDataDao(context);
	        myDataDao = getMyDataDao(context);
	        likeDao = getLikeDao(context);
	        userLikeDao = getUserLikeDao(context);
	        tempLikeDao = getTempLikeDao(context);
	        isLikeDao = getIsLikeDao(context);
	    }

	
///////////////////////////////////////////////////////////////
	 public static DaoMaster getDaoMaster(Context context){
	        //此处数据库文件名为：magicbox_data3
		 	if (daoMaster == null) {
		 		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "magicbox_data3", null);
		 		// The writable database is opened once and kept open in db for as long as the
		 		// master is cached.
		 		db = helper.getWritableDatabase();
		 		daoMaster = new DaoMaster(db);
		 	}
		 	return daoMaster;
	    }

	 /**
	  * Makes one session on first use and returns that same session afterwards, so all DAOs share
	  * one identity scope.
	  */
	 public static DaoSession getDaoSession(Context context){
	 	if (daoSession == null) {
	 		if (daoMaster == null) {
	 			daoMaster = getDaoMaster(context);
	 		}
	 		daoSession = daoMaster.newSession();
	 	}
	 	return daoSession;
	 }

///////////////////////////////////////////////////////////////
	    public static UnDataDao getUnDataDao(Context context){
	        if (unDataDao == null) {
	        	if (daoSession == null) {
	        		if (daoMaster == null) {
	        			daoMaster = getDaoMaster(context);
	        		}
	        		daoSession = daoMaster.newSession();
	        	}
	        	unDataDao = daoSession.getUnDataDao();
	        }
	        return unDataDao;
	    }

	    public static MyDataDao getMyDataDao(Context context){
	        if (myDataDao == null) {
	        	if (daoSession == null) {
	        		if (daoMaster == null) {
	        			daoMaster = getDaoMaster(context);
	        		}
	        		daoSession = daoMaster.newSession();
	        	}
	        	myDataDao = daoSession.getMyDataDao();
	        }
	        return myDataDao;
	    }
	    
	    public static LikeDao getLikeDao(Context context){
	        if (likeDao == null) {
	        	if (daoSession == null) {
	        		if (daoMaster == null) {
	        			daoMaster = getDaoMaster(context);
	        		}
	        		daoSession = daoMaster.newSession();
	        	}
	        	likeDao = daoSession.getLikeDao();
	        }
	        return likeDao;
	    }
	    
	    public static UserLikeDao getUserLikeDao(Context context){
	        if (userLikeDao == null) {
	        	if (daoSession == null) {
	        		if (daoMaster == null) {
	        			daoMaster = getDaoMaster(context);
	        		}
	        		daoSession = daoMaster.newSession();
	        	}
	        	userLikeDao = daoSession.getUserLikeDao();
	        }
	        return userLikeDao;
	    }
	    
	    public static TempLikeDao getTempLikeDao(Context context){
	        if (tempLikeDao == null) {
	        	if (daoSession == null) {
	        		if (daoMaster == null) {
	        			daoMaster = getDaoMaster(context);
	        		}
	        		daoSession = daoMaster.newSession();
	        	}
	        	tempLikeDao = daoSession.getTempLikeDao();
	        }
	        return tempLikeDao;
	    }
	    
	    public static IsLikeDao getIsLikeDao(Context context){
	        if (isLikeDao == null) {
	        	if (daoSession == null) {
	        		if (daoMaster == null) {
	        			daoMaster = getDaoMaster(context);
	        		}
	        		daoSession = daoMaster.newSession();
	        	}
	        	isLikeDao = daoSession.getIsLikeDao();
	        }
	        return isLikeDao;
	    }
///////////////////////////////////////////////////////////////////
	    public static void addUnData(String vId, int dl_ns) {
	        // The id is null, so the database assigns it on insert and the log shows the new key;
	        // besides the identity and vid, only dl_ns is filled, as text (3 becomes "3"), and
	        // every other column is null.
	        UnData un = new UnData(null, LZX_Constant.Uniqid, vId, null, null, null, null, null, null, null, dl_ns + "", null, null, null,null,null,null,null,null,null,null,null,null,null,null,null,null);
	        unDataDao.insert(un);
	        Log.d(TAG, "Inserted new UnData, ID: " + un.getId());
	    }
	    
	    /**
	     * Copies every DataInfo field into a new MyData row with a null id and the current Uniqid
	     * as identity; the trailing unused columns stay null.
	     */
	    public static void addMyData(DataInfo dataInfo) {
	        // The time and duration fields go in as longs, and the *_ns, like_time and
	        // cancel_auto_delete_time fields are stored as text.
	        MyData my = new MyData(null, LZX_Constant.Uniqid, dataInfo.vid, dataInfo.play_time, dataInfo.play_duration, dataInfo.share_time, dataInfo.delete_time, dataInfo.play_ns+"", dataInfo.share_ns+"", dataInfo.delete_ns+"", dataInfo.dl_ns +"", dataInfo.like_time +"", dataInfo.cancel_auto_delete_time+"", null, null, null, null, null, null, null, null, null, null, null, null, null, null);
	        myDataDao.insert(my);
	        Log.d(TAG, "Inserted new MyData, ID: " + my.getId());
	    }
	    
	    ////////////如果以前的UnData里已有数据，则更新此数据，否则插入新的数据////////////////////////
	    public static void updataUnData(DataInfo dataInfo) {
	    	
	        // Long.parseLong throws NumberFormatException when _id is null or not a number; with a
	        // valid id, insertOrReplace overwrites every column of that row.
	        UnData un = new UnData(Long.parseLong(dataInfo._id), LZX_Constant.Uniqid, dataInfo.vid, dataInfo.play_time, dataInfo.play_duration, dataInfo.share_time, dataInfo.delete_time, dataInfo.play_ns+"", dataInfo.share_ns+"", dataInfo.delete_ns+"", dataInfo.dl_ns +"", dataInfo.like_time +"", dataInfo.cancel_auto_delete_time+"", null, null, null, null, null, null, null, null, null, null, null, null, null, null);
	        unDataDao.insertOrReplace(un);
	        Log.d(TAG, "InsertOrReplace new UnData, ID: " + un.getId());
	    }
	    
	    ////////////从UnData删除指定ID的数据//////////////////////////////
	    public static void deleteUnDataByID(String id) {
	        QueryBuilder<UnData> qb = unDataDao.queryBuilder();
	        DeleteQuery<UnData> bd = qb.where(UnDataDao.Properties.Id.eq(id)).buildDelete();
	        bd.executeDeleteWithoutDetachingEntities();
	    }
	    
	    ///////////////////////获取存在的vID下的ID/////////////////////////////////////////
	    public static Long getUnDataId(String vID){
	    	QueryBuilder<UnData> qb = unDataDao.queryBuilder();
	    	qb.where(UnDataDao.Properties.Vid.eq(vID));
	    	if (qb.list().size() > 0) {
	    		return qb.list().get(0).getId();
	    	}else{
	    		return (long) -1;
	    	}
	    	
	    }
	    
	    ////////////////读取某个UnData/////////////////////////////////////////////////
	    public static UnData loadUnData(String vID){
	    	// When the vid is absent this becomes load(-1), which returns null unless a row really
	    	// has id -1.
	    	return unDataDao.load(getUnDataId(vID));
	    }
	    ///////////////////////加载全部数据////////////////////////////////////
	    public static List<MyData> loadAllMyData() {
	        return myDataDao.loadAll();
	    }
	    
	    /**
	     * Wraps each MyData in a DataInfo, in the order loadAll returns them.
	     */
	    public static ArrayList<DataInfo> getMyDataList(){
	    	List<MyData> list = loadAllMyData();
	    	myDataList.clear();
	    	for (int i = 0; i < list.size(); i++) {
	    		MyData m = list.get(i);
	    		DataInfo d = new DataInfo(m);
	    		myDataList.add(d);
			}
	    	return myDataList;
	    }
	    
	    ///////////////////将数据库中的数据组装成json////////////////////////////////////
	    public static String DataToJson(){
	    	String json = null;
	    	JSONObject jsonO = null;
			try {
				ArrayList<DataInfo> list = getMyDataList();
				if(list.size()!=0){
					JSONArray jsonA = new JSONArray();
					for (int i = 0; i < list.size(); i++) {
						DataInfo dataInfo = list.get(i);
						jsonO = new JSONObject();
						// The identity written is the current Uniqid, not a value read back from
						// the row; the key "id" carries the vid.
						jsonO.put("identity", LZX_Constant.Uniqid);
						jsonO.put("id", dataInfo.vid);
						jsonO.put("play_time", dataInfo.play_time);
						jsonO.put("play_duration", dataInfo.play_duration);
						jsonO.put("share_time", dataInfo.share_time);
						jsonO.put("delete_time", dataInfo.delete_time);
						jsonO.put("play_ns", dataInfo.play_ns);
						jsonO.put("share_ns", dataInfo.share_ns);
						jsonO.put("delete_ns", dataInfo.delete_ns);
						jsonO.put("dl_ns", dataInfo.dl_ns);
						jsonO.put("like_time", dataInfo.like_time);
						jsonO.put("cancel_auto_delete_time", dataInfo.cancel_auto_delete_time);
						jsonA.put(jsonO);
					}
					json = jsonA.toString();
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    	return json;
	    }
	    
	    ////////////////////////删除所有数据///////////////////////////////////////
	    public static void deleteAllMyData() {
	    	myDataDao.deleteAll();
	    }

/////////////////////////////////////////////////////////////////////
	    ///////////将喜欢加入数据库中///////////////////////////////////////
	    public static void addLike(String json) {
	        // The time is stored in whole seconds, for example 12345 ms becomes 12.
	        Like like = new Like(null, json, System.currentTimeMillis()/1000);
	        likeDao.insert(like);
	        Log.d(TAG, "Inserted new Like, ID: " + like.getId());
	    }
	    
	    /**
	     * An overload for the other Like type: it stores that object's getJson text the same way
	     * as addLike(String).
	     */
	    public static void addLike( com.zalneno.magicbox.Like o ) {
	        Like lik = new Like(null, o.getJson(), System.currentTimeMillis()/1000);
	        likeDao.insert(lik);
	        Log.d(TAG, "Inserted new Like, ID: " + lik.getId());
	    }
	    
	    ///////////判断此电影是否已经在我的喜欢里//////////////////////
	    public static boolean isHasLike( String json ) {
			QueryBuilder<Like> qb = likeDao.queryBuilder();
			//////////////////判断是否已经有该值   
			qb.where(LikeDao.Properties.Json.eq( json ));
			qb.buildCount().count();
	        if (qb.buildCount().count() > 0) {
	          return true;
			}else{
				return false;
			}
	    }
	    
	    /////////////////删除喜欢
	    public static void deleteLike(String json) {
		    QueryBuilder<Like> qb = likeDao.queryBuilder();
		    DeleteQuery<Like> bd = qb.where(LikeDao.Properties.Json.eq( json )).buildDelete();
		    bd.executeDeleteWithoutDetachingEntities();
		    Log.d(TAG,  "deleteLike...................................");
		}
	    
	    ///////////取出like数据库中所有数据///////////////////////////////////////
	    public static List<Like> loadAllLike() {
	    	List<Like> like;
	    	try{
	        like=likeDao.queryBuilder().orderDesc(LikeDao.Properties.Id).list();
	    	}catch(Exception e){
	    	like=likeDao.loadAll();	
	    	}
	       return like;
	    }
	    
	    /**
	     * Plain loadAll with no ordering, used by copyLikeToTempLike.
	     */
	    public static List<Like> loadAllLike2() {
	       return likeDao.loadAll();
	    }
	    ////////////////////////删除所有喜欢///////////////////////////////////////
	    public static void deleAllLike() {
	    	likeDao.deleteAll();
	    }
	    
////////////////////user like///////////////////////////////////////////////////////////////
	    //////////////////删除所有userlike//////////////////////////////////////////////////	    
	    public static void deleteAllUserLike() {
	    	   userLikeDao.deleteAll();
	    }
	    
	    //////////////////加入userlike//////////////////////////////////////////////////
	    public static void addUserLike(String json) {
	        // Only the JSON column is filled; the id is null so one is assigned, and the other ten
	        // columns are null.
	        UserLike userlike = new UserLike(null, json,  null, null, null, null, null, null, null, null, null, null);
	        userLikeDao.insert(userlike);
	        Log.d(TAG, "Inserted new UserLike, ID: " + userlike.getId());
	    }
	     
	    ////////////////////取出userlike///////////////////////////////////////////////
	    public static List<UserLike> loadAllUserLike() {
	    	List<UserLike> userlike;
	    	try{
	        // Newest first by id, with the same loadAll fallback as loadAllLike.
	        userlike=userLikeDao.queryBuilder().orderDesc(UserLikeDao.Properties.Id).list();
	        }catch(Exception e){
	        	userlike=userLikeDao.loadAll();	
	        }
	       return userlike;
	    }

	  //////////////////将like赋给tempLike/////////////////////////////////////// 
	    
	    public static void copyLikeToTempLike(){
	    	List<Like> list = loadAllLike2();
	    	for (int i = 0; i < list.size(); i++) {
				Like like = list.get(i);
				Info_Movie temp=new Info_Movie();
				addTempLike(JsonToObject.getMoliheMovie(like.getJson(), temp).id, 1, like.getTime());
			}
	    }
	    
	  //////////////////将收藏加入templike//////////////////////////////////////////////////	    
	    
	    public static void addTempLike(String pid_json, int is_like, long like_time) {
	    	// Tlike_0 holds the movie id that isHasTempLike, getTempLikeId and deleteTempLike
	    	// query; is_like and like_time are stored as text, for example 1 and 42 become "1" and
	    	// "42".
	    	TempLike tempLike = new TempLike(null, pid_json, is_like+"",like_time+"" , null, null, null, null, null, null, null);
	        tempLikeDao.insert(tempLike);
	        Log.d(TAG, "Inserted new TempLike, ID: " + tempLike.getId());
	    }
	    
	    ///////////判断此电影是否已经在tempLike里//////////////////////
	    public static boolean isHasTempLike( String pid ) {
			QueryBuilder<TempLike> qb = tempLikeDao.queryBuilder();
			//////////////////判断是否已经有该值   
			qb.where(TempLikeDao.Properties.Tlike_0.eq( pid ));
			qb.buildCount().count();
	        if (qb.buildCount().count() > 0) {
	          return true;
			}else{
				return false;
			}
	    }
	    
		 ////////////////////更新TempLike///////////////////////////////////////
		 
	    public static void updataTempLike(String pid_json, int is_like, long like_time) {
	    	
	    	// Only an existing row is rewritten, because getTempLikeId gives -1 when none matches,
	    	// so a new pid is never inserted here; the rewrite sets the seven remaining columns to
	    	// null.
	    	long id = getTempLikeId(pid_json);
	    	if (id >= 0) {
	    		TempLike tempLike = new TempLike(id, pid_json, is_like +"", like_time + "", null, null, null, null, null, null, null);
		        tempLikeDao.insertOrReplace(tempLike);
		        Log.d(TAG, "InsertOrReplace new TempLike, ID: " + tempLike.getId());
			}
	    }
	    
	 ///////////////////////获取存在的pid_json下的ID/////////////////////////////////////////
	    public static Long getTempLikeId(String pid_json){
	    	// Returns the key of the first TempLike whose Tlike_0 matches, or -1.
	    	QueryBuilder<TempLike> qb = tempLikeDao.queryBuilder();
	    	qb.where(TempLikeDao.Properties.Tlike_0.eq(pid_json));
	    	if (qb.list().size() > 0) {
	    		return qb.list().get(0).getId();
	    	}else{
	    		return (long) -1;
	    	}
	    	
	    }
	      
	  //////////////////删除tempLike/////////////////////////////////////// 
	    public static void deleteTempLike( int pid ) {
		    QueryBuilder<TempLike> qb = tempLikeDao.queryBuilder();
		    DeleteQuery<TempLike> bd = qb.where(TempLikeDao.Properties.Tlike_0.eq( pid )).buildDelete();
		    bd.executeDeleteWithoutDetachingEntities();
		    Log.d(TAG,  "deleteTempLike...................................");
		}
	  
	  ////////////////////取出templike///////////////////////////////////////////////
	    public static List<TempLike> loadAllTempLike() {
	       return tempLikeDao.loadAll();
	    }
	    
	  ////////////////////删除所有templike///////////////////////////////////////////////
	    public static void deleteAllTempLike() {
	    	tempLikeDao.deleteAll();
	    }
	    
	 /////////////////////////////////////////////////////////////////////////////////   
	    public static  IsLike loadIsLike(long id) {
	    	return isLikeDao.load(id);
	    }
	    
		/**
		 * The caller chooses the key, so insertOrReplace overwrites any row that already has that
		 * id; islike is stored as text and movieId goes into Islike_1.
		 */
		public static void addIsLike(long id, int islike, String movieId) {
			IsLike isl = new IsLike(id, islike + "", movieId, null,
					null, null, null, null, null, null, null);
			isLikeDao.insertOrReplace(isl);
		}

		public static void delIsLike(String movieId) {
			QueryBuilder<IsLike> qb = isLikeDao.queryBuilder();
			DeleteQuery<IsLike> bd = qb.where(
					IsLikeDao.Properties.Islike_1.eq(movieId)).buildDelete();
			// The matching rows must be listed before the delete runs, because afterwards the
			// query finds nothing left to detach.
			List<IsLike> removed = qb.list();
			bd.executeDeleteWithoutDetachingEntities();
			// Detaching drops the deleted rows from the session cache, so a later loadIsLike on
			// their ids does not return a stale cached entity.
			for (IsLike r : removed) {
				isLikeDao.detach(r);
			}

			Log.d(TAG, "delIsLike...................................");
		}
		
		/**
		 * Rewrites the first row for this movieId with islike "0" and nulls in the other columns;
		 * if no row has that movieId, nothing is written.
		 */
		public static void updataIsLike(String movieId) {
			long id = getIsLikeId(movieId);
			if (id >= 0) {
				IsLike isl = new IsLike(id, 0+"", movieId, null, null, null,
						null, null, null, null, null);
				isLikeDao.insertOrReplace(isl);
				Log.d(TAG, "updateIsLike...................................");
			}
		}
		
		///////////////////////获取存在的movieId下的ID/////////////////////////////////////////
	    public static Long getIsLikeId(String movieId){
	    	// Returns the key of the first IsLike whose Islike_1 equals movieId, or -1.
	    	QueryBuilder<IsLike> qb = isLikeDao.queryBuilder();
	    	qb.where(IsLikeDao.Properties.Islike_1.eq(movieId));
	    	if (qb.list().size() > 0) {
	    		return qb.list().get(0).getId();
	    	}else{
	    		return (long) -1;
	    	}
	    	
	    }
	    
	  ////////////////////删除所有IsLike///////////////////////////////////////////////
	    public static void deleteAllIsLike() {
	    	isLikeDao.deleteAll();
	    }
}
