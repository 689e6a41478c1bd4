/*
 * Static manager over a greenDAO database named "magicbox_data2", holding one shared DaoMaster,
 * one session and DAOs for unsynced records (UnData), the user's own records (MyData) and likes.
 * init must run before the add, update, delete and load methods, because they use the static DAO
 * fields directly. The get*Dao methods build any missing master or session themselves. MyData rows
 * can be exported as a JSON array string, and likes can be moved to DataDbManager2 by copying them
 * and then clearing them here.
 */
package com.zalneno.magicbox.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zalneno.magicbox.DaoMaster;
import com.zalneno.magicbox.DaoSession;
import com.zalneno.magicbox.Like;
import com.zalneno.magicbox.LikeDao;
import com.zalneno.magicbox.MyData;
import com.zalneno.magicbox.MyDataDao;
import com.zalneno.magicbox.UnData;
import com.zalneno.magicbox.UnDataDao;
import com.zalneno.magicbox.base.LZX_Constant;

import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该类为用户数据存取管理器
 *
 */
public class DataDbManager {
	private static final String TAG = "DataDbManager";
	private static DaoMaster daoMaster;
	private static SQLiteDatabase db;
	private static DaoSession daoSession;
	private static UnDataDao unDataDao;
	private static MyDataDao myDataDao;
	private static LikeDao likeDao;
	/**
	 * getMyDataList clears and refills this one list and returns it, so a list handed out earlier
	 * changes on the next call.
	 */
	private static ArrayList<DataInfo> myDataList=new ArrayList<DataInfo>();
	
	public static void init(Context context)
	{
		daoMaster = getDaoMaster(context);
		daoSession=getDaoSession(context);
		unDataDao=getUnDataDao(context);
		myDataDao=getMyDataDao(context);
		likeDao=getLikeDao(context);
	}
	
	public static DaoMaster getDaoMaster(Context context) {
        if (daoMaster == null) 
        {
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "magicbox_data2", null);
            // db is assigned only here, the first time the master is built.
            db = helper.getWritableDatabase();
            daoMaster = new DaoMaster(db);
        }
        return daoMaster;
    }
	
	public static DaoSession getDaoSession(Context context) {
		if (daoSession == null) {
			if (daoMaster == null) {
				daoMaster = getDaoMaster(context);
			}
			daoSession = daoMaster.newSession();
		}
		return daoSession;
	}


	public static UnDataDao getUnDataDao(Context context) {
		if (unDataDao == null) {
			// Each getter builds the master and session it needs, so the getters work in any order
			// without init.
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
	
	public static MyDataDao getMyDataDao(Context context) {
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
	
	public static LikeDao getLikeDao(Context context)
	{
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
	
	/**
     * 增加一条未同步的数据
     *
     */
    public static void addUnData( String vId, int dl_ns ) {
    
    	// A null id lets insert assign a new row id. Only the identity, the video id and the
    	// download count (as a string, e.g. 3 becomes "3") are filled, in the eleventh slot that
    	// addMyData also uses for dl_ns.
    	UnData unData = new UnData( null, LZX_Constant.IMEI, vId, null , null , null , null, null, null, null, dl_ns+"", null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null );
    	unDataDao.insert(unData);
        Log.d(TAG, "Inserted new UnData, ID: " + unData.getId());
    }
	
	
	/**
     * 增加一条我的数据
     *
     */
    public static void addMyData( DataInfo info ) {
    	// Counts and times joined with "" are stored in their string form, and the trailing slots
    	// are left null.
    	MyData myData = new MyData( null, LZX_Constant.IMEI, info.vid , info.play_time , info.play_duration , info.share_time , info.delete_time, info.play_ns+"", info.share_ns+"", info.delete_ns+"", info.dl_ns+"", info.like_time+"", info.cancel_auto_delete_time+"", null, null, null, null, null, null, null, null, null, null, null, null, null, null );
    	myDataDao.insert(myData);
        Log.d(TAG, "Inserted new MyData, ID: " + myData.getId());
    }
	
    /**
     * 更新一条未同步的数据
     *
     */
    public static void updataUnData( DataInfo info ) {
    	
    	// Long.parseLong throws NumberFormatException if _id is null or not numeric.
    	// insertOrReplace then overwrites the row with that id, or inserts it if there is none.
    	UnData unData = new UnData(Long.parseLong(info._id), LZX_Constant.IMEI, info.vid , info.play_time , info.play_duration , info.share_time , info.delete_time, info.play_ns+"", info.share_ns+"", info.delete_ns+"", info.dl_ns+"", info.like_time+"", info.cancel_auto_delete_time+"", null, null, null, null, null, null, null, null, null, null, null, null, null, null );
    	unDataDao.insertOrReplace(unData);
        Log.d(TAG, "InsertOrReplace new UnData, ID: " + unData.getId());
    }
    
    /**
     * 根据数据ID删除未同步的数据
     *
     */
    public static void deleteUnDataByID( String _id ) {
    	QueryBuilder<UnData> qb = unDataDao.queryBuilder();
    	// The id column is compared with the string form of the id.
    	DeleteQuery<UnData> bd = qb.where(UnDataDao.Properties.Id.eq(_id)).buildDelete();
    	bd.executeDeleteWithoutDetachingEntities();
    }
    
    /**
     * 根据vID查询对应的ID,没有则返回-1
     *
     */
    public static Long getUnDataId( String vID ) {
    	QueryBuilder<UnData> qb = unDataDao.queryBuilder();
    	qb.where(UnDataDao.Properties.Vid.eq(vID));
    	// The id of the first matching row is returned, or -1 when no row has this vid.
    	if(qb.list().size() > 0 )
    		return qb.list().get(0).getId();
    	else
    		return -1L;
    }
    
    /**
     * 根据vID查询未同步数据
     *
     */
    public static UnData loadUnData( String vID ) {
    	// When no row matches, load is asked for key -1, which normally yields null.
    	return unDataDao.load( getUnDataId( vID ) );
    }
    
	/**
     * 查询所有我的数据
     * 
     */
    public static List<MyData>loadAllMyData(){
    	    	
        return myDataDao.loadAll();

    }

    
    /**
     * 把本地存储的所有我的数据转换为DataInfo列表
     * 
     */
    public static ArrayList<DataInfo> getMyDataList()
    {
    	
    	List<MyData> list=DataDbManager.loadAllMyData();
    	myDataList.clear();
    	for(int i=0;i<list.size();i++)
    	{
    		MyData myData=list.get(i);
    		
    		DataInfo info=new DataInfo(myData);
    		
    		myDataList.add(info);
    	}
    	return myDataList;
    }
    /**
     * 把本地存储mydata转换为JSON类数组
     * 
     */
    public static String DataToJson()
    {
    	// The result stays null when there are no MyData rows or a JSONException occurs. Otherwise
    	// it is an array with one object per row.
    	String s=null;
    	try {
		ArrayList<DataInfo> list=getMyDataList();
		
    	if (list.size() != 0) {
		JSONArray jsonA = new JSONArray();
			for (int i = 0; i < list.size(); i++) 
			{
				DataInfo info = list.get(i);
				
				JSONObject jsonO = new JSONObject();
				jsonO.put("identity", LZX_Constant.IMEI);
				// The video id is written under the key "id", not "vid".
				jsonO.put("id", info.vid);
				jsonO.put("play_time", info.play_time);
				jsonO.put("play_duration", info.play_duration);
				jsonO.put("share_time", info.share_time);
				jsonO.put("delete_time", info.delete_time);
				jsonO.put("play_ns", info.play_ns);
				jsonO.put("share_ns", info.share_ns);
				jsonO.put("delete_ns", info.delete_ns);
				jsonO.put("dl_ns", info.dl_ns);
				jsonO.put("like_time", info.like_time);
				jsonO.put("cancel_auto_delete_time", info.cancel_auto_delete_time);
				jsonA.put(jsonO);
			}		
				return jsonA.toString();
		}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return s;
    }
    
    /**
     * 删除所有存储的我的数据
     *
     */
    public static void deleteAllMyData() {
    	myDataDao.deleteAll();
    }
    
    /**
     * 添加收藏
     *
     */
    public static void addLike( String json ) {
    	 Like like = new Like( null, json );
         likeDao.insert(like);
         Log.d(TAG, "Inserted new Like, ID: " + like.getId());
    }
    
    /**
     * 查询该数据是否被收藏
     *
     */
    public static boolean isHasLike( String json ) {
    	boolean hasLike = false;
    	QueryBuilder<Like> qb = likeDao.queryBuilder();
        // A like matches only if its stored JSON is exactly the same string.
        qb.where(LikeDao.Properties.Json.eq(json));
        qb.buildCount().count();
        if( qb.buildCount().count() > 0 )
        	hasLike = true;
        return hasLike;
    }
    
    /**
     * 删除收藏
     *
     */
    public static void deleteLike( String json ) {
    	QueryBuilder<Like> qb = likeDao.queryBuilder();
    	DeleteQuery<Like> bd = qb.where(LikeDao.Properties.Json.eq(json)).buildDelete();
    	// The rows are removed in SQL, but entity objects already loaded in the session are not
    	// detached and may still be returned from its cache.
    	bd.executeDeleteWithoutDetachingEntities();
    	 Log.d(TAG, "deleteLike...................................");
    }
    
    /**
     * 查询所有收藏
     *
     */
    public static List<Like>loadAllLike(){
    	    	
        // Newest first by row id, while loadAllLike2 uses the DAO's default order.
        return likeDao.queryBuilder().orderDesc(LikeDao.Properties.Id).list();
    }
    public static List<Like>loadAllLike2()
    {
    	return 	likeDao.loadAll();
    }
    /**
     * 删除所有收藏
     *
     */
    public static void deleteAllLike() {
    	likeDao.deleteAll();
    }
    /**
     * 把这里的收藏复制到DataDbManager2
     *
     */
    public static void copyLikeData()
    {
    	List<Like> old = loadAllLike2();
    	for(int i=0;i<old.size();i++)
    	{
    		// Each old like entity is passed whole to DataDbManager2.addLike.
    		DataDbManager2.addLike(old.get(i));
    	}
    }
    /**
     * 复制收藏后清空这里的收藏
     *
     */
    public static void updateData()
    {
    	// Copying must come before the clear. If copyLikeData throws, deleteAllLike is never
    	// reached, so the likes here are kept.
    	copyLikeData();
    	deleteAllLike();
    }
}
