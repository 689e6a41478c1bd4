/*
 * Startup screen that prepares app-wide state and then hands off to the next screen. onCreate sets
 * up push, the storage base path, login state, settings flags and remote config values. It copies
 * likes from the old store into the new one, initializes the video library in the background and
 * loads emoticons. Push extras are read into two fields by getMessageExtra. A runnable delayed by
 * 1.5 seconds later routes to home or the lead-login screen, may show a cached open-screen ad, and
 * then follows the push link. Emoticons load from local files first. When online they are
 * refreshed by loadEmotionTask, which may start downloadEmotion, and the open-screen image is
 * refreshed through getScreenHandler and downloadImgTask.
 */
package com.zalneno.magicbox.UI.act;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.zalneno.expression.EmotionUtil_MC;
import com.zalneno.expression.Info_Emotion_main;
import com.zalneno.magicbox.R;
import com.zalneno.magicbox.base.BaseActivity;
import com.zalneno.magicbox.base.MagicBoxApplication;
import com.zalneno.magicbox.base.TempObject;
import com.zalneno.magicbox.db.DataDbManager;
import com.zalneno.magicbox.db.DataDbManager2;
import com.zalneno.magicbox.db.DataDbManager3;
import com.zalneno.magicbox.find.ActivityVideoDetail;
import com.zalneno.magicbox.find.FragmentHot;
import com.zalneno.magicbox.find.HotItem;
import com.zalneno.magicbox.home.ActivityHomeNew;
import com.zalneno.magicbox.http.HttpCenter;
import com.zalneno.magicbox.http.JsonToObject;
import com.zalneno.magicbox.info.Info_Movie;
import com.zalneno.magicbox.info.JsonToEmotion;
import com.zalneno.magicbox.new1.Like;
import com.zalneno.magicbox.openscreen.ItemOpenScreen;
import com.zalneno.magicbox.openscreen.OpenScreenActivity;
import com.zalneno.magicbox.openscreen.OpenScreenView;
import com.zalneno.magicbox.util.CommonUtil;
import com.zalneno.magicbox.util.EmotionUtil;
import com.zalneno.magicbox.util.Helper;
import com.zalneno.magicbox.util.LoginUtil;
import com.zalneno.magicbox.util.SDUtil;
import com.zalneno.magicbox.util.StorageUtil;
import com.zalneno.magicbox.util.UmengParamUtil;
import com.zalneno.magicbox.util.Vnotivication;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import io.vov.vitamio.Vitamio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity {
	private static final String TAG = "WelcomeActivity";

	private Context context;
	private PushAgent mPushAgent;

	/**
	 * Synchronized because both loadEmotionTask.onPostExecute on the main thread and the
	 * downloadEmotion worker thread put entries into it.
	 */
	private Map<String, String> temp_EmotionMap = Collections
			.synchronizedMap(new HashMap<String, String>());
	/**
	 * Maps emoticon text to its file path under EMOTION_PATH, holding only files that already
	 * exist; installed as the active map only when offline.
	 */
	private Map<String, String> emotionMapLocal = new HashMap<String, String>();
	private List<Info_Emotion_main> emotionLocalList = new ArrayList<Info_Emotion_main>();

	ImageView logoImageView;

	// --- 推送消息链接到新页面
	private String messageCatalog = "";
	/**
	 * Filled together with messageCatalog from the intent extras "id" and "catalog"; both must be
	 * non-empty for startMessageDetailActvity to act.
	 */
	private String messageActionId = "";

	// --开屏--//
	private Handler getScreenHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Only what == 1 carries the server JSON. The item is written to preferences before
			// the download check, so a later showOpenScreen reads the new item even while its
			// image is still downloading.
			if (msg.what == 1) {
				String result = (String) msg.obj;
				ItemOpenScreen itemOpenScreen = OpenScreenView
						.jsonToItemOpenScreen(result);

				// 开屏，下载图片
				OpenScreenView.writeOpenPreference(itemOpenScreen);
				String img_screenUrl = itemOpenScreen.getCoverUrl();
				boolean isNeedDownload = OpenScreenView
						.isNeedDownload(itemOpenScreen);
				// The image is stored under a name derived from its URL; no download starts when
				// OpenScreenView says the cached copy is current.
				if (isNeedDownload)
					new downloadImgTask().execute(img_screenUrl,
							OpenScreenView.getImgUrlName(img_screenUrl));
			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_welcome);

		context = this;

		logoImageView = (ImageView) findViewById(R.id.logoImageView);

		MagicBoxApplication.getInstance().checkLogin(null);
		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		mPushAgent.enable(MagicBoxApplication.mRegisterCallback);
		Helper.setScreenWidth(WelcomeActivity.this);

		// 设置magicbox默认路径
		setMagicSDPath();
		// Stores the current login state in TempObject as the "last" state, for comparison
		// elsewhere.
		setMagicLoginState();

		// Both first-run guide flags default to true when the key has never been written.
		Helper.first = Helper.settings.getBoolean("first_v2", true); // 首次加载引导
		Helper.first_2 = Helper.settings.getBoolean("first_v2_5", true);// 首次加载引导

		// The key defaults to true, and updateDB writes false after DataDbManager.updateData, so
		// the database update runs only on the first launch that lacks the key.
		Helper.updateDB = Helper.settings.getBoolean("UPDATE_DB_1", true);// 是否需要更新数据库
		if (Helper.updateDB)
			updateDB();

		/** 旧数据库转为到新数据库 **/
		List<Like> tempList2 = com.zalneno.magicbox.db.DataDbManager2
				.loadAllLike2();
		// Each old like becomes a new-store like marked as collected on the device, needing
		// posting for both device and uniqid, and not uniqid-collected; its id is taken from the
		// movie JSON. The old rows are deleted only after every like has been added.
		if (tempList2.size() != 0) {
			for (Like like : tempList2) {
				com.zalneno.magicbox.new2.Like tempLike = new com.zalneno.magicbox.new2.Like();
				tempLike.setIsdevicecollect(true);
				tempLike.setDeviceneedtopost(true);
				tempLike.setIsuniqidcollect(false);
				tempLike.setUniqidneedtopost(true);
				tempLike.setId(Long.valueOf(JsonToObject.getMoliheMovie(like.getJson(), new Info_Movie()).id));
				tempLike.setJson(like.getJson());
				tempLike.setTime(like.getTime());
				DataDbManager3.addLikebyPerproperty(tempLike.getId(),
						tempLike.getJson(), tempLike.getTime(),
						tempLike.getIsdevicecollect(),
						tempLike.getDeviceneedtopost(),
						tempLike.getIsuniqidcollect(),
						tempLike.getUniqidneedtopost());
			}
			com.zalneno.magicbox.db.DataDbManager2.deleAllLike();
		}

		new Handler().postDelayed(new Runnable() {
			public void run() {
				String nowVersionString = CommonUtil.getInstance()
						.getAppVersionName(WelcomeActivity.this);
				// A missing stored version defaults to "1.3.3", so a fresh install follows the
				// same path as an upgrade from 1.3.3, including the forced logout.
				String lastVersion = Helper.settings.getString("UpdateVersion",
						"1.3.3");

				// Skips all routing if the activity is already finishing when the 1.5-second delay
				// ends.
				if (!isFinishing()) {

					if (lastVersion.equals("1.3.3")) { // 1.3.3升级，须要退出过一次登陆
						LoginUtil.getInstance().loginOut(WelcomeActivity.this);
					}

					// The new version is saved before the branch, but the branch still compares
					// against the local lastVersion read above.
					Helper.settings.edit().putString("UpdateVersion",
							nowVersionString).commit(); // 改变版本号

					// Home is chosen when the version is unchanged, or when the old version is not
					// 1.3.3 and the new one is not "2.0". Examples: 1.9 to 2.1 goes home; 1.3.3 to
					// 2.1 and 1.9 to 2.0 go to the lead-login screen.
					if (lastVersion.equals(nowVersionString)
							|| (!lastVersion.equals("1.3.3") && !nowVersionString
									.equals("2.0"))) {
						Intent intent = new Intent(WelcomeActivity.this,
								ActivityHomeNew.class);
						startActivity(intent);
						// --开屏--//
						showOpenScreen();
						// showOpenScreen runs after home is started, so the ad activity opens on
						// top of home.
						finish();
					} else {
						Intent intent = new Intent(WelcomeActivity.this,
								LeadLoginActivity.class);
						startActivity(intent);
						finish();
					}

					// --跳转到消息详情--//
					startMessageDetailActvity();
				}
			}
		}, 1500);

		// Initialization runs off the main thread, and its boolean result is ignored.
		if (!Vitamio.isInitialized(this)) {
			AsyncTask<Object, Object, Boolean> asyncTask = new AsyncTask<Object, Object, Boolean>() {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}

				@Override
				protected Boolean doInBackground(Object... params) {
					return Vitamio.initialize(WelcomeActivity.this);
				}

				@Override
				protected void onPostExecute(Boolean inited) {
				}

			};

			asyncTask.execute();
		}

		Helper.initDayLimitation();

		// A non-empty remote value overrides the setting and is persisted; otherwise the
		// previously stored choice is read back.
		String tempYoukuPlay = MobclickAgent.getConfigParams(this,
				"YoukuPlayerInUse");
		if (!TextUtils.isEmpty(tempYoukuPlay)) {
			Helper.isUseYoukuPlay = tempYoukuPlay;
			Helper.writeUseYouKuPreferences();
		} else {
			Helper.readUseYouKuPreferences();
		}
		Helper.readPauseStatePreferences();
		Helper.readSetting3gPreferences();
		Helper.readPlayerStatePreferences(WelcomeActivity.this);

		String tempmaxlimit = MobclickAgent.getConfigParams(this,
				"daylimitation");
		if (!TextUtils.isEmpty(tempmaxlimit)) {
			// A remote value that is not an integer makes parseInt throw NumberFormatException out
			// of onCreate.
			Helper.maxDayLimitation = Integer.parseInt(tempmaxlimit);
		}

		// Created once per process; later launches reuse the existing instance.
		if (Helper.vNotification == null)
			Helper.vNotification = new Vnotivication(this);

		Helper.resetLikeToast();

		// --get messageExtra--//
		getMessageExtra();
		new LoadLocationTask().execute();// 读取地区信息
		setMovieCSType();
		// ------取出表情数据------//
		getLocalEmotion();
		// Must run after getLocalEmotion, because the offline branch installs the list and map
		// that call built.
		updateEmotion();

		// 获取deviceToken
		String device_token = UmengRegistrar.getRegistrationId(context);
		Log.i(TAG, "device_token: " + device_token);

	}

	private void setMagicLoginState() {
		if (CommonUtil.getInstance().isLogin())
			TempObject.getInstance().setLastisLogin(true);
		else
			TempObject.getInstance().setLastisLogin(false);

	}

	/**
	 * The base path must be set before createBaseFile so the base directories are created under
	 * the SD path.
	 */
	private void setMagicSDPath() {
		// 设置默认路径
		String SDPath = SDUtil.getInstance(context).getSDPath();

		// 设置路径
		StorageUtil.getInstance().setBasePath(SDPath);
		// 创建基本目录
		CommonUtil.getInstance().createBaseFile();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page start and resume here pair with page end and pause in onPause for analytics timing.
		MobclickAgent.onPageStart("WelcomeActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("WelcomeActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Helper.clearImageView(logoImageView);
	}

	/** 切换MovieCS **/
	private void setMovieCSType() {
		String movieCS = UmengParamUtil.getInstance(context)
				.getMovieCSParam();
		TempObject.getInstance().setMovieCS(movieCS);
	}

	/**
	 * 读取本地表情
	 */
	private void getLocalEmotion() {
		// An empty cached emoticon JSON switches to the emoticons bundled with the project.
		// Otherwise the cached list is parsed and only entries whose files exist are mapped.
		// Exceptions are only printed, so the list may end up partly filled.
		try {
			String emotionJson = EmotionUtil.getInstance()
					.getEmotionTxtList();
			if (TextUtils.isEmpty(emotionJson)) {
				EmotionUtil_MC.getInstance().setUseProjectEmotion(true);
			} else {
				emotionLocalList.addAll(JsonToObject
						.jsonToEmotionList(emotionJson)
						.getEmotionList());
				for (int i = 0; i < emotionLocalList.size(); i++) {

					Info_Emotion_main tempEmotion = emotionLocalList.get(i);
					String emotionKey = tempEmotion.getTxt();
					String tempFile = EmotionUtil_MC.EMOTION_PATH + emotionKey;
					if (new File(tempFile).exists())
						emotionMapLocal.put(emotionKey, tempFile);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateEmotion() {
		// When online, the local list and map are not installed here; the network task installs
		// remote data only if its result is non-empty. The open-screen request is sent only when
		// the remote switch allows it.
		try {
			if (Helper.isConnect(context)) {
				// 加载网上颜文字
				new loadEmotionTask().execute();

				// --开屏--//
				if (UmengParamUtil.getInstance(context)
						.getOpenScreenParam())
					OpenScreenView.getOpenScreenFromServer(getScreenHandler);
			} else {
				EmotionUtil.getInstance().setEmotionMap(
						emotionMapLocal);
				EmotionUtil_MC.getInstance().setEmotionList(emotionLocalList);
				EmotionUtil.getInstance()
						.setEmotionList(emotionLocalList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// --消息推送--//
	private void getMessageExtra() {
		// getString yields null for extras that are not strings; only the exact keys "catalog" and
		// "id" are kept, and other keys are only logged.
		Bundle bun = getIntent().getExtras();
		Log.i(TAG, "getMessageExtra()");
		if (bun != null) {
			Log.i(TAG, "bun != null");
			Set<String> keySet = bun.keySet();
			for (String key : keySet) {
				String value = bun.getString(key);
				Log.i(TAG, "value: " + value);
				if (key.equals("catalog")) {
					messageCatalog = value;
				} else if (key.equals("id")) {
					messageActionId = value;
				}
			}
		} else
			Log.i(TAG, "bun is null");
	}

	private void updateDB() {
		DataDbManager.updateData();
		Helper.settings.edit().putBoolean("UPDATE_DB_1", false).commit();
	}

	/**
	 * "video" fetches the movie by id, and toMovieDetailHandler handles the reply. "web" opens the
	 * web view with the id as the link. Any other catalog is ignored.
	 */
	private void startMessageDetailActvity() {
		if (!TextUtils.isEmpty(messageCatalog)
				&& !TextUtils.isEmpty(messageActionId)) {
			try {
				if (messageCatalog.equals("video")) {
					// --获取影片信息--//
					Log.i(TAG, "welcome  video");
					HttpCenter.getOneMolihe(toMovieDetailHandler,
							messageActionId);

				} else if (messageCatalog.equals("web")) {
					Toast.makeText(context, "" + messageActionId,
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(this, JsWebviewActivity.class);
					intent.putExtra("openLink", messageActionId);
					intent.putExtra("title", "");
					intent.putExtra("isEmotion", "0");
					startActivity(intent);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Uses the application context with FLAG_ACTIVITY_NEW_TASK because this activity has already
	 * called finish by the time the reply arrives, and a non-activity context needs that flag to
	 * start an activity.
	 */
	private Handler toMovieDetailHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result = (String) msg.obj;

			Log.i(TAG, "welcome  goto detail");

			HotItem hotItem = new HotItem();
			hotItem = getJason(result);
			// 没有影片信息时不跳转
			if (hotItem == null)
				return;
			String id, title, img_url, video_url, shareUrl;
			id = hotItem.getId();
			title = hotItem.getTitle();
			img_url = hotItem.getImageUrl();
			video_url = hotItem.getPlayLink();
			shareUrl = hotItem.getShareUrl();

			String url = shareUrl;

			Intent intent_findDetail = new Intent(getApplicationContext(),
					ActivityVideoDetail.class);
			intent_findDetail.putExtra("url",
					FragmentHot.getShareUrl(url));
			intent_findDetail.putExtra("id", id);
			intent_findDetail.putExtra("title", title);
			intent_findDetail.putExtra("commentFrom", "5");
			intent_findDetail.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getApplicationContext().startActivity(intent_findDetail);
		}
	};

	/**
	 * Returns null when status is -1 or "posts" is absent. Every post overwrites the same item, so
	 * with two posts the second one's fields win, and an empty posts array yields an empty,
	 * non-null item. A JSONException returns whatever was filled so far.
	 */
	public HotItem getJason(String result) {
		HotItem _hotItem = new HotItem();
		try {
			JSONObject json = new JSONObject(result);
			if (json.optInt("status") == -1)
				_hotItem = null;
			else {
				JSONArray datas = json.optJSONArray("posts");
				if (datas == null) {
					_hotItem = null;

				} else {
					for (int i = 0; i < datas.length(); i++) {
						JSONObject _objHotItem = datas.getJSONObject(i);

						_hotItem.setId(_objHotItem.optString("id"));
						_hotItem.setTitle(_objHotItem.optString("pfullname"));
						_hotItem.setVideoTime(_objHotItem
								.optString("pviewtime"));
						_hotItem.setImageUrl(_objHotItem.optString("pimg"));
						_hotItem.setViewCount(_objHotItem
								.optString("count_view"));
						_hotItem.setCommentCount(_objHotItem
								.optString("count_comment"));
						_hotItem.setShareUrl(_objHotItem.optString("sharelink"));
						JSONArray pDownloadLinks = _objHotItem.optJSONArray(
								"pdownlink");
						// Only the first inner array of "pdownlink" is scanned, and the last
						// "video" string longer than 10 characters becomes the play link.
						JSONArray pDownloadArray = pDownloadLinks == null ? new JSONArray()
								: pDownloadLinks.getJSONArray(0);
						for (int j = 0; j < pDownloadArray.length(); j++) {
							JSONObject temp = pDownloadArray.optJSONObject(j);
							String str = temp.optString("video");
							if (str.length() > 10)
								_hotItem.setPlayLink(str);
						}

					}
				}
			}

		} catch (JSONException e) {

			e.printStackTrace();
		}
		return _hotItem;
	}

	private void showOpenScreen() {
		// The flag is cleared before the image check, so the ad is tried at most once per process
		// and is skipped entirely if its image is not yet cached.
		if (Helper.isShowOpenScreen) {
			if (UmengParamUtil.getInstance(context)
					.getOpenScreenParam()
					&& !OpenScreenView
							.checkOpenScreenLimitation(WelcomeActivity.this)) {
				Helper.isShowOpenScreen = false;
				ItemOpenScreen _itemOpenScreen = OpenScreenView
						.readOpenPreference();
				if (!OpenScreenView.isNeedDownload(_itemOpenScreen)) {
					Intent intent = new Intent(WelcomeActivity.this,
							OpenScreenActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.ani_activity_alpha_in,
							R.anim.ani_activity_alpha_out);
				}
			}
		}

	}

	private class loadEmotionTask extends AsyncTask<Void, Void, String> {

		@Override
		public String doInBackground(Void... params) {
			return HttpCenter.getEmotion();
		}

		@Override
		public void onPostExecute(String result) {

			try {
				if (!TextUtils.isEmpty(result)) {
					EmotionUtil_MC.getInstance()
							.setUseProjectEmotion(false);
					// The raw JSON is cached so that getLocalEmotion can parse it on a later
					// launch.
					EmotionUtil.getInstance().setEmotionTxtList(result);

					JsonToEmotion mEmotionInfo = JsonToObject
							.jsonToEmotionList(result);
					int mEmotionUpTime = mEmotionInfo.getUptime();
					List<Info_Emotion_main> emotionList = new ArrayList<Info_Emotion_main>();
					emotionList.addAll(mEmotionInfo.getEmotionList());

					int localUptime = Helper.readEmotionPreferences();
					boolean uptimeIsEqual = (localUptime == mEmotionUpTime);
					// The new uptime is stored immediately, before any download has finished.
					Helper.writeEmotionPreferences(mEmotionUpTime);// 更新uptime

					boolean isNeedToDownload = false;
					// With an unchanged uptime, every entry is mapped and a download starts only
					// if at least one file is missing; a changed uptime downloads the whole list.
					if (uptimeIsEqual) { // 无更新
						for (int i = 0; i < emotionList.size(); i++) {
							// --取出表情配置--//
							Info_Emotion_main tempEmotion = emotionList.get(i);
							String emotionKey = tempEmotion.getTxt();
							String emotionUrl = tempEmotion.getUrl();
							String tempFile = EmotionUtil_MC.EMOTION_PATH
									+ emotionKey;

							temp_EmotionMap.put(emotionKey, tempFile);

							if (!new File(tempFile).exists()) {
								isNeedToDownload = true;
							}
						}
						if (isNeedToDownload) { // 需要下载
							downloadEmotion(emotionList);
						}
					} else {
						// --更新
						downloadEmotion(emotionList);
					}

					// In the download branches the worker thread may still be adding to
					// temp_EmotionMap when it is installed here.
					EmotionUtil.getInstance().setEmotionMap(
							temp_EmotionMap);
					EmotionUtil_MC.getInstance().setEmotionList(emotionList);
					EmotionUtil.getInstance().setEmotionList(emotionList);

					super.onPostExecute(result);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs on its own thread. Names that would resolve outside EMOTION_PATH are skipped. A map
	 * entry is added even when the entry is not shown or its download fails, and each failed image
	 * is only logged.
	 */
	public void downloadEmotion(final List<Info_Emotion_main> emotionList) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					for (int i = 0; i < emotionList.size(); i++) {
						// --取出表情配置--//
						Info_Emotion_main tempEmotion = emotionList.get(i);
						String emotionUrl = tempEmotion.getUrl();
						String mFileName = tempEmotion.getTxt();
						if (!isInsideFolder(EmotionUtil_MC.EMOTION_PATH,
								mFileName))
							continue;
						String tempFile = EmotionUtil_MC.EMOTION_PATH
								+ mFileName;
						temp_EmotionMap.put(mFileName, tempFile);

						if (tempEmotion.needShow()) {
							// 只下载需要显示的表情
							String emotionurl_download;
							// URLs containing that host get a fixed suffix appended before
							// fetching; all other URLs are fetched as given.
							if (emotionUrl.contains("cs.dorrono.com"))
								emotionurl_download = emotionUrl + "@100w.png";
							else
								emotionurl_download = emotionUrl;
							try {
								Bitmap mBitmap = BitmapFactory
										.decodeStream(CommonUtil.getInstance()
												.getImageStream(
														emotionurl_download));
								CommonUtil.getInstance().saveFile(mBitmap,
										mFileName, EmotionUtil_MC.EMOTION_PATH,
										true);
							} catch (Exception e) {

								e.printStackTrace();
							}

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	/**
	 * Compares canonical paths. For folder "/a/emo/" and name "../x", the target "/a/x" does not
	 * start with "/a/emo/", so the result is false. A separator is appended to the base so that
	 * "/a/emo2/x" cannot match "/a/emo". A null name or an IOException yields false.
	 */
	private static boolean isInsideFolder(String folder, String fileName) {
		if (fileName == null)
			return false;
		try {
			String base = new File(folder).getCanonicalPath();
			String target = new File(folder + fileName).getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base
					: base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	private class LoadLocationTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			// Runs on a background thread; the returned empty string is unused.
			Helper.initLocationData();
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * Expects params[0] as the image URL and params[1] as the file name under mbOpenFilePath, and
	 * returns the same string on every path.
	 */
	public class downloadImgTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String tempFilePath = OpenScreenView.mbOpenFilePath;
			try {
				String tempImageUrl = params[0];
				String tempFileName = params[1];

				File tempFile = new File(tempFilePath);
				// Creates the open-screen directory, and its missing parents, before the file is
				// written.
				if (!tempFile.exists())
					tempFile.mkdirs();

				// A name that would resolve outside the directory aborts the download without
				// touching the network.
				if (!isInsideFolder(tempFilePath, tempFileName))
					return tempFilePath + "openScreen";

				URL url = new URL(tempImageUrl);
				HttpURLConnection urlConnection = (HttpURLConnection) url
						.openConnection();
				InputStream is = null;
				OutputStream os = null;
				try {
					is = urlConnection.getInputStream();
					int filelen = urlConnection.getContentLength();
					// The content length is recorded before copying; it is -1 when the server does
					// not send one.
					OpenScreenView.writeOpenImageSizePreference(filelen);

					byte[] bs = new byte[4096];
					int hasLength = 0;
					int length;
					os = new FileOutputStream(tempFilePath
							+ tempFileName);
					// Copies in 4096-byte chunks until read returns -1; a failure mid-copy is only
					// logged and can leave a partial file behind.
					while ((length = is.read(bs)) != -1) {
						hasLength += length;
						os.write(bs, 0, length);
					}
				} finally {
					// Both streams are closed and the connection is disconnected even when the
					// copy throws; a close failure is only printed.
					if (os != null) {
						try {
							os.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					urlConnection.disconnect();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return tempFilePath + "openScreen";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

		}

	}

}
