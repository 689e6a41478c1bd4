/*
 * Sets up the app process at startup: crash reporting, feedback push, the push agent and its
 * handlers, the image loader, three databases, a background check of the chat-visibility setting,
 * the chat SDK helper and the Alibaba SDK. Static state shared across the app includes a list of
 * open activities, whose last entry is treated as the current screen, plus caches of chat users,
 * unsent drafts and video play positions. Chat login goes through checkLogin, which either
 * restores a stored user, logs in directly with loginChatServer, or first fetches the user by uid
 * in getDorronoAndLogin. A push click stores the catalog and id fields, and
 * startMessageDetailActvity then opens a video page (after an HTTP round trip through
 * toMovieDetailHandler) or a web page. When the app is not in the foreground, it opens
 * WelcomeActivity with the push extras instead.
 */
package com.zalneno.magicbox.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.callback.InitResultCallback;
import com.easemob.EMCallBack;
import com.easemob.EMValueCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;
import com.zalneno.magicbox.R;
import com.zalneno.magicbox.UI.act.ChatActivity;
import com.zalneno.magicbox.UI.act.ChatAllHistoryActivity;
import com.zalneno.magicbox.UI.act.JsWebviewActivity;
import com.zalneno.magicbox.UI.act.WelcomeActivity;
import com.zalneno.magicbox.UI.view.ConflictTipsDialog;
import com.zalneno.magicbox.chat.controller.MagicBoxHXSDKHelper;
import com.zalneno.magicbox.db.DataDbManager;
import com.zalneno.magicbox.db.DataDbManager2;
import com.zalneno.magicbox.db.DataDbManager3;
import com.zalneno.magicbox.find.ActivityVideoDetail;
import com.zalneno.magicbox.find.FragmentHot;
import com.zalneno.magicbox.find.HotItem;
import com.zalneno.magicbox.home.ActivityHomeNew;
import com.zalneno.magicbox.http.HttpCenter;
import com.zalneno.magicbox.http.JsonToObject;
import com.zalneno.magicbox.http.MagicHttpCenter;
import com.zalneno.magicbox.info.Info_JPush;
import com.zalneno.magicbox.info.Info_User;
import com.zalneno.magicbox.info.DorronoUser;
import com.zalneno.magicbox.magicdbmanager.DorronoUserDbManager;
import com.zalneno.magicbox.openscreen.OpenScreenView;
import com.zalneno.magicbox.user.ActivityEditUserInfo;
import com.zalneno.magicbox.util.CommonUtil;
import com.zalneno.magicbox.util.Helper;
import com.zalneno.magicbox.util.JsonUtils;
import com.zalneno.magicbox.video.VideoViewVitamio;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.push.FeedbackPush;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.IUmengUnregisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主要增加 魔盒 和 环信的api
 */
public class MagicBoxApplication extends Application implements MagicBoxHXSDKHelper.ChatConnectionListener, VideoViewVitamio.PlayFinishListener {

	/**
	 * Broadcast by both the register and the unregister callback, with no extras, so a receiver
	 * cannot tell from the intent which of the two fired.
	 */
	public final static String CALLBACK_RECEIVER_ACTION = "callback_receiver_action";// 一个Action的名字
	/** 是否已经初始化完毕放到Application里考虑比较妥当,不过,如果不能重新初始化, 那么是否初始化的字段就无意义了 **/
	private static boolean initChatSuccess = true;
	private static final String TAG = "MyApplication";

	private static final boolean DEBUG = false;
	// 全局的application单例,在整个应用程序中随时可以用它的static方法获取到Application的实例
	public static MagicBoxApplication applicationInstance;

	/**
	 * Assigned in initPush and used only there.
	 */
	private PushAgent mPushAgent;
	/**
	 * Stays null until the first push arrives; addMessageToIntent then leaves the intent
	 * unchanged.
	 */
	private UMessage umMsg = null;
	/**
	 * Set by parseIsban after a failed chat login, and forced to true by currentAccountRemoved.
	 */
	private boolean isban = false;
	public static IUmengRegisterCallback mRegisterCallback;
	public static IUmengUnregisterCallback mUnregisterCallback;

	/**
	 * Created when the class loads, so it exists before onCreate calls onInit on it.
	 */
	public static MagicBoxHXSDKHelper hxSDKHelper = MagicBoxHXSDKHelper.getHxSDKHelper();
	/**
	 * The single password used for every chat login in loginChatServer, and also handed to the
	 * helper in onCreate.
	 */
	private static final String hxPassword = "YOUR_HX_PASSWORD";
	// 当前打开的所有Activity
	private static ArrayList<Activity> openActivities = new ArrayList<Activity>();
	/**
	 * Filled either after a successful chat login or from the database in checkLogin.
	 */
	private DorronoUser movieUser;
	// 魔盒用户环信Map
	private static HashMap<String, DorronoUser> allChatUser = new HashMap<String, DorronoUser>();
	/**
	 * Not synchronized; each chat name keeps one draft.
	 */
	private static HashMap<String, String> unSendChatMessages = new HashMap<String, String>();
	// 视频播放地址
	private static HashMap<String, Integer> mPlayTimeMap = new HashMap<String, Integer>();

	/**
	 * The order of pushes decides what getNowActivity and getLastActivity return: the last pushed
	 * activity counts as current.
	 */
	public void pushActivity(Activity activity) {
		openActivities.add(activity);
	}

	public void popActivity(Activity activity) {
		// Removes only the first matching entry; this is a no-op if the activity was never pushed.
		openActivities.remove(activity);
	}

	// 获得当前活动着的activity
	public Activity getNowActivity() {
		if (openActivities.size() == 0) {
			return null;
		} else {
			return openActivities.get(openActivities.size() - 1);
		}
	}

	// 获得上一个活动的Activity
	public Activity getLastActivity() {
		// At least two entries are needed; for example, with three open activities this returns
		// the one at index 1.
		if (openActivities.size() < 2) {
			return null;
		}
		return openActivities.get(openActivities.size() - 2);
	}

	public ArrayList<Activity> getAllOpenActivity() {
		// Returns the shared list itself, so any change a caller makes alters the stack seen by
		// the whole app.
		return openActivities;
	}

	public static synchronized void saveVideoPlayTime(String videoPlayPath, int time) {
		// Together with the put below, this replaces the stored time; the lock is the class,
		// shared with getVideoPlayTime.
		if (mPlayTimeMap.containsKey(videoPlayPath)) {
			mPlayTimeMap.remove(videoPlayPath);
		}

		mPlayTimeMap.put(videoPlayPath, new Integer(time));
	}

	public static synchronized int getVideoPlayTime(String videoPlayPath) {
		if (mPlayTimeMap.containsKey(videoPlayPath)) {
			return mPlayTimeMap.get(videoPlayPath).intValue();
		} else {
			// An unknown path yields 0, so playback of a new video starts from the beginning.
			return 0;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so that getInstance works for the code below, including
		// CheckHuanxinVisibilityTask's onPostExecute.
		applicationInstance = this;

		// The DEBUG flag is false, so crash reporting runs in non-debug mode.
		CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", DEBUG);

		FeedbackPush.getInstance(this).init(true);

		initPush();

		// 禁止默认的页面统计方式，这样将不会再自动统计Activity
		MobclickAgent.openActivityDurationTrack(false);

		Helper.initConstant(getApplicationContext());
		Helper.setScreenWidth(getApplicationContext());
		initImageLoader(getApplicationContext());

		// 初始化用户相关的数据库
		DataDbManager.init(getApplicationContext());
		DataDbManager2.init(getApplicationContext());
		DataDbManager3.init(getApplicationContext());
		// Runs the visibility check off the main thread; its result is applied later on the main
		// thread.
		new CheckHuanxinVisibilityTask().execute();

		// The outcome is kept in initChatSuccess; the helper is not re-initialized anywhere in
		// this class.
		initChatSuccess = hxSDKHelper.onInit(this);
		//设置环信密码
		setPassword(hxPassword);
		// Registers this object so that the SDK calls currentAccountRemoved, connectionConflict,
		// connectionDisconnected and connectionConnected.
		hxSDKHelper.registerConnectionListener(this);

		// 初始化阿里百川
		initBaichuan();

	}

	/**
	 * Both callbacks are empty, so the result of the asynchronous init is ignored.
	 */
	private void initBaichuan() {
		// 初始化阿里百川
		AlibabaSDK.asyncInit(this, new InitResultCallback() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onFailure(int code, String message) {
			}
		});
	}

	/**
	 * On success, saves the fetched list to the contact manager and reports true to blacklist sync
	 * listeners; on error, it reports false. connectionConnected calls this only while the list is
	 * unsynced.
	 */
	public void asyncFetchBlackListFromServer() {
		MagicBoxHXSDKHelper.getHxSDKHelper().asyncFetchBlackListFromServer(new EMValueCallBack<List<String>>() {

			@Override
			public void onSuccess(List<String> value) {
				EMContactManager.getInstance().saveBlackList(value);
				MagicBoxHXSDKHelper.getHxSDKHelper().notifyBlackListSyncListener(true);
			}

			@Override
			public void onError(int error, String errorMsg) {
				MagicBoxHXSDKHelper.getHxSDKHelper().notifyBlackListSyncListener(false);
			}
		});
	}

	/**
	 * Discards its argument, so every log call in this class produces no output.
	 */
	private void log(String content) {
	}

	public boolean initChatSuccess() {
		return initChatSuccess;
	}

	// 登陆环信接口 并不意味着 这个魔盒的用户也同时登陆了...
	public interface HuanxinLoginListener {
		/**
		 * Called once the whole post-login chain in loginChatServer has finished.
		 */
		public void loginSuccess();

		public void loginError(String arg1);
	}

	/**
	 * Returns without notifying the listener when the user is null or has no chat name, so the
	 * caller gets no callback in that case.
	 */
	private void loginChatServer(final DorronoUser mUser, final HuanxinLoginListener listener) {
		if (mUser == null || TextUtils.isEmpty(mUser.getChatName())) {
			return;
		}
		EMChatManager.getInstance().login(mUser.getChatName(), hxPassword, new EMCallBack() {
			@Override
			public void onSuccess() {
				// 设置当前user
				log("登录环信聊天服务器成功!---> mUser 存入数据库,存入Application!" + mUser.toString());
				// After login, the order is: set the helper id and the app user, persist the user,
				// load groups and conversations, refresh the chat-user cache, update the nickname,
				// then notify the listener.
				setUserName(mUser.getChatName());
				setMovieUser(mUser);
				// 加入到数据库
				DorronoUserDbManager.getInstace(MagicBoxApplication.this).save(mUser);
				// 开始加载当前帐号的群组
				EMGroupManager.getInstance().loadAllGroups();
				// 开始加载当前帐号的会话
				EMChatManager.getInstance().loadAllConversations();

				// Runs after the save above, so the database reload can include this user.
				loadAllChatUser(null);
				// 更新当前用户名
				EMChatManager.getInstance().updateCurrentUserNick(mUser.getUsername());
				if (listener != null) {
					listener.loginSuccess();
				}
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(final int error, final String errorMsg) {
				// The listener hears about the failure first; the ban status for the uid is
				// fetched and parsed only afterwards.
				if (listener != null) {
					listener.loginError(errorMsg);
				}
				String result = MagicHttpCenter.isBanUser(mUser.getUid());
				if(!TextUtils.isEmpty(result)){
					log(result);
					try {
						parseIsban(result);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					log("登录环信聊天服务器失败咯  LOL");
				}
			}
		});
	}

	private void parseIsban(String jsonString) throws JSONException{
		// The user is marked banned only when "activated" is "0"; any other value clears isban. A
		// missing key throws, and the caller catches it, leaving isban unchanged.
		isban = new JSONObject(jsonString).getString("activated").equals("0");
	}
	
	public boolean isban(){
		return isban;
	}
	/**
	 * 登陆环信服务器
	 */
	public void getDorronoAndLogin(final HuanxinLoginListener listener) {
		// 读取已保存的登录信息，再根据uid查http接口获取用户信息
		String json = Helper.settings.getString("USER_LOGIN_JSONSTRING", null);
		// Built from the login JSON saved in preferences; with no saved info, the error callback
		// fires right away.
		final Info_User info = JsonToObject.JsonToUserHead(null, json);
		if (info == null) {
			listener.loginError("info is null");
		} else {
			log("chat---> 拿到第三方登录的UID 然后开始准备登录环信SDK了, 该用户的id 是--->" + info.uid);
			// The user-info request runs on a new thread. If the response is empty or fails to
			// parse, no listener method is called.
			new Thread(new Runnable() {
				@Override
				public void run() {
					String result = MagicHttpCenter.getUserInfo(Integer.toString(info.uid));
					if (!TextUtils.isEmpty(result)) {
						log("chat---> result--->" + result);
						try {
							JSONObject resultObject = new JSONObject(result);
							DorronoUser mUser = JsonUtils.parseInfoDorronoUser(resultObject);
							log("chat---> 根据uid 从后台获取到VmovierUser 并解析, 然后准备登录环信Server了---->" + mUser.toString());
							loginChatServer(mUser, listener);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}).start();
		}

	}

	public DorronoUser getMovieUser() {
		return movieUser;
	}

	public void setMovieUser(DorronoUser movieUser) {
		this.movieUser = movieUser;
	}

	/**
	 * 检测环信登录是否登录成功 总的接口 如果认为连接到服务器没问题的话走这个
	 */
	public void checkLogin(final HuanxinLoginListener listener) {

		log("chat---> 开始加载环信登录模块");
		if (CommonUtil.getInstance().isLogin()) {

			String json = Helper.settings.getString("USER_LOGIN_JSONSTRING", null);
			Info_User info = JsonToObject.JsonToUserHead(null, json);
			// A uid of 0 counts as missing; the method returns without calling the listener.
			if (info == null || info.uid == 0) {
				log("chat---> Info的uid 为空,应该不会有这种情况,但是如果为空只能强行return");
				return;
			}
			log("chat---> 第三方已经登录, 用户的Uid 为 ----> " + info.uid);
			// 第三方登录过了,这里查看环信是不是登录过了
			if (MagicBoxHXSDKHelper.getHxSDKHelper().isLogined()) {
				// 查找数据库里是否已经有魔盒VmovierUser
				log("chat---> 聊天服务器也已经登录");
				DorronoUser dorronoUser = DorronoUserDbManager.getInstace(this).findByID(info.uid + "");
				log("chat---> 从数据库中拿到VmovierUser");
				// A stored user without a chat name cannot chat, so the current chat session is
				// dropped and the user is fetched and logged in again.
				if (dorronoUser == null || TextUtils.isEmpty(dorronoUser.getChatName())) {
					log("chat---> DorronoUser 的chatName 为空,则聊天服务器登录也没意义,只能重新登录环信服务器");
					HXlogout(null);
					getDorronoAndLogin(listener);
				} else {
					log("chat---> DorronoUser 的 chatName 不为空,一切OK,设置Application中的Vmovier,可以进行聊天了");
					setMovieUser(dorronoUser);
					setUserName(dorronoUser.getChatName());
					// 开始加载当前帐号的会话
					EMChatManager.getInstance().loadAllConversations();

					loadAllChatUser(null);
				}
			} else {
				log("chat ---> 聊天服务器没有登录, 开始登录 ");

				DorronoUser dorronoUser = DorronoUserDbManager.getInstace(this).findByID(info.uid + "");
				// With no usable database record, the user is fetched by uid; otherwise the stored
				// user is logged in directly.
				if (dorronoUser == null || TextUtils.isEmpty(dorronoUser.getChatName())) {
					log("chat---> 数据库信息没有,需要重新登录");
					getDorronoAndLogin(listener);
				} else {
					log("chat---> 在被顶的时候 会走这,数据库的vmovierUser不为空, 拿到去登录");
					loginChatServer(dorronoUser, listener);

				}
			}
		} else {
			log("chat---> 第三方都没有登录,不能聊天怪我咯?");
		}
	}

	public static MagicBoxApplication getInstance() {
		// Null until onCreate has run.
		return applicationInstance;
	}

	/**
	 * The getters and setters below delegate to hxSDKHelper, which holds the chat id and password.
	 */
	public String getUserName() {
		return hxSDKHelper.getHXId();
	}

	public String getPassword() {
		return hxSDKHelper.getPassword();
	}

	public void setUserName(String username) {
		hxSDKHelper.setHXId(username);
	}

	public void setPassword(String pwd) {
		hxSDKHelper.setPassword(pwd);
	}

	public void HXlogout(final EMCallBack emCallBack) {
		hxSDKHelper.logout(emCallBack);
	}

	/**
	 * Image threads run two steps below normal priority so that UI work comes first. LIFO order
	 * loads the most recently requested images first. Cache files are named by MD5, and only one
	 * size of each image is kept in memory.
	 */
	public static void initImageLoader(Context context) {
		// This configuration tuning is custom. You can tune every option, you
		// may tune some of them,
		// or you can create default configuration by
		// ImageLoaderConfiguration.createDefault(this);
		// method.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs() // Remove for release app
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Registers four push handlers in turn: message display, notification click, registration and
	 * unregistration.
	 */
	private void initPush() {

		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.setDebugMode(true);
		UmengMessageHandler messageHandler = new UmengMessageHandler() {

			/**
			 * 自定义消息的回调方法
			 * */
			@Override
			public void dealWithCustomMessage(final Context context, final UMessage msg) {

				Log.i(TAG, "FeedbackPush111: " + msg.custom);
				Log.i(TAG, "------>" + msg.custom);
			}

			/**
			 * 自定义通知栏样式的回调方法
			 * */
			@Override
			public Notification getNotification(Context context, UMessage msg) {
				Log.i(TAG, "key111111111111");
				// Keeps the message of the most recently built notification until a click replaces it
				// with the clicked message. The background click paths forward its extras to
				// WelcomeActivity.
				umMsg = msg;
				Notification mNotification;
				// Builder id 1 gets the custom layout with title, text and both icons; every other
				// id falls back to the handler's default notification.
				switch (msg.builder_id) {
				case 1:
					NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
					// 自定义 Notification 的 RemoteView
					RemoteViews myNotificationView = new RemoteViews(context.getPackageName(), R.layout.notification_view);
					myNotificationView.setTextViewText(R.id.notification_title, msg.title);
					myNotificationView.setTextViewText(R.id.notification_text, msg.text);
					myNotificationView.setImageViewBitmap(R.id.notification_large_icon, getLargeIcon(context, msg));
					myNotificationView.setImageViewResource(R.id.notification_small_icon, getSmallIconId(context, msg));
					builder.setContent(myNotificationView);

					builder.setContentTitle(msg.title).setContentText(msg.text).setTicker(msg.ticker).setAutoCancel(true);

					mNotification = builder.build();
					// The custom view is also set directly on the built notification, in addition
					// to setContent.
					mNotification.contentView = myNotificationView;
					break;
				default:
					// 默认为0，若填写的builder_id不存在，也使用默认。
					mNotification = super.getNotification(context, msg);
					break;
				}
				return mNotification;
			}
		};
		mPushAgent.setMessageHandler(messageHandler);

		UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
			@Override
			public void dealWithCustomAction(Context context, UMessage msg) {
				Log.i(TAG, "key2222222222222");
				umMsg = msg;
				for (Map.Entry<String, String> entry : msg.extra.entrySet()) {

					String key = entry.getKey();
					String value = entry.getValue();
					if (key.equals("catalog")) {
						messageCatalog = value;
					} else if (key.equals("id")) {
						messageActionId = value;
					}
					// value就是推送过来的id,根据不同的catalog来跳转
					Log.i(TAG, "key: " + key + " value: " + value);
				}

				// 开始打开详情界面
				startMessageDetailActvity();
			}
		};
		mPushAgent.setNotificationClickHandler(notificationClickHandler);

		// Neither callback passes the registration id on; both send the same bare broadcast.
		mRegisterCallback = new IUmengRegisterCallback() {

			@Override
			public void onRegistered(String registrationId) {
				Intent intent = new Intent(MagicBoxApplication.CALLBACK_RECEIVER_ACTION); // 创建Intent,指定Action为CALLBACK_RECEIVER_ACTION
				sendBroadcast(intent); // 发送Broadcast
			}
		};
		mPushAgent.setRegisterCallback(mRegisterCallback);

		mUnregisterCallback = new IUmengUnregisterCallback() {

			@Override
			public void onUnregistered(String registrationId) {
				Intent intent = new Intent(MagicBoxApplication.CALLBACK_RECEIVER_ACTION); // 创建Intent,指定Action为CALLBACK_RECEIVER_ACTION
				sendBroadcast(intent); // 发送Broadcast
			}
		};
		mPushAgent.setUnregisterCallback(mUnregisterCallback);
	}

	/**
	 * Maps the push type to a screen: App opens WelcomeActivity, Update opens this package's
	 * market page, Article opens the home screen with ArticleID, and Link views the id as a URI.
	 * Other types do nothing. NEW_TASK is required because the context may not be an activity.
	 */
	private void openActtivity(Context context, Info_JPush info) {
		switch (info.type) {
		case App:
			Intent i = new Intent(context, WelcomeActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
			break;
		case Update:
			Intent mIntent;
			mIntent = new Intent(android.content.Intent.ACTION_VIEW);
			mIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(mIntent);
			break;
		case Article:
			Intent mIntent1 = new Intent(context, ActivityHomeNew.class);
			mIntent1.putExtra("ArticleID", info.id);
			mIntent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(mIntent1);
			break;
		case Link:
			Uri uri = Uri.parse(info.id);
			Intent mIntent2 = new Intent(Intent.ACTION_VIEW, uri);
			mIntent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(mIntent2);
			break;
		default:
			break;
		}
	}

	/*
	 * 解析获取HotItem
	 */
	public HotItem getJason(String result) {
		HotItem _hotItem = new HotItem();
		try {
			JSONObject json = new JSONObject(result);
			if (json.optInt("status") == -1) {
				_hotItem = null;
			} else {
				JSONArray datas = json.optJSONArray("posts");
				if (datas == null) {
					_hotItem = null;
				} else {
					for (int i = 0; i < datas.length(); i++) {
						JSONObject _objHotItem = datas.getJSONObject(i);

						_hotItem.setId(_objHotItem.optString("id"));
						_hotItem.setTitle(_objHotItem.optString("pfullname"));
						Log.i(TAG, "getTitle: " + _hotItem.getTitle());
						_hotItem.setVideoTime(_objHotItem.optString("pviewtime"));
						_hotItem.setImageUrl(_objHotItem.optString("pimg"));
						_hotItem.setViewCount(_objHotItem.optString("count_view"));
						_hotItem.setCommentCount(_objHotItem.optString("count_comment"));
						// 保存的分享字段
						_hotItem.setShareUrl(_objHotItem.optString("sharelink"));

						// Only the first inner array of the nested "pdownlink" array is read; a
						// missing key throws and stops parsing.
						JSONArray pDownloadArray = _objHotItem.getJSONArray("pdownlink").getJSONArray(0);
						Log.i(TAG, "pDownloadArray: " + pDownloadArray.length());
						for (int j = 0; j < pDownloadArray.length(); j++) {
							JSONObject _json = pDownloadArray.optJSONObject(j);
							Log.i(TAG, "_json: " + _json);
							String str = _json.optString("video");
							// Links of 10 characters or fewer are skipped. Among several longer
							// ones, the last one wins.
							if (str.length() > 10) {
								// 真正播放的地址
								_hotItem.setPlayLink(str);
							}
						}
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return _hotItem;
	}

	/*
	 * 推送内容跳转到详情页的handler
	 */
	private Handler toMovieDetailHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				// Expected to be the response text posted by HttpCenter.getOneMolihe.
				String result = (String) msg.obj;
				HotItem hotItem = new HotItem();
				hotItem = getJason(result);
				if (hotItem == null) {
					break;
				}
				String id = hotItem.getId();
				String title = hotItem.getTitle();
				String imgUrl = hotItem.getImageUrl();
				String playLink = hotItem.getPlayLink();
				String url = hotItem.getShareUrl();
				Intent intent = new Intent(getApplicationContext(), WelcomeActivity.class);
				//应用正在前台运行
				if(isRunningForeground(getApplicationContext())){
					Log.i(TAG,"isRunningForeground: "+"true");
					intent = new Intent(getApplicationContext(),
							ActivityVideoDetail.class);
					intent.putExtra("url",
							FragmentHot.getShareUrl(url));
					intent.putExtra("id", id);
					intent.putExtra("title",
							title);
					// 从公众号进去的动态
					intent.putExtra("commentFrom", "5");
					//应用在后台运行时
				}else {
					Log.i(TAG,"isRunningForeground: "+"false");
					intent = addMessageToIntent(intent, umMsg);
				}
				//统一设置flag
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getApplicationContext().startActivity(intent);
				break;
			}
		};
	};

	// 消息的目录
	private String messageCatalog = "";
	// 消息的Id
	private String messageActionId = "";

	/*
	 * 开始消息打开详情页
	 */
	private void startMessageDetailActvity() {
		// Both fields must be non-empty. "video" starts an asynchronous request whose reply goes
		// to toMovieDetailHandler, "web" opens a page right away, and any other catalog does
		// nothing.
		if (!TextUtils.isEmpty(messageCatalog) && !TextUtils.isEmpty(messageActionId)) {
			// 判断catalog, 如果为video,走http请求获取对应的content信息,如果为web,直接打开相应的url
			try {
				if (messageCatalog.equals("video")) {
					Log.i(TAG, "HttpCenter.getOneMolihe8888888888");
					HttpCenter.getOneMolihe(toMovieDetailHandler, messageActionId);
				} else if (messageCatalog.equals("web")) {
					Intent intent = new Intent(this, WelcomeActivity.class);
					if (isRunningForeground(this)) {
						intent = new Intent(this, JsWebviewActivity.class);
						intent.putExtra("openLink", messageActionId);
						intent.putExtra("title", "");
						intent.putExtra("isEmotion", "0");
					}else {
						intent = addMessageToIntent(intent, umMsg);
					}
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getApplicationContext().startActivity(intent);
				}
			} catch (Exception e) {
				// Any failure while starting the screen is printed and swallowed.
				e.printStackTrace();
			}
		}
	}

	/*
	 * 添加put到intent里面
	 */
	private Intent addMessageToIntent(Intent intent, UMessage msg) {

		// Copies every extra that has a non-null key and returns the same intent object; a null
		// message or null extras leaves it unchanged.
		if (intent != null && msg != null && msg.extra != null) {
			for (Map.Entry<String, String> entry : msg.extra.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				if (key != null) {
					intent.putExtra(key, value);
				}
			}
		}
		return intent;
	}

	/*
	 * 判断应用在前台运行还是在后台运行
	 */
	private boolean isRunningForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top task is inspected; the app counts as foreground when that task's top
		// activity belongs to this package.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks == null || tasks.isEmpty()) {
			return false;
		}
		ComponentName cn = tasks.get(0).topActivity;
		String currentPackageName = cn.getPackageName();
		if (!TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(getPackageName())) {
			return true;
		}
		return false;
	}

	/**
	 * 当前账号被移除时的回调,退出环信并标记为已封禁
	 */
	@Override
	public void currentAccountRemoved() {
		MagicBoxHXSDKHelper.getHxSDKHelper().logout(null);
		// Stays true for the rest of the process unless a later failed login runs parseIsban
		// again.
		isban = true;
	}

	/**
	 * 如果用户重复登陆也会走这个回调
	 */
	@Override
	public void connectionConflict() {
		// Logs out first. If the video player is on top, the dialog is deferred until playFinish.
		// Chat, chat history and profile editing screens show no dialog; any other screen shows it
		// on its UI thread.
		HXlogout(null);
		Activity mActivity = getNowActivity();
		if (mActivity != null) {
			if (mActivity.getClass() == VideoViewVitamio.class) {
				isConflicted.set(true);
			} else if (mActivity.getClass() != ChatActivity.class && mActivity.getClass() != ChatAllHistoryActivity.class
					&& mActivity.getClass() != ActivityEditUserInfo.class) {
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						ConflictTipsDialog mConflictTipsDialog = new ConflictTipsDialog(mActivity);
						mConflictTipsDialog.makeDialog().show();
					}
				});
			}
		}
	}

	/**
	 * 网络连接断开的回调
	 */
	@Override
	public void connectionDisconnected(int error) {
	}

	/**
	 * 网络连接成功的回调,黑名单未同步时从服务器获取
	 */
	@Override
	public void connectionConnected() {
		if (!MagicBoxHXSDKHelper.getHxSDKHelper().isBlackListSyncedWithServer()) {
			asyncFetchBlackListFromServer();
		}
	}

	/**
	 * An empty name returns null without touching the map.
	 */
	public static DorronoUser getChatUser(String chatName) {
		DorronoUser zalnenoUser = null;
		if (!TextUtils.isEmpty(chatName)) {
			synchronized (allChatUser) {
				zalnenoUser = allChatUser.get(chatName);
			}
		}
		return zalnenoUser;
	}

	public static HashMap<String, DorronoUser> getAllChatUser() {
		// Returns the live map, so callers must lock on it as this class does.
		return allChatUser;
	}

	public static void clearAllChatUser() {
		synchronized (allChatUser) {
			allChatUser.clear();
		}
	}

	public static void addChatUser(DorronoUser user) {
		// Users without a chat name are not cached.
		if (!TextUtils.isEmpty(user.getChatName())) {
			synchronized (allChatUser) {
				allChatUser.put(user.getChatName(), user);
			}
		}
	}

	/**
	 * 环信加载接口
	 */
	public interface LoadAllChatUserListener {
		public void loadOver();
	}

	/**
	 * 加载所有的环信用户
	 * 
	 * @param listener
	 */
	public void loadAllChatUser(final LoadAllChatUserListener listener) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				// 加入到allChatUser
				List<DorronoUser> dorronoUsers = DorronoUserDbManager.getInstace(applicationInstance).findAll();
				synchronized (allChatUser) {
					for (DorronoUser user : dorronoUsers) {
						allChatUser.put(user.getChatName(), user);
					}
				}
				if (listener != null) {
					listener.loadOver();
				}
			}
		}).start();
	}

	public static void saveUnSendMessage(String toChatName, String content) {
		// A later draft for the same chat name replaces the earlier one.
		unSendChatMessages.put(toChatName, content);
	}

	public static String getUnSendMessage(String chatName) {
		String temContent = unSendChatMessages.get(chatName);
		if (temContent == null) {
			// Callers get an empty string, never null, when no draft exists.
			temContent = "";
		}
		return temContent;
	}

	/**
	 * Set by connectionConflict while the video player is on top, and consumed by playFinish.
	 */
	private AtomicBoolean isConflicted = new AtomicBoolean(false);

	@Override
	public void playFinish() {
		// compareAndSet clears the flag atomically, so one conflict produces at most one dialog,
		// even if playFinish is called again.
		if (isConflicted.compareAndSet(true, false)) {
			Activity mActivity = getNowActivity();
			if (mActivity != null) {
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						ConflictTipsDialog mConflictTipsDialog = new ConflictTipsDialog(mActivity);
						mConflictTipsDialog.makeDialog().show();
					}
				});
			}
		}
	}

	
	// 检测环信的入口
	/**
	 * 这里提供读取SharePreferences
	 */
	public static class CheckHuanxinVisibilityTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... arg0) {
			String result = HttpCenter.getHuanxinOption();
			// Applying the saved value first means the last known setting holds even when the
			// request fails.
			String versions = Helper.readIsShowHuanXinPreferences();
			JsonUtils.parseIsShowHuanXinVersions(versions);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (TextUtils.isEmpty(result)) {
				Log.i(TAG, "checkHuanxinVisibilityTask result is null");
			} else {
				Log.i(TAG, "checkHuanxinVisibilityTask result: " + result);

				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.optString("status").equals("0")) {
						String versions = jsonObject.optString("option_value");
						JsonUtils.parseIsShowHuanXinVersions(versions);
						Helper.writeIsShowHuanXinPreferences(versions);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				Log.i(TAG, "checkHuanxinVisibilityTask: " + result);
				boolean isShow = Helper.isShowHuanXin(MagicBoxApplication.getInstance()
						.getApplicationContext());
				Log.i(TAG, "isShow huanxin: " + isShow);
			}

			super.onPostExecute(result);
		}

	}

		/**
		 * Downloads params[0] into OpenScreenView.mbOpenFilePath plus params[1], creating the
		 * directory if needed, and ignores every exception. It returns the directory plus
		 * "openScreen" whatever the file name or outcome.
		 */
		public class downloadImgTask extends AsyncTask<String, Void, String> {
		
		@Override
		protected String doInBackground(String... params) {
			String tempFilePath = OpenScreenView.mbOpenFilePath;
			String tempImageUrl = params[0];
			String tempFileName = params[1];
			try {
				// 首先建立文件夹
				File tempFile = new File(tempFilePath);
		           
				if  (!tempFile.exists()) {  
					 tempFile.mkdirs(); 
				}
			
				URL url = new URL(tempImageUrl);
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				InputStream is = null;
				OutputStream os = null;
				try {
					is = urlConnection.getInputStream();
					// Used only in the progress log; it is -1 when the server sends no length.
					int filelen = urlConnection.getContentLength();
					byte[] bs = new byte[4096];
					os = new FileOutputStream(tempFilePath + tempFileName);
					int hasLength = 0;
					while (true) {
						int length = is.read(bs);
						if (length == -1) {
							break;
						}
						hasLength += length;
						Log.e("filelen", hasLength + "/" + filelen);
						os.write(bs, 0, length);
					}
				} finally {
					if (os != null) {
						try {
							os.close();
						} catch (IOException e) {
						}
					}
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
						}
					}
					// Streams are closed and the connection released whether the copy succeeds or
					// fails.
					urlConnection.disconnect();
				}
			} catch (Exception e) {
			}
			return tempFilePath + "openScreen";
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
		
		}
	
}
