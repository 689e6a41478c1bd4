/*
 * Static helpers used across the app: vibration, file-name cleanup, network and storage checks,
 * screen constants, preference loading and saving, one-time category setup, URL probing,
 * download-link scraping and text formatting. initConstant must run first, because it fills
 * LZX_Constant, creates the base folders and assigns the shared settings object that
 * readSharedPreferences and writeSharedPreferences use. readSharedPreferences then copies stored
 * values into the public static flags, which other code reads directly. initDataCenter guards
 * itself with a static flag, so categories load once per process.
 */
package com.zalneno.magicbox.helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.util.Log;
import android.view.Display;

import com.zalneno.magicbox.base.ConstantUtil;
import com.zalneno.magicbox.base.LZX_Constant;
import com.zalneno.magicbox.db.MovieDbManager;
import com.zalneno.magicbox.http.DataCenter;
import com.zalneno.magicbox.info.Info_Category;
import com.zalneno.magicbox.info.Info_Movie;
import com.dorrono.http.MyHttpClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 一个帮助类 用来定义一堆静态方法
 */
public class Helper {

	public static void Vibrate(Activity activity, long milliseconds) {
		Vibrator vib = (Vibrator) activity
				.getSystemService(Context.VIBRATOR_SERVICE);
		vib.vibrate(milliseconds);
	}

	/**
	 * With repeat on, the pattern loops from index 1 and skips the first delay; -1 plays it once.
	 */
	public static void Vibrate(Activity activity, long[] pattern,
			boolean isRepeat) {
		Vibrator vib = (Vibrator) activity
				.getSystemService(Context.VIBRATOR_SERVICE);
		vib.vibrate(pattern, isRepeat ? 1 : -1);
	}

	/**
	 * 文件不存在时，把文件名中的非法字符替换为_
	 */
	public static String getLegalFileName(String fileName) {
		// Only names with no existing file under BASE_PATH are changed; an existing name comes
		// back as it is. Each of / : * ? " < > | becomes _, so a/b:c gives a_b_c.
		File file = new File(LZX_Constant.BASE_PATH + fileName);
		if (!file.exists()) {
			try {
				fileName = fileName.replaceAll("[/]", "_");
			} catch (Exception e) {
			}
			try {
				fileName = fileName.replaceAll("[:]", "_");
			} catch (Exception e) {
			}
			try {
				fileName = fileName.replaceAll("[*]", "_");
			} catch (Exception e) {
			}
			try {
				fileName = fileName.replaceAll("[?]", "_");
			} catch (Exception e) {
			}
			try {
				fileName = fileName.replaceAll("[\"]", "_");
			} catch (Exception e) {
			}
			try {
				fileName = fileName.replaceAll("[<]", "_");
			} catch (Exception e) {
			}
			try {
				fileName = fileName.replaceAll("[>]", "_");
			} catch (Exception e) {
			}
			try {
				fileName = fileName.replaceAll("[|]", "_");
			} catch (Exception e) {
			}
		}
		return fileName;
	}

	/**
	 * 判断网络是否打开
	 */
	public static boolean isConnect(Context context) {
		// True only when an active network exists and reports both isConnected and state
		// CONNECTED; any exception is logged and gives false.
		try {

			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				if (info != null && info.isConnected()) {
					if (info.getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}

				}
			}
		} catch (Exception e) {
			Log.v("error", e.toString());
		}

		return false;
	}

	public static int getStatueHeight(Context context) {
		int sbar = 0;
		try {
			// Reads the internal resource id of status_bar_height by reflection, then converts it
			// to pixels; any failure leaves 0.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			sbar = context.getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
		}
		return sbar;
	}

	public static void initConstant(Context activity) {
		ConstantUtil.SYS_VERSION = "android"
				+ Build.VERSION.RELEASE;
		// Width and height stay 0 when the context is not an Activity; availableHeight then holds
		// minus the status bar height.
		int width = 0;
		int height = 0;
		if (activity instanceof Activity) {
			@SuppressWarnings("deprecation")
			Display display = ((Activity) activity).getWindowManager()
					.getDefaultDisplay();
			width = display.getWidth();
		}
		if (activity instanceof Activity) {
			@SuppressWarnings("deprecation")
			Display display = ((Activity) activity).getWindowManager()
					.getDefaultDisplay();
			height = display.getHeight();
		}

		// 去掉状态栏后的可用高度
		int availableHeight = height - getStatueHeight(activity);
		int pixelFormat = 0;
		if (activity instanceof Activity) {
			pixelFormat = ((Activity) activity).getWindowManager()
					.getDefaultDisplay().getPixelFormat();
		}
		LZX_Constant.init(activity, width, height, availableHeight, pixelFormat);

		File file = new File(LZX_Constant.BASE_PATH);
		if (!file.exists()) {
			// mkdirs also creates missing parent folders; its result is not checked.
			file.mkdirs();
		}
		File picfile = new File(LZX_Constant.BASE_PIC_PATH);
		if (!picfile.exists()) {
			picfile.mkdirs();
		}

		// This must happen before any preference read or write, since those use this field.
		settings = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Null until initConstant runs.
	 */
	public static SharedPreferences settings;
	public static final String PREFS_NAME = "MyPrefsFile";
	public static final String FIRST_RUN = "first";
	public static final String FIRST_WIFI = "firstWifi";
	public static final String FIRST_VIDEO = "firstVideo";
	public static final String UPDATE_VERSION = "UpdateVersion";
	public static final String FIRST_SHAKE = "FIRST_SHAKE";
	public static final String BOUND_SINA = "bound_sina";
	public static final String Molihe = "Molihe";
	public static final String Table_UnFinish_Old = "TableUnFinishOld";
	public static final String Table_Finish_Old = "TableFinishOld";
	public static final String FIRST_DOWNLOAD = "first_download";
	public static final String UPDATE = "hasUpdate";
	public static final String VERSION_CODE_KEY = "version_code";
	public static final String VIEW_1 = "view_1", VIEW_2 = "view_2", VIEW_3 = "view_3";
	public static final String PROGRESS_BAR_1 = "progressBar_1",
			PROGRESS_BAR_2 = "progressBar_2", PROGRESS_BAR_3 = "progressBar_3";
	public static final String FIRST_PLAY = "first_play";
	/**
	 * The statics below hold defaults until readSharedPreferences overwrites them.
	 */
	public static String version_code;
	public static boolean first = false;
	public static boolean firstWifi = true;
	public static boolean firstShake = false;
	public static boolean firstDownload = true;
	public static boolean firstPlay = true;
	public static boolean wifi = true;
	public static boolean memory = true;
	public static int threadNum = 1;
	public static boolean molihe = false;
	public static boolean TableUnFinishOld = false;
	public static boolean TableFinishOld = false;

	public static boolean readSharedPreferences(Context context) {

		// Falls back to the key text when nothing is stored. A version change alone makes first
		// and firstPlay true.
		version_code = settings.getString(VERSION_CODE_KEY, VERSION_CODE_KEY);

		first = settings.getBoolean(FIRST_RUN, true)
				|| !Helper.version_code.equals(LZX_Constant.VERSION);
		firstShake = settings.getBoolean(FIRST_SHAKE, true);
		firstDownload = settings.getBoolean(FIRST_DOWNLOAD, true);
		firstPlay = settings.getBoolean(FIRST_PLAY, true)
				|| !version_code.equals(LZX_Constant.VERSION);
		wifi = settings.getBoolean("Wifi", true);
		memory = settings.getBoolean("Memory", true);
		// When nothing is stored, the default of 3 applies and replaces the field's initial 1.
		threadNum = settings.getInt("Download", 3);

		TableUnFinishOld = settings.getBoolean(Table_UnFinish_Old, false);
		TableFinishOld = settings.getBoolean(Table_Finish_Old, false);
		molihe = settings.getBoolean(Molihe, molihe);
		// Only FIRST_RUN and the version are saved here; firstPlay and the other flags are not
		// written.
		if (first) {
			writeSharedPreferences(FIRST_RUN, false);
			writeSharedPreferences(VERSION_CODE_KEY, LZX_Constant.VERSION);
		}

		return first;
	}

	/**
	 * Only Integer, Boolean and String values are stored; any other type commits an unchanged
	 * editor. commit writes synchronously.
	 */
	public static void writeSharedPreferences(String key, Object obj) {
		SharedPreferences.Editor editor = settings.edit();
		if (obj instanceof Integer) {
			editor.putInt(key, (Integer) obj);
		} else if (obj instanceof Boolean) {
			editor.putBoolean(key, (Boolean) obj);
		} else if (obj instanceof String) {
			editor.putString(key, (String) obj);
		}
		editor.commit();
	}

	public static boolean hasInitDataCenter = false;

	// 初始化数据中心,只初始化一次
	public static void initDataCenter(Context context) {
		// Only a null list from the database seeds categories, taken from the parallel catID and
		// cat_Name arrays, into both DataCenter and the database. An empty list adds nothing.
		if (!hasInitDataCenter) {
			MovieDbManager dbManager = MovieDbManager.getInstance(context);
			ArrayList<Info_Category> list = dbManager.getAllCategory();
			if (list == null) {
				for (int i = 0; i < LZX_Constant.catID.length; i++) {
					Info_Category category = new Info_Category();
					category.id = LZX_Constant.catID[i];
					category.name = LZX_Constant.cat_Name[i];

					DataCenter.addCategory(category);
					dbManager.addCategory(category);
				}
			} else {
				for (int i = 0; i < list.size(); i++) {
					DataCenter.addCategory(list.get(i));
				}
			}

			hasInitDataCenter = true;
		}

	}

	/**
	 * True only for HTTP 200 within a 2 second connect timeout; bad URLs and IO errors print a
	 * stack trace and give false.
	 */
	public static boolean checkURL(String addr_src) {
		boolean value = false;
		try {
			URL url = new URL(addr_src);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(2000);
			int code = con.getResponseCode();
			con.disconnect();
			System.out.println(">>>>>>>>>>>>>>>> " + code + " <<<<<<<<<<<<<<<<<<");
			if (code == HttpURLConnection.HTTP_OK) {
				value = true;
			} else {
				value = false;
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}

		return value;
	}

	/**
	 * Asks an external page-parsing service for direct links to the video at addr_src. It returns
	 * null when any step throws; an empty list means the page had no matching links.
	 */
	public static ArrayList<String> getDownloadAddr(String addr_src) {
		ArrayList<String> downloadUrls = new ArrayList<String>();
		try {
			String url1 = "http://www.flvcd.com/parse.php";
			String url2 = "flag=&format=&kw=http%3A%2F";
			String url3 = "&sbt=%BF%AA%CA%BCGO%21";

			int count = 0;
			int start = 0;

			List<String> part = new ArrayList<String>();

			String part1 = addr_src.substring(7);
			System.out.println("part1:" + part1);

			for (int i = 0; i < part1.length(); i++) {
				if ('/' == part1.charAt(i)) {
					part.add(part1.substring(start, i));
					url2 += "%2F" + part.get(count);
					count++;
					start = i + 1;
				}
			}
			// Adds the text after the last slash; a trailing slash adds nothing, so it is dropped.
			if (start < part1.length()) {
				url2 += "%2F" + part1.substring(start);
			}
			System.out.println(url1 + "?" + url2 + url3);
			String html = MyHttpClient.getInstance().httpGet(url1, url2 + url3);

			Document doc = Jsoup.parse(html);
			// Takes anchors that are direct children of a td whose class attribute is exactly mn
			// STYLE4, and keeps only links starting with http.
			Elements downloadS = doc.select("td[class=mn STYLE4]>a");
			for (Element download : downloadS) {
				String addr = download.attr("href");
				if (addr.startsWith("http")) {
					downloadUrls.add(addr);
					System.out.println("下载地址：" + addr.toString());
				}
			}
		} catch (Exception e) {
			downloadUrls = null;
		}
		return downloadUrls;

	}

	/**
	 * 读取问题记录文件并在其中查找该电影的postId。
	 * 
	 * @param movie
	 */
	public static void writeProblems(Info_Movie movie) {
		String fileName = "/mnt/sdcard/12.txt";
		try {
			InputStream is = new FileInputStream(fileName);
			byte[] buffer = new byte[1024 * 512];
			is.read(buffer);
			is.close();
			String str = new String(buffer);
			str.indexOf(movie.postId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 未存活时以结果码1989结束当前activity
	 * 
	 */
	public static boolean restartActivity(Activity activity) {
		boolean value = false;
		if (LZX_Constant.isLive) {
			value = false;
		} else {
			activity.setResult(1989);
			activity.finish();
			value = true;
		}
		return value;
	}

	/**
	 * 跟有些系统不兼容，把电影名称中的/替换成_
	 * 
	 * @param movieTitle
	 * @return
	 */
	public static String getTitle(String movieTitle) {
		String value = movieTitle;
		try {
			movieTitle.indexOf("《");
			value = movieTitle.replaceAll("/", "_");

		} catch (Exception e) {

		}
		return value;

	}

	/**
	 * 获得一个drawable按屏幕宽度缩放后的高度
	 * 
	 * @param drawable_id
	 * @return
	 */
	public static int getDrawableHeight(Context context, int drawable_id) {
		int value = 0;
		Drawable d = context.getResources().getDrawable(drawable_id);
		double width = (double) d.getIntrinsicWidth();
		double height = (double) d.getIntrinsicHeight();
		// Keeps the aspect ratio at screen width, e.g. a 200x100 drawable on a screen 1080 wide
		// gives 540.
		value = (int) (height * (LZX_Constant.SCREENWIDTH / width));
		return value;
	}

	public static boolean checkWifiNetworkInfo(Context context) {
		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		boolean flag = false;
		try {
			ConnectivityManager connect_manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			// 读取wifi网络状态
			NetworkInfo.State wifi = connect_manager.getNetworkInfo(
					ConnectivityManager.TYPE_WIFI).getState();

			if (wifi == NetworkInfo.State.CONNECTED
					|| wifi == NetworkInfo.State.CONNECTING) {
				flag = true;
			}

		} catch (Exception e) {
		}
		return flag;
	}

	public static boolean check3GNetworkInfo(Context context) {
		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		boolean flag = false;
		try {
			ConnectivityManager connect_manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			// 读取3g网络状态
			NetworkInfo.State G3 = connect_manager.getNetworkInfo(
					ConnectivityManager.TYPE_MOBILE).getState();

			// Same rule as the Wi-Fi check, applied to the mobile network type.
			if (G3 == NetworkInfo.State.CONNECTED || G3 == NetworkInfo.State.CONNECTING) {
				flag = true;
			}

		} catch (Exception e) {
		}
		return flag;
	}

	public static String getTime() {
		long current = System.currentTimeMillis();

		// Passes the current time as a string, so both overloads share one formatter.
		return getTime(current + "");
	}

	public static String getTime(String millsecond) {
		String value = "";
		if (null == millsecond) {
			value = getTime();
		} else {
			SimpleDateFormat myFmt = new SimpleDateFormat("yyyy-MM-dd");
			// Formats in the default time zone as yyyy-MM-dd. Null gives today, and a non-numeric
			// string throws NumberFormatException.
			value = myFmt.format(Long.parseLong(millsecond));
		}
		return value;

	}

	public static int getInt(String value){
		int value_int = 0;
		try {
			value_int = Integer.parseInt(value);
			// Returns the parsed value minus one, e.g. 5 gives 4; unparseable text gives 0, the
			// same as 1.
			value_int -=1;
			
		} catch (Exception e) {
		}
		return value_int;
	}

	 public static String parseLength(String length){
		 // Turns 12分30秒 into 12:30. An empty minute part becomes 0, and seconds are not padded, so
		 // 3分5秒 gives 3:5. The input needs text after 分, or values[1] throws.
		 String[] values = length.split("分");
		 /**
		  * 分钟
		  */
		 if(values[0].length()==0){
			 values[0] = "0";
		 }
		 String value1 = values[1];				 
		 String[] values2 = value1.split("秒");
		 String length2 = "";
		 /**
		  * 秒
		  */
		 if(values2.length==0){
			 length2 = "00";
			 length = values[0]+":"+length2;
		 }else{
			 if(values2[0].equals("0")){
				 values2[0] = "00";
			 }
			 length2 = values2[0];
			 length = values[0]+":"+length2;

		 }
		 
		 return length;
	 }

	/**
	 * 判断SDCard是否存在
	 * @return
	 */
	public static boolean checkSDCard() {
		// Only MEDIA_MOUNTED counts; read-only or removed storage gives false.
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}
}
