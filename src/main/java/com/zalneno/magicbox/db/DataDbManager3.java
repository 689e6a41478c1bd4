/*
 * Wraps one greenDAO SQLite database named "magicbox_data4" behind static helpers. The first
 * getter call opens a single writable connection, a DaoMaster and a DaoSession, and each per-table
 * DAO is then cached in a static field. init must run before the insert, query and delete helpers,
 * because they read those DAO fields with no null check. The helpers build entity objects whose
 * unused columns are null, then call insert, insertOrReplace, load or query-builder count and
 * delete queries. MyData rows are copied into a shared DataInfo list and can be turned into a JSON
 * array. Like rows hold a JSON string, a seconds timestamp and four device/user collect and post
 * flags.
 */
package com.zalneno.magicbox.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zalneno.magicbox.base.LZX_Constant;
import com.zalneno.magicbox.new2.DaoMaster;
import com.zalneno.magicbox.new2.DaoSession;
import com.zalneno.magicbox.new2.DeviceLike;
import com.zalneno.magicbox.new2.DeviceLikeDao;
import com.zalneno.magicbox.new2.IsLike;
import com.zalneno.magicbox.new2.IsLikeDao;
import com.zalneno.magicbox.new2.Like;
import com.zalneno.magicbox.new2.LikeDao;
import com.zalneno.magicbox.new2.LoginLike;
import com.zalneno.magicbox.new2.LoginLikeDao;
import com.zalneno.magicbox.new2.MyData;
import com.zalneno.magicbox.new2.MyDataDao;
import com.zalneno.magicbox.new2.TempLike;
import com.zalneno.magicbox.new2.TempLikeDao;
import com.zalneno.magicbox.new2.UnData;
import com.zalneno.magicbox.new2.UnDataDao;

import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据库管理类
 * 
 */
public class DataDbManager3 {

	private static final String TAG = "DataDbManager3";

	/**
	 * Each getter sets this session, master or DAO only while the field is still null, and later
	 * calls reuse the same object.
	 */
	private static DaoSession daoSession;
	private static DaoMaster daoMaster;
	/**
	 * Assigned only inside getDaoMaster, when the master is first created.
	 */
	private static SQLiteDatabase db;
	private static UnDataDao unDataDao;
	private static MyDataDao myDataDao;
	private static LikeDao likeDao;
	private static TempLikeDao tempLikeDao;

	private static DeviceLikeDao deviceLikeDao;
	private static LoginLikeDao loginLikeDao;
	private static IsLikeDao isLikeDao;
	/**
	 * One list shared by every call to getMyDataList, which clears and refills it, so a list
	 * returned earlier changes on the next call.
	 */
	private static ArrayList<DataInfo> myDataList = new ArrayList<DataInfo>();

	/**
	 * 初始化Dao服务
	 * 
	 * @param context
	 */
	public static void init(Context context) {
		// Each getter creates a missing master or session by itself, so after the first line the
		// rest reuse the objects it cached.
		daoMaster = DataDbManager3.getDaoMaster(context);
		daoSession = DataDbManager3.getDaoSession(context);
		unDataDao = DataDbManager3.getUnDataDao(context);
		myDataDao = DataDbManager3.getMyDataDao(context);
		likeDao = DataDbManager3.getLikeDao(context);
		tempLikeDao = DataDbManager3.getTempLikeDao(context);
		isLikeDao = DataDbManager3.getIsLikeDao(context);
		deviceLikeDao = DataDbManager3.getDevieLikeDao(context);
		loginLikeDao = DataDbManager3.getLoginLikeDao(context);

	}

	/**
	 * 取得DaoMaster
	 * 
	 * @param context
	 * @return
	 */
	public static DaoMaster getDaoMaster(Context context) {
		if (daoMaster == null) {
			// greenDAO's DevOpenHelper drops and recreates all tables when the schema version
			// changes, so stored rows do not survive that change.
			DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(
					context, "magicbox_data4", null);
			db = helper.getWritableDatabase();
			// 注意：该数据库连接属于DaoMaster，所以多个 Session 指的是相同的数据库连接。
			daoMaster = new DaoMaster(db);
		}
		return daoMaster;
	}

	/**
	 * 取得DaoSession
	 * 
	 * @param context
	 * @return
	 */
	public static DaoSession getDaoSession(Context context) {
		// newSession gives a session with its own entity cache, and every DAO below is taken from
		// this one cached session.
		if (daoSession == null) {
			if (daoMaster == null) {
				daoMaster = getDaoMaster(context);
			}
			daoSession = daoMaster.newSession();
		}
		return daoSession;
	}

	/**
	 * 取得UnDataDao
	 * 
	 * @param context
	 * @return
	 */
	public static UnDataDao getUnDataDao(Context context) {
		// All DAO getters follow the same lazy chain: master, then session, then DAO, each built
		// only when null. Once a DAO is cached, the context argument is ignored.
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

	/**
	 * 取得MyDataDao
	 * 
	 * @param context
	 * @return
	 */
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

	/**
	 * 取得LikeDao
	 * 
	 * @param context
	 * @return
	 */
	public static LikeDao getLikeDao(Context context) {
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
	 * 取得TempLikeDao
	 * 
	 * @param context
	 * @return
	 */
	public static TempLikeDao getTempLikeDao(Context context) {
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

	/**
	 * 取得IsLikeDao
	 * 
	 * @param context
	 * @return
	 */
	public static IsLikeDao getIsLikeDao(Context context) {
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

	public static DeviceLikeDao getDevieLikeDao(Context context) {
		if (deviceLikeDao == null) {
			if (daoSession == null) {
				if (daoMaster == null) {
					daoMaster = getDaoMaster(context);
				}
				daoSession = daoMaster.newSession();
			}
			deviceLikeDao = daoSession.getDeviceLikeDao();
		}
		return deviceLikeDao;
	}

	public static LoginLikeDao getLoginLikeDao(Context context) {
		if (loginLikeDao == null) {
			if (daoSession == null) {
				if (daoMaster == null) {
					daoMaster = getDaoMaster(context);
				}
				daoSession = daoMaster.newSession();
			}
			loginLikeDao = daoSession.getLoginLikeDao();
		}
		return loginLikeDao;
	}

	/**
	 * 添加UnData表
	 * 
	 * @param vId
	 *            视频ID
	 * @param dl_ns
	 */
	public static void addUnData(String vId, int dl_ns) {
		// With a null id, insert assigns the row key and writes it back into the entity, which is
		// why the log can print it. Only uniqid, vid and dl_ns are set, and dl_ns 3 is stored as
		// the text "3".
		UnData unData = new UnData(null, LZX_Constant.Uniqid, vId, null, null,
				null, null, null, null, null, dl_ns + "", null, null, null,
				null, null, null, null, null, null, null, null, null, null,
				null, null, null);
		unDataDao.insert(unData);
		Log.d(TAG, "Inserted new UnData, ID: " + unData.getId());
	}

	/**
	 * 添加MyData表
	 * 
	 * @param info
	 *            数据
	 */
	public static void addMyData(DataInfo info) {
		// DataInfo fields are passed in constructor order, and the counters and times after
		// delete_time become text, so play_ns 5 is stored as "5". Every later column is null.
		MyData myData = new MyData(null, LZX_Constant.Uniqid, info.vid,
				info.play_time, info.play_duration, info.share_time,
				info.delete_time, info.play_ns + "", info.share_ns + "",
				info.delete_ns + "", info.dl_ns + "", info.like_time + "",
				info.cancel_auto_delete_time + "", null, null, null, null,
				null, null, null, null, null, null, null, null, null, null);
		myDataDao.insert(myData);
		Log.d(TAG, "Inserted new MyData, ID: " + myData.getId());
	}

	/**
	 * 更新或插入UnData表
	 * 
	 * @param info
	 *            数据
	 */
	public static void updataUnData(DataInfo info) {
		// Long.parseLong throws NumberFormatException for a null or non-numeric _id before
		// anything is written. insertOrReplace overwrites the row with that key, or adds it, so
		// columns left null here become null in the stored row.
		UnData unData = new UnData(Long.parseLong(info._id),
				LZX_Constant.Uniqid, info.vid, info.play_time,
				info.play_duration, info.share_time, info.delete_time,
				info.play_ns + "", info.share_ns + "", info.delete_ns + "",
				info.dl_ns + "", info.like_time + "",
				info.cancel_auto_delete_time + "", null, null, null, null,
				null, null, null, null, null, null, null, null, null, null);
		unDataDao.insertOrReplace(unData);
		Log.d(TAG, "InsertOrReplace new UnData, ID: " + unData.getId());

	}

	/**
	 * 删除UnData表数据
	 * 
	 * @param _id
	 *            数据表中的ID
	 */
	public static void deleteUnDataByID(String _id) {


		// The delete runs as SQL. executeDeleteWithoutDetachingEntities leaves any UnData objects
		// already held in the session cache attached.
		QueryBuilder<UnData> qb = unDataDao.queryBuilder();
		DeleteQuery<UnData> bd = qb.where(
				UnDataDao.Properties.Id.eq(_id)).buildDelete();
		bd.executeDeleteWithoutDetachingEntities();

	}

	/**
	 * 根据视频_id得到数据表中的ID
	 * 
	 * @param vID
	 *            视频id
	 */
	public static Long getUnDataId(String vID) {
		// When several rows share the vid, the key of the first match is returned. -1 means no row
		// matched.
		QueryBuilder<UnData> qb = unDataDao.queryBuilder();
		qb.where(UnDataDao.Properties.Vid.eq(vID));
		if (qb.list().size() > 0) {
			return qb.list().get(0).getId();
		}
		return -1L;
	}

	/**
	 * 根据视频_id加载数据
	 * 
	 * @param vID
	 *            视频id
	 */
	public static UnData loadUnData(String vID) {

		// load returns null when no row has the key, which includes the -1 from getUnDataId.
		return unDataDao.load(getUnDataId(vID));
	}

	/**
	 * 加载询所有MyData
	 * 
	 * @return
	 */
	public static List<MyData> loadAllMyData() {
		return myDataDao.loadAll();
	}

	public static ArrayList<DataInfo> getMyDataList() {
		// Each MyData row becomes a DataInfo through its constructor. An empty table leaves the
		// shared list empty, not null.
		List<MyData> list = loadAllMyData();
		myDataList.clear();
		for (int i = 0; i < list.size(); i++) {

			MyData myData = list.get(i);
			DataInfo info = new DataInfo(myData);
			myDataList.add(info);
		}
		return myDataList;
	}

	/**
	 * 把所有MyData的数据生成字符串返回
	 * 
	 * @return
	 */
	public static String DataToJson() {
		// The method returns null both for an empty table and after a JSONException. Otherwise it
		// returns one JSON object per row, so two rows give "[{...},{...}]".
		String s = null;
		try {
			ArrayList<DataInfo> list = getMyDataList();
			if (list.size() != 0) {
				JSONArray jsonA = new JSONArray();
				for (int i = 0; i < list.size(); i++) {
					DataInfo info = list.get(i);
					JSONObject jsonO = new JSONObject();
					// identity is the current LZX_Constant.Uniqid for every object, not the uniqid
					// stored in the row.
					jsonO.put("identity", LZX_Constant.Uniqid);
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
					jsonO.put("cancel_auto_delete_time",
							info.cancel_auto_delete_time);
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
	 * Only the table is cleared. myDataList keeps its old entries until getMyDataList runs again.
	 */
	public static void deleteAllMyData() {
		myDataDao.deleteAll();
	}

	/**
	 * 插入Like表
	 * 
	 * @param json
	 *            数据
	 * @param isdevicecollect
	 *            是否已经被当前设备 收藏
	 * @param deviceneedtopost
	 *            当前设备收藏后是否需要提交到后台
	 * @param isuniqidcollect
	 *            是否已经被当前用户收藏
	 * @param uniqidneedtopost
	 *            当前用户是否需要提交到后台
	 */
	public static void addLike(String json, boolean isdevicecollect,
			boolean deviceneedtopost, boolean isuniqidcollect,
			boolean uniqidneedtopost) {
		// The timestamp is Unix seconds (milliseconds divided by 1000). A null id lets insert
		// assign the key.
		Like like = new Like(null, json, System.currentTimeMillis() / 1000,
				isdevicecollect, deviceneedtopost, isuniqidcollect,
				uniqidneedtopost);
		likeDao.insert(like);
		Log.d(TAG, "Inserted new Like, ID: " + like.getId());
	}

	/**
	 * The Like constructor takes its flags in the order isdevicecollect, deviceneedtopost,
	 * isuniqidcollect, uniqidneedtopost, so this row is device-collected with both posts pending.
	 * Because this is a plain insert, an id already in the table fails with a SQLite constraint
	 * error.
	 */
	public static void addLikebyDevice(Long id, String json) {
		Like like = new Like(id, json, System.currentTimeMillis() / 1000, true,
				true, false, true);
		likeDao.insert(like);
		Log.d(TAG, "Inserted new Like, ID: " + like.getId());
	}
	
	
	/**
	 * Unlike the other adders, the timestamp comes from the caller and nothing is logged.
	 */
	public static void addLikebyPerproperty(Long id, String json,Long time,Boolean isdevicecollect,Boolean deviceneedtopost,Boolean isuniqidcollect,Boolean uniqidneedtopost) 
	{
		Like like = new Like(id, json, time, isdevicecollect,
				deviceneedtopost, isuniqidcollect,
				uniqidneedtopost);
		likeDao.insert(like);
	}

	/**
	 * After a device post succeeds, deviceneedtopost becomes false while uniqidneedtopost stays
	 * true. The row with this id is overwritten and its time is reset to now.
	 */
	public static void updatepostLikebyDeviceSuccess(Long id, String json) {
		Like like = new Like(id, json, System.currentTimeMillis() / 1000, true,
				false, false, true);
		likeDao.insertOrReplace(like);
		Log.d(TAG, "Inserted new Like, ID: " + like.getId());
	}

	/**
	 * The row is user-collected with its user post pending, and both device flags are false.
	 */
	public static void addLikebyUniqid(Long id, String json) {
		Like like = new Like(id, json, System.currentTimeMillis() / 1000, false,
				false, true, true);
		likeDao.insert(like);
		Log.d(TAG, "Inserted new Like, ID: " + like.getId());
	}

	/**
	 * This sets the same flags as addLikebyUniqid but clears uniqidneedtopost, and it replaces the
	 * row instead of inserting one.
	 */
	public static void updatepostLikebyUniqid(Long id, String json) {
		Like like = new Like(id, json, System.currentTimeMillis() / 1000, false,
				false, true, false);
		likeDao.insertOrReplace(like);
		Log.d(TAG, "Inserted new Like, ID: " + like.getId());
	}

	/**
	 * The row is collected by both device and user, with neither post pending.
	 */
	public static void updatepostLikebysync(Long id, String json) {
		Like like = new Like(id, json, System.currentTimeMillis() / 1000, true,
				false, true, false);
		likeDao.insertOrReplace(like);
		Log.d(TAG, "Inserted new Like, ID: " + like.getId());
	}

	/**
	 * The caller's Like is stored as it is, so its own timestamp and flags are kept.
	 */
	public static void updatepostLikebycancle(Like like) {
		likeDao.insertOrReplace(like);
		Log.d(TAG, "Inserted new Like, ID: " + like.getId());
	}

	/**
	 * 添加Like表
	 * 
	 * @param temp
	 *            like
	 */
	public static void addLike(Like temp) {
		// temp's json and flags are copied into a new row that gets a fresh key and the current
		// time. temp itself is not inserted, so its id stays unchanged.
		Like like = new Like(null, temp.getJson(),
				System.currentTimeMillis() / 1000, temp.getIsdevicecollect(),
				temp.getDeviceneedtopost(), temp.getIsuniqidcollect(),
				temp.getUniqidneedtopost());
		likeDao.insert(like);
		Log.d(TAG, "Inserted new Like, ID: " + like.getId());
	}

	/**
	 * 更新Like表
	 * 
	 * @param temp
	 *            like
	 */
	public static void updateLike(Like temp) {
		// temp's id is kept, so insertOrReplace overwrites that row. Only the timestamp changes to
		// now.
		Like like = new Like(temp.getId(), temp.getJson(),
				System.currentTimeMillis() / 1000, temp.getIsdevicecollect(),
				temp.getDeviceneedtopost(), temp.getIsuniqidcollect(),
				temp.getUniqidneedtopost());
		likeDao.insertOrReplace(like);
		Log.d(TAG, "Inserted new Like, ID: " + like.getId());
	}

	/**
	 * 查找LikeDao 所有数据
	 */
	public static List<Like> loadAllLike() {
		return likeDao.loadAll();
	}

	/**
	 * 清空LikeDao 所有数据
	 */
	public static void deleteAllLike() {
		likeDao.deleteAll();
	}

	/**
	 * 判断Like是否有json字段
	 * 
	 * @param json
	 *            查询数据
	 */
	public static boolean isHasLike(String json) {
		// Rows are counted when their json text is exactly equal to the argument, so the same JSON
		// with different spacing does not match.
		QueryBuilder<Like> qb = likeDao.queryBuilder();
		qb.where(LikeDao.Properties.Json.eq(json));
		qb.buildCount().count();
		return qb.buildCount().count() > 0;
	}

	/**
	 * 判断Like表中是否有该json并且已被当前用户收藏
	 */
	public static boolean isHasLikebyjsonandisuniqidcollect(String json) {
		// Conditions passed to a single where call are combined with AND.
		QueryBuilder<Like> qb = likeDao.queryBuilder();
		qb.where(LikeDao.Properties.Json.eq(json),
				LikeDao.Properties.Isuniqidcollect.eq(true));
		qb.buildCount().count();
		return qb.buildCount().count() > 0;
	}

	/**
	 * Despite the parameter name, the value is compared against the row key.
	 */
	public static boolean isHasLikebyid(String json) {
		QueryBuilder<Like> qb = likeDao.queryBuilder();
		qb.where(LikeDao.Properties.Id.eq(json));
		qb.buildCount().count();
		return qb.buildCount().count() > 0;
	}

	public static void delLikebyid(String movieId) {

		QueryBuilder<Like> qb = likeDao.queryBuilder();
		DeleteQuery<Like> bd = qb.where(IsLikeDao.Properties.Id.eq(movieId))
				.buildDelete();
		bd.executeDeleteWithoutDetachingEntities();
		Log.d(TAG, "delLikebyid...................................");

	}

	/**
	 * 加载单个like数据
	 * 
	 * @param id
	 */
	public static Like loadLikebyId(long id) {
		// load returns null when no row has this key.
		return likeDao.load(id);
	}

	/**
	 * 加载单个IsLike数据
	 * 
	 * @param id
	 */
	public static IsLike loadIsLike(long id) {
		return isLikeDao.load(id);
	}

	/**
	 * 加载所有IsLike数据
	 */
	public static List<IsLike> loadAllIsLike() {
		return isLikeDao.loadAll();
	}

	/**
	 * 添加IsLike表
	 * 
	 * @param id
	 * @param islike
	 *            视频是否被收藏 1：被收藏 0：未收藏
	 * @param movieId
	 *            视频id
	 */
	public static void addIsLike(long id, int islike, String movieId) {
		// islike is stored as text ("1" or "0") in the second column and movieId in the third.
		// insertOrReplace overwrites any row with the same id.
		IsLike like = new IsLike(id, islike + "", movieId, null, null, null,
				null, null, null, null, null);
		isLikeDao.insertOrReplace(like);
	}

	/**
	 * 删除Like表
	 * 
	 * @param json
	 *            查询数据
	 */
	public static void deleteLike(String json) {
		QueryBuilder<Like> qb = likeDao.queryBuilder();
		DeleteQuery<Like> bd = qb.where(LikeDao.Properties.Json.eq(json))
				.buildDelete();
		bd.executeDeleteWithoutDetachingEntities();
		Log.d(TAG, "deleteLike...................................");
	}

	/**
	 * 删除IsLike表
	 * 
	 * @param movieId
	 *            根据视频id删除数据
	 */
	public static void delIsLike(String movieId) {
		// movieId is matched against Islike_1, the column that addIsLike fills with the movie id.
		QueryBuilder<IsLike> qb = isLikeDao.queryBuilder();
		DeleteQuery<IsLike> bd = qb.where(
				IsLikeDao.Properties.Islike_1.eq(movieId)).buildDelete();
		bd.executeDeleteWithoutDetachingEntities();
		Log.d(TAG, "delIsLike...................................");

	}

	/**
	 * 根据视频_id更新IsLike表 islike变成0
	 * 
	 * @param movieId
	 *            视频id
	 */
	public static void updataIsLike(String movieId) {

		// Only an existing row is rewritten, because -1 from getIsLikeId means no match and
		// nothing is written. The replacement sets every column after the movie id to null.
		long id = getIsLikeId(movieId);
		if (id >= 0) {
			IsLike like = new IsLike(id, 0 + "", movieId, null, null, null,
					null, null, null, null, null);
			isLikeDao.insertOrReplace(like);
			Log.d(TAG, "updateIsLike...................................");

		}

	}

	/**
	 * 根据视频_id得到数据表中的id
	 * 
	 * @param movieId视频id
	 */
	public static Long getIsLikeId(String movieId) {
		// When several rows share the movie id, the key of the first match is returned. -1 means
		// none matched.
		QueryBuilder<IsLike> qb = isLikeDao.queryBuilder();
		qb.where(IsLikeDao.Properties.Islike_1.eq(movieId));
		if (qb.list().size() > 0) {
			return qb.list().get(0).getId();
		}
		return -1L;
	}

	/**
	 * 添加TempLike表
	 * 
	 * @param id
	 * @param islike
	 *            视频是否被收藏 1：被收藏 0：未收藏
	 * @param movieId
	 *            视频id
	 */
	public static void addTempLike(long id, int islike, String movieId) {
		// Here movieId goes into the second column (Tlike_0) and islike into the third, the
		// reverse of IsLike. Because this is a plain insert, an id already present raises a
		// constraint error.
		TempLike like = new TempLike(id, movieId, islike + "", null, null, null,
				null, null, null, null, null);
		tempLikeDao.insert(like);
		Log.d(TAG, "Inserted new TempLike, ID: " + like.getId());

	}

	/***
	 * 判断是否有这个收藏
	 */

	public static boolean isHasTempLike(String pid) {
		// Tlike_0 is the column that addTempLike fills with the movie id.
		QueryBuilder<TempLike> qb = tempLikeDao.queryBuilder();
		qb.where(TempLikeDao.Properties.Tlike_0.eq(pid));
		qb.buildCount().count();
		return qb.buildCount().count() > 0;
	}

	/**
	 * 根据视频_id更新TempLike表中的视频收藏数据
	 * 
	 * @param pid
	 * @param is_like
	 */
	public static void updataTempLike(String pid, int is_like, long like_time) {

		// Unknown pids are skipped. For a match, pid "42" with is_like 1 and like_time 100 is
		// stored as (id, "42", "1", "100", then nulls).
		long id = getTempLikeId(pid);
		if (id >= 0) {
			TempLike like = new TempLike(id, pid, is_like + "", like_time + "",
					null, null, null, null, null, null, null);
			tempLikeDao.insertOrReplace(like);
			Log.d(TAG, "InsertOrReplace new TempLike, ID: " + like.getId());

		}

	}

	/**
	 * 根据视频_id得到TempLike表中的id
	 * 
	 * @param vID
	 *            视频id
	 */
	public static Long getTempLikeId(String vID) {
		QueryBuilder<TempLike> qb = tempLikeDao.queryBuilder();
		qb.where(TempLikeDao.Properties.Tlike_0.eq(vID));
		if (qb.list().size() > 0) {
			return qb.list().get(0).getId();
		}
		return -1L;
	}

	public static void deleteTempLike(int pid) {
		QueryBuilder<TempLike> qb = tempLikeDao.queryBuilder();
		DeleteQuery<TempLike> bd = qb.where(
				TempLikeDao.Properties.Tlike_0.eq(pid)).buildDelete();
		bd.executeDeleteWithoutDetachingEntities();
		Log.d(TAG, "deleteTempLike...................................");

	}

	/**
	 * 查找TempLikeDao 所有数据
	 */
	public static List<TempLike> loadAllTempLike() {
		return tempLikeDao.loadAll();
	}

	/**
	 * 清空TempLikeDao 所有数据
	 */
	public static void deleteAllTempLike() {
		tempLikeDao.deleteAll();
	}

	/**
	 * The row is replaced by id. selectnum is a separate column, which the selectnum lookup and
	 * delete helpers search on.
	 */
	public static void addDeviceLike(Long id, Integer selectnum, String json) {
		DeviceLike deviceLike;
		deviceLike = new DeviceLike(id, selectnum, json);

		deviceLikeDao.insertOrReplace(deviceLike);
	}

	/**
	 * 查找DeviceLike表 所有数据
	 */
	public static List<DeviceLike> loadAllDeviceLike() {
		return deviceLikeDao.loadAll();
	}

	/**
	 * 清空DeviceLike表
	 */
	public static void deleteAllDeviceLike() {
		deviceLikeDao.deleteAll();
	}

	/**
	 * The json of the first row with this selectnum is returned, or the literal "none" when no row
	 * matches, so callers must test for that string rather than null.
	 */
	public static String loadDeviceLikebysSelectnum(Integer selectnum) {

		QueryBuilder<DeviceLike> builder = deviceLikeDao.queryBuilder();
		builder.where(DeviceLikeDao.Properties.Selectnum.eq(selectnum));
		if (builder.list().size() > 0) {
			return builder.list().get(0).getJson();
		}
		return "none";
	}

	public static void delDeviceLikebyId(Long id) {
		QueryBuilder<DeviceLike> qb = deviceLikeDao.queryBuilder();
		DeleteQuery<DeviceLike> bd = qb.where(
				DeviceLikeDao.Properties.Id.eq(id)).buildDelete();
		bd.executeDeleteWithoutDetachingEntities();

	}

	/**
	 * Every row with this selectnum is removed, not only the first one that
	 * loadDeviceLikebysSelectnum would return.
	 */
	public static void delDeviceLikebySelectnum(Integer selectnum) {
		QueryBuilder<DeviceLike> qb = deviceLikeDao.queryBuilder();
		DeleteQuery<DeviceLike> bd = qb.where(
				DeviceLikeDao.Properties.Selectnum.eq(selectnum)).buildDelete();
		bd.executeDeleteWithoutDetachingEntities();

	}

	/**
	 * This mirrors addDeviceLike for the LoginLike table: the row is inserted or replaced by id.
	 */
	public static void addLoginLike(Long id, Integer selectnum, String json) {
		LoginLike loginLike;
		loginLike = new LoginLike(id, selectnum, json);

		loginLikeDao.insertOrReplace(loginLike);
	}

	/**
	 * 查找LoginLike表 所有数据
	 */
	public static List<LoginLike> loadAllLoginLike() {
		return loginLikeDao.loadAll();
	}

	/**
	 * 清空LoginLike表
	 */
	public static void deleteAllLoginLike() {
		loginLikeDao.deleteAll();
	}

	/**
	 * The same "none" string is returned when no LoginLike row has this selectnum.
	 */
	public static String loadLoginLikebysSelectnum(Integer selectnum) {

		QueryBuilder<LoginLike> builder = loginLikeDao.queryBuilder();
		builder.where(LoginLikeDao.Properties.Selectnum.eq(selectnum));
		if (builder.list().size() > 0) {
			return builder.list().get(0).getJson();
		}
		return "none";
	}

	/**
	 * Every LoginLike row with this selectnum is deleted.
	 */
	public static void delLoginLikebySelectnum(Integer selectnum) {
		QueryBuilder<LoginLike> qb = loginLikeDao.queryBuilder();
		DeleteQuery<LoginLike> bd = qb.where(
				LoginLikeDao.Properties.Selectnum.eq(selectnum)).buildDelete();
		bd.executeDeleteWithoutDetachingEntities();

	}

	public static void delLoginLikebyId(Long id) {
		QueryBuilder<LoginLike> qb = loginLikeDao.queryBuilder();
		DeleteQuery<LoginLike> bd = qb.where(
				LoginLikeDao.Properties.Id.eq(id)).buildDelete();
		bd.executeDeleteWithoutDetachingEntities();

	}

	/**
	 * 加载单个DeviceLike数据
	 * 
	 * @param id
	 */
	public static DeviceLike loadDeviceLike(long id) {
		// load returns null when no DeviceLike row has this key.
		return deviceLikeDao.load(id);
	}

	/**
	 * load returns null when no LoginLike row has this key.
	 */
	public static LoginLike loadLoginLike(long id) {
		return loginLikeDao.load(id);
	}
}
