/*
 * Wraps the app's backend calls. Every method starts from the fresh list given by getBasicParams,
 * adds its own name/value pairs and sends them with HttpConnection.httpGet or httpPost to a URL
 * constant from LZX_Constant or CommentConstant. Synchronous methods block while the request runs
 * and return the raw response body, or null, to the caller. Asynchronous ones start a new Thread
 * per call and then do one of three things: drop the body, post it to a Handler as a Message, or
 * pass it with the Handler to a JsonToObject or CommentJsonToObject parser. Besides the static
 * fields, the QQ and Weibo connect methods also write to Helper.settings.
 */
package com.zalneno.magicbox.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.zalneno.comment.CommentConstant;
import com.zalneno.comment.CommentJsonToObject;
import com.zalneno.magicbox.base.LZX_Constant;
import com.zalneno.magicbox.base.TempObject;
import com.zalneno.magicbox.util.Helper;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpCenter {

    public static final String HTTP_FAILED = "failed";
    public static final String HTTP_NOCONNECT = "noconnect";
    public static final String HTTP_NODATA = "nodata";
    public static final String HTTP_SUCCESS = "sucess";

    /**
     * Static and mutable, so one list is shared by the whole process and by every thread that
     * reaches it.
     */
    public static ArrayList<String> movieIDList = new ArrayList<String>();
    public static String movieIDListToPoint;

    public static int counter = 0;
    public static final String TAG = "HttpCenter";

	/**
	 * 获取魔力盒子模型，失败时5秒后重试
	 * @param handler
	 * @param cs     模块id
	 * @param requestTimes 重新获取的次数
	 * @param appId 播放渠道
	 */
	public static void getMolihe(final Handler handler, final int cs,final int requestTimes, final int appId ) {
		// Runs the blocking request off the caller's thread. On a null result this thread sleeps
		// 5000 ms and then calls this method again, which starts a new thread with the same
		// arguments and lets this one end. requestTimes is forwarded unchanged, so the retry count
		// is not advanced here.
		new Thread() {			
			@Override
			public void run() {
				String result = getMolihe(cs);
				if (result == null) {
					try {
					     // An interrupt only cuts the wait short; the retry below still runs.
					     Thread.sleep(5000);
					} catch (InterruptedException e) {
				             e.printStackTrace(); 
				    }
					getMolihe( handler,  cs, requestTimes, appId); 	
					System.out.println("重新连接下: " + requestTimes);
				} else {

                    // Any non-null body, an empty string included, is handed to the parser
                    // together with requestTimes and appId.
                    JsonToObject.jsonOfMolihe(handler, result,
							requestTimes,appId);
				} 

			}
		}.start();
	}

	/**
	 * 获取魔力盒子模型
	 * @param cs     模块id
	 * @return 状态不为"0"时返回null
	 */
	public static String getMolihe( int cs) {

		String result = null;
		String url = LZX_Constant.Api_Molihe;
		ArrayList<NameValuePair> params = HttpCenter.getBasicParams();

		// The cs value sent is read from TempObject's stored movie cs, falling back to "1" when
		// that is null or empty.
		String movieCS = TempObject.getInstance().getMovieCS();

		if (TextUtils.isEmpty(movieCS))
			movieCS = "1";

		params.add(new BasicNameValuePair("cs", movieCS));
		// Sum of six scaled Math.random() terms, one each in [0, 10^k) for k from 1 to 6,
		// truncated to an int in 0..1111109. With every draw at 0.5 it gives
		// 5+50+500+5000+50000+500000 = 555555. It is sent as rand, so successive requests differ
		// in their query.
		int rand = (int) (Math.random() * 10 + Math.random() * 100
				+ Math.random() * 1000 + Math.random() * 10000
				+ Math.random() * 100000 + Math.random() * 1000000);
		params.add(new BasicNameValuePair("rand", rand + ""));
		result = HttpConnection.httpGet(url, params);
		// Only a non-empty body is checked. An empty string is returned as is, and a body that
		// fails to parse or lacks a status key lands in the catch and is also returned unchanged.
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String status = jsonObject.getString("status");

				// Any status other than the string "0" turns the result into null, which the async
				// overload treats as failure and retries.
				if (!status.equals("0"))
					result = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 获取魔力盒子上报数据
	 * @param jsonStr
	 */
	public static void postDatanow(final String jsonStr) {
		new Thread() {
			@Override
			public void run() {
				Log.i(TAG, "+++++++++++++++++++++++" + jsonStr);
				Log.i(TAG, "postLikeStat111");
				String url = LZX_Constant.Api_Post_Data;
				ArrayList<NameValuePair> params = HttpCenter.getBasicParams();
				params.add(new BasicNameValuePair("data", jsonStr));
				// Fire-and-forget: the response is discarded, so the caller learns nothing of
				// success or failure.
				@SuppressWarnings("unused")
				String result = HttpConnection.httpPost(url, params);
			}
		}.start();
	}

	/**
	 * 猜你喜欢的数据上报
	 * @param jsonStr
	 */
	public static void postOnlineDatanow(final String jsonStr) {
		// Same fire-and-forget pattern as postDatanow, sending the JSON string as data to the
		// find-data endpoint.
		new Thread() {
			@Override
			public void run() {
				String url = LZX_Constant.Api_Post_Find_Data;
				ArrayList<NameValuePair> params = HttpCenter.getBasicParams();
				params.add(new BasicNameValuePair("data", jsonStr));
				@SuppressWarnings("unused")
				String result = HttpConnection.httpPost(url, params);
			}

		}.start();

	}

	/**
	 * Posts the viewed item's id as the id field on a background thread; the response is
	 * discarded.
	 */
	public static void postFindViewLog(final String movieId) {

		new Thread() {
			@Override
			public void run() {

				String url = LZX_Constant.Api_Post_Find_View_Log;
				ArrayList<NameValuePair> params = HttpCenter.getBasicParams();
				params.add(new BasicNameValuePair("id", movieId));
				@SuppressWarnings("unused")
				String result = HttpConnection.httpPost(url, params);
			}

		}.start();

	}

	/**
	 * Posts a JSON string as data to the video view log endpoint and discards the response.
	 */
	public static void postvideoViewLog(final String jsonStr) {
		new Thread() {
			@Override
			public void run() {
				String url = LZX_Constant.Api_videoViewLog;
				ArrayList<NameValuePair> params = HttpCenter.getBasicParams();
				params.add(new BasicNameValuePair("data", jsonStr));
				@SuppressWarnings("unused")
				String result = HttpConnection.httpPost(url, params);
			}
		}.start();

	}

	public static void postGetCommentCount(final String postid,
			final Handler handler) {

		( new Thread() {
			@Override
			public void run() {
				Log.i(TAG, "postGetCommentCount：" + postid);
				String url = LZX_Constant.Api_commentCount;
				ArrayList<NameValuePair> params = HttpCenter.getBasicParams();
				params.add(new BasicNameValuePair("postid", postid));
				String result = HttpConnection.httpPost(url, params);
				// The handler receives what 1 with the body in obj when httpPost returned
				// non-null, an empty body included. Otherwise it receives what 0 with no obj.
				// handler is used without a null check on both paths.
				Message msg = Message.obtain();
				if (result != null) {
					msg.what = 1;
					msg.obj = result;
					handler.sendMessage(msg);
				} else {
					msg.what = 0;
					handler.sendMessage(msg);
				}
			}
		}).start();

	}

	public static void getArticle(final Handler handler, final String articleId) {
		new Thread() {
			@Override
			public void run() {
				// Wraps the blocking getArticle. The handler gets the body in obj, or the literal
				// string "NULL" on a null result, with what left at 0 in both cases, so receivers
				// tell failure apart only by that string.
				String result = getArticle(articleId);
				Message msg = Message.obtain();
				if (result != null) {
					msg.obj = result;
					handler.sendMessage(msg);
				} else {
					msg.obj = "NULL";
					handler.sendMessage(msg);
				}
			}
		}.start();

	}

	public static String getArticle(final String articleId) {
		String result = null;
		String url = LZX_Constant.Api_MolihePostID;
		ArrayList<NameValuePair> params = HttpCenter.getBasicParams();
		// The article id travels as the testid parameter of a GET.
		params.add(new BasicNameValuePair("testid", articleId));
		result = HttpConnection.httpGet(url, params);
		return result;
	}

	public static void postQQConnect(final Handler handler,
			final String access_token, final String openid) {
		new Thread() {
			@Override
			public void run() {

				String url = LZX_Constant.Api_Connect_QQ;
				ArrayList<NameValuePair> params = HttpCenter.getBasicParams();
				params.add(new BasicNameValuePair("access_token", access_token));
				params.add(new BasicNameValuePair("openid", openid));
				// identity carries the value held in LZX_Constant.IMEI.
				params.add(new BasicNameValuePair("identity",
						LZX_Constant.IMEI));

				// The openid is committed to Helper.settings under tempUniqidTag before the
				// request runs, so it is stored even when the post fails. commit writes
				// synchronously, on this worker thread.
				Helper.settings.edit()
						.putString(LZX_Constant.tempUniqidTag, openid).commit();

				String result = HttpConnection.httpPost(url, params);

				// Null or empty responses are dropped with no message to the handler, so a caller
				// waiting on it gets nothing.
				if (result != null && result.length() > 0)
					JsonToObject.JsonToUserHead(handler, result);
			}
		}.start();
	}

	public static void postWeiboConnect(final Handler handler,
			final String access_token, final String wb_uid) {
		new Thread() {
			@Override
			public void run() {

				String url = LZX_Constant.Api_Connect_WEIBO;
				ArrayList<NameValuePair> params = HttpCenter.getBasicParams();
				params.add(new BasicNameValuePair("access_token", access_token));
				params.add(new BasicNameValuePair("wb_uid", wb_uid));
				params.add(new BasicNameValuePair("identity",
						LZX_Constant.IMEI));

				// Mirrors postQQConnect but stores wb_uid under the same key, so whichever connect
				// method runs last leaves its id there.
				Helper.settings.edit()
						.putString(LZX_Constant.tempUniqidTag, wb_uid).commit();

				String result = HttpConnection.httpPost(url, params);

				if (result != null && result.length() > 0)
					JsonToObject.JsonToUserHead(handler, result);
			}
		}.start();
	}

	/**
	 * 插入所有的喜欢的数据
	 */
	public static void postAllCollectUser(final Handler handler) {

		new Thread() {
			@Override
			public void run() {
				String url = LZX_Constant.Api_Post_LIKE;
				ArrayList<NameValuePair> params = HttpCenter.getBasicParams();
				// CollectUserToJson takes no arguments here, so what is sent depends entirely on
				// that method.
				String jsonStr = JsonToObject.CollectUserToJson();
				params.add(new BasicNameValuePair("data", jsonStr));

				String result = HttpConnection.httpPost(url, params);
				// An empty body still reaches the parser; only null is skipped.
				if (result != null)
					JsonToObject.JsonToPostAllLike(handler, result);

			}
		}.start();
	}

	public static void mypostCollectUser(final Handler handler,
			final long pid, final int is_like, final long like_time) {

		new Thread() {
			@Override
			public void run() {
				String url = LZX_Constant.Api_Post_LIKE;
				ArrayList<NameValuePair> params = HttpCenter.getBasicParams();
				// Builds a single like record from pid, is_like and like_time. pid is also handed
				// to the parser along with the response.
				String jsonStr = JsonToObject.CollectUserToJson(pid, is_like,
						like_time);
				params.add(new BasicNameValuePair("data", jsonStr));
				String result = HttpConnection.httpPost(url, params);
				if (result != null && result.length() > 0)
					JsonToObject.JsonTopostLike(handler, result, pid);
			}
		}.start();
	}

	/**
	 * 所有喜欢的列表
     * @param uid 用户uid
     * @param p   页面
	 */
	public static String getLikeList(final String uid, final int p) {

		String result = null;
		String url = LZX_Constant.Api_Get_LIKE;
		ArrayList<NameValuePair> params = HttpCenter.getBasicParams();
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("p", p + ""));
		// Blocks on the network call and returns the raw body unparsed, or null. p goes out as its
		// decimal string.
		result = HttpConnection.httpPost(url, params);
		return result;
	}

	public static void postErrorCollection(final String name,
			final String info) {
		new Thread() {
			@Override
			public void run() {
				String url = LZX_Constant.Api_post_ErrorCollection;
				ArrayList<NameValuePair> params = HttpCenter.getBasicParams();
				// Name and info are wrapped into JSON by ErrorCollectToJson and sent as data; the
				// reply is discarded.
				String jsonStr = JsonToObject.ErrorCollectToJson(name, info);
				params.add(new BasicNameValuePair("data", jsonStr));
				@SuppressWarnings("unused")
				String result = HttpConnection.httpPost(url, params);
			}
		}.start();

	}

	/**
	 * 获取基本参数
	 * 
	 * @return
	 */
	public static ArrayList<NameValuePair> getBasicParams() {
		// Returns a new empty list on every call, so each request owns its parameters and may add
		// to them freely. A parameter meant for every request would have to be added here.
		return new ArrayList<NameValuePair>();
	}

	/*
	 * 同步播放历史记录
	 */
	public static void postCombineHistroy(final Handler handler,
			final String plat_id) {
		new Thread() {
			public void run() {
				String url = LZX_Constant.API_COMBINEHISTORY;
				ArrayList<NameValuePair> params = HttpCenter.getBasicParams();
				params.add(new BasicNameValuePair("plat_id", plat_id));
				params.add(new BasicNameValuePair("identity",
						LZX_Constant.IMEI));
				String result = HttpConnection.httpPost(url, params);
				// Sends plat_id with the identity value from LZX_Constant.IMEI; only a non-empty
				// reply is parsed.
				if (result != null && result.length() > 0)
					JsonToObject.JsonToCombineHistroy(handler, result);
			}
		}.start();
	}

	/**
	 * 获取首页右上角点亮状态
	 * 
	 * @param handler
	 */
	public static void getHomeYearIconStatus(final Handler handler) {
		new Thread() {
			public void run() {
				String url = LZX_Constant.API_CHECK_SHOW_SUMMARY;
				ArrayList<NameValuePair> params = HttpCenter.getBasicParams();
				// Plain GET with no parameters. A null reply is dropped, while an empty one still
				// goes to JsonToHomestatus.
				String result = HttpConnection.httpGet(url, params);
				if (result != null) {
					JsonToObject.JsonToHomestatus(handler, result);
				}
			}
		}.start();
	}

	public static void postCardjson(final Handler handler, final String log) {
		new Thread() {
			public void run() {
				String url = LZX_Constant.Api_post_PhpLog;
				ArrayList<NameValuePair> params = HttpCenter.getBasicParams();
				// The log text goes out as the log field; non-empty replies are parsed by
				// JsonToCardJson.
				params.add(new BasicNameValuePair("log", log));
				String result = HttpConnection.httpPost(url, params);

				if (result != null && result.length() > 0)
					JsonToObject.JsonToCardJson(handler, result);
			}
		}.start();
	}

	public static void postclearerrorlog(final Handler handler,
			final String ids) {
		new Thread() {
			public void run() {
				String url = LZX_Constant.API_CLEAR_ERROR_LOG;
				ArrayList<NameValuePair> params = HttpCenter.getBasicParams();
				// ids is sent exactly as the caller built it.
				params.add(new BasicNameValuePair("ids", ids));
				String result = HttpConnection.httpPost(url, params);

				if (result != null && result.length() > 0)
					JsonToObject.JsonToclearerrorlog(handler, result);
			}
		}.start();
	}

	public static void postComment(final Handler handler, final String postid,
			final String content, final String commentid,
			final String commentType, final String content_type) {

        (new Thread() {

			public void run() {
				// Gives this worker thread a Looper. Android requires one on the current thread
				// for anything that binds to it, such as a Handler constructed with no looper
				// argument.
				Looper.prepare();
				String url = CommentConstant.API_MAGIC_POST_COMMENT;
				ArrayList<NameValuePair> params = HttpCenter.getBasicParams();
				params.add(new BasicNameValuePair("postid", postid));
				params.add(new BasicNameValuePair("content", content));
				params.add(new BasicNameValuePair("comment_type", commentType));
				// commentid is optional. It is sent only when non-null and non-empty; otherwise
				// the request has no commentid field at all.
				if (commentid != null && commentid.length() > 0)
					params.add(new BasicNameValuePair("commentid", commentid));
				params.add(new BasicNameValuePair("content_type", content_type));

				String result = HttpConnection.httpPost(url, params);
				// Success goes to JsonToReplyComment even when handler is null; only the failure
				// path checks for null first.
				if (result != null && result.length() > 0) {
					JsonToObject.JsonToReplyComment(handler, result);

				} else {
					if (handler != null) {
						Message m = Message.obtain();
						// arg1 = -1 marks the failure, and obj carries a user-facing error text.
						m.arg1 = -1;
						m.obj = "网络原因，评论发送失败";
						handler.sendMessage(m);
					}
				}
			}
		}).start();
	}

	/**
	 * 获取通知消息列表
	 * 
	 * @param p
	 * 
	 * @return
	 */
	public static String getUserNotice(int p) {

		String result = null;
		String url = LZX_Constant.API_USER_GETNOTICE;
		ArrayList<NameValuePair> params = HttpCenter.getBasicParams();
		params.add(new BasicNameValuePair("p", p + ""));
		// Blocks and returns the raw body or null; p is the page number as a string.
		result = HttpConnection.httpPost(url, params);
		return result;

	}

	/**
	 * 获取未读消息数
	 * 
	 * @return
	 */
	public static String getUserUnreadotice() {
		String result = null;
		String url = LZX_Constant.API_USER_UNREADNOTICENUM;
        ArrayList<NameValuePair> params = HttpCenter.getBasicParams();
		// Sends nothing beyond the empty base list.
		result = HttpConnection.httpPost(url, params);
		return result;

	}

	/**
	 * 完成喜好选择不在出现
	 * 
	 */
	public static void postUserCate(final String cates, final Handler handler) {
		new Thread(new Runnable() {
			public void run() {
				String url = LZX_Constant.API_USER_CATE;
				ArrayList<NameValuePair> params = HttpCenter.getBasicParams();
				params.add(new BasicNameValuePair("cates", cates));
				String result = HttpConnection.httpPost(url, params);
				// The result goes to JsonCheckSuccess even when it is null, so that parser
				// receives failed requests too.
				JsonToObject.JsonCheckSuccess(handler, result);
			}
		}).start();

	}

	public static void getIsSelectedCate(final Handler handler) {
		new Thread(new Runnable() {
			public void run() {
				String url = LZX_Constant.API_USER_IS_SELECTED_CATE;
				ArrayList<NameValuePair> params = HttpCenter.getBasicParams();
				// The constant 1 is sent as cates. The logged result may be null and is passed on
				// unchecked.
				params.add(new BasicNameValuePair("cates", 1 + ""));
				String result = HttpConnection.httpPost(url, params);
				Log.i("HttpCenter", "getIsSelectedCate: " + result);
				JsonToObject.JsonToIsSeletedCate(handler, result);
			}
		}).start();

	}

	/**
	 * 查看是否喜欢指定的魔力盒子内容。
	 * 
	 * @param postid
	 *            id
	 * @return
	 */
	public static String getMovieCheckLike(String postid) {

		String result = null;
		String url = LZX_Constant.API_USER_CHECKCOLLECT;
		ArrayList<NameValuePair> params = HttpCenter.getBasicParams();
		params.add(new BasicNameValuePair("postid", postid));
		result = HttpConnection.httpPost(url, params);
		return result;
	}

	public static void getOneMolihe(final Handler handler, final String id) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String url = LZX_Constant.API_GETONEVIDEO;
				ArrayList<NameValuePair> params = HttpCenter.getBasicParams();
				params.add(new BasicNameValuePair("id", id));
				String result = HttpConnection.httpPost(url, params);
				// On a null result nothing is sent, so the handler hears only about successes,
				// each with what left at 0.
				if (result != null) {
					Message msg = Message.obtain();
					msg.obj = result;
					handler.sendMessage(msg);
				}
			}

		}).start();
	}

	public static String getOneMolihe(final String id) {
		String result = null;
		String url = LZX_Constant.API_GETONEVIDEO;
		ArrayList<NameValuePair> params = HttpCenter.getBasicParams();
		params.add(new BasicNameValuePair("id", id));
		// Same request as the async overload, with the body returned to the caller instead.
		result = HttpConnection.httpPost(url, params);

		return result;
	}

	/**
	 * 获取表情配置数据
	 * 
	 * @return
	 */
	public static String getEmotion() {
		String result = null;
		String url = LZX_Constant.API_EMOTION;
		ArrayList<NameValuePair> params = HttpCenter.getBasicParams();
		params.add(new BasicNameValuePair("key", "emotion"));
		result = HttpConnection.httpPost(url, params);
		// Null and empty replies both become "", so this method never returns null.
		if (TextUtils.isEmpty(result)) {
			result = "";
		}
		return result;
	}

	/**
	 * 获取闪屏数据
	 * 
	 * @return
	 */
	public static String getOpenScreen() {
		String result = null;
		String url = LZX_Constant.API_GET_OPNE_SCREEN;
		ArrayList<NameValuePair> params = HttpCenter.getBasicParams();
		result = HttpConnection.httpPost(url, params);
		return result;
	}

	/**
	 * 上报数据
	 * 
	 * @param jsonStr
	 */
	public static void postShareTypeData(final String jsonStr) {
		new Thread() {
			@Override
			public void run() {
				String url = LZX_Constant.API_SHARELOG;
				ArrayList<NameValuePair> params = HttpCenter.getBasicParams();
				params.add(new BasicNameValuePair("data", jsonStr));
				// The reply is read into a local and discarded.
				String result = HttpConnection.httpPost(url, params);
			}
		}.start();
	}

	public static String getComment(String postid, int page) {

		String result = null;
		String url = CommentConstant.API_MAGICBOX_GET_COMMENT;
		ArrayList<NameValuePair> params = getBasicParams();
		params.add(new BasicNameValuePair("postid", postid));
		// Always sends sort=new. Page 1 also adds withHot=1, so getComment(id, 1) sends postid,
		// sort, p=1 and withHot, while page 2 sends only the first three.
		params.add(new BasicNameValuePair("sort", "new"));
		params.add(new BasicNameValuePair("p", page + ""));
		if (page == 1) {
			params.add(new BasicNameValuePair("withHot", "1"));
		}

		result = HttpConnection.httpPost(url, params);

		return result;

	}

	public static String getCommentForH5(String postid, int page, String content_type) {

		String result = null;
		String url = CommentConstant.API_MAGICBOX_GET_COMMENT;
		ArrayList<NameValuePair> params = getBasicParams();
		params.add(new BasicNameValuePair("postid", postid));
		params.add(new BasicNameValuePair("sort", "new"));
		params.add(new BasicNameValuePair("p", page + ""));
		// Same request as getComment with content_type added.
		params.add(new BasicNameValuePair("content_type", content_type));
		if (page == 1) {
			params.add(new BasicNameValuePair("withHot", "1"));
		}

		result = HttpConnection.httpPost(url, params);

		return result;

	}

	/**
	 * 获取兴趣标签
	 * 
	 * @param handler
	 */
	public static void getCheckCateSelected(final Handler handler) {

		new Thread(new Runnable() {
			public void run() {
				String url = LZX_Constant.API_USER_CHECKCATESELECTED;
				ArrayList<NameValuePair> params = HttpCenter.getBasicParams();
				String result = HttpConnection.httpPost(url, params);
				// Null and empty replies are dropped without notifying the handler.
				if (!TextUtils.isEmpty(result))
					JsonToObject.JsonToCheckCate(handler, result);
			}
		}).start();

	}

	/**
	 * 获取点赞
	 * 
	 * @param handler
	 */
	public static void getApprove(final Handler handler,
			final String commentid, final String content_type) {

		new Thread(new Runnable() {
			public void run() {
				// As in postComment, the worker thread is given a Looper before any handling code
				// runs.
				Looper.prepare();
				String url = CommentConstant.API_MAGIC_GET_APPROVE;
				ArrayList<NameValuePair> params = HttpCenter.getBasicParams();

				// Builds a one-element JSON array such as
				// [{"commentid":"42","is_approve":1,"content_type":"x","addtime":<ms>}], where
				// addtime is the current epoch time in milliseconds. org.json's put removes a key
				// whose value is null, so a null commentid or content_type leaves that field out.
				JSONArray paramArray = new JSONArray();
				JSONObject paramjs = new JSONObject();
				try {
					paramjs.put("commentid", commentid);
					paramjs.put("is_approve", 1);
					paramjs.put("content_type", content_type);
					paramjs.put("addtime", System.currentTimeMillis());
					paramArray.put(paramjs);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				params.add(new BasicNameValuePair("data", paramArray.toString()));
				String result = HttpConnection.httpPost(url, params);
				// Non-null replies, empty ones included, go to JsonToApprove along with commentid.
				if (result != null) {
					CommentJsonToObject.JsonToApprove(handler, result,
							commentid);
				}
			}
		}).start();
	}

	/**
	 * 获取环信相关的配置项
	 * 
	 * @return
	 */
	public static String getHuanxinOption() {
		String url = LZX_Constant.API_GET_OPTION;
		ArrayList<NameValuePair> params = HttpCenter.getBasicParams();
		// Asks the option endpoint for one entry, naming the group as key and the entry as
		// option_key; the raw body or null is returned.
		params.add(new BasicNameValuePair("key", "service_option"));
		params.add(new BasicNameValuePair("option_key", "magic_andriod_hide_huanxin_versions"));
		return HttpConnection.httpPost(url, params);
	}
}
