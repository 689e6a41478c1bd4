/*
 * Turns server JSON replies into app objects (movies, users, comments, emotions, activities,
 * categories) and builds the small JSON arrays the app uploads. Most reply parsers read "status"
 * and report it to the caller's Handler through Message.arg1 (0 or 1 for success, -1 for failure),
 * sometimes with a payload in obj. Others write their result into shared state: Helper.settings,
 * TempObject, LZX_Constant and the DataCenter fields. Movie parsing always goes through
 * getMoliheMovie, which falls back to getMoliheMovieOld and moves the static lastId. jsonOfMolihe
 * loads lastId from settings before parsing and saves it afterwards, so that call must wrap any
 * per-post parsing it relies on.
 */
package com.zalneno.magicbox.http;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zalneno.expression.Info_Emotion_main;
import com.zalneno.magicbox.base.LZX_Constant;
import com.zalneno.magicbox.base.TempObject;
import com.zalneno.magicbox.db.DataDbManager2;
import com.zalneno.magicbox.info.InfoComment;
import com.zalneno.magicbox.info.Info_Activity;
import com.zalneno.magicbox.info.Info_Category;
import com.zalneno.magicbox.info.Info_Movie;
import com.zalneno.magicbox.info.Info_User;
import com.zalneno.magicbox.info.Info_Video;
import com.zalneno.magicbox.info.Info_Warning;
import com.zalneno.magicbox.info.JsonToEmotion;
import com.zalneno.magicbox.new1.TempLike;
import com.zalneno.magicbox.util.Helper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonToObject {
	
	private static final String TAG = "JsonToObject";
	
	/**
	 * Highest post id seen so far, shared by every getMoliheMovie call; it persists across runs
	 * only through the save at the end of jsonOfMolihe.
	 */
	public static int lastId;
	/**
	 * Fills one display slot (flag) with a post. It walks the posts in order, stores the chosen
	 * post's raw JSON under Helper.JSONS[flag], records it through DataDbManager2, and always
	 * notifies the handler with what = flag, even if parsing failed.
	 */
	public static ArrayList<Info_Movie> jsonOfMolihe(Handler handler, String json,int flag,int dl_ns) {
		ArrayList<Info_Movie> list  = new ArrayList<Info_Movie>();
		lastId = Helper.settings.getInt("DorronoMoliheLastId", 0);
		try {
			JSONObject jo = new JSONObject(json);
			JSONArray posts = jo.optJSONArray("posts");
			for (int i = 0; i < posts.length(); i++) {
				Info_Movie info = new Info_Movie();
				info = getMoliheMovie(posts.getString(i), info);
				if (info == null) { continue; }
				boolean exist = false;
				// A post is a duplicate when any other slot j (j != flag) already shows a movie
				// with the same id; the slot's own current movie is ignored.
				for (int j = 0; j < Helper.viewJsons.length; j++) {
					if (j != flag && info.id.equals(Helper.infoMovies[j].id)) {
						exist = true;
					}
				}
				// For a duplicate, the slot's stored JSON becomes "NULL" and the loop moves on,
				// but the post is still added to the returned list below.
				if (exist) {
					Helper.settings.edit().putString(Helper.JSONS[flag], "NULL").commit();
				} else {
					Helper.settings.edit().putString(Helper.JSONS[flag], posts.getString(i)).commit();
					
					// Only the first non-duplicate post reaches here; break ends the scan, so at
					// most one post is chosen for the slot.
					DataDbManager2.addUnData(info.id, dl_ns);
					// The slot takes the first post that no other slot shows.
					list.add(info);
					break;
				}
				if (info != null) {
					list.add(info);
				}
			}
		} catch (Exception e) {
		}
		// Saved after the loop so that any id bumps made by getMoliheMovie survive, including when
		// parsing threw midway.
		Helper.settings.edit().putInt("DorronoMoliheLastId", lastId).commit();
		android.os.Message msg = new android.os.Message();
		msg.what = flag;
		handler.sendMessage(msg);
		return list;
	}
	
	/**
	 * Fills movie in place from one post in the current format. On any exception it re-parses the
	 * same text with getMoliheMovieOld, which may return null, so callers must check for null.
	 */
	public static Info_Movie getMoliheMovie(String json, Info_Movie movie) {
		try {
			movie.json = json;
			JSONObject jsonObject = new JSONObject(json);
			int _id = jsonObject.optInt("id");
			// lastId only moves forward in small steps: from 100, id 105 sets it to 105, while id
			// 120 (gap 20) or id 95 leaves it at 100.
			if (lastId < _id && Math.abs(lastId - _id) < 10) {
				lastId = _id;
			}
			movie.seriesid = jsonObject.optString("seriesid");
			movie.is_recent_hot = jsonObject.optString("is_recent_hot");
			movie.commentCount = jsonObject.optString("count_comment");
			movie.shareCount = jsonObject.optString("count_share");
			movie.length = jsonObject.optString("pviewtime");
			movie.name = jsonObject.optString("pname");
			movie.title = jsonObject.optString("pfullname");
			movie.thumbnail = jsonObject.optString("pimg");
			movie.id = jsonObject.optString("id");
			movie.sharelink = jsonObject.optString("sharelink");
			movie.videolink = jsonObject.optString("videolink");
			movie.postId = jsonObject.optString("pid");
			movie.md5 = jsonObject.optString("md5");
			movie.star = jsonObject.optString("prating");
			movie.author = jsonObject.optString("pauthor");
			// ptime is in seconds; appending "000" turns it into milliseconds as text, e.g. "1500"
			// becomes "1500000".
			movie.time = Helper.getTime(jsonObject.optString("ptime") + "000");
			movie.videos = new ArrayList<Info_Video>();
			// Takes the first inner array of "pdownlink". When that key is missing, the null
			// result throws here and the post is parsed in the old format.
			JSONArray downloadJson = jsonObject.optJSONArray("pdownlink").getJSONArray(0);
			// For an array of n entries this builds n Info_Video objects, each holding every
			// source longer than 10 characters. downloadType ends up as the last entry's type.
			for (int j = 0; j < downloadJson.length(); j++) {
				Info_Video video = new Info_Video();
				for (int i = 0; i < downloadJson.length(); i++) {
					JSONObject json2 = downloadJson.optJSONObject(i);
					movie.downloadType = json2.optString("type");
					String str = json2.optString("video");
					if (str.length() > 10) {
						video.downloadSources.add(str);
					}
				}
				movie.videos.add(video);
			}
			
			// Categories are not read in this format, so types stays empty and typeString stays
			// "".
			movie.types = new ArrayList<String>();
			movie.typeString = "";
			
			if (movie.typeString.length() > 0) {
				movie.typeString = movie.typeString.substring(0, movie.typeString.length() - 1);
			}
			
			movie.isFinish = true;
		} catch (Exception e) {
			e.printStackTrace();
			// 新格式解析失败时按旧格式解析
			movie = getMoliheMovieOld(json, movie);
		}
		return movie;
	}
	
    /**
     * Returns data[postid] as text. It gives "0" when the reply does not parse or has no "data"
     * object, and "" when "data" lacks that post id, because optString defaults to an empty
     * string.
     */
    public static String getMovieMommentCount(String json,String postid) {
    	String _commentCount = "0";    	
    	try {
			JSONObject data = new JSONObject(json).optJSONObject("data");
			try {
				_commentCount = data.optString(postid);
			} catch (Exception e) {
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
        return _commentCount;
    }
	
	/**
	 * Older post format. The download links sit in an object keyed by "", "1", ..., "4", and the
	 * categories come from "cid". Any exception is only printed, so a partly filled movie can come
	 * back.
	 */
	public static Info_Movie getMoliheMovieOld(String json, Info_Movie movie) {
		try {
			movie.json = json;
			JSONObject jsonObject = new JSONObject(json);

			movie.length = jsonObject.optString("pviewtime");
			movie.name = jsonObject.optString("pname");
			movie.title = jsonObject.optString("pfullname");
			movie.thumbnail = jsonObject.optString("pimg");
			movie.id = jsonObject.optString("id");
			movie.postId = jsonObject.optString("pid");
			movie.star = jsonObject.optString("prating");
			movie.author = jsonObject.optString("pauthor");
			movie.time = Helper.getTime(jsonObject.optString("ptime") + "000");
			movie.videos = new ArrayList<Info_Video>();
			JSONObject jo = jsonObject.optJSONObject("pdownlink");
			JSONArray downloadJson = null;
			boolean hasNext = true;
			// 依次尝试键 "", "1" ... "4"，取第一个存在的数组
			for (int u = 0; hasNext && u < 5; u++) {
				String key = "";
				if (u != 0) {
					key +=u;
				}
				// When "pdownlink" is absent, jo is null and this throws; the catch returns the
				// movie with only its basic fields set.
				downloadJson = jo.optJSONArray(key);
				if (downloadJson != null) {
					hasNext = false;
				}
			}
			// If none of the five keys holds an array, downloadJson is still null here and the
			// loop throws, with the same partial result.
			for (int j = 0; j < downloadJson.length(); j++) {
				Info_Video video = new Info_Video();
				for (int i = 0; i < downloadJson.length(); i++) {
					JSONObject json2 = downloadJson.optJSONObject(i);
					movie.downloadType = json2.optString("type");
					String str = json2.optString("video");
					if (str.length() > 10) {
						video.downloadSources.add(str);
					} else {
						// A single source of 10 characters or fewer rejects the whole post: the
						// method returns null and jsonOfMolihe and similar callers skip it.
						movie = null;
						return movie;
					}
				}
				movie.videos.add(video);
			}
			movie.types = new ArrayList<String>();
			movie.typeString = "";
			JSONArray catArray = jsonObject.getJSONArray("cid");
			int size = catArray.length();
			// Joins the category ids with commas, e.g. ["3","7"] gives types [3, 7] and typeString
			// "3,7" once the trailing comma is cut.
			for (int i = 0; i < size; i++) {
				String type = catArray.optString(i);
				movie.types.add(type);
				movie.typeString += type + ",";
			}
			if (movie.typeString.length() > 0) {
				movie.typeString = movie.typeString.substring(0, movie.typeString.length() - 1);
			}
			movie.isFinish = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return movie;
	}

	/**
	 * Parses the login reply. It returns the user when status is not -1 and the profile parses,
	 * and otherwise null. It also records the "is_cate_selected" flag whatever the status.
	 */
	public static Info_User JsonToUserHead(Handler handler,String JsonString){
		if(null == JsonString){
			return null;
		}
		Info_User info = null;
		try{
			JSONObject jsonObject = new JSONObject(JsonString);
			int status = jsonObject.optInt("status");
			jsonObject.optString("msg");
			String auth_key = jsonObject.optString("auth_key");
			String is_cate_selected = jsonObject.optString("is_cate_selected");
			if (!TextUtils.isEmpty(is_cate_selected)
					&& is_cate_selected.equals("1")) {
				TempObject.getInstance().setCheckCateSelected(true);
			}else{
				TempObject.getInstance().setCheckCateSelected(false);
			}
			
			// On status -1 only arg1 = -1 is sent and nothing is stored.
			if(status==-1){
				if(handler!=null){
					Message m = Message.obtain();
					m.arg1 = -1;
					handler.sendMessage(m);
				}
			}else{
				//正确的JsonString保存起来
				Helper.settings.edit().putString("USER_LOGIN_JSONSTRING", JsonString).commit();
				String combineTag = jsonObject.getString("msg");
				TempObject.getInstance().setCombineTag(combineTag);
				
				JSONObject jsonObject2 = jsonObject.getJSONObject("profile");
				
				int uid = jsonObject2.optInt("uid");
				String username = jsonObject2.optString("username");
				String avatar = jsonObject2.optString("avatar");
				
				info = new Info_User();
				info.auth_key = auth_key;
				info.uid = uid;
				info.username = username;
				info.avatar = avatar;
				Helper.settings.edit().putString("AUTH_KEY", info.auth_key).commit();
				
				// Copies the temporary uniqid into the permanent key and into LZX_Constant before
				// init_HeaderLogin runs; a missing temp value copies null.
				String tempUniqid = Helper.settings.getString(LZX_Constant.tempUniqidTag, null);
				Helper.settings.edit().putString(LZX_Constant.UniqidTag, tempUniqid).commit();
				LZX_Constant.Uniqid = tempUniqid;
				
				LZX_Constant.init_HeaderLogin();
				
				// Only statuses 0, 1 and 2 notify the handler, with the user in obj; any other non
				// -1 status returns the user silently.
				if(status==0&&handler!=null){
					Message m = Message.obtain();
					m.arg1 = 0;
					m.obj = info;
					handler.sendMessage(m);
				}
				if(status==1&&handler!=null){
					Message m = Message.obtain();
					m.arg1 = 1;
					m.obj = info;
					handler.sendMessage(m);
				}
				if(status==2&&handler!=null){
					Message m = Message.obtain();
					m.arg1 = 2;
					m.obj = info;
					handler.sendMessage(m);
				}
				
			}
		}catch(JSONException e){
			
		}
		return info;
	}
	/**
	 * 提交喜欢数据后的返回
	 * @param handler
	 * @param JsonString
	 */
	public static void JsonToPostAllLike(Handler handler,String JsonString){
		if(null == JsonString){
			return ;
		}
		try{
			JSONObject jsonObject = new JSONObject(JsonString);
			// The status and msg are read but ignored: any parseable reply sends arg1 = 1.
			jsonObject.optInt("status");
			jsonObject.optString("msg");
			if(handler!=null){
				Message m = new Message();
				m.arg1 = 1;
				handler.sendMessage(m);
			}
		}catch(JSONException e){
			
		}
	}
	/**
	 * 把返回的status发给handler
	 * @param handler
	 * @param JsonString
	 */
	public static void JsonToHomestatus(Handler handler,String JsonString){
		if(null == JsonString){
			return ;
		}
		try{
			JSONObject jsonObject = new JSONObject(JsonString);
			// optInt gives 0 when "status" is missing, so such a reply reaches the handler as 0.
			int status = jsonObject.optInt("status");
			if(handler!=null){
				Message m = new Message();
				m.arg1 = status;
				handler.sendMessage(m);
			}
		}catch(JSONException e){
			
		}
		
	}
	
	/**
	 * 集合喜欢数据
	 */
	public static String CollectUserToJson(){
		try {
			JSONArray jArray = new JSONArray();
			// Serialises every locally stored TempLike row as {pid, is_like, like_time}; an empty
			// table gives "[]".
			List<TempLike> mlList = DataDbManager2.loadAllTempLike();
			for (int i = 0; i < mlList.size(); i++) {
				TempLike mLike=mlList.get(i);
				JSONObject jObject  = new JSONObject();
				jObject.put("pid", mLike.getTlike_0());
				jObject.put("is_like", mLike.getTlike_1());
				jObject.put("like_time", mLike.getTlike_2());
				jArray.put(jObject);
			}
			return jArray.toString() ;

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * 集合喜欢数据
	 */
	public static String CollectUserToJson(long postId, int isLike, long likeTime){
		try {
			JSONArray jArray = new JSONArray();
			JSONObject jObject  = new JSONObject();
			jObject.put("pid", postId);
			jObject.put("is_like", isLike);
			jObject.put("like_time", likeTime);
			jArray.put(jObject);
			return jArray.toString() ;

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Parses a liked-videos page. It stores count_collect in TempObject and keeps each post that
	 * getMoliheMovie does not reject. A null or unparseable reply gives an empty list; a failure
	 * midway keeps the posts already added.
	 */
	public static ArrayList<Info_Movie> JsonToUserLike(String JsonString){
		ArrayList<Info_Movie>movies = new ArrayList<Info_Movie>(); 
		try {
			JSONObject jo = new JSONObject(JsonString);
			jo.optInt("status");
			jo.optString("msg");
			String count_collect =jo.optString("count_collect");
			TempObject.getInstance().setCount_collect(count_collect);
	
			JSONArray posts = jo.optJSONArray("data");
			for (int i = 0; i < posts.length(); i++) {
				Info_Movie info = new Info_Movie();
				info = getMoliheMovie(posts.getString(i), info);

				if (info != null) {
					movies.add(info);
				}
			}
		} catch (Exception e) {
		}
		return movies;
	}

	/**
	 * 收集错误日志
	 */
	public static String ErrorCollectToJson(String name,String info){
		try {
			JSONArray jArray = new JSONArray();
			JSONObject jObject  = new JSONObject();
			jObject.put("identity", LZX_Constant.IMEI);
			jObject.put("name", name);
			jObject.put("info", info);
			// Milliseconds divided by 1000 with integer division, e.g. 12345 ms becomes 12.
			jObject.put("logtime", System.currentTimeMillis() / 1000); // 当前时间（秒）
			jArray.put(jObject);
			return jArray.toString() ;

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * 解析 JsonToCombineHistroy 的返回
	 * @param handler
	 * @param JsonString
	 */
	public static void JsonToCombineHistroy(Handler handler,String JsonString) {
		if (null == JsonString) {
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(JsonString);
			int status = jsonObject.optInt("status");
			jsonObject.optString("msg");
			// Only status 0 counts as success; a missing status is read as 0 by optInt and so also
			// counts.
			if (handler != null && status == 0) {
				Message m = new Message();
				m.arg1 = 0;
				handler.sendMessage(m);
			} else if (handler != null) {
				Message m = new Message();
				m.arg1 = -1;
				handler.sendMessage(m);
				
			}
		} catch (JSONException e) {

		}
	}
	
	/**
	 * 点击喜欢
	 * @param handler
	 * @param JsonString
	 * @param postId
	 */
	public static void JsonTopostLike(Handler handler,String JsonString,long postId) {
		if (null == JsonString) {
			return ;
		}
		try {
			JSONObject jsonObject = new JSONObject(JsonString);
			int status = jsonObject.optInt("status");
			jsonObject.optString("msg");
			if (handler != null && status == 0) {
				Message m = new Message();
				// On success arg1 carries the post id instead of 0. The cast keeps only the low 32
				// bits, so the receiver gets back the original id only while it fits in an int.
				m.arg1 = (int)postId;
				handler.sendMessage(m);
			} else if (handler != null) {
				Message m = new Message();
				m.arg1 = -1;
				handler.sendMessage(m);
				
			}
		} catch (JSONException e) {

		}
	}
	
	
	/**
	 * 接受填写卡片之后的后台返回
	 * 
	 * @param handler
	 * @param JsonString
	 */
	public static void JsonToCardJson(Handler handler,String JsonString) {
		if (null == JsonString) {
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(JsonString);
			int status = jsonObject.optInt("status");
			jsonObject.optString("msg");
			if (handler != null && status == 0) {
				Message m = new Message();
				m.arg1 = 0;
				handler.sendMessage(m);
			} else if (handler != null) {
				Message m = new Message();
				m.arg1 = -1;
				handler.sendMessage(m);
				
			}
		} catch (JSONException e) {

		}

	}
	
	
	/**
	 * 回复评论
	 * 
	 * @param handler
	 * @param JsonString
	 */
	public static void JsonToReplyComment(Handler handler,String JsonString) {
		InfoComment info = new InfoComment();
		try {
			JSONObject jsonObject = new JSONObject(JsonString);
			int status = jsonObject.optInt("status");
			String msg = jsonObject.optString("msg");
			// Status -1 sends the server's msg in obj, but parsing goes on. If "data" is absent
			// the throw stops it, so only the -1 message arrives.
			if (status == -1&&handler!=null) {
				Message m = new Message();
				m.arg1 = -1;
				m.obj = msg;
				handler.sendMessage(m);
			} // 错误返回
			
			JSONObject jsonObject2 = jsonObject.getJSONObject("data");
			// A fresh reply starts with no nested replies, hence total 0; reply_username is set
			// only when the comment answers another user.
			info.setTotal_num(0);
			info.setCommentid(jsonObject2.optString("commentid"));
			info.setContent(jsonObject2.optString("content"));
			info.setAddtime(jsonObject2.optLong("addtime"));
			
			JSONObject replayjObject = jsonObject2.optJSONObject("replyuser");
			if(null!=replayjObject){
				info.setReply_username(replayjObject.optString("username"));
			}
			
			JSONObject js2 = jsonObject2.optJSONObject("user");
			info.setUserid(js2.optString("uid"));
			info.setUsername(js2.optString("username"));
			info.setAvatar(js2.optString("avatar"));

			if (handler != null) {
				Message m = new Message();
				m.arg1 = 1;
				m.obj = info;
				handler.sendMessage(m);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 清除错误日志后的返回
	 * @param handler
	 * @param JsonString
	 */
	public static void JsonToclearerrorlog(Handler handler,String JsonString) {
		if (null == JsonString) {
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(JsonString);
			int status = jsonObject.optInt("status");
			jsonObject.optString("msg");
			if (handler != null && status == 0) {
				Message m = new Message();
				m.arg1 = 0;
				handler.sendMessage(m);
			} else if (handler != null) {
				Message m = new Message();
				m.arg1 = -1;
				handler.sendMessage(m);
				
			}
		} catch (JSONException e) {

		}

	} 
	
	
	/**
	 * 判断请求是否成功（status为0）
	 * 
	 * @param handler
	 * @param JsonString
	 */
	public static void JsonCheckSuccess(Handler handler, String JsonString) {
		if (null == JsonString) {
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(JsonString);
			int status = jsonObject.optInt("status");
			jsonObject.optString("msg");
			if (handler != null && status == 0) {
				Message m = new Message();
				m.arg1 = 0;
				handler.sendMessage(m);
			} else if (handler != null) {
				Message m = new Message();
				m.arg1 = -1;
				handler.sendMessage(m);

			}
		} catch (JSONException e) {

		}

	}
	
	/**
	 * 返回表情的集合
	 * 
	 * @param result
	 */
    public static JsonToEmotion jsonToEmotionList(String result) {  
        JsonToEmotion jsonToEmotion = new JsonToEmotion();
    	List<Info_Emotion_main> emotionList = new ArrayList<Info_Emotion_main>();  
        if (!TextUtils.isEmpty(result)) {  
            try { 
                JSONObject jsonObject = new JSONObject(result);  
                int status = jsonObject.optInt("status");
                int uptime = jsonObject.optInt("uptime");
                if(status == 0){
                if (null!=jsonObject.getJSONArray("emotion") && jsonObject.getJSONArray("emotion").length()>0) {  
                    JSONArray emotionArray = jsonObject.getJSONArray("emotion");  
                    if(emotionArray!=null){
                    	for(int i=0 ;i<emotionArray.length();i++){
                    		JSONObject emotionObject = emotionArray.getJSONObject(i);  
                            Info_Emotion_main info_Emotion = new Info_Emotion_main();
                            info_Emotion.setTxt(emotionObject.getString("txt")); 
                            info_Emotion.setUrl(emotionObject.getString("url")); 
                            info_Emotion.setIs_show(emotionObject.getString("is_show"));
                            emotionList.add(info_Emotion);
                    	} 
                    }

                }
                }
                jsonToEmotion.setUptime(uptime);
                jsonToEmotion.setEmotionList(emotionList);
            } catch (Exception e) {  
            	e.printStackTrace();
            }
        }
        return jsonToEmotion;
    }
    
    
    /**   
     * 检查用户是否选择过兴趣标签
     * @param handler
     * @param JsonString
     */
	public static void JsonToCheckCate(Handler handler, String JsonString) {
		if (null == JsonString) {
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(JsonString);
			int status = jsonObject.optInt("status");
			jsonObject.optString("msg");
			// On success obj holds the raw "is_cate_selected" text, which may be "" when absent.
			if (handler != null && status == 0) {
				String is_cate_selected = jsonObject.optString("is_cate_selected");
				
				Message m = handler.obtainMessage();
				m.obj = is_cate_selected;
				m.arg1 = 0;
				handler.sendMessage(m);
			} else if (handler != null) {
				Message m = new Message();
				m.arg1 = -1;
				handler.sendMessage(m);
			}
		} catch (JSONException e) {

		}
	}

	/**
	 * 把返回的is_cate_selected发给handler
	 * 
	 * @param handler
	 * @param JsonString
	 */
	public static void JsonToIsSeletedCate(Handler handler, String JsonString) {
		if (null == JsonString) {
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(JsonString);
			int status = jsonObject.optInt("status");
			jsonObject.optString("msg");
			if (handler != null && status==0) {
				String is_cate_selected = jsonObject.optString("is_cate_selected");
				
				// Unlike JsonToCheckCate, arg1 is not set on success here; only obj carries the
				// value.
				Message m = handler.obtainMessage();
				m.obj = is_cate_selected;
				handler.sendMessage(m);
			}else if (handler != null) {
				Message m = new Message();
				m.arg1 = -1;
				handler.sendMessage(m);
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}
	}

	// ------------------------------------------------------------------ legacy catalogue
	// (api.videosite.example, read by DataCenter). A post has the fields getMoliheMovie reads.

	/** {"posts":[post,...]}: the posts, or an empty list. */
	public static ArrayList<Info_Movie> jsonOfMolihe(String json) {
		ArrayList<Info_Movie> list = new ArrayList<Info_Movie>();
		try {
			JSONArray posts = new JSONObject(json).getJSONArray("posts");
			for (int i = 0; i < posts.length(); i++) {
				Info_Movie movie = getMoliheMovie(posts.getString(i), new Info_Movie());
				if (movie != null) {
					list.add(movie);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/** {"post":post}: fills movie (keeping its postId when the post has none); null when absent. */
	public static Info_Movie JsonToSinglePost(String json, Info_Movie movie) {
		try {
			JSONObject post = new JSONObject(json).getJSONObject("post");
			String postId = movie.postId;
			movie = getMoliheMovie(post.toString(), movie);
			if (movie != null && TextUtils.isEmpty(movie.postId)) {
				movie.postId = postId;
			}
			return movie;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * {"posts":[post,...],"page":n,"pages":m}: adds the posts to the category; the last page is
	 * reached when page >= pages or no post came. False when the text is not such a list.
	 */
	public static boolean JsonToSimplePostList(Info_Category category, String json) {
		try {
			JSONObject jo = new JSONObject(json);
			JSONArray posts = jo.getJSONArray("posts");
			for (int i = 0; i < posts.length(); i++) {
				Info_Movie movie = getMoliheMovie(posts.getString(i), new Info_Movie());
				if (movie != null) {
					category.addInfo(movie);
				}
			}
			// Last page when no post came or page >= pages, e.g. page 3 of 3; a reply without both
			// counts gives 0 >= 0, which is also last.
			category.isLastPage = posts.length() == 0 || jo.optInt("page") >= jo.optInt("pages");
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** {"covers":[{name,content,image,link,date,from,type}]}: replaces DataCenter.activityList. */
	public static void JsonToActivityList(String json) {
		ArrayList<Info_Activity> list = new ArrayList<Info_Activity>();
		try {
			JSONArray covers = new JSONObject(json).getJSONArray("covers");
			for (int i = 0; i < covers.length(); i++) {
				JSONObject cover = covers.getJSONObject(i);
				Info_Activity item = new Info_Activity();
				item.name = cover.optString("name");
				item.content = cover.optString("content");
				item.image = cover.optString("image");
				item.link = cover.optString("link");
				item.date = cover.optString("date");
				item.from = cover.optString("from");
				String type = cover.optString("type");
				// Any type other than "web" or "inner", including a missing one, maps to none.
				item.type = "web".equals(type) ? Info_Activity.Type.web
						: "inner".equals(type) ? Info_Activity.Type.inner : Info_Activity.Type.none;
				list.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		DataCenter.activityList = list;
	}

	/** {"warning":{content,link}}: DataCenter.warning, null when there is none. */
	public static void JsonToWarning(String json) {
		Info_Warning warning = null;
		try {
			JSONObject jo = new JSONObject(json).optJSONObject("warning");
			// The warning is cleared to null whenever the reply has no non-empty content,
			// including when it does not parse.
			if (jo != null && !TextUtils.isEmpty(jo.optString("content"))) {
				warning = new Info_Warning();
				warning.content = jo.optString("content");
				warning.link = jo.optString("link");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		DataCenter.warning = warning;
	}

	/** {"apps":[{id,name,img,link,descrip}]}: adds the apps to DataCenter.appCategory (all on one page). */
	public static void JsonToAppList(String json) {
		try {
			JSONArray apps = new JSONObject(json).getJSONArray("apps");
			for (int i = 0; i < apps.length(); i++) {
				JSONObject app = apps.getJSONObject(i);
				Info_Movie movie = new Info_Movie();
				movie.id = app.optString("id");
				movie.postId = movie.id;
				movie.title = app.optString("name");
				movie.thumbnail = app.optString("img");
				movie.link = app.optString("link");
				movie.short_Description = app.optString("descrip");
				// Apps are appended without clearing the category first, so calling this twice
				// adds them twice; isLastPage is set only if the whole array parsed.
				DataCenter.appCategory.addInfo(movie);
			}
			DataCenter.appCategory.isLastPage = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** {"channels":[{id,name,img,descrip}]}: DataCenter.allCategory. */
	public static void JsonToCategoryList(String json) {
		ArrayList<Info_Category> list = new ArrayList<Info_Category>();
		try {
			JSONArray channels = new JSONObject(json).getJSONArray("channels");
			for (int i = 0; i < channels.length(); i++) {
				JSONObject channel = channels.getJSONObject(i);
				Info_Category category = new Info_Category();
				category.id = channel.optString("id");
				category.name = channel.optString("name");
				category.img = channel.optString("img");
				category.descrip = channel.optString("descrip");
				list.add(category);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Like JsonToActivityList, the list replaces the old one even after a parse error.
		DataCenter.allCategory = list;
	}
}
