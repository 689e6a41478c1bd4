/*
 * Fetches catalogue data over HTTP on worker threads, keeps the parsed results in static fields
 * shared across the app, and tells a caller's Handler when each request is done. Each public
 * Handler-taking method starts a new Thread that prepares a Looper, runs a private fetch, quits
 * the Looper and, in most wrappers, sends the given what code only while LZX_Constant.isLive is
 * set. The private fetches build their GET requests through getFrom and pass the body to
 * JsonToObject for parsing. Paging state for each category lives in an Info_Category held in
 * categoryMap, and concurrent requests for the same category page share one fetch.
 */
package com.zalneno.magicbox.http;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.zalneno.magicbox.base.ConstantUtil;
import com.zalneno.magicbox.base.LZX_Constant;
import com.zalneno.magicbox.db.MovieDbManager;
import com.zalneno.magicbox.info.Info_Activity;
import com.zalneno.magicbox.info.Info_Category;
import com.zalneno.magicbox.info.Info_Movie;
import com.zalneno.magicbox.info.Info_Search_Category;
import com.zalneno.magicbox.info.Info_Warning;
import com.zalneno.magicbox.util.TLog;
import com.dorrono.http.AsyncImageLoader;
import com.dorrono.http.MyHttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DataCenter extends HttpCenter {

	public static ArrayList<Info_Activity> activityList = new ArrayList<Info_Activity>();
	public static Info_Warning warning = null;
	public static Info_Category appCategory = new Info_Category();
	public static Info_Search_Category searchCategory = new Info_Search_Category();
	public static int total = 0;
	/**
	 * Keyed by category id; getCategoryById adds an empty Info_Category here on first lookup,
	 * while addCategory puts the category into both this map and categoryList.
	 */
	public static Map<String, Info_Category> categoryMap = new HashMap<String, Info_Category>();
	public static ArrayList<Info_Category> categoryList = new ArrayList<Info_Category>();
	public static ArrayList<Info_Category> allCategory;

	public static Info_Movie theMovie;

	/**
	 * Saves every category in categoryList through MovieDbManager before emptying both
	 * collections, so a category that exists only in categoryMap (created by getCategoryById) is
	 * dropped without being saved.
	 */
	public static void clear(Context _context) {
		MovieDbManager db = MovieDbManager.getInstance(_context);
		for (int i = 0; i < categoryList.size(); i++) {
			db.modifyCategory(categoryList.get(i));
		}

		categoryMap.clear();
		categoryList.clear();
	}

	/**
	 * 网络请求,获取活动列表;
	 */
	public static void getActivityList(final Handler handler, final int what) {
		// The completion message carries only the what code and no object; the fetch's outcome is
		// not passed back through the message.
		new Thread() {
			public void run() {
				Looper.prepare();
				getActivityList();
				Looper.myLooper().quit();
				if (LZX_Constant.isLive) {
					handler.sendEmptyMessage(what);
				}
			}
		}.start();
	}
	
	public static void getWarning(final Handler handler, final int what) {
		new Thread() {
			public void run() {
				Looper.prepare();
				getWarning();
				Looper.myLooper().quit();
				if (LZX_Constant.isLive) {
					handler.sendEmptyMessage(what);
				}
			}
		}.start();
	}

	/**
	 * Sends a GET to the push endpoint with uid added and posts the resulting InfoPush as msg.obj
	 * with the default what of 0. A null or empty body sends nothing. Malformed JSON still sends a
	 * message, because InfoPush(String) catches its own parse error and leaves its fields null.
	 */
	public static void getPush(final Handler handler){
		new Thread(new Runnable() {

			@Override
			public void run() {
				String url="http://push.example/notification.php";
				ArrayList<NameValuePair> params= getBasicParams();
				params.add(new BasicNameValuePair("uid", "filmer"));
				String result=HttpConnection.httpGet(url, params);
				Log.d("DataCenter", "DataCenter >>>>> result "+result);
				if(result==null || result.length()==0)
					return;
				try{
				InfoPush infoPush=new InfoPush(result);
				Message msg=new Message();
				msg.obj=infoPush;
				handler.sendMessage(msg);}catch(Exception e){
					
				}
				
				return;
			}
		}).start();
				
	}

	/**
	 * molihe列表;
	 * 
	 * @param handler
	 * @param what
	 */
	public static void getMolihe(final Handler handler, final int what, final ArrayList<String> keys) {
		// Unlike the other wrappers, this sends without checking isLive and puts in obj whatever
		// jsonOfMolihe returns for the body; the keys are joined with commas into a single request
		// parameter.
		new Thread() {
			public void run() {
				Looper.prepare();
				String result = getMolihe(keys);
				ArrayList<Info_Movie> result_list = JsonToObject.jsonOfMolihe(result);

				Message message = new Message();
				message.what = what;
				message.obj = result_list;
				handler.sendMessage(message);
			}

		}.start();
	}

	/**
	 * 得到推荐视频;
	 * 
	 * @param handler
	 * @param what
	 */
	public static void getRecommend(final Handler handler, final int what) {
		new Thread() {
			public void run() {
				Looper.prepare();
				TLog.ELog(DataCenter.class, "getRecommend begin get movie");

				// A null body clears theMovie. Otherwise a fresh Info_Movie is filled from the
				// JSON and the raw text is kept on it; getSinglePost's threaded overload later
				// uses theMovie as its fallback.
				String json = getRecommend();
				if (json != null) {
					Info_Movie newsInfo = new Info_Movie();
					JsonToObject.JsonToSinglePost(json, newsInfo);
					theMovie = newsInfo;
					theMovie.json = json;
				} else {
					theMovie = null;
				}

				Looper.myLooper().quit();

				TLog.ELog(DataCenter.class, "getRecommend after get movie 1");
				if (LZX_Constant.isLive) {
					TLog.ELog(DataCenter.class, "getRecommend after get movie 2");
					handler.sendEmptyMessage(what);
				}
			}
		}.start();
	}

	/**
	 * 网络请求,获取应用列表;
	 */
	public static void getAppList(final Handler handler, final int what) {
		new Thread() {
			public void run() {
				Looper.prepare();
				getAppList();
				Looper.myLooper().quit();
				if (LZX_Constant.isLive) {
					handler.sendEmptyMessage(what);
				}
			}
		}.start();
	}

	/**
	 * 向服务器端发送请求,获取活动封面列表;
	 * 
	 */
	private static void getActivityList() {
		try {
			String uri = ConstantUtil.Banner_addr;
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("width", LZX_Constant.SCREENWIDTH + ""));
			param.add(new BasicNameValuePair("height", LZX_Constant.SCREENHEIGHT + ""));
			param.add(new BasicNameValuePair("type", ConstantUtil.SYS_VERSION));
			param.add(new BasicNameValuePair("rec_version", "1"));
			// The request goes out through getCover, and any exception, including a parse failure,
			// is swallowed, so the caller is still notified.
			String result = getCover();
			JsonToObject.JsonToActivityList(result);
		} catch (Exception e) {
		}
	}
	
	private static void getWarning() {
		try {
			String uri = ConstantUtil.Warning_addr;
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("type", ConstantUtil.SYS_VERSION));
			String result = getAppWarning();
			JsonToObject.JsonToWarning(result);
		} catch (Exception e) {
		}
	}


	/**
	 * 获取应用列表
	 * 
	 */
	private static void getAppList() {
		try {
			// No request is made once isLastPage is set; pageNum advances only when the request
			// and parse finish without throwing.
			if (!appCategory.isLastPage) {
				String uri = ConstantUtil.App_addr;
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				param.add(new BasicNameValuePair("pageNo", appCategory.pageNum + ""));
				param.add(new BasicNameValuePair("type", ConstantUtil.SYS_VERSION));
				String result = getAppRecommend(0, 1000);
				JsonToObject.JsonToAppList(result);
				appCategory.pageNum++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 搜索后台文章
	 * 
	 * @param cat_id
	 *            搜索结果分类;
	 * @param keyword
	 *            搜索内容;
	 */
	public static void searchPosts(final Handler handler, final int what, final String cat_id, final String keyword) {
		new Thread() {
			public void run() {
				Looper.prepare();
				searchPost(cat_id, keyword);
				Looper.myLooper().quit();
				if (LZX_Constant.isLive) {
					handler.sendEmptyMessage(what);
				}
			}
		}.start();
	}

	private static void searchPost(String cat_id, String keyword) {
		// When the category or keyword changes, the search state resets to page 0 with an empty
		// list. Both arguments must be non-null because equals is called on them.
		if (!cat_id.equals(searchCategory.id) || !keyword.equals(searchCategory.keyword)) { /**
																							 * 搜索条件变换
																							 * ;
																							 */
			searchCategory.id = cat_id;
			searchCategory.keyword = keyword;
			searchCategory.pageNum = 0;
			searchCategory.movieList.clear();
			searchCategory.isLastPage = false;
		}
		// pageNum is incremented before the request, so the first search for new terms asks for
		// p=1. A failed parse or an exception rolls it back, so the next call retries the same
		// page. Example: first call 0→1 and success keeps 1, then the next call with the same
		// terms requests p=2.
		searchCategory.pageNum++;
		try {
			if (!searchCategory.isLastPage) {
				String uri = ConstantUtil.Search_addr;
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				param.add(new BasicNameValuePair("pageNo", searchCategory.pageNum + ""));
				param.add(new BasicNameValuePair("category", cat_id + ""));
				param.add(new BasicNameValuePair("keyword", keyword + ""));
				String result = searchPost(keyword, searchCategory.pageNum, 20);
				if (!JsonToObject.JsonToSimplePostList(searchCategory, result)) {
					searchCategory.pageNum--;
				}
			}
		} catch (Exception e) {
			searchCategory.pageNum--;
		}
	}

	/**
	 * 获取所有的分类名称;
	 */
	public static void getCatogeryList(final Handler handler, final int what) {
		new Thread() {
			public void run() {
				Looper.prepare();
				getCatogeryList();
				Looper.myLooper().quit();
				if (LZX_Constant.isLive) {
					handler.sendEmptyMessage(what);
				}
			}
		}.start();
	}

	private static void getCatogeryList() {
		try {
			String uri = ConstantUtil.Add_Channel_addr;
			// Requests the first page with size 1000 and parses the whole body in one pass;
			// exceptions are printed and otherwise ignored.
			String result = getChannel(1, 1000);
			JsonToObject.JsonToCategoryList(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills the object that was passed in: the raw body is stored on it, and the method returns
	 * JsonToSinglePost's result. It returns null on any exception, including a null argument,
	 * which fails at the postId read.
	 */
	public static Info_Movie getSinglePost(Info_Movie singleNewsInfo) {
		try {
			Info_Movie newsinfo = new Info_Movie();
			String result = getPostInfo(singleNewsInfo.postId);
			singleNewsInfo.json = result;
			newsinfo = JsonToObject.JsonToSinglePost(result, singleNewsInfo);
			return newsinfo;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Same as the overload above, but starts from a new Info_Movie that holds only post_id.
	 */
	public static Info_Movie getSinglePost(String post_id) {
		Info_Movie newsinfo = new Info_Movie();
		newsinfo.postId = post_id;
		try {
			String result = getPostInfo(newsinfo.postId);
			newsinfo.json = result;
			newsinfo = JsonToObject.JsonToSinglePost(result, newsinfo);
			return newsinfo;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 获取某一种类下内容;
	 * 
	 * @param page_No
	 *            第几页;
	 * @param cat_Id
	 *            该页结果类别;
	 */
	private static void getCategoryPosts(int page_No, String cat_Id) {
		Info_Category category = getCategoryById(cat_Id);
		String rec = "";
		boolean isRecomand = false;
		String pop = "all";
		ArrayList<String> list = new ArrayList<String>();
		// The first three ids in LZX_Constant.catID select the album endpoint with rec new, hot or
		// pop. Only hot uses the week period; the others use all. Any other id goes to the channel
		// endpoint. Pages hold 20 items.
		if (cat_Id.equals(LZX_Constant.catID[0])) {
			isRecomand = true;
			rec = "new";
		} else if (cat_Id.equals(LZX_Constant.catID[1])) {
			isRecomand = true;
			rec = "hot";
			pop = "week";
		} else if (cat_Id.equals(LZX_Constant.catID[2])) {
			isRecomand = true;
			rec = "pop";
		}

		String result;
		if (isRecomand) {
			result = getPost(rec, pop, page_No, 20);
		} else {
			result = getChannelPost(cat_Id, page_No, 20);
		}
		// A successful parse sets pageNum to the page after the one fetched, so the caller can
		// request category.pageNum next. Example: page_No 3 succeeds and pageNum becomes 4. A null
		// body or a failed parse leaves pageNum unchanged.
		if (result != null) {
			boolean flag = JsonToObject.JsonToSimplePostList(category, result);
			if (flag) {
				category.pageNum = page_No + 1;
			}
		}
	}

	private static String getJSONString(String uri, List<NameValuePair> param) {
		String result = null;
		try {
			// Posts through MyHttpClient's shared instance and turns any exception into a null
			// result.
			result = MyHttpClient.getInstance().httpPost(uri, param);
		} catch (Exception e) {
			result = null;
		}
		return result;
	}

	/**
	 * Synchronized on the class, so two threads that look up the same new id at once get one
	 * shared Info_Category instead of two.
	 */
	private static synchronized Info_Category getCategoryById(String cat_Id) {
		Info_Category category;
		if (categoryMap.containsKey(cat_Id)) {
			category = categoryMap.get(cat_Id);
		} else {
			category = new Info_Category();
			categoryMap.put(cat_Id, category);
		}

		return category;
	}

	public static Drawable getActivityDrawable(Info_Activity item) {
		// The loaded image is kept on the item and also returned.
		item.drawable = AsyncImageLoader.loadDrawable(item.image, null, true);
		return item.drawable;
	}

	public static void getSinglePost(final Handler handler, final int what, final String page_Id,
			final String categoryId) {

		new Thread() {
			public void run() {
				// Finds the cached summary for page_Id in the category's movieMap and falls back
				// to theMovie when it is not found. It then refetches the details and replaces
				// theMovie with the result. If both lookups give null, getSinglePost returns null
				// and theMovie is cleared. A message is sent only when handler is non-null and
				// isLive is set.
				long start = System.currentTimeMillis();
				Looper.prepare();
				Info_Movie simple = null;
				if (categoryMap != null && categoryMap.get(categoryId) != null) {
					simple = categoryMap.get(categoryId).movieMap.get(page_Id);
				}

				if (simple == null) {
					simple = theMovie;
				}
				theMovie = getSinglePost(simple);
				if (handler != null) {
					Looper.myLooper().quit();
					Message message = new Message();
					message.what = what;
					message.obj = theMovie;
					if (LZX_Constant.isLive) {
						handler.sendMessage(message);
					}
				}
			}
		}.start();
	}

	/**
	 * 获取本模块下，对应页面的新闻信息;
	 * 
	 * @param pageNo
	 *            第pageNo页;
	 * @param cat_Id
	 *            类别;
	 */
	public static void getCategoryPosts(final Handler handler, final int what, final int pageNo,
			final String cat_Id) {
		new Thread() {
			public void run() {
				Info_Category category = getCategoryById(cat_Id);
				// 如果已经有handler等待返回，就加入队尾，等待返回的内容;
				boolean include;
				// handlerMap holds the handlers waiting for each page and is guarded by the
				// category's monitor. The first thread for a page creates the list and does the
				// fetch. Later threads for that page add their handler and exit without a request.
				synchronized (category) {
					include = category.handlerMap.containsKey(pageNo);
					if (include) {
						ArrayList<Handler> handlerList = category.handlerMap.get(pageNo);
						handlerList.add(handler);
					}
					else{
						ArrayList<Handler> handlerList=new ArrayList<Handler>();
						handlerList.add(handler);
						category.handlerMap.put(pageNo, handlerList);
					}
				}
				if (!include) {
					Looper.prepare();
					getCategoryPosts(pageNo, cat_Id);
					Looper.myLooper().quit();
					ArrayList<Handler> needToSendMsgList;
					// Removing the list under the same lock means every handler added before this
					// point is notified, while one arriving afterwards starts a fresh fetch.
					// Example: two screens ask for page 2 of one category at the same time; one
					// request is made and two messages with obj cat_Id are sent.
					synchronized (category) {
						needToSendMsgList=category.handlerMap.remove(pageNo);
					}
					if (LZX_Constant.isLive) {
						for(Handler handler_item:needToSendMsgList){
							Message message = new Message();
							message.obj = cat_Id;
							message.what = what;
						handler_item.sendMessage(message);
						}
					}
				}
			}

		}.start();
	}

	/**
	 * If the id is already registered, the map entry is replaced but the list gains a second
	 * element.
	 */
	public static void addCategory(Info_Category category) {
		categoryMap.put(category.id, category);
		categoryList.add(category);
	}

	// ------------------------------------------------------------------ legacy catalogue requests
	// GET on ConstantUtil's api.videosite.example addresses; the body, or null.

	private static String getFrom(String url, String... pairs) {
		// The varargs are read as alternating keys and values appended after the basic params; a
		// trailing key with no value is dropped, so ("p","1","size") adds only p=1.
		ArrayList<NameValuePair> params = getBasicParams();
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			params.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
		}
		return HttpConnection.httpGet(url, params);
	}

	private static String getMolihe(ArrayList<String> keys) {
		return getFrom(ConstantUtil.Api_Molihe, "keys", TextUtils.join(",", keys));
	}

	private static String getRecommend() {
		return getFrom(ConstantUtil.Api_Recommend, "type", ConstantUtil.SYS_VERSION);
	}

	private static String getCover() {
		return getFrom(ConstantUtil.Api_Cover, "width", LZX_Constant.SCREENWIDTH + "", "height",
				LZX_Constant.SCREENHEIGHT + "", "type", ConstantUtil.SYS_VERSION);
	}

	private static String getAppWarning() {
		return getFrom(ConstantUtil.Api_App_Warning, "type", ConstantUtil.SYS_VERSION);
	}

	private static String getAppRecommend(int page, int size) {
		return getFrom(ConstantUtil.Api_App_Recommend, "p", page + "", "size", size + "");
	}

	private static String searchPost(String keyword, int page, int size) {
		return getFrom(ConstantUtil.Api_Search_Post, "keyword", keyword, "p", page + "", "size", size + "");
	}

	private static String getChannel(int page, int size) {
		return getFrom(ConstantUtil.Api_Channel_Info, "p", page + "", "size", size + "");
	}

	private static String getPostInfo(String postId) {
		return getFrom(ConstantUtil.Api_Post_Info, "id", postId);
	}

	/** rec: "new", "hot" or "pop"; pop: the period ("all", "week"). */
	private static String getPost(String rec, String pop, int page, int size) {
		return getFrom(ConstantUtil.Api_Album_Post, "rec", rec, "pop", pop, "p", page + "", "size", size + "");
	}

	private static String getChannelPost(String channelId, int page, int size) {
		return getFrom(ConstantUtil.Api_Channel_Post, "id", channelId, "p", page + "", "size", size + "");
	}
}
