/*
 * Gathers assorted app helpers behind a lazily created singleton: login state from
 * Helper.settings, dp/px conversion, small file reads and writes, cache clearing, like lookups,
 * WebView headers, bitmap saving, keyboard control and opening product detail pages through the
 * Alibaba trade SDK. Login state decides which flag checkLike reads and which identity
 * loadWebviewHeader sends. clearMemoryCache walks the picture folder, the image loader cache and
 * the movie folder, using DeleteFolder to spare files tied to the first three entries of
 * Helper.infoMovies. saveClearMovie builds on readFileSdcardFile and writeFileSdcard to keep one
 * comma-separated file, and gotoTaobao parses JSON and dispatches to one of the two detail-page
 * openers.
 */
package com.zalneno.magicbox.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.ResultCode;
import com.alibaba.sdk.android.trade.ItemService;
import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.model.TaokeParams;
import com.alibaba.sdk.android.trade.model.TradeResult;
import com.zalneno.magicbox.R;
import com.zalneno.magicbox.UI.act.OnlyloadUrlbyActivity;
import com.zalneno.magicbox.base.ErrorLog;
import com.zalneno.magicbox.base.LZX_Constant;
import com.zalneno.magicbox.base.MagicBoxApplication;
import com.zalneno.magicbox.base.TempObject;
import com.zalneno.magicbox.db.DataDbManager3;
import com.zalneno.magicbox.new2.Like;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

public class CommonUtil {

	/**
	 * Created on the first getInstance call and never reset.
	 */
	private static CommonUtil instance;

	/**
	 * Synchronized so two threads calling at once cannot each create their own instance.
	 */
	public synchronized static CommonUtil getInstance() {
		if (instance == null) {
			instance = new CommonUtil();
		}
		return instance;
	}

	/**
	 * Logged in only when both stored values are non-null; an empty string still counts as
	 * present.
	 */
	public boolean isLogin() {
		boolean isLogin = false;
		String authKey = Helper.settings.getString("AUTH_KEY", null);
		String loginJson = Helper.settings.getString("USER_LOGIN_JSONSTRING",
				null);
		if (authKey != null && loginJson != null)
			isLogin = true;
		return isLogin;
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before the int cast rounds positive results to nearest, e.g. 10dp at density
		// 1.5 gives 15.5, cast to 15.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int px2dip(Context context, float pxValue) {
		// Example: 15px at density 1.5 gives 10 + 0.5 = 10.5, cast to 10.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * Checks the permission for the package name written here, whatever package the given context
	 * belongs to.
	 */
	public boolean hasPermission(Context context) {
		if (context.getPackageManager().checkPermission(
				"android.permission.READ_PHONE_STATE", "com.zalneno.magicbox") == PackageManager.PERMISSION_GRANTED) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 
	 * @Description 获取App版本名称
	 */
	public String getAppVersionName(Context context) {
		// Returns "" when the package info has no version name; lookup errors are logged, not
		// thrown, and also leave "".
		String versionName = "";
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		return versionName;
	}

	/*
	 * 复写到SDCARD
	 */
	public void writeFileSdcard(String fileName, String message) {
		// Opens the file in truncate mode, so any old content is replaced; getBytes uses the
		// platform default charset. Errors are printed and swallowed, so callers get no signal of
		// failure.
		FileOutputStream fout = null;
		try {
			fout = new FileOutputStream(fileName);
			byte[] bytes = message.getBytes();

			fout.write(bytes);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fout != null) {
				try {
					fout.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/*
	 * 读取SDCARD的FILE
	 */
	public String readFileSdcardFile(String fileName) throws IOException {
		// Returns "" when the file does not exist or reading fails, since every exception inside
		// the try is caught here.
		String res = "";
		FileInputStream fin = null;
		try {
			File _file = new File(fileName);
			if (_file.exists()) {
				fin = new FileInputStream(fileName);

				// The buffer is sized by available() and filled by a single read, then decoded as
				// UTF-8.
				int length = fin.available();

				byte[] buffer = new byte[length];
				fin.read(buffer);

				res = EncodingUtils.getString(buffer, "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fin != null) {
				try {
					fin.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return res;
	}

	/**
	 * Requests a refresh of the Umeng online config; when data arrives, a non-empty
	 * "setIntentForQA" parameter replaces Helper.setIntentForQA, while an empty or absent one
	 * leaves the old value in place.
	 */
	public void getsetIntentForQA(final Context context) {
		MobclickAgent.updateOnlineConfig(context);
		MobclickAgent.setOnlineConfigureListener(new UmengOnlineConfigureListener() {
			@Override
			public void onDataReceived(JSONObject data) {
				if (!TextUtils.isEmpty(MobclickAgent
						.getConfigParams(context, "setIntentForQA"))) {
					Helper.setIntentForQA = MobclickAgent.getConfigParams(
							context, "setIntentForQA");
				}
			}
		});
	}


	/**
	 * Only a positive button exists; it opens OnlyloadUrlbyActivity with a title and a URL taken
	 * from UmengParamUtil.
	 */
	public void showDialog_About_IMEI(final Context context) {
		Dialog mTipDialog = new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.looktip))
				.setMessage(context.getString(R.string.about_imei))
				.setPositiveButton(R.string.tohelpset,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The dialog is cancelled before the new activity starts, so it
								// does not remain over the returning screen.
								dialog.cancel();
								// 跳转到来电帮助设置页面
								Intent intent_toDynamicActivity = new Intent(
										context,
										OnlyloadUrlbyActivity.class);
								intent_toDynamicActivity.putExtra(
										"activityTitle",
										context.getResources().getString(
												R.string.setting_forqa));
								intent_toDynamicActivity.putExtra(
										"loadingUrl",UmengParamUtil.getInstance(context).getFrequentQuestionParam());
								context.startActivity(intent_toDynamicActivity);
							}
						}).create();
		// Touching outside does not dismiss it; the back key still can, since cancelable is left
		// at its default.
		mTipDialog.setCanceledOnTouchOutside(false);

		mTipDialog.show();

	}

	/**
	 * Only pressing OK resets the TempObject no-space flag; dismissing with the back key leaves
	 * the flag unchanged.
	 */
	public void showDialog_About_NoSpace(final Context context) {
		Dialog mTipDialog = new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.looktip))
				.setMessage(context.getString(R.string.noavailspace))
				.setPositiveButton(R.string.OK,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
								TempObject.getInstance().setShowNoSpaceDialog(
										false);
							}
						}).create();
		mTipDialog.setCanceledOnTouchOutside(false);

		mTipDialog.show();

	}
	/**
	 * Appends an entry to the file at getCLEARMOVIE_PATH as a comma-separated list, e.g. content
	 * "12,34" plus "56" becomes "12,34,56"; a missing file starts with the new entry alone. The
	 * whole file is rewritten on each call.
	 */
	public void saveClearMovie(String newclearmovie){
		try {
			String postclearmovie = "";
			File clearFile = new File(StorageUtil.getInstance().getCLEARMOVIE_PATH());
			if(!clearFile.exists()){
				postclearmovie = newclearmovie;
			}else{
				String oldclearmovie = readFileSdcardFile(StorageUtil.getInstance().getCLEARMOVIE_PATH());
				postclearmovie = oldclearmovie+","+newclearmovie;
			}
			writeFileSdcard(StorageUtil.getInstance().getCLEARMOVIE_PATH(), postclearmovie);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * mkdirs also creates missing parents, so the BASE folder need not exist before its PIC and
	 * MOV subfolders; return values are ignored.
	 */
	public void createBaseFile() {
		// 创建BASE文件夹
		File file = new File(StorageUtil.getInstance().getBASE_PATH());
		if (!file.exists()) {
			file.mkdirs();
		}
		// 创建BASE下的PIC文件夹
		File picfile = new File(StorageUtil.getInstance().getBASE_PIC_PATH());
		if (!picfile.exists()) {
			picfile.mkdirs();
		}
		// 创建BASE下的MOV文件夹
		File movfile = new File(StorageUtil.getInstance().getBASE_MOV_PATH());
		if (!movfile.exists()) {
			movfile.mkdirs();
		}
	}

	/**
	 * longTime is in seconds and is turned into milliseconds here. "kk" is a 24-hour clock, and two
	 * spaces separate the date and the time.
	 */
	public String getDateTime(long longTime) {
		return DateFormat.format("yyyy-MM-dd  kk:mm", longTime * 1000)
				.toString();
	}
	
	/**
	 * Runs in order: the PIC folder, then the image loader's external cache directory, then cached
	 * videos in the MOV folder.
	 */
	public void clearMemoryCache(Context context) {
		// 清理PIC文件夹的缓存
		Helper.cleanPicture(StorageUtil.getInstance().getBASE_PIC_PATH());
		// clean ImageLoader cache
		File file = new File(
				Environment.getExternalStorageDirectory().getAbsolutePath()
						+ "/Android/data/com.zalneno.magicbox/cache/");
		// isDirectory is false for a missing path, so nothing is listed or deleted then.
		if (file.isDirectory()) {
			File[] childFile = file.listFiles();
			Log.i("Clean Catch", "dir size: " + childFile.length);
			// 跳过占位封面图的列表
			ArrayList<String> skipFileList = new ArrayList<String>();
			// The skip names are MD5 file names for the first three movies' thumbnails, so
			// Helper.infoMovies must hold at least three non-null entries here.
			for (int j = 0; j < 3; j++) {
				skipFileList.add(getCatchFilePath(Helper.infoMovies[j].thumbnail));
			}
			DeleteFolder(file, skipFileList);
		}
		//moliheCache
		
		clearMoliheCachedVideo(context);

	}

	/**
	 * Recursively deletes files below the given one, keeping ".nomedia" and any file whose name
	 * appears in skipFileList; directories are descended into but never removed themselves.
	 */
	private void DeleteFolder(File file,final ArrayList<String> skipFileList) {
		// 如果是文件就删除
		if (file.isFile() &&!file.getName().equals(".nomedia")) {
			// counter counts entries the name differs from, so counter equal to the list size
			// means the name matches none, e.g. a 3-entry list and no match gives 3.
			int counter = 0;
			for (int i = 0; i < skipFileList.size(); i++) {
				if (!file.getName().equals(skipFileList.get(i))) {
					counter++;
				}
			}
			if (counter == skipFileList.size()) {
				Log.i("delete", "delete: " + file.getName());
				file.delete();
			}
			return;
		}
		// 如果是文件夹就把下面的缓存文件删除
		else if (file.isDirectory()) {
			File[] childFile = file.listFiles();
			for (File f : childFile) {
				int counter = 0;
				for (int i = 0; i < skipFileList.size(); i++) {
					if (!f.getName().equals(skipFileList.get(i))) {
						counter++;
					}
				}

				// With the three-entry list built in clearMemoryCache, a count of 3 means this
				// child's name matches no skipped name, so only non-skipped children are visited.
				if (counter == 3) {
					DeleteFolder(f, skipFileList);
				}
			}

		}
	}

	/**
	 * Keeps videos only for movies whose player state is PLAYER_STATE_DORRONO, then hands each
	 * plain file in the MOV folder to DeleteFolder; subfolders of MOV are not touched.
	 */
	private void clearMoliheCachedVideo(Context context) {
		try {
			File _moliheCacheFile = new File(StorageUtil.getInstance()
					.getBASE_MOV_PATH());
			if (_moliheCacheFile.isDirectory()) {
				ArrayList<String> _skipFileList = new ArrayList<String>();
				for (int j = 0; j < 3; j++) {
					if (Helper.infoMovies[j] != null
							&& Helper.playerState[j] == Helper.PLAYER_STATE_DORRONO) {
						// mp4文件名有两种形式，这里都加入跳过列表，防止被清理掉。
						System.out.println("id: " + Helper.infoMovies[j].id);
						// Both name forms are kept, e.g. id 42 gives "42.mp4" and "42_" plus
						// Helper.getTitle of the title plus ".mp4".
						_skipFileList
								.add(Helper.infoMovies[j].id + ".mp4");
						_skipFileList.add(Helper.infoMovies[j].id + "_"
								+ Helper.getTitle(Helper.infoMovies[j].title)
								+ ".mp4");
						Log.i("skipFile", "skipFile: "
								+ Helper.infoMovies[j].id
								+ "_"
								+ Helper.getTitle(Helper.infoMovies[j].title)
								+ ".mp4");
					}
				}
				File[] _childFile = _moliheCacheFile.listFiles();
				for (int i = 0; i < _childFile.length; i++) {
					if (_childFile[i].isFile()) {
						Log.i("Clean Molihe Catch",
								"moilihe file name: " + _childFile[i].getName());
						DeleteFolder(_childFile[i], _skipFileList);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// 发送错误日志
			File _moliheCacheFile_error = new File(StorageUtil.getInstance()
					.getBASE_MOV_PATH());
			File[] _childFile_error = _moliheCacheFile_error.listFiles();
			ErrorLog.sendErrorLog_ClearMemoryCache_Molihe(context,
					_childFile_error);
		}
	}

	/**
	 * Uses Universal Image Loader's Md5FileNameGenerator to map a URL to a file name, which
	 * clearMemoryCache compares against names in the cache folder.
	 */
	public static String getCatchFilePath(String url) {
		Md5FileNameGenerator fileNameMD5 = new Md5FileNameGenerator();
		return fileNameMD5.generate(url);

	}

	/**
	 * A post with no local Like row counts as not liked; otherwise the logged-in user's collect
	 * flag or the device's collect flag decides. Long.valueOf throws NumberFormatException for a
	 * non-numeric id.
	 */
	public boolean checkLike(String postId) {
		boolean isLike = false;
		Like movieLike = DataDbManager3.loadLikebyId(Long.valueOf(postId));
		if (movieLike == null) {
			Log.i("ActivityVideoDetail", "movieLike is null");
			isLike = false;
		} else {
			if (getInstance().isLogin()) {
				if (movieLike.getIsuniqidcollect()) {
					isLike = true;
				} else {
					isLike = false;
				}
			} else {
				if (movieLike.getIsdevicecollect()) {
					isLike = true;
				} else {
					isLike = false;
				}
			}
		}
		return isLike;
	}

	public HashMap<String, String> loadWebviewHeader(Context context) {
		HashMap<String, String> webviewHeader = new HashMap<String, String>();
		try {
			// Example value: "MagicBoxApp " plus VERSION, then " / Android " plus the release, " /
			// WiFi / " and width*height such as 1080*1920; the network part is always the literal
			// WiFi.
			webviewHeader.put(
					"Magic-Agent",
					String.format(
							"MagicBoxApp %s / Android %s / WiFi / %s",
							LZX_Constant.VERSION, Build.VERSION.RELEASE,
							Helper.screenWidth + "*" + Helper.screenHeight));
			if (isLogin()) {
				webviewHeader.put("Uniqid", LZX_Constant.Uniqid);// 用户ID
				webviewHeader.put("Device-Id", LZX_Constant.IMEI);
			} else {
				// When logged out the IMEI fills both Uniqid and Device-Id.
				webviewHeader.put("Uniqid", LZX_Constant.IMEI);// 用户ID
				webviewHeader.put("Device-Id", LZX_Constant.IMEI);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return webviewHeader;

	}

	/**
	 * Sends a GET with a 5-second connect timeout and returns the open body stream only on HTTP
	 * 200, otherwise null; the caller owns closing the returned stream.
	 */
	public InputStream getImageStream(String path) throws Exception {

		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5 * 1000);
		conn.setRequestMethod("GET");
		InputStream inputStream = null;
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

			inputStream = conn.getInputStream();

		} else {
			try {
				conn.getInputStream().close();
				inputStream = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return inputStream;

	}

	public void saveFile(Bitmap bm, String filename, String emothionPath)
			throws IOException {
		// Passes override false, so an existing file is never replaced.
		saveFile(bm, filename, emothionPath, false);
	}

	/**
	 * Creates the folder first, then writes a PNG only when override is set or the file is absent;
	 * PNG ignores the quality value 100. The stream is closed in finally even if compress throws.
	 */
	public void saveFile(Bitmap bm, String fileName, String emotionPath,
			boolean override) throws IOException {
		File dirFile = new File(emotionPath);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		File myCaptureFile = new File(emotionPath, fileName);

		if (override || !myCaptureFile.exists()) {
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(myCaptureFile));
			try {
				bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
				bos.flush();
			} finally {
				bos.close();
			}
		}
	}

	/**
	 * Returns a new bitmap of the same size and config with the colour filled behind the original,
	 * so its transparent pixels show that colour.
	 */
	public Bitmap drawBg4Bitmap(int color, Bitmap orginBitmap) {
		Paint paint = new Paint();
		paint.setColor(color);
		Bitmap bitmap = Bitmap.createBitmap(orginBitmap.getWidth(),
				orginBitmap.getHeight(), orginBitmap.getConfig());
		Canvas canvas = new Canvas(bitmap);
		canvas.drawRect(0, 0, orginBitmap.getWidth(), orginBitmap.getHeight(),
				paint);
		canvas.drawBitmap(orginBitmap, 0, 0, paint);
		return bitmap;
	}

	/**
	 * Returns null when the file is missing or BitmapFactory cannot decode it.
	 */
	public Bitmap getBitmapbyPath(String path) {
		Bitmap bitmap = null;
		File photoFile = new File(path);
		if (photoFile.exists())
			bitmap = BitmapFactory.decodeFile(path);
		return bitmap;
	}

	/**
	 * 判断字符串是否全部由同一个字符组成（null 或长度小于2时也返回 true）
	 * 
	 * @param imei
	 * @return
	 */
	public boolean checkIsSameCharString(String imei) {

		boolean result = true;

		if (imei == null || imei.length() < 2)
			return result;

		int imeiLength = imei.length();

		char first = imei.charAt(0);

		for (int i = 0; i < imeiLength; i++)
			if (imei.charAt(i) != first) {
				result = false;
				return result;
			}
		return result;
	}

	/**
	 * 保存一张图片到媒体库
	 * 
	 * @param filePath
	 */
	public void saveImgToGallery(String filePath) {

		// Works only while external storage is mounted: inserts a MediaStore row with the path and
		// a PNG MIME type, then asks the media scanner to scan the same file, using the
		// application context.
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			try {
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.DATE_TAKEN, new Date().getTime());
				values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
				values.put(MediaStore.Images.ImageColumns.DATA, filePath);
				Application app = MagicBoxApplication.getInstance();
				ContentResolver cr = app.getContentResolver();
				cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

				File photoFile = new File(filePath);
				MediaScannerConnection.scanFile(MagicBoxApplication
						.getInstance(),
						new String[] { photoFile.getAbsolutePath() },
						null, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * 隐藏键盘
	 */
	public void HideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides only when the input method is active, using the window token of the given view.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
		}
	}

	/**
	 * @Description 显示键盘
	 */
	public void ShowKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED keeps the keyboard up until it is hidden explicitly.
		imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
	}
	
	/**
	 * 检测该包名所对应的应用是否存在
	 * 
	 * @param context
	 * @param packageName
	 *            包名
	 * @return 是否可用
	 */
	public boolean isAvilible(Context context, String packageName) {
		// Compares every installed package name case-insensitively and returns true on the first
		// match, false if none matches.
		final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
		for (int i = 0; i < pinfo.size(); i++) {
			if (pinfo.get(i).packageName.equalsIgnoreCase(packageName))
				return true;
		}
		return false;
	}
	
	/**
	 * 
	 * 淘客商品详情页展示
	 *
	 * @param product_id
	 * @param product_type
	 */
	public void openTaokeDetail(final Activity activity,String product_id,int product_type) {
		TaokeParams taokeParams = new TaokeParams();
		taokeParams.pid = "YOUR_TAOKE_PID";
		Map<String, String> exParams = null;
		// Extra parameters are sent only when Uniqid is non-empty; otherwise null is passed.
		if (!TextUtils.isEmpty(LZX_Constant.Uniqid)) {
			exParams = new HashMap<String, String>();
			exParams.put("isv_code", LZX_Constant.Uniqid);
		}
		// product_id is parsed as a long here, so a non-numeric id throws NumberFormatException
		// out of this method; openTaokeDetailByOpenId passes the string unchanged.
		AlibabaSDK.getService(ItemService.class).showTaokeItemDetailByItemId(
				activity, new TradeProcessCallback() {

					@Override
					public void onPaySuccess(TradeResult tradeResult) {
						Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFailure(int code, String msg) {

						// Only the order-query failure code gets its own message; every other
						// failure code is shown as a cancelled trade.
						if (code == ResultCode.QUERY_ORDER_RESULT_EXCEPTION.code) {

							Toast.makeText(activity, "确认交易订单失败",
									Toast.LENGTH_SHORT).show();

						} else {
							Toast.makeText(activity, "交易取消",
									Toast.LENGTH_SHORT).show();

						}

					}
				}, null, Long.parseLong(product_id), product_type,
				exParams, /*
						 * 需要增加额外的登录参数的话，请传入一个Map，并指定"isv_error_page"参数的值判断错误页面
						 */
				taokeParams /* 淘客参数 */);
	}
	
	/**
	 * 
	 * 淘客商品详情页展示 仅支持淘宝商品
	 *
	 * @param product_id
	 */
	public void openTaokeDetailByOpenId(final Activity activity,
			String product_id, int product_type) {
		// 指定客户的账号信息，阿里系账号（淘客pid授权绑定账号，天猫、阿里妈妈、淘宝账号）
		TaokeParams taokeParams = new TaokeParams();
		taokeParams.pid = "YOUR_TAOKE_PID";

		Map<String, String> exParams = null;
		if (!TextUtils.isEmpty(LZX_Constant.Uniqid)) {
			exParams = new HashMap<String, String>();
			exParams.put("isv_code", LZX_Constant.Uniqid);
		}
		AlibabaSDK.getService(ItemService.class)
				.showTaokeItemDetailByOpenItemId(activity,
						new TradeProcessCallback() {

							@Override
							public void onPaySuccess(TradeResult tradeResult) {
								Toast.makeText(activity, "支付成功",
										Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onFailure(int code, String msg) {
								if (code == ResultCode.QUERY_ORDER_RESULT_EXCEPTION.code) {

									Toast.makeText(activity, "确认交易订单失败",
											Toast.LENGTH_SHORT).show();

								} else {
									Toast.makeText(activity, "交易取消",
											Toast.LENGTH_SHORT).show();

								}
							}
						}, null, product_id, product_type, exParams,
						/*
						 * 需要增加额外的登录参数的话，请传入一个Map，并指定"isv_error_page"参数的值判断错误页面
						 */
						taokeParams /* 淘客参数 */);
	}
	
	/**
	 * 
	 * @Description 根据商品数据打开对应的淘宝商品详情页
	 */
	public void gotoTaobao(final Activity activity, String data) {

		// Any exception here, from JSON parsing or from the called openers, is swallowed without a
		// message.
		try {
			JSONObject jsonObject = new JSONObject(data);
			String temp_product_type = jsonObject.optString("product_type");
			String product_id = jsonObject.optString("product_id");
			String temp_item_style = jsonObject.optString("item_style");

			/*
			 * 任一字段为空则不执行。item_style： 0代表goods_id 1代表open_id
			 */
			if (TextUtils.isEmpty(temp_product_type)
					|| TextUtils.isEmpty(product_id)
					|| TextUtils.isEmpty(temp_item_style))
				return;

			// Defaults to 1, so any value other than "1" or "2", e.g. "3", is sent as type 1.
			int product_type = 1;
			if (temp_product_type.equals("1")) {
				product_type = 1;
			} else if (temp_product_type.equals("2")) {
				product_type = 2;
			}

			// An item_style other than "0" or "1" opens nothing.
			if (temp_item_style.equals("0")) {
				getInstance().openTaokeDetail(activity, product_id,
						product_type);
			} else if (temp_item_style.equals("1")) {
				getInstance().openTaokeDetailByOpenId(activity, product_id,
						product_type);
			}
		} catch (Exception e) {
		}

	}
}
