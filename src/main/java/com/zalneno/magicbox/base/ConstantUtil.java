/*
 * Holds the app's server endpoint URLs and two label arrays as static fields, built by string
 * concatenation when the class initializes. Two base prefixes, API_BASE_PATH and Api_Base, hold
 * the same value. The reply endpoints are built from the first and the Api_ endpoints from the
 * second. Static fields initialize in textual order, so each derived URL is computed once, from
 * whatever its prefix holds at that point.
 */
package com.zalneno.magicbox.base;

public class ConstantUtil {

	public final static String Api_Push = "http://portal.videosite.example/notification.php";
	public final static String API_BASE_PATH = "http://api.videosite.example";
	/**  默认版本号 是 1   */
	public final static String REC_VERSION = "1";
	/**
	 * Not final and not assigned here, so it stays null until other code sets it.
	 */
	public static String SYS_VERSION;
	
	/**
	 * Non-final, so these reply URLs can be reassigned at runtime. Each is API_BASE_PATH plus a
	 * /reply/ path, e.g. _hot is API_BASE_PATH + "/reply/reply_hot.php".
	 */
	public static String _new = ConstantUtil.API_BASE_PATH+"/reply/reply_index.php";
	public static String _hot = ConstantUtil.API_BASE_PATH+"/reply/reply_hot.php";
	public static String Category_addr = ConstantUtil.API_BASE_PATH+"/reply/reply_category.php";
	public static String Post_addr = ConstantUtil.API_BASE_PATH+"/reply/reply_single.php";
	public static String Search_addr = ConstantUtil.API_BASE_PATH+"/reply/reply_search.php";
	public static String Banner_addr = ConstantUtil.API_BASE_PATH+"/reply/reply_banner.php";
	public static String App_addr = ConstantUtil.API_BASE_PATH+"/reply/reply_app.php";
	public static String Add_Channel_addr = ConstantUtil.API_BASE_PATH+"/reply/reply_add_channel.php";
	public static String Warning_addr = ConstantUtil.API_BASE_PATH+"/reply/reply_warning.php";

	/**
	 * Mutable, shared label arrays for two settings lists, with six and four entries.
	 */
	public static String[] settings = {"账号绑定","版本更新","意见反馈","免责声明","关于我们","应用推荐"};
	public static String[] settings2 = {"记住上一次播放位置","允许3G下载","同时下载任务数","清除缓存"};

	public static final String Api_Molihe = "http://portal.videosite.example/index.php";


	/**
	 * Non-final, but the Api_ constants below are computed from it once during class
	 * initialization, so reassigning it later does not change them.
	 */
	public static String Api_Base = "http://api.videosite.example";

	public static final String Api_Cover = Api_Base+"/cover";
	public static final String Api_Recommend = Api_Base+"/recommend";
	public static final String Api_Channel = Api_Base+"/channel";
	/**
	 * Prefixes nest: Api_Channel_Info resolves to Api_Base + "/channel" + "/info.php".
	 */
	public static final String Api_Channel_Info = Api_Channel+"/info.php";
	public static final String Api_Channel_Post = Api_Channel+"/post.php";

	public static final String Api_App_Warning = Api_Base+"/app/warning.php";
	public static final String Api_App_Recommend = Api_Base+"/app/recommend.php";

	public static final String Api_Search_Post = Api_Base+"/search/post.php";
	public static final String Api_Search_Channel = Api_Base+"/search/channel.php";

	public static final String Api_Album = Api_Base+"/album";
	public static final String Api_Album_Post = Api_Album+"/post.php";

	
	public static final String Api_Post = Api_Base+"/post";
	public static final String Api_Post_Info = Api_Post+"/info.php";
	public static final String Api_Post_Comment = Api_Post+"/comment.php";

	/**
	 * Shares the /recommend path with Api_Recommend but is built from Api_Base directly.
	 */
	public static final String Api_Recommond_Download = Api_Base+"/recommend/download.php";


}
