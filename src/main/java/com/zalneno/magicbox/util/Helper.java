/*
 * Static, app-wide state and helpers for a video app that keeps three card slots. initConstant
 * must run first: it builds the per-slot preference keys, opens every named SharedPreferences file
 * into the static fields, and restores each slot's download state, the screen size and the daily
 * view counter. Most write methods use those preference fields without a null check, while most
 * read methods skip the read when the field is null. The remaining helpers cover network checks,
 * two layout-based dialogs that share the static dlg, MD5 hashing, relative date text, image
 * download and saving, and parsing of province and city XML assets.
 */
package com.zalneno.magicbox.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.magicbox.R;
import com.zalneno.magicbox.UI.view.ItemCard;
import com.zalneno.magicbox.base.LZX_Constant;
import com.zalneno.magicbox.base.MagicBoxApplication;
import com.zalneno.magicbox.base.TempObject;
import com.zalneno.magicbox.home.ActivityHomeNew;
import com.zalneno.magicbox.info.Info_Movie;
import com.zalneno.magicbox.user.City;
import com.zalneno.magicbox.user.Province;
import com.zalneno.magicbox.user.XmlParserHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONObject;

public class Helper
{
	private static final String TAG = "Helper";
	public static boolean test_CHENWEI = false;
	public static final int VIDEO_PATUSE = 1;
	public static final int VIDEO_NOT_PAUSE = 0;
	
	/**
	 * Prefixes that initConstant joins with a slot index from 0 to 2 to form per-slot keys, e.g.
	 * LOCAL_PATH_ plus 1 gives "LocalPath_1".
	 */
	public static final String JSON_ = "json_";
	public static final String LOCAL_PATH_ = "LocalPath_";
	public static final String FINISH_ = "Finish_";
	public static final String FILESIZE_ = "FileSize_";
	public static final String SECOND_ = "Second_";
	public static final String SECTION_ = "Section_";
	public static final String PLAYDURATIONTOTAL = "PLAYDURATIONTOTAL_";
	
	
	/**
	 * Default for a slot's stored local path, so initConstant can tell an unset path apart by
	 * comparing with equals.
	 */
	public static final String NULL = "NULL";
	public static final String FIRST_RUN = "first_v2";
	public static final String FIRST_RUN_2 = "first_v2_5";
	public static final String FIRST_MYLIKE = "first_mylike";
	public static final String Table_UnFinish_Old = "TableUnFinishOld";
	public static final String Table_Finish_Old = "TableFinishOld";
	public static final String FIRST_DOWNLOAD = "first_download";
	public static final String FIRST_VIDEO = "firstVideo";
	/**
	 * Several login constants share identical values, e.g. APP_LEADLOGIN_ING and APP_LOGIN_ING are
	 * both "APP_LOGIN_ING", so comparing by value cannot tell them apart.
	 */
	public static final String APP_LOGIN_SUCCESS_COMBINEHISTORY = "APP_LOGIN_SUCCESS_COMBINEHISTORY";
	public static final String APP_LEADLOGIN_ING = "APP_LOGIN_ING";
	public static final String APP_LEADLOGIN_SUCCESS_NOJOB = "APP_LOGIN_SUCCESS_NOJOB";
	public static final String APP_LEADLOGIN_SUCCESS = "APP_LOGIN_SUCCESS";
	public static final String APP_LEADLOGIN_SUCCESS_COMBINEHISTORY = "APP_LOGIN_SUCCESS_COMBINEHISTORY";
	public static final String APP_LEADLOGIN_FIAL = "APP_LOGIN_FIAL";
	public static final String APP_LOGIN_ING = "APP_LOGIN_ING";
	public static final String APP_LOGIN_SUCCESS_NOJOB = "APP_LOGIN_SUCCESS_NOJOB";
	public static final String APP_LOGIN_SUCCESS = "APP_LOGIN_SUCCESS";
	public static final String APP_LOGIN_FIAL = "APP_LOGIN_FIAL";
	
	public static final String APP_LOGOUT_SUCCESS = "APP_LOGOUT_SUCCESS";
	public static final String FIRST_SHAKE = "FIRST_SHAKE";
	public static final String FIRST_PLAY = "first_play";
	
	public static final String UPDATE = "hasUpdate";
	public static final String ONLINE_WARNING = "warning_1";
	/**
	 * Also used as the default in readSharedPreferences: a missing stored version reads back as
	 * this key text, which differs from the current version, so the run counts as a first run.
	 */
	public static final String VERSION_CODE_KEY = "version_code";
	public static final String UPDATE_VERSION = "UpdateVersion";
	public static final String AUTH_KEY = "AUTH_KEY";
	public static final String CHENWEI_CHECK = "CHENWEI_CHECK";
	public static final String CHENWEI_IMEI = "CHENWEI_IMEI";
	public static final String USER_LOGIN_JSONSTRING="USER_LOGIN_JSONSTRING";
	public static final String FIRST_SHORTCUT = "FIRST_SHORTCUT";
	public static final String UPDATE_DB = "UPDATE_DB_1";
    public static final String Molihe = "Molihe";
	/**
	 * The per-slot key arrays stay null until initConstant fills them with three entries each.
	 */
	public static String version_code, JSONS[], LOCAL_PATHS[], FINISHS[], FILESIZES[], SECONDS[], SECTIONS[], PLAYDURATIONTOTALS[];
	/**
	 * Main preference file, opened by initConstant as "MagicBox_v2" and used by
	 * writeSharedPreferences and readSharedPreferences.
	 */
	public static SharedPreferences settings;
	public static SharedPreferences sdcardPreferences;
	public static SharedPreferences useYoukuPlayPreferences;
	public static SharedPreferences emotionPreferences;
	public static SharedPreferences dayLimitationPreferences;
	public static SharedPreferences videoLimitPreferences;
	public static SharedPreferences feedbackPreferences;
	public static SharedPreferences playerStatePreferences;
	private static String versionNumber = "0";
	public static SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd -- HH:mm:ss.SSS");
	public static boolean onlinePlayerAlive = false;
	public static boolean alive = false, playing = false, updateDB = false;
	/**
	 * firstDownload and firstPlay start as true and keep that value until readSharedPreferences
	 * loads the stored flags.
	 */
	public static boolean first = false, first_2 = false, firstShake = false, firstDownload = true, firstPlay = true;
	public static boolean wifi = true, memory = true;
	public static boolean isFisrtOpenApp = true;
	public static int noWifiImage = 0;
	/**
	 * Starts at 1 here, but readSharedPreferences replaces it with 3 when no "Download" value is
	 * stored.
	 */
	public static int threadNum = 1;
    public static boolean molihe = false;
    public static boolean TableFinishOld = false, TableUnFinishOld = false;
	public static boolean isBackToAutoDelete = false;
	
	public static List<String> settingListOrder = new ArrayList<String>();

    public static  String []defaultsettingListOrder = {"eCellTypeMySummary","eCellTypeFeedback","eCellTypefavourComment","eCellTypeUpdateCheck",
            "eCellTypeWeixinGroup","eCellTypeForQA","eCellTypeStorage"};
    public static List<DynamicSettingItem> dynamicSettingList = new ArrayList<DynamicSettingItem>();

    public static int currentnum =0;

    public static List<String> settingtitleList = new ArrayList<String>();

    public static List<Integer> settingiconList = new ArrayList<Integer>();

    public static List<String> defaultsettingtitleList = new ArrayList<String>();

    public static List<Integer> defaultsettingiconList = new ArrayList<Integer>();

    public static HashMap<String,String> titleHashMap = new HashMap<String, String>();

    public static HashMap<String,Integer> iconhashMap = new HashMap<String, Integer>();

    public static HashMap<String,Object> iconhashMapnow = new HashMap<String, Object>();

    public static List<Object> settingiconListnow = new ArrayList<Object>();

    public static SharedPreferences pauseStatePreferences;
	public static SharedPreferences 	setting3gPreferences;
	public static String isUseYoukuPlay = "0";
	public static SharedPreferences 	openScreenPreferences;
	public static SharedPreferences 	isShowHuanXinPreferences;
	public static String zeroIMEI = "000000000000000";
	
	/**
	 * Version names for which isShowHuanXin returns false; while null, that method always returns
	 * true.
	 */
	public static String []huanxinHidenArrayList = null;
	public static String setIntentForQA = "http://www.video-portal.example/46401?app_inner=1";
	public static int screenWidth = 0, screenHeight = 0;
	/**
	 * Shared by showWarningDialog and showAlertDialog. The built-in button listeners cancel
	 * whatever dlg holds at click time, not necessarily the dialog they were built for.
	 */
	public static AlertDialog dlg;
	public static int[] fileSizes;
	public static String[] localPaths;
	public static String[] viewJsons;
	public static boolean[] isFinishs;
	/**
	 * One player state per card slot, indexed by card number 0 to 2; readPlayerStatePreferences
	 * fills missing entries with PLAYER_STATE_NONE.
	 */
	public static int[] playerState = new int[3];
	public static Info_Movie[] infoMovies;
	public static ItemCard[] itemCards;
	public static Vnotivication vNotification;
	public static boolean hasInitDataCenter = false;
	public static boolean settingAlowed3GDownload = false;
	
	/**
	 * Indices into the three-element arrays from getCurrentDate and readDayLimiteTimePreferences.
	 */
	public static final int YEAR = 0;
	public static final int MONTH = 1;
	public static final int DAY = 2;
	
	/**
	 * Count of views counted today. maxDayLimitation of 0 turns the whole limit off:
	 * addDayLimitationCount, isLimited and isShowLimit all return early.
	 */
	public static int nDayLimitationCounter = 0;
	public static String lastLimitationTime = "0000-00-00";
	public static int maxDayLimitation= 0;
	/**
	 * The reminder dialog fires when the counter equals max minus this value, e.g. at 20 when the
	 * max is 30.
	 */
	public static final int LIMITATION_REMINED = 10;
	public static final int PLAYER_STATE_DORRONO = 0;
	public static final int PLAYER_STATE_YOUKU = 1;
	public static final int PLAYER_STATE_NONE = -1;
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	public static final String playerstatepreferences = "playerstatepreferences";
	private static String dayLimitationPreferencesName = "daylimitationPreference";
	public static final String DEFAULT_TIME = "0000-00-00";
	
	public static String pauseStatePrefName = "pausestate";
	/**
	 * Pause flag per card slot; writePauseStatePreferences rewrites all three entries together.
	 */
	public static int []pauseState = new int []{0,0,0};
	public static int feedbackCount = 0;
	public static int likeToastIndex = 0;
	
	public static SharedPreferences openScreenCountPreferences;
	public static String openScreenCountPreferencesName = "openScreenCountPref";
	public static int openScreenCount = 0;
	public static String openScreenPreferencesName = "opnescreenpref";
	public static boolean isShowOpenScreen = true;


	/**
	 * Must run before the other preference helpers, since it is the only place in this class where
	 * the preference fields are assigned.
	 */
	public static void initConstant(Context context)
	{
		JSONS =  new String[3];
		LOCAL_PATHS =  new String[3];
		FINISHS =  new String[3];
		FILESIZES =  new String[3];
		SECONDS = new String[3];
		SECTIONS = new String[3];
		PLAYDURATIONTOTALS = new String[3];
		// Builds seven key arrays with one entry per slot, e.g. slot 2 gets "json_2", "Finish_2"
		// and "PLAYDURATIONTOTAL_2".
		for(int i = 0; i < 3; i++)
		{
			JSONS[i] = JSON_ + i;
			LOCAL_PATHS[i] = LOCAL_PATH_ + i;
			FINISHS[i] = FINISH_ + i;
			FILESIZES[i] = FILESIZE_ + i;
			SECONDS[i] = SECOND_ + i;
			SECTIONS[i] = SECTION_ + i;
			PLAYDURATIONTOTALS[i] = PLAYDURATIONTOTAL + i;
		}

		// Each preference file is opened privately under its own name; later methods reach them
		// only through these static fields.
		settings = context.getSharedPreferences("MagicBox_v2", Activity.MODE_PRIVATE);
		sdcardPreferences = context.getSharedPreferences("sdcardPref", Activity.MODE_PRIVATE);
		useYoukuPlayPreferences = context.getSharedPreferences("useyoukuplay", Activity.MODE_PRIVATE);
		emotionPreferences= context.getSharedPreferences("emotion", Activity.MODE_PRIVATE);
		feedbackPreferences = context.getSharedPreferences("feedbackPref", Activity.MODE_PRIVATE);
		pauseStatePreferences = context.getSharedPreferences(pauseStatePrefName, Activity.MODE_PRIVATE);
		setting3gPreferences = context.getSharedPreferences(setting3gPrefName, Activity.MODE_PRIVATE);
		openScreenPreferences =  context.getSharedPreferences(openScreenPreferencesName, Activity.MODE_PRIVATE);
		openScreenCountPreferences = context.getSharedPreferences(openScreenCountPreferencesName, Activity.MODE_PRIVATE);
		isShowHuanXinPreferences = context.getSharedPreferences(huanXinPrefName, Activity.MODE_PRIVATE);
		playerStatePreferences = context.getSharedPreferences(playerstatepreferences, Activity.MODE_PRIVATE);
		dayLimitationPreferences = context.getSharedPreferences(dayLimitationPreferencesName, Activity.MODE_PRIVATE);

		localPaths = new String[3];
		infoMovies = new Info_Movie[3];
		viewJsons = new String[3];
		isFinishs = new boolean[3];
		fileSizes = new int[3];
		int i = 0;
		Info_Movie tempMovie;
		// Each slot first gets a placeholder movie, then its stored path, size and finished flag
		// are loaded.
		while (i < 3)
		{
			tempMovie = new Info_Movie();
			tempMovie.title = "NOWIFI";
			tempMovie.id = "NULL";
			infoMovies[i] =  tempMovie;
			localPaths[i] = settings.getString(LOCAL_PATHS[i], Helper.NULL);
			fileSizes[i] = settings.getInt(FILESIZES[i], 0);
			isFinishs[i] = settings.getBoolean(FINISHS[i], false);
			// A slot marked finished whose file is gone is reset to unfinished. The checkSDCard
			// test keeps the flag when storage is simply unmounted, since the file then only looks
			// missing.
			if(!localPaths[i].equals(NULL) && isFinishs[i])
			{
				if(!new File(localPaths[i]).exists() && checkSDCard())
				{
					isFinishs[i] = false;
					settings.edit().putBoolean(FINISHS[i], false).commit();
				}
			}
			// Total play duration is reset to 0 for every slot on each init, so it never carries
			// over between launches.
			settings.edit().putLong(PLAYDURATIONTOTALS[i], 0).commit();
			i++;
		}

		// 手机系统版本号
		LZX_Constant.SYS_VERSION = "android" + Build.VERSION.RELEASE;
		// A non-Activity context gives 0 here. glHeight is computed from this value before
		// setScreenWidth replaces screenWidth and screenHeight, so for such a context glHeight is
		// minus the status bar height.
		screenWidth = context instanceof Activity ? ((Activity)context).getWindowManager().getDefaultDisplay().getWidth() : 0;
		screenHeight = context instanceof Activity ? ((Activity)context).getWindowManager().getDefaultDisplay().getHeight() : 0;
		int barHeight = Helper.getStatueHeight(context);
		int glHeight = screenHeight - barHeight;
		int pixFm = context instanceof Activity ? ((Activity)context).getWindowManager().getDefaultDisplay().getPixelFormat() : 0;
		
		Helper.setScreenWidth(context);
		LZX_Constant.initSomeScreenAndiBtmap(context, screenWidth, glHeight, screenHeight, pixFm);
		
		LZX_Constant.init_Header(context);
		// Only the counter is restored here; initDayLimitation, which clears a stale count from an
		// earlier day, is a separate call.
		Helper.readDayLimiteCountPreferences();
	}
	
	/**
	 * Replaces itemCards with nVideos new cards, each built with its own index; earlier cards are
	 * dropped.
	 */
	public static void init(Context context, int nVideos)
	{
		itemCards = new ItemCard[nVideos];
		for(int i = 0; i<nVideos; i++)
			itemCards[i] = new ItemCard(context, i);
	}
	
	public static boolean readSharedPreferences(Context context)
	{
		// first is true when the stored flag is unset or the stored version differs from
		// LZX_Constant.VERSION, so an upgrade also counts as a first run. firstPlay uses the same
		// rule.
		version_code = settings.getString(VERSION_CODE_KEY, VERSION_CODE_KEY);
		first = settings.getBoolean(FIRST_RUN, true) || !version_code.equals(LZX_Constant.VERSION);
		firstShake = settings.getBoolean(FIRST_SHAKE, true);
		firstDownload = settings.getBoolean(FIRST_DOWNLOAD, true);
		firstPlay = settings.getBoolean(FIRST_PLAY, true) || !version_code.equals(LZX_Constant.VERSION);
		wifi = settings.getBoolean("Wifi", true);
		memory = settings.getBoolean("Memory", true);
		threadNum = settings.getInt("Download", 3);
		TableUnFinishOld = settings.getBoolean(Table_UnFinish_Old, false);
		TableFinishOld = settings.getBoolean(Table_Finish_Old, false);
		// Passing the current field as the default keeps its in-memory value when nothing is
		// stored.
		molihe = settings.getBoolean(Molihe, molihe);
		
		// On a first run the flag and the current version are saved at once, so the next call
		// returns false unless the version changes again.
		if(first)
		{
			writeSharedPreferences(Helper.FIRST_RUN, false);
			writeSharedPreferences(VERSION_CODE_KEY, LZX_Constant.VERSION);
		}
		return first;
	}

	/**
	 * Only Integer, Boolean and String values are stored. Any other type, such as a Long, is
	 * skipped, yet commit still runs.
	 */
	public static void writeSharedPreferences(String key, Object o)
	{
		SharedPreferences.Editor editor = settings.edit();
		if(o instanceof Integer)
			editor.putInt(key, (Integer)o);
		else if(o instanceof Boolean)
			editor.putBoolean(key, (Boolean)o);
		else if(o instanceof String)
			editor.putString(key, (String)o);
		editor.commit();
	}
	
	/**
	 * card must be 0 to 2, or the array write throws. All three slots are rewritten as "card0" to
	 * "card2" on every call.
	 */
	public static void writePlayerStatePreferences(int card, int state)
	{
		Helper.playerState[card] = state;
		SharedPreferences.Editor editor = playerStatePreferences.edit();
		for(int i = 0; i < Helper.playerState.length; i++)
			editor.putInt("card" + i, Helper.playerState[i]);
		editor.commit();
	}
	 
	public static void readPlayerStatePreferences(Context context)
	{
		if(playerStatePreferences != null)
		{
			for(int i = 0; i < 3; i++)
			{
				Helper.playerState[i] = playerStatePreferences.getInt("card" + i, PLAYER_STATE_NONE);
				Log.i("playerStatePreferences", "playerStateArray[" + i + "]: " + Helper.playerState[i]);
			}
		}
	}
	
	/**
	 * Reports true only for an HTTP 200 reply within the 2-second connect timeout. Malformed URLs
	 * and I/O errors are printed and give false.
	 */
	public static boolean checkURL(String url)
	{
		boolean hasUrl = false;
		try
		{
    		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        	con.setConnectTimeout(2000);
    		int code = con.getResponseCode();
    		hasUrl = code == HttpURLConnection.HTTP_OK;
    		if(!hasUrl)
    		{
   				ArrayList<String> dList = null;
    			hasUrl = (dList != null) && (dList.size() != 0);
    		}
    	}
    	catch (MalformedURLException e)
    	{
    		e.printStackTrace();
    	}
    	catch (IOException e)
    	{
    		e.printStackTrace();
    	}

		return hasUrl;
	}

	/**
	 * Turns slashes into underscores so the title can serve as a file name, e.g. "a/b" becomes
	 * "a_b". A null title makes the call throw; the catch then returns null.
	 */
	public static String getTitle(String title)
	{
		try	{
			return title.replaceAll("/", "_");
		}catch( Exception e)
		{
			return title;
		}
	}
	
	/**
	 * Scales the drawable's intrinsic height by the ratio of screen width to drawable width. E.g.
	 * a 200x100 drawable on a 1080-wide screen gives a rate of 5.4 and a height of 540.
	 */
	public static int getDrawableHeight(Context context, int resId)
	{
		Drawable d = context.getResources().getDrawable(resId);
		double w = d.getIntrinsicWidth();
		double h = d.getIntrinsicHeight();
		double rate = LZX_Constant.SCREENWIDTH / w;
		return (int)(h * rate);
	}
	
	/**判断WIFI网络是否可用*/
	public static boolean checkWifiNetworkInfo(Context context)
	{
		// Counts CONNECTING as available as well as CONNECTED. Any exception, such as a missing
		// Wi-Fi service, yields false.
		boolean resule = false;
		try{
	        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo mWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	        NetworkInfo.State wifiState = mWifi.getState();
	        resule = wifiState ==  NetworkInfo.State.CONNECTED || wifiState ==  NetworkInfo.State.CONNECTING ;
	        }
	        catch(Exception ex)
	        {
	        }

		return resule;
	}
    /**判断3G网络是否可用*/
    public static boolean check3GNetworkInfo(Context context)
    {
    	
    	// Returns false whenever settingAlowed3GDownload is off, whatever the mobile network state
    	// is.
    	boolean resule = false;
    	if(settingAlowed3GDownload)
    	{
    		try{
    	        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	        NetworkInfo mMobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    	        NetworkInfo.State mobileState = mMobile.getState();
    	        resule = mobileState ==  NetworkInfo.State.CONNECTED || mobileState ==  NetworkInfo.State.CONNECTING ;
    	        }
    	        catch(Exception ex)
    	        {
    	        }
    	}

        return resule;
    }
    
	public static String getTime()
	{
		// The current time in milliseconds is passed as a decimal string and formatted as
		// yyyy-MM-dd.
		return getTime(System.currentTimeMillis() + "");
	}

	public static String getTime(String ms)
	{
		// A null input falls back to the current time. A non-numeric string makes Long.parseLong
		// throw NumberFormatException to the caller.
		if(ms == null)
			return getTime();
		
		SimpleDateFormat _format = new SimpleDateFormat("yyyy-MM-dd");
		String _time = _format.format(Long.parseLong(ms));
		return _time;
	}
	
	/**
	 * Converts a one-based number to zero-based, e.g. "3" gives 2. Unparsable input gives 0, not
	 * -1.
	 */
	public static int getInt(String s)
	{
		int r = 0;
		try
		{
			r = Integer.parseInt(s) - 1;
		}
		catch (Exception e) {}
		return r;
	}

	
	/**
	 * Splits a length on the minute and second characters. "3分5秒" gives "3:5", "分5秒" gives "0:5",
	 * and "5分秒" gives an empty second array and so "5:00". Only a lone "0" second is widened to
	 * "00".
	 */
	public static String parseLength(String length)
	{
		String[] min = length.split("分");
		if(min[0].length() == 0)
			min[0] = "0";
		String[] sec = min[1].split("秒");
		String ss;
		if(sec.length == 0)
		{
			ss = "00";
		}
		else
		{
			if(sec[0].equals("0"))
				sec[0] = "00";
			ss = sec[0];
		}
		
		return min[0] + ":" + ss;
	}
	
	

	public static boolean checkSDCard()
	{
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * Reads the status bar dimension through reflection on the internal dimen class. Any failure,
	 * such as the field being absent, returns 0.
	 */
	public static int getStatueHeight(Context context)
	{
		int statusBarHeight = 0;
		try
		{
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object o = c.newInstance();
			Field field = c.getField("status_bar_height"); 
			int x = Integer.parseInt(field.get(o).toString());
			statusBarHeight = context.getResources().getDimensionPixelSize(x);
		}
		catch (Exception e)
		{
		}
		
		return statusBarHeight;
	}

	
	public static void cleanPicture(String pathPic)
	{
	}
	
	public static void cleanMovie(String pathMov)
	{
	}
	
	/**
	 * Creates the directory if missing, then sums the lengths of its direct entries without
	 * descending. The total is shown in whole megabytes, rounded down, e.g. 5,500,000 bytes gives
	 * "5 M". Any exception gives "0 M".
	 */
	public static String getFile(String path)
	{
	    String textSize = "0 M";
	    long filesize = 0;
	    try
	    {
	      File f =new File(path);
	      if (!f.exists())
	      {
	        f.mkdirs();
	      }
	      
	      if (f.isDirectory())
	      {
	        File flist[] = f.listFiles();
	        for (File _f : flist)
	          filesize += _f.length();
	      }
	      textSize = (filesize / (1024*1024)) + " M";
	    } catch(Exception e) {}

	    return textSize;
	}
	
	/**
	 * The work runs on a new thread. The file is named after the last segment of the encoded URL
	 * and is always written as JPEG at quality 100. When the download gives no bitmap, no file
	 * is created.
	 */
	public static void savedPic(final String url)
	{
		// The network and file work run off the caller's thread, so savedPic returns at once and
		// errors are only printed.
		new Thread(new Runnable()
		{
			public void run()
			{
				String newUrl = Helper.getEncodedURL(url);
				Bitmap _bitmap = Helper.getHttpBitmap(newUrl);
				String _file = newUrl.substring(newUrl.lastIndexOf("/") + 1, newUrl.length());
				File _myCaptureFile = new File(StorageUtil.getInstance().getBASE_PIC_PATH() + _file);
				if(_bitmap == null)
					return;
				
				try
				{
					// createNewFile returns false when the file already exists; the
					// FileOutputStream below then overwrites it.
					_myCaptureFile.createNewFile();
					FileOutputStream _out = new FileOutputStream(_myCaptureFile);
					_bitmap.compress(Bitmap.CompressFormat.JPEG, 100, _out);
					_out.flush();
					_out.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (NullPointerException e)
				{
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Only the last path segment is URL-encoded and any query string is dropped, e.g. "a/b/c
	 * d.jpg?x=1" becomes "a/b/c+d.jpg". A null URL returns null.
	 */
	public static String getEncodedURL(String url)
	{
		  if (url == null)
		    return null;
		  String downUrlPath, downURLFile, newURL;
		  int pIndex = url.lastIndexOf('/') + 1;
		  downUrlPath = url.substring(0, pIndex);
		  int fIndex = url.indexOf("?");
		  if (fIndex > -1)
		    downURLFile = URLEncoder.encode(url.substring(pIndex, fIndex));
		  else
		    downURLFile = URLEncoder.encode(url.substring(pIndex, url.length()));
		  newURL = downUrlPath + downURLFile;
		  return newURL;
	}

	/**
	 * Returns null when the URL is malformed, the connection fails, or the stream cannot be
	 * decoded as an image.
	 */
	public static Bitmap getHttpBitmap(String url)
	{
	    URL myFileUrl = null;
	    Bitmap bitmap = null;
	    try
	    {
	      myFileUrl = new URL(url);
	      HttpURLConnection con = (HttpURLConnection) myFileUrl.openConnection();
	      InputStream is = con.getInputStream();
	      bitmap = BitmapFactory.decodeStream(is);
	      is.close();
	    }catch (MalformedURLException e) {
	      e.printStackTrace();
	    }catch (IOException e) {
	      e.printStackTrace();
	    }
	    
	    return bitmap;
	}

	/**
	 * Appends one line per call: the timestamp from format, directly followed by the content with
	 * no separator. The streams are closed in reverse order of opening.
	 */
	public static void saveErrorLog(String fileContent)
	{
		long currentTime = System.currentTimeMillis();
		String crr_time = format.format(currentTime);
		crr_time = crr_time + fileContent;
		FileOutputStream fos = null;
		OutputStreamWriter osw = null;
		BufferedWriter bw = null;
		File file = new File(StorageUtil.getInstance().getERROR_LOG());
		try
		{
			if(!file.exists())
				file.createNewFile();
			fos = new FileOutputStream(file, true);
			osw = new OutputStreamWriter(fos);
			bw = new BufferedWriter(osw);
			bw.write(crr_time);
			bw.newLine();
			bw.flush();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(bw != null)
			{
				try
				{
					bw.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			if(osw != null)
			{
				try
				{
					osw.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			if(fos != null)
			{
				try
				{
					fos.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * show_apps is stored as true only when the value is exactly 1; a missing key makes optInt
	 * return 0, which stores false.
	 */
	public static void setOnlineParams(JSONObject json)
	{
		if(json == null)
			return;
		
		int temp = json.optInt("show_apps");
		if(temp == 1)
			settings.edit().putBoolean("show_apps", true).commit();
		else
			settings.edit().putBoolean("show_apps", false).commit();
		 
	}
	
	/**
	 * The window type must be set before show(), and the layout must be set after show(). Before
	 * the dialog is first shown, AlertDialog has not yet installed its own content, which would
	 * replace a layout set earlier.
	 */
	public static void showWarningDialog(Context context, String titlt, String msg, View.OnClickListener listener, boolean system)
	{
		dlg = new AlertDialog.Builder(context).create();
		if(system)
			dlg.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_warning);

		TextView tv = (TextView) window.findViewById(R.id.dialog_title);
		tv.setText(titlt);
		tv = (TextView) window.findViewById(R.id.dialog_msg);
		tv.setText(msg);

		tv = (TextView) window.findViewById(R.id.dialog_commit);
		if(listener != null)
			tv.setOnClickListener(listener);
		else
		{
			tv.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dlg.cancel();
				}
			});
		}
		tv = (TextView) window.findViewById(R.id.dialog_cancel);
		tv.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dlg.cancel();
			}
		});
	}
	
	/**
	 * True only when there is an active network that reports itself connected and in the CONNECTED
	 * state. Exceptions are printed and give false.
	 */
	public static boolean isConnect(Context context)
	{
		try
		{
			ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null)
			{
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				if (info != null && info.isConnected())
				{
					if (info.getState() == NetworkInfo.State.CONNECTED)
					{
						return true;
					}
				}
			}
			return false;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}
	
    /** * 文件MD5码 * * @param inputFile * @return */
    public static String fileMD5( String inputFile ) throws IOException
    {
        // The file is read in 256 KB chunks. DigestInputStream updates the digest on each read, so
        // the loop body only has to keep reading until end of stream. The result is 32 lowercase
        // hex characters; a missing file throws to the caller.
        int bufferSize = 256 * 1024; //文件缓存大小 ，可调整
        FileInputStream fileInputStream = null; 
        DigestInputStream digestInputStream = null;
        try
        {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5"); //使用MD5创建MessageDigest对象 
            fileInputStream = new FileInputStream(inputFile); 
            digestInputStream = new DigestInputStream(fileInputStream,messageDigest); 
            byte[] buffer = new byte[bufferSize]; 
            int read = digestInputStream.read(buffer); 
            while ( read > 0 ) 
            { //阅读文件缓存，生成Digest，read-1为读取失败(参考read方法)，读取成功将返回存入buffer的字节数，按读取的字节数循环 
                read = digestInputStream.read( buffer );
            }
            
            byte[] resultByteArray = digestInputStream.getMessageDigest().digest(); 
            String md5Value = byteArrayToHex(resultByteArray);
            return md5Value;
        } catch (NoSuchAlgorithmException e) {
             return null;
        } finally{
            try {
                digestInputStream.close();
            } catch (Exception e) {
            }
            try {
                fileInputStream.close();
            } catch (Exception e) {
            }
        }
        
    }

    /**
     * 功能：转化为16进制字符串
     * @param byteArray
     * @return
     */
    public static String byteArrayToHex(byte[] byteArray)
    {

        // Writes two lowercase hex digits per byte, high nibble first. The 0xf mask is needed
        // because >>> on a negative byte works on the sign-extended int: for -1, (b >>> 4) & 0xf
        // is 15, giving "ff".
        char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
        char[] resultCharArray = new char[byteArray.length * 2]; 
        int index = 0; 
        for (byte b : byteArray) 
        { 
            resultCharArray[index++] = hexDigits[b >>> 4 & 0xf]; 
            resultCharArray[index++] = hexDigits[b & 0xf]; 
        } 

        return new String(resultCharArray);
    }
    
    /**
     * 功能：字符串MD5
     * @param input
     * @return
     */
    public static String stringMD5(String input)
    {
        // Hashes the string's bytes in the platform default charset, so the same text can hash
        // differently where that charset differs.
        byte[] inputByteArray = null;
        byte[] resultByteArray = null;
        MessageDigest messageDigest = null;
        try
        {
            messageDigest = MessageDigest.getInstance("MD5");
            inputByteArray = input.getBytes();
            messageDigest.update(inputByteArray);
            resultByteArray = messageDigest.digest();
            return byteArrayToHex(resultByteArray);
        }
        catch (NoSuchAlgorithmException e)
        {}
        return null;
    }
	
	/**
	 * Uses the same show-then-set-layout order as showWarningDialog. isshowCancel toggles both the
	 * cancel button and its divider line. context is final because the click listeners below
	 * capture it.
	 */
	public static void showAlertDialog(final Context context, String titlt, String msg, View.OnClickListener listener, boolean system, boolean isshowCancel)
	{
		dlg = new AlertDialog.Builder(context).create();
		if(system)
		{
			dlg.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog);

		TextView tv = (TextView) window.findViewById(R.id.dialog_title);
        TextView cancel_tv = (TextView) window.findViewById(R.id.dialog_cancel);
        ImageView line_iv = (ImageView) window.findViewById(R.id.dialog_line);
		tv.setText(titlt);
		tv = (TextView) window.findViewById(R.id.dialog_msg);
		tv.setText(msg);

        if(!isshowCancel)
        {
            cancel_tv.setVisibility(View.GONE);
            line_iv.setVisibility(View.GONE);
        }
        else
        {
            cancel_tv.setVisibility(View.VISIBLE);
            line_iv.setVisibility(View.VISIBLE);
        }
		tv = (TextView) window.findViewById(R.id.dialog_commit);
		if(listener != null)
			tv.setOnClickListener(listener);
		else
		{
			// Without a caller listener, both buttons do the same thing: cancel dlg, set the click
			// flag, then tell the home activity to update according to isConnect and the network
			// type.
			tv.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dlg.cancel();
					TempObject.getInstance().setClickShort(true);
					if(isConnect(context))
					{
						ActivityHomeNew.getHomeNewAcitivity().setThreeButton();
					}
					else
					{
						if(NetWorkUtil.getInstance(context).getNetworkType().getWifiNum() == 2)
						{
							ActivityHomeNew.getHomeNewAcitivity().setNowifitonext();
						}
					}
				}
			});
		}
		tv = (TextView) window.findViewById(R.id.dialog_cancel);
		tv.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dlg.cancel();
				TempObject.getInstance().setClickShort(true);
				if(isConnect(context))
				{
					ActivityHomeNew.getHomeNewAcitivity().setThreeButton();
				}
				else
				{
					if(NetWorkUtil.getInstance(context).getNetworkType().getWifiNum() == 2)
					{
						ActivityHomeNew.getHomeNewAcitivity().setNowifitonext();
					}
				}

			}
		});
	}

	/**
	 * Throws NameNotFoundException if the package manager cannot find this app's own package.
	 */
	public static String getVersionName(Context context) throws Exception
	{
		// 获取packagemanager的实例
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
		String version = packInfo.versionName;
		return version;
	}

	/**
	 * Counts one view and saves it with today's date. Increments continue while the counter is at
	 * most the max, so it can reach max plus 1. E.g. with a max of 30: a reminder at 20, a limit
	 * dialog at 31, and nothing further once the counter is 31.
	 */
	public static void addDayLimitationCount(Context context)
	{
			// 没有限制，直接返回
			if(maxDayLimitation == 0)
				return;
			if(Helper.nDayLimitationCounter <= maxDayLimitation)
			{
				Helper.nDayLimitationCounter++;
				Helper.writeDayLimitationPreferences();
				
				if(Helper.nDayLimitationCounter == (maxDayLimitation - LIMITATION_REMINED))
				{
					
					  Dialog mDeleteDialog = new AlertDialog.Builder(context)  
				        .setTitle("您今天已经看了" + nDayLimitationCounter + "/" + maxDayLimitation + "部短片，还有10部达到每日上限。")  
				        .setPositiveButton("知道了", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {

							} 
				        })  
			        .create();
				  mDeleteDialog.show();
				}
				
				if(Helper.nDayLimitationCounter == (maxDayLimitation +1))
				{
					 Dialog mDeleteDialog = new AlertDialog.Builder(context)  
				        .setTitle("你已经看完了今天的"+ maxDayLimitation+"部短片，已达每日上限，明天再看吧~ ")  
				        .setPositiveButton("知道了", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {

							} 
				        })  
				      .create();
					 mDeleteDialog.show();
				}
				
			}
	}	

	public static boolean isNetWorkConnected()
	{
		return false ;
	}
	
	/**
	 * True once the counter passes the max, e.g. at 31 with a max of 30; isShowLimit below already
	 * returns true at exactly 30.
	 */
	public static boolean isLimited()
	{
		if(maxDayLimitation == 0)
			return false;
		return nDayLimitationCounter > maxDayLimitation; 
	}
	
	public static boolean isShowLimit()
	{
		if(maxDayLimitation == 0)
			return false;
		return nDayLimitationCounter >= maxDayLimitation; 
	}
	
	/**
	 * Clears the file before writing, so it holds only the counter and the date of the last write.
	 * checkDayLimitationTime compares against that date.
	 */
	public static void writeDayLimitationPreferences()
	{
		SharedPreferences.Editor editor = Helper.dayLimitationPreferences.edit();
		editor.clear();
		int[] _time = getCurrentDate();
		editor.putInt("daylimit", nDayLimitationCounter);
		editor.putInt("year", _time[YEAR]);
		editor.putInt("month", _time[MONTH]);
		editor.putInt("day", _time[DAY]);
		editor.commit();
	}
	
	/**
	 * Missing data reads as 0. The value is also kept in nDayLimitationCounter so other methods
	 * can use it.
	 */
	public static int readDayLimiteCountPreferences()
	{
		if(dayLimitationPreferences != null)
		{
			
			Helper.nDayLimitationCounter = dayLimitationPreferences.getInt("daylimit", 0);
				Log.i("dayLimitationPreferences", "daylimit: " + Helper.nDayLimitationCounter);
		}
		return nDayLimitationCounter;
	}
	
	/**
	 * Missing values read as 0. Those never match a real date, so checkDayLimitationTime then
	 * reports a different day.
	 */
	public static int[] readDayLimiteTimePreferences()
	{
		int[] _time = new int[3];
		if(Helper.dayLimitationPreferences != null)
		{
			_time[YEAR] = Helper.dayLimitationPreferences.getInt("year", 0);
			_time[MONTH] = Helper.dayLimitationPreferences.getInt("month", 0);
			_time[DAY] = Helper.dayLimitationPreferences.getInt("day", 0);
			
			Log.i("dayLimitationPreferences", "time: " + _time[YEAR] + "_" + _time[MONTH] + "_" + _time[DAY] );
		}
		return _time;
	}
	
	private static boolean checkDayLimitationTime()
	{
		// True only when year, month and day all match the current date.
		int[] _savedIime = readDayLimiteTimePreferences();
		int[] _currentTime = getCurrentDate();
		if(_savedIime[YEAR] == _currentTime[YEAR] && _savedIime[MONTH] == _currentTime[MONTH] && _savedIime[DAY] == _currentTime[DAY])
			return true;
		return false;
	}
	
	/**
	 * Reset happens when the counter is above 0 and the stored date is not today, so the count
	 * does not carry over to the next day. This must run after the counter has been read.
	 */
	public static void initDayLimitation()
	{
		// Reset happens when the counter is above 0 and the stored date is not today, so the count
		// does not carry over to the next day. This must run after the counter has been read.
		if(Helper.nDayLimitationCounter > 0)
		{
			if(!checkDayLimitationTime())
			{
				resetDaylimit();
			}
		}
	}
	
	public static void resetDaylimit()
	{
		// Writing after the reset also stamps today's date, so later checks today see a matching
		// day.
		Helper.nDayLimitationCounter = 0;
		writeDayLimitationPreferences();
	}
	
	public static int[] getCurrentDate()
	{
		int[] _time = new int[3];
		Calendar _calendar = Calendar.getInstance();
		_time[YEAR] = _calendar.get(Calendar.YEAR);
		// Calendar months start at 0, so 1 is added to make January 1, matching what is stored in
		// the preferences.
		_time[MONTH] = _calendar.get(Calendar.MONTH) + 1;
		_time[DAY] = _calendar.get(Calendar.DAY_OF_MONTH);
		return _time;
	}
	
	public static String getCurrentTime()
	{
		SimpleDateFormat _timeFormat = new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss.SSS");
		String _time = _timeFormat.format(System.currentTimeMillis()); 
		return _time; 
	}
	
	/**
	 * Returns JSON with "mac" and "device_id". An empty device id falls back first to the MAC
	 * address, then to ANDROID_ID. Any exception, such as a SecurityException for a missing
	 * permission, gives null.
	 */
	public static String getDeviceInfo(Context context) 
	{
		String result = null;
	    try 
	    {
	        JSONObject json = new JSONObject();
	        String device_id = null;
	        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	        device_id = tm.getDeviceId();
	        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

	        String mac = wifi.getConnectionInfo().getMacAddress();
	        json.put("mac", mac);

	        if( TextUtils.isEmpty(device_id) ) {
	            device_id = mac;
	        }

	        if( TextUtils.isEmpty(device_id) ) {
	            device_id = android.provider.Settings.Secure.getString(
	                  context.getContentResolver(),
	                  android.provider.Settings.Secure.ANDROID_ID);
	        }

	        json.put("device_id", device_id);

	        result = json.toString();
	   } catch (Exception e) {
	        e.printStackTrace();
	   }

	    return result;
	}
	
	/**
	 * Same layout as writeDayLimitationPreferences: it clears the file, then stores the counter
	 * and today's date, but in videoLimitPreferences.
	 */
	public static void writeVideoLimitedPreferences()
	{
		SharedPreferences.Editor editor = Helper.videoLimitPreferences.edit();
		editor.clear();
		int[] _time = getCurrentDate();
		editor.putInt("daylimit", nDayLimitationCounter);
		editor.putInt("year", _time[YEAR]);
		editor.putInt("month", _time[MONTH]);
		editor.putInt("day", _time[DAY]);
		editor.commit();
	}
	
	/**
	 * Saves isUseYoukuPlay as a string; readUseYouKuPreferences reads it back with a default of
	 * "0".
	 */
	public static void writeUseYouKuPreferences()
	{
		SharedPreferences.Editor editor = Helper.useYoukuPlayPreferences.edit();
		editor.putString("youku", isUseYoukuPlay);
		editor.commit();
	}
	
	public static void readUseYouKuPreferences()
	{
		if(Helper.useYoukuPlayPreferences != null)
		{
			isUseYoukuPlay = useYoukuPlayPreferences.getString("youku", "0");
				Log.i("useYoukuPlayPreferences", "isUseYoukuPlay: " + Helper.isUseYoukuPlay);
		}
	}
	
	public static void writeEmotionPreferences(int uptime)
	{
		SharedPreferences.Editor editor = Helper.emotionPreferences.edit();
		
		editor.putInt("uptime", uptime);
		editor.commit();
	}
	public static int readEmotionPreferences()
	{
		int uptime = 0;
		if(Helper.emotionPreferences != null)
		{
			uptime = emotionPreferences.getInt("uptime", 0);
		}
		return uptime;
	}
	
	/**
	 * The stored values are reloaded first so the other slots keep what is saved. Then only index
	 * changes, and all three are written after a clear. index must be 0 to 2.
	 */
	public static void writePauseStatePreferences(int state, int index)
	{
		Helper.readPauseStatePreferences();
		Helper.pauseState[index] = state;
		SharedPreferences.Editor editor = Helper.pauseStatePreferences.edit();
		editor.clear();
		for(int i = 0; i < 3; i++)
			editor.putInt("card" + i, Helper.pauseState[i]);
		editor.commit();
	}
	 
	public static void readPauseStatePreferences()
	{
		if(pauseStatePreferences != null)
		{
			for(int i = 0; i < 3; i++)
			{
				Helper.pauseState[i] = pauseStatePreferences.getInt("card" + i, 0);
				Log.i("pauseState", "pauseState[" + i + "]: " + Helper.pauseState[i]);
			}
		}
	}
	public static final String setting3gPrefName = "setting3gPreferences";
	
	/**
	 * Updates the in-memory flag that check3GNetworkInfo reads, and also persists it.
	 */
	public static void write3GSettingPreferences(boolean is3Gallow)
	{
		Helper.settingAlowed3GDownload = is3Gallow;
		SharedPreferences.Editor editor = Helper.setting3gPreferences.edit();
		editor.clear();
		editor.putBoolean("3g", settingAlowed3GDownload);
		editor.commit();
	}

	public static void readSetting3gPreferences()
	{
		if(pauseStatePreferences != null)
		{
			// A missing value reads as false, which makes check3GNetworkInfo return false until it
			// is changed.
			settingAlowed3GDownload = setting3gPreferences.getBoolean("3g", false);
				Log.i("settingAlowed3GDownload", "read settingAlowed3GDownload: " + settingAlowed3GDownload);
		}
	}
	
	/**
	 * Recycling frees the bitmap for every view that shares it, so the bitmap must not still be
	 * shown elsewhere. The drawable is cleared right after so this view cannot draw the recycled
	 * bitmap.
	 */
	public static void clearImageView(ImageView imageView){
		if (null != imageView && imageView.getDrawable() instanceof BitmapDrawable) {
			BitmapDrawable bd = (BitmapDrawable) imageView.getDrawable();
			bd.getBitmap().recycle();
			imageView.setImageDrawable(null);
		}
		
	}
	
	public static void writeFeedBackPreferences(boolean hasFeedBack)
	{
		SharedPreferences.Editor editor = Helper.feedbackPreferences.edit();
		// Adds one to the in-memory count. readFeedbackPreferences must run first, or the count
		// restarts from 0 instead of the stored value.
		feedbackCount++;
		editor.putBoolean("content", hasFeedBack);
		editor.putInt("count", feedbackCount);
		editor.commit();
	}
	
	public static boolean readFeedbackPreferences()
	{
		boolean _hasFeedback = false;
		if(feedbackPreferences != null)
		{
			_hasFeedback = feedbackPreferences.getBoolean("content", false);
			feedbackCount = feedbackPreferences.getInt("count", 0);
				Log.i("feedbackPreferences", "hasFeedback: " + _hasFeedback);
		}
		return _hasFeedback;
	}
	
	/**
	 * Sets the stored flag and the count back to false and 0, and the in-memory count to 0.
	 */
	public static void resetFeedBackPreferences()
	{
		SharedPreferences.Editor editor = Helper.feedbackPreferences.edit();
		feedbackCount = 0;
		editor.putBoolean("content", false);
		editor.putInt("count", feedbackCount);
		editor.commit();
		
	}
	
	/**
	 * Overwrites both screen fields with DisplayMetrics values, whatever kind of context is given.
	 */
	public static void setScreenWidth(Context context)
	{
		DisplayMetrics dm = new DisplayMetrics();
		dm = context.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
			Log.i(TAG, "w: " + screenWidth + " h: " + screenHeight);
	}
	public static void resetLikeToast()
	{
		// Picks a random start index from 0 to 2 for getLikeToast.
		likeToastIndex = (int)(Math.random()*3);
	}
	public static String getLikeToast(Context context)
	{
		String toast;
		// The index advances before choosing, cycling 0, 1, 2, 0. After resetLikeToast picks 2,
		// the next toast is like_add.
		if(Helper.likeToastIndex == 2)
			Helper.likeToastIndex = 0;
		else Helper.likeToastIndex ++;
		if(Helper.likeToastIndex == 0)
			toast = context.getResources().getString(R.string.like_add);
		else if(Helper.likeToastIndex == 1)
			toast = context.getResources().getString(R.string.like_add2);
		else if(Helper.likeToastIndex == 2)
			toast = context.getResources().getString(R.string.like_add3);
		else
			toast = context.getResources().getString(R.string.like_add);
		return toast;
	}
	
	public static int dip2px(Context context, float dipValue)
	{ 
	    float scale = context.getResources().getDisplayMetrics().density;
	    // Adding 0.5 rounds positive results to the nearest pixel, e.g. 3 dp at density 1.5 gives
	    // 4.5 + 0.5 = 5.
	    return (int)(dipValue * scale + 0.5f);
	} 

	/**
	 * 公用获取显示图片的option
	 * @return
	 */
	public static DisplayImageOptions getImageLoaderOption()
	{
		// One placeholder is used for loading, an empty URI and a failure. Images are cached in
		// memory only, not on disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.comment_head) // resource or drawable
				.showImageForEmptyUri(R.drawable.comment_head) // resource or drawable
				.showImageOnFail(R.drawable.comment_head) // resource or drawable
				.cacheInMemory(true)
				.cacheOnDisc(false)
				.build();
		return options;
	}
	
	/**
	 * 我喜欢的视频,推荐视频显示图片的options
	 */
	public static DisplayImageOptions getImageLoaderOptionVideo()
	{
		// Same cache policy as getImageLoaderOption, with a different placeholder drawable.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_like) // resource or drawable
				.showImageForEmptyUri(R.drawable.default_like) // resource or drawable
				.showImageOnFail(R.drawable.default_like) // resource or drawable
				.cacheInMemory(true)
				.cacheOnDisc(false)
				.build();
		return options;
	}
	
	/**
	 * Runs the fade only the first time each image URI finishes loading in this process. Later
	 * loads of the same URI are shown without it.
	 */
	public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener
	{

		/**
		 * Static and synchronized, so every listener instance shares one record across threads.
		 * Entries are never removed.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
		{
			if (loadedImage != null)
			{
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay)
				{
					// Animates with a duration of 0 ms, then records the URI so the branch runs
					// once per URI.
					FadeInBitmapDisplayer.animate(imageView, 0);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	
	// _style 为1时使用“yyyy年MM月dd日 HH:mm”格式，否则使用“yyyy-MM-dd HH:mm”
	public static String getDateTime(long _timeStamp, int _style)
	{

		// _timeStamp is in seconds. Both times are formatted and parsed back with the same
		// pattern, which drops seconds before the difference is taken.
		Date date = new Date(_timeStamp * 1000);
		Date _currdate = new Date(System.currentTimeMillis());
		SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		
		if (_style == 1)
		{
			sdformat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
		}
		String _LgTime = sdformat.format(date);
		String _currentTime = sdformat.format(_currdate);
		try
		{
			Date d1 = sdformat.parse(_LgTime);
			Date d2 = sdformat.parse(_currentTime);
			long diff = d2.getTime() - d1.getTime();// 这样得到的差值是毫秒级别
			long days = diff / (1000 * 60 * 60 * 24);
			long hours = (diff / (1000 * 60 * 60));
	        long mins = diff/(1000*60);
			// More than one day and at most 365: the first 5 characters are cut, which removes the
			// year part in both patterns. Over 365 days the full text is kept. Exactly one day
			// gives the fixed one-day label.
			if (days > 1)
			{
				if (days <= 365)
				{
					_LgTime = _LgTime.substring(5);
				}
			}
			else
			{
				if (days == 1)
				{
					_LgTime = "昨天";
				}
				else
				{
					if (hours > 23)
					{
						
						_LgTime = "今天";
					}
					else
					{
						// Under a day: 1 hour or more shows hours plus a suffix, 10 minutes or
						// less shows a fixed label, and anything else shows minutes plus a suffix.
						// Future timestamps give negative minutes and so also get the 10-minute
						// label.
						if(hours >= 1)
						{
							_LgTime = hours + "小时前";
						}
						else
						{
							if(mins <= 10)
							{
								_LgTime = "刚刚";
							}
							else
							{
								_LgTime = mins + "分钟前";
							}
							
						}
						
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.e(TAG, "time diff error: " + e);
		}
		return _LgTime;
	
	
	}
	
	/**
	 * Filled by initProvinceDatas; initCityDatas then attaches cities to these provinces, so
	 * provinces must be parsed first, as initLocationData does.
	 */
	public static ArrayList<Province> provinceList = new ArrayList<Province>();
	public static ArrayList<City> cityList = new ArrayList<City>();

	/**
	 * 解析省市区的XML数据
	 */

	public static void initProvinceDatas(Context context)
	{
		// Parses the province asset with XmlParserHandler. Any Throwable is printed and
		// provinceList keeps its earlier contents.
		AssetManager asset = context.getAssets();
		try
		{
			InputStream input = asset.open("ts_area_province.xml");
			// 创建一个解析xml的工厂对象
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// 解析xml
			SAXParser parser = spf.newSAXParser();
			XmlParserHandler handler = new XmlParserHandler("ts_area_province.xml");
			parser.parse(input, handler);
			input.close();
			// 获取解析出来的数据
			provinceList = handler.getProvinceList();
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}

	/***
	 * 解析城市数据
	 */
	public static void initCityDatas(Context context)
	{
		Log.i(TAG, "initCityDatas");
		AssetManager asset = context.getAssets();
		try
		{
			InputStream input = asset.open("ts_area_city.xml");
			// 创建一个解析xml的工厂对象
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// 解析xml
			SAXParser parser = spf.newSAXParser();
			XmlParserHandler handler = new XmlParserHandler("ts_area_city.xml");
			parser.parse(input, handler);
			input.close();
			cityList = handler.getCityList();
			// With no provinces loaded, cities are still parsed into cityList but attached to
			// nothing.
			if(provinceList != null &&provinceList.size()>0)
			{
				// Checks every city against every province, adding those whose father id equals
				// the province id. setCityArray runs for each province, including ones with no
				// cities.
				for (int i = 0; i < provinceList.size(); i++)
				{
					// 遍历一个省的所有地级市
					String fid = provinceList.get(i).getProvinceId();
					Province p = provinceList.get(i);
					for (int j = 0; j < cityList.size(); j++)
					{
						if (fid.equals(cityList.get(j).getFatherId()))
						{
							p.addCity(cityList.get(j));
						}
					}
					p.setCityArray();
				}
			}
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}
	
	public static void initLocationData()
	{
		try
		{
			// Provinces are parsed before cities, as initCityDatas needs; both use the application
			// context.
			Helper.initProvinceDatas(MagicBoxApplication.getInstance().getApplicationContext());
			Helper.initCityDatas(MagicBoxApplication.getInstance().getApplicationContext());
		}catch (Exception e)
		{
			Log.e(TAG, "initLocationData: " + e);
		}
	}
	
	public static int px2dip(Context context, float pxValue){  
	     final float scale = context.getResources().getDisplayMetrics().density;  
	     // The inverse of dip2px with the same rounding, e.g. 5 px at density 1.5 gives 3.33 +
	     // 0.5, truncated to 3.
	     return (int) (pxValue / scale + 0.5f);
	}
	
	public static boolean isShowHuanXin(Context context)
	{
		try
		{
			// Returns false only when the current version name appears in huanxinHidenArrayList.
			// An empty version name, a null list, or any exception gives true.
			String currentVserion = getVersionName(context);
			if(TextUtils.isEmpty(currentVserion))
			{
				return true;
			}
			if(huanxinHidenArrayList == null)
			{
				return true;
			}
			for (int i = 0; i < huanxinHidenArrayList.length; i++)
			{
				if(huanxinHidenArrayList[i].equals(currentVserion))
				{
					return false;
				}
				
			}
				return true;
		}catch (Exception e)
		{
			e.printStackTrace();
			Log.e(TAG, "isShowHuanXin Error: " + e);
			return true;
		}
		
	}
	
	public static String huanXinPrefName = "isShowHuanXinPref";
	/**
	 * Stores the versions text as given; readIsShowHuanXinPreferences returns it, or "0" when
	 * unset or before initConstant.
	 */
	public static void writeIsShowHuanXinPreferences(String versions)
	{
		SharedPreferences.Editor editor = isShowHuanXinPreferences.edit();
		editor.putString("versions", versions);
		editor.commit();
	}
	
	public static String readIsShowHuanXinPreferences()
	{
		if(isShowHuanXinPreferences != null)
		{
			String result = isShowHuanXinPreferences.getString("versions", "0");
			return result;
		}
		return "0";
	}
	
	 
}
