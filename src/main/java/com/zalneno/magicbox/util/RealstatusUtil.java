/*
 * Builds usage-report payloads for movies and posts and hands them to HttpCenter. Each send method
 * fills a fresh Info_Realstatus with an id and one or a few event fields. RealstatustoString then
 * turns that object into a one-element JSON array carrying the user identity from
 * LZX_Constant.Uniqid, and the string goes to one of several HttpCenter post methods. Methods that
 * take an int index look up the id in Helper.infoMovies, while those that take a string use it
 * directly. Timestamps are whole seconds since the Unix epoch, written as decimal strings.
 */
package com.zalneno.magicbox.util;

import android.util.Log;

import com.zalneno.magicbox.base.LZX_Constant;
import com.zalneno.magicbox.http.HttpCenter;
import com.zalneno.magicbox.info.Info_Realstatus;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RealstatusUtil {
	
	/**
	 * Created lazily by getInstance; the class holds no other state, so each method depends only
	 * on its arguments and the static data it reads.
	 */
	private static RealstatusUtil instance;
	
	/**
	 * Values written to share_type, chosen in sendShareTypeData from the share platform.
	 */
	private static final String TENCENT_WB="tencent";
	private static final String QQ="qq";
	private static final String SINA="sina";
	private static final String QZONE="qzone";
	private static final String WEIXIN="wxsession";
	private static final String WX_CIRCLE="wxtimeline";
	private static final String RENREN="renren";
	
	/**
	 * Public string values; one passed as shareFrom to sendShareTypeData is sent unchanged as
	 * share_from.
	 */
	public static final String SHARE_FROMCARD="shareFromCard";
	public static final String SHARE_FROMHOT="shareFromHot";
	public static final String SHARE_FROMPUSH="shareFromPush";
	public static final String SHARE_FROMMESSAGE="shareFromMessage";
	public static final String SHARE_FROMCOLLECT="shareFromCollect";
	public static final String SHARE_FROMCOMMENT="shareFromCommment";

	public static synchronized RealstatusUtil getInstance() {
		if (instance == null) {
			instance = new RealstatusUtil();
		}
		return instance;
	}
	
	/**
	 * Any field that is null on the info object is left out, while identity is always written. For
	 * example, an object holding only id "7" and like_time "12345" yields an array with one object
	 * containing identity, id "7" and like_time "12345". If a JSONException occurs, the method
	 * returns the empty string.
	 */
	public String RealstatustoString(Info_Realstatus info_Realstatus){
		JSONArray jsonA = new JSONArray();
		JSONObject jsonO = new JSONObject();
		String realstatusString = "";
		try {
			jsonO.put("identity", LZX_Constant.Uniqid);// 用户标识
			if (info_Realstatus.getId() != null) {
				jsonO.put("id", info_Realstatus.getId());// 电影ID
			}
			
			if (info_Realstatus.getPid() != null) {
				jsonO.put("pid", info_Realstatus.getPid());// 电影ID
			}

			if (info_Realstatus.getPlay_time() != null) {
				jsonO.put("play_time", info_Realstatus.getPlay_time());// 播放电影的UNIX时间戳,10位整数的字符串
			}
			
			if (info_Realstatus.getPlay_duration() != null) {
				jsonO.put("play_duration", info_Realstatus.getPlay_duration());// 播放时长
			}
			if (info_Realstatus.getStartTimeString() != null) {
				jsonO.put("start_time", info_Realstatus.getStartTimeString());// 停留期间第一个UNIX时间
			}
			
			if (info_Realstatus.getEndTimeString() != null) {
				jsonO.put("end_time", info_Realstatus.getEndTimeString());// 停留期间最后一个UNIX时间
			}
			
			if (info_Realstatus.getVideoCloseTime() != null) {
				jsonO.put("close_second", info_Realstatus.getVideoCloseTime());// 电影播放退出时,最后一次暂停播放电影的时间点
			}
			
			if (info_Realstatus.getDragTimeString() != null) {
				jsonO.put("drag_second", info_Realstatus.getDragTimeString());// 逗号分隔的拖动后时间点
			}
			
			if (info_Realstatus.getShare_time() != null) {
				jsonO.put("share_time", info_Realstatus.getShare_time());// 分享电影的UNIX时间,10位整数的字符串
			}
			
			if (info_Realstatus.getDelete_time() != null) {
				jsonO.put("delete_time", info_Realstatus.getDelete_time());// 删除电影的UNIX时间戳,10位整数的字符串
			}
			if (info_Realstatus.getPlay_ns() != null) {
				jsonO.put("play_ns", info_Realstatus.getPlay_ns());// 播放电影时的网络类型
			}
			
			if (info_Realstatus.getShare_ns() != null) {
				jsonO.put("share_ns", info_Realstatus.getShare_ns());// 分享电影时的网络类型
			}
			if (info_Realstatus.getDelete_ns() != null) {
				jsonO.put("delete_ns", info_Realstatus.getDelete_ns());// 删除电影时的网络类型
			}
			
			if (info_Realstatus.getDl_ns() != null) {
				jsonO.put("dl_ns", info_Realstatus.getDl_ns());// 网络类型
			}
			
			if (info_Realstatus.getLike_time() != null) {
				jsonO.put("like_time", info_Realstatus.getLike_time());//喜欢电影的UNIX时间
			}
			
			if (info_Realstatus.getCancel_auto_delete_time() != null) {
				jsonO.put("cancel_auto_delete_time", info_Realstatus.getCancel_auto_delete_time());//取消删除电影的UNIX时间
			}
			
			if (info_Realstatus.getShare_type() != null) {
				jsonO.put("share_type", info_Realstatus.getShare_type());//分享平台
			}
			
			if (info_Realstatus.getShare_from() != null) {
				jsonO.put("share_from", info_Realstatus.getShare_from());//来自哪里
			}
			// Wrapping in an array gives even a single event the shape of a list.
			jsonA.put(jsonO);
			realstatusString = jsonA.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return realstatusString;
	}
	
	//发送播放时间
	public void sendPlayData(int playposition) {
		Info_Realstatus info_Realstatus = new Info_Realstatus();
		// An index outside Helper.infoMovies throws ArrayIndexOutOfBoundsException before anything
		// is built or sent.
		info_Realstatus.setId(Helper.infoMovies[playposition].id);
		// Integer division truncates milliseconds to whole seconds; for example, 12345678 ms
		// becomes "12345".
		info_Realstatus.setPlay_time(System.currentTimeMillis() / 1000l + "");
		info_Realstatus.setPlay_ns("2");
		HttpCenter.postDatanow(RealstatustoString(info_Realstatus));
	}
	//删除电影
	public void sendDeleData(int deleposition) {
		Info_Realstatus info_Realstatus = new Info_Realstatus();
		// Same index rule as sendPlayData: an out-of-range index throws before anything is posted.
		info_Realstatus.setId(Helper.infoMovies[deleposition].id);
		info_Realstatus.setDelete_time(System.currentTimeMillis() / 1000l + "");
		info_Realstatus.setDelete_ns("2");
		HttpCenter.postDatanow(RealstatusUtil.getInstance().RealstatustoString(info_Realstatus));
	}
	//分享电影
	public void sendShareData(String postId) {
		Info_Realstatus info_Realstatus = new Info_Realstatus();
		info_Realstatus.setId(postId);
		info_Realstatus.setShare_time(System.currentTimeMillis() / 1000l + "");
		info_Realstatus.setShare_ns("2");
		HttpCenter.postDatanow(RealstatusUtil.getInstance().RealstatustoString(info_Realstatus));
	}
	//分享类型不同
	public void sendShareDataNow(String shareMovieId,String sharens) {
		Info_Realstatus info_Realstatus = new Info_Realstatus();
		info_Realstatus.setId(shareMovieId);
		info_Realstatus.setShare_time(System.currentTimeMillis() / 1000l + "");
		info_Realstatus.setShare_ns(sharens);
		HttpCenter.postDatanow(RealstatusUtil.getInstance().RealstatustoString(info_Realstatus));
	}
	//发送播放时长
	public void sendPlayDuration(int playposition,long duration) {
		// Only id and play_duration are set, so this payload carries no timestamp; the duration is
		// sent as its decimal string.
		Info_Realstatus info_Realstatus = new Info_Realstatus();
		info_Realstatus.setId(Helper.infoMovies[playposition].id);
		info_Realstatus.setPlay_duration(duration+ "");
		HttpCenter.postDatanow(RealstatusUtil.getInstance().RealstatustoString(info_Realstatus));
	}
	/**
	 * Same payload as sendPlayDuration, but for an id given directly, posted through
	 * postOnlineDatanow.
	 */
	public void sendPlayDurationOnline(String postId,long duration) {
		Info_Realstatus info_Realstatus = new Info_Realstatus();
		info_Realstatus.setId(postId);
		info_Realstatus.setPlay_duration(duration+ "");
		HttpCenter.postOnlineDatanow(RealstatusUtil.getInstance().RealstatustoString(info_Realstatus));
	}
	//发送视频关闭时长
	public void sendVideoCloseTime(int CardIndex,int closeTime) {
		Info_Realstatus info_Realstatus = new Info_Realstatus();
		info_Realstatus.setId(Helper.infoMovies[CardIndex].id);
		info_Realstatus.setPlay_duration(closeTime+ "");
		HttpCenter.postDatanow(RealstatusUtil.getInstance().RealstatustoString(info_Realstatus));
	}
	//发送拖拽时间
	public void sentDragTime(int CardIndex,int dragTime) {
		Info_Realstatus info_Realstatus = new Info_Realstatus();
		info_Realstatus.setId(Helper.infoMovies[CardIndex].id);
		info_Realstatus.setDragTimeString(dragTime+ "");
		HttpCenter.postDatanow(RealstatusUtil.getInstance().RealstatustoString(info_Realstatus));
	}

	//喜欢视频
	public void sendlikeData(int likeposition) {
		Info_Realstatus info_Realstatus = new Info_Realstatus();
		info_Realstatus.setId(Helper.infoMovies[likeposition].id);
		info_Realstatus.setLike_time(System.currentTimeMillis() / 1000l + "");
		HttpCenter.postDatanow(RealstatustoString(info_Realstatus));
	}
	//喜欢视频
	public void sendlikeData(String likeId) {
		Info_Realstatus info_Realstatus = new Info_Realstatus();
		info_Realstatus.setId(likeId);
		info_Realstatus.setLike_time(System.currentTimeMillis() / 1000l + "");
		HttpCenter.postDatanow(RealstatustoString(info_Realstatus));
	}
	//发送视频观看日志
	public void sendVideoStats(int cardIndex,String start_time,String end_time,ArrayList<Integer> drag_second,String close_second){
		Info_Realstatus info_Realstatus = new Info_Realstatus();//视频日志
		// The card's id goes into pid rather than id, so this payload has no id key.
		info_Realstatus.setPid(Helper.infoMovies[cardIndex].id);
		info_Realstatus.setStartTimeString(start_time);
		info_Realstatus.setEndTimeString(end_time);
		String _dragString="";
		// Joins the points with commas and no trailing comma, so [3, 15, 42] becomes "3,15,42". An
		// empty list gives "", which is not null and so is still sent as drag_second.
		for (int i = 0; i < drag_second.size(); i++) {
			
			_dragString+=drag_second.get(i);
			
			if (i<(drag_second.size()-1)) {
				_dragString+=",";
			}
		}
		Log.e("_dragString", "_dragString: " + _dragString);
		info_Realstatus.setDragTimeString(_dragString);
		info_Realstatus.setVideoCloseTime(close_second);
		HttpCenter.postvideoViewLog(RealstatusUtil.getInstance().RealstatustoString(info_Realstatus));
	}
	//发送在线视频播放时间
	public void sendOnlineVideoPlayData(String postId,String play_ns,String play_time) {
		Info_Realstatus info_Realstatus = new Info_Realstatus();
		info_Realstatus.setId(postId);
		info_Realstatus.setPlay_ns(play_ns);
		info_Realstatus.setPlay_time(play_time);
		HttpCenter.postOnlineDatanow(RealstatusUtil.getInstance().RealstatustoString(info_Realstatus));
	}
	//在线视频喜欢
	public void sendOnlineVideoLikeData(String postId) {
		Info_Realstatus info_Realstatus = new Info_Realstatus();
		info_Realstatus.setLike_time( System.currentTimeMillis() / 1000l+"");
		info_Realstatus.setId(postId);
		HttpCenter.postOnlineDatanow(RealstatusUtil.getInstance().RealstatustoString(info_Realstatus));
	}
	//积木日志
	public void sendFindViewLog(int cardIndex) {
		Info_Realstatus info_Realstatus = new Info_Realstatus();
		info_Realstatus.setId(Helper.infoMovies[cardIndex].id);
		HttpCenter.postFindViewLog(RealstatusUtil.getInstance().RealstatustoString(info_Realstatus));
	}
	//积木日志
	public void sendFindViewLog(String findMovieId) {
		// Unlike the int overload, this posts the id string as is, without JSON wrapping.
		HttpCenter.postFindViewLog(findMovieId);
	}
	//积木点赞
	public void sendFindLikeData(String postId) {
		Info_Realstatus info_Realstatus = new Info_Realstatus();
		info_Realstatus.setLike_time( System.currentTimeMillis() / 1000l+"");
		info_Realstatus.setId(postId);
		HttpCenter.postOnlineDatanow(RealstatusUtil.getInstance().RealstatustoString(info_Realstatus));
	}
	//分享电影
	public void sendFindShareData(String postId,String shareNs) {
		Info_Realstatus info_Realstatus = new Info_Realstatus();
		info_Realstatus.setId(postId);
		info_Realstatus.setShare_time( System.currentTimeMillis() / 1000l+"");
		info_Realstatus.setShare_ns(shareNs);
		HttpCenter.postOnlineDatanow(RealstatusUtil.getInstance().RealstatustoString(info_Realstatus));
	}
	public void sendShareTypeData(String postId,String shareNs, SHARE_MEDIA sharePlatform, String shareFrom) {
		// A platform not matched below, null included, leaves shareType as "", which
		// RealstatustoString still writes because it is not null.
		String shareType="";
        if (sharePlatform == SHARE_MEDIA.WEIXIN_CIRCLE) {
            shareType = WX_CIRCLE;
        } else if (sharePlatform == SHARE_MEDIA.WEIXIN) {
            shareType = WEIXIN;
        } else if (sharePlatform == SHARE_MEDIA.SINA) {
            shareType = SINA;
        } else if (sharePlatform == SHARE_MEDIA.QQ) {
        	shareType = QQ;
        } else if (sharePlatform == SHARE_MEDIA.RENREN) {
        	shareType = RENREN;
        } else if (sharePlatform == SHARE_MEDIA.TENCENT) {
        	shareType = TENCENT_WB;
        } else if (sharePlatform == SHARE_MEDIA.QZONE) {
        	shareType = QZONE;
        }
        Info_Realstatus info_Realstatus = new Info_Realstatus();
		info_Realstatus.setId(postId);
		info_Realstatus.setShare_time( System.currentTimeMillis() / 1000l+"");
		info_Realstatus.setShare_ns(shareNs);
		info_Realstatus.setShare_type(shareType);
		info_Realstatus.setShare_from(shareFrom);
		HttpCenter.postShareTypeData(RealstatusUtil.getInstance().RealstatustoString(info_Realstatus));
	}
	
}
