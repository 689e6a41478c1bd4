package com.zalneno.magicbox.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.zalneno.comment.Utils;
import com.zalneno.comment.VariableData;
import com.zalneno.magicbox.R;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Constants of the older half: screen measures, storage folders, the device and user identity
 * sent with every request, and the magic-box API endpoints (all under {@link #Base_API}).
 * The request headers live in {@link VariableData#mCommonParams}, which
 * {@link com.zalneno.magicbox.http.HttpConnection} sends; {@link #init_Header} and
 * {@link #init_HeaderLogin} fill them.
 */
public class LZX_Constant {

	// ---------------------------------------------------------------- screen and text
	public static int SCREENWIDTH = 0;
	public static int SCREENHEIGHT = 0;
	public static int padding = 0;
	public static int SIZE = 16;
	public static int TEXT_SIZE = 14;
	public static int COLOR_TEXT = 0xff333333;

	// ---------------------------------------------------------------- state
	public static String VERSION = "1.0.0";
	public static String SYS_VERSION = "android" + Build.VERSION.RELEASE;
	/** Device identity (the IMEI where the device gives one, else the Android id). */
	public static String IMEI = "";
	/** Identity sent as the user: the logged-in account's uniqid, else {@link #IMEI}. */
	public static String Uniqid = "";
	public static final String UniqidTag = "Uniqid";
	public static final String tempUniqidTag = "tempUniqid";
	public static final String ISFIRSTCLICKICON = "isFirstClickIcon";
	public static final String EVENT_CLICK_FIND = "click_find";
	/** 1 while the download service sees Wi-Fi, 0 when it lost it, -1 unknown. */
	public static int hasWifi = -1;
	public static boolean isLive = false;
	public static boolean playing = false;
	public static boolean sendNoti = true;

	public static String[] catID = { "1", "2", "3" };
	public static String[] cat_Name = { "热门", "最新", "推荐" };
	/** Rows of the old about screen, in the order AboutActivity's click handler expects. */
	public static String[] settingName = { "检查更新", "意见反馈", "访问网站", "关注微博" };
	public static int[] settingIcon = { R.drawable.icon, R.drawable.icon, R.drawable.logo,
			R.drawable.attach_weibo };

	// ---------------------------------------------------------------- storage
	public static String BASE_PATH = Environment.getExternalStorageDirectory().getPath()
			+ "/magicbox/";
	public static String BASE_PIC_PATH = BASE_PATH + "pic/";
	public static String BASE_MOV_PATH = BASE_PATH + "movie/";

	/** The app's settings (util.Helper's "MagicBox_v2"): saved uniqid and Auth-Key. */
	private static SharedPreferences settings;

	// ---------------------------------------------------------------- addresses
	public static final String VMOVIE = "http://www.video-portal.example";
	public static String MyBaseAPI = "http://magicapi.example";
	public static String Base_API = MyBaseAPI + "/magicapi";

	public static String API_HOT_URL = Base_API + "/find/hot";
	public static String API_INDEX_SERIES = Base_API + "/index/series";
	public static String API_YEARSUMMARY = Base_API + "/index/summary2014";
	public static String API_CHECK_SHOW_SUMMARY = Base_API + "/index/checkSummary";
	public static String API_GETONEVIDEO = Base_API + "/index/getOneVideo";
	public static String API_EMOTION = Base_API + "/option/get";
	public static String API_GET_OPTION = Base_API + "/option/get";
	public static String API_GET_OPNE_SCREEN = Base_API + "/index/openScreen";
	public static String API_SHARELOG = Base_API + "/log/share";
	public static String API_CLEAR_ERROR_LOG = Base_API + "/log/clearError";
	public static String API_COMBINEHISTORY = Base_API + "/user/combineHistory";
	public static String API_GET_USER_INFO_ALL = Base_API + "/user/getUserInfoAll";
	public static String API_GET_FAVORITE_INFO = Base_API + "/user/getFavorite";
	public static String API_GET_USER_COMMENT = Base_API + "/user/getComment";
	public static String API_UPDATE_USER_INFO = Base_API + "/user/updateUserInfo";
	public static String API_REPORT_USER = Base_API + "/user/report";
	public static String API_ISBAN_USER = Base_API + "/user/isBan";
	public static String API_USER_CATE = Base_API + "/user/saveCate";
	public static String API_USER_IS_SELECTED_CATE = Base_API + "/user/isSelectedCate";
	public static String API_USER_CHECKCATESELECTED = Base_API + "/user/checkCateSelected";
	public static String API_USER_CHECKCOLLECT = Base_API + "/user/checkCollect";
	public static String API_USER_GETNOTICE = Base_API + "/user/getNotice";
	public static String API_USER_UNREADNOTICENUM = Base_API + "/user/unreadNoticeNum";
	public static String Api_Molihe = Base_API + "/index/molihe";
	public static String Api_MolihePostID = Base_API + "/index/moliheByPost";
	public static String Api_Post_Data = Base_API + "/log/moliheData";
	public static String Api_Post_Find_Data = Base_API + "/log/findData";
	public static String Api_Post_Find_View_Log = Base_API + "/log/findView";
	public static String Api_videoViewLog = Base_API + "/log/videoView";
	public static String Api_commentCount = Base_API + "/comment/count";
	public static String Api_Connect_QQ = Base_API + "/user/connectQQ";
	public static String Api_Connect_WEIBO = Base_API + "/user/connectWeibo";
	public static String Api_Post_LIKE = Base_API + "/user/collect";
	public static String Api_Get_LIKE = Base_API + "/user/getCollect";
	public static String Api_post_ErrorCollection = Base_API + "/log/error";
	public static String Api_post_PhpLog = Base_API + "/log/php";

	/** Screen measures for the old home (helper.Helper.initConstant). */
	public static void init(Context context, int width, int height, int availableHeight,
			int pixelFormat) {
		initSomeScreenAndiBtmap(context, width, availableHeight, height, pixelFormat);
		init_Header(context);
	}

	/**
	 * Screen measures: {@link #SCREENWIDTH} and {@link #SCREENHEIGHT} (the height below the
	 * status bar). A context without a window passes 0 or less; the display metrics stand in.
	 */
	public static void initSomeScreenAndiBtmap(Context context, int width, int availableHeight,
			int height, int pixelFormat) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		SCREENWIDTH = width > 0 ? width : dm.widthPixels;
		SCREENHEIGHT = availableHeight > 0 ? availableHeight : dm.heightPixels;
		padding = SCREENWIDTH / 20;
		VariableData.Width = SCREENWIDTH;
		VariableData.Height = height > 0 ? height : dm.heightPixels;
		VariableData.pixel_ratio = (int) dm.density;
		new File(BASE_PIC_PATH).mkdirs();
		new File(BASE_MOV_PATH).mkdirs();
	}

	/** Version, device identity and the request headers. */
	public static void init_Header(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			VERSION = info.versionName;
			VariableData.VERSION = info.versionName;
			VariableData.VERSIONCODE = info.versionCode;
			Utils.versionName = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		String device = null;
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			device = tm.getDeviceId();
		} catch (Exception e) {
			// Android 10 and later give the IMEI to system apps only.
		}
		if (TextUtils.isEmpty(device)) {
			device = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		if (TextUtils.isEmpty(device)) {
			device = "0";
		}
		IMEI = device;
		VariableData.IMEI = device;
		settings = context.getSharedPreferences("MagicBox_v2", Context.MODE_PRIVATE);
		String saved = settings.getString(UniqidTag, null);
		Uniqid = TextUtils.isEmpty(saved) ? IMEI : saved;
		init_HeaderLogin();
	}

	/** Rebuilds the request headers after the identity changed (login, logout). */
	public static void init_HeaderLogin() {
		String authKey = settings == null ? null : settings.getString("AUTH_KEY", null);
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("Type", "json"));
		params.add(new BasicNameValuePair("App-Version", "" + VariableData.VERSIONCODE));
		params.add(new BasicNameValuePair("Width", "" + VariableData.Width));
		params.add(new BasicNameValuePair("Height", "" + VariableData.Height));
		params.add(new BasicNameValuePair("Pixel-Ratio", "" + VariableData.pixel_ratio));
		params.add(new BasicNameValuePair("UID", IMEI));
		params.add(new BasicNameValuePair("Uniqid", TextUtils.isEmpty(Uniqid) ? IMEI : Uniqid));
		params.add(new BasicNameValuePair("Device-Id", IMEI));
		if (!TextUtils.isEmpty(authKey)) {
			params.add(new BasicNameValuePair("Auth-Key", authKey));
		}
		params.add(new BasicNameValuePair("User-Agent", String.format(
				"DorronoApp %s / Android %s / WiFi", VERSION, Build.VERSION.RELEASE)));
		VariableData.mCommonParams = params;
	}
}
