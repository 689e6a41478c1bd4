/*
 * Starts the app's shared libraries, but only when VChatManager.init returns true; push setup runs
 * in every case. Startup is a promise chain on a background HandlerThread. It runs a permission
 * check first, then initLibraries and the asynchronous loaders from addInitTasks, joined by
 * Promise.all. After that come initAccountAndChat, and finally initModules and the isReady flag.
 * The chain is kept in the static initPromise, so other code can wait on it through whenReady or
 * getInitPromise; whenReady callbacks are held only weakly. Memory callbacks go to Glide, and
 * SelectionState events of type 2 clear cookies.
 */
package com.dorrono.magicbox.main;

import com.zalneno.magicbox.base.MagicBoxApplication;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.support.annotation.MainThread;
import android.support.annotation.Nullable;
import android.support.multidex.MultiDex;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.bumptech.glide.Glide;
import com.tencent.bugly.crashreport.CrashReport;
import com.dorrono.android.lib.download.DownloadManager2;
import com.dorrono.android.lib.http.ConfigReader;
import com.dorrono.android.lib.http.HttpManager;
import com.dorrono.android.lib.player.a.ModuleInitializer;
import com.dorrono.libs.log.AndroidLogHandler;
import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.sociallib.SocialUtils;
import com.dorrono.magicbox.utils.AdBannerManager;
import com.dorrono.magicbox.utils.ApiUrls;
import com.dorrono.magicbox.utils.AreaManager;
import com.dorrono.magicbox.utils.CardManager;
import com.dorrono.magicbox.utils.CommonUtils;
import com.dorrono.magicbox.utils.DisplayFormatUtils;
import com.dorrono.magicbox.utils.EmotionLoader;
import com.dorrono.magicbox.utils.H5ActivityStateManager;
import com.dorrono.magicbox.utils.H5UrlConfig;
import com.dorrono.magicbox.utils.ImageUrlBuilder;
import com.dorrono.magicbox.utils.PermissionHelper;
import com.dorrono.magicbox.utils.RankAppUtil;
import com.dorrono.magicbox.utils.AnalyticsUtil;
import com.dorrono.magicbox.utils.UpdateManager;
import com.dorrono.magicbox.utils.VChatManager;

import com.dorrono.libs.magicbaselib.utils.cache.CacheBootstrap;
import com.dorrono.libs.magicbaselib.utils.database.DatabaseUtils2;
import com.dorrono.libs.magicbaselib.utils.http.MagicSession;
import com.dorrono.libs.magicbaselib.utils.feedback.FeedBackUtil;
import com.dorrono.libs.magicbaselib.utils.push.PushManager;
import com.dorrono.libs.magicbaselib.utils.openscreen.OpenScreenUtil;
import com.dorrono.libs.magicbaselib.utils.stats.ErrorLogUtil;
import com.dorrono.libs.magicbaselib.utils.stats.PostStatsUtil;
import com.dorrono.libs.magicbaselib.utils.user.UserProfile;
import com.dorrono.libs.magicbaselib.utils.user.UserUtil;
import com.dorrono.libs.magicbaselib.utils.storage.ConnectionUtils;
import com.dorrono.libs.magicbaselib.utils.base.SelectionState;
import com.dorrono.libs.vmovierlive.core.LiveSdk;
import com.dorrono.libs.vmovierlive.chat.kit.LiveChatKit;
import com.dorrono.libs.vmovierlive.chat.kit.LiveChatUser;
import com.dorrono.libs.vmovierlive.chat.kit.NormalUserProvider;
import com.dorrono.libs.stats.StatisticsUtil;
import com.dorrono.libs.trade.TaobaoTradeHelper;
import evrilor.dorrono.com.danmakulib.DanmakuSettings;
import emotion.EmotionManager;
import emotion.EmotionStore;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import junit.framework.Assert;

import me.tangye.utils.async.Promise;
import me.tangye.utils.async.resolver.DirectResolver;
import me.tangye.utils.async.resolver.SimplePromiseResolver;
import me.tangye.utils.async.resolver.SimpleResolver;

public class MainApp extends MagicBoxApplication {

    private static final String TAG = "MainApp";
    /**
     * Becomes true only after the init chain resolves and initModules has run. A rejected chain
     * leaves it false, and nothing here resets it.
     */
    public static boolean isReady = false;

    public static final int TIMEOUT_MS = 3_000;

    /**
     * Set only in the branch that runs the init chain. WeakReadyCallback hands it to every ready
     * callback.
     */
    private static MainApp instance;

    /**
     * Null unless onCreate started the init chain, so whenReady and getInitPromise depend on that
     * branch having run.
     */
    private static Promise<Object> initPromise;

    /**
     * Background-priority thread whose looper all the asynchronous init tasks receive. It is
     * started once and not quit here.
     */
    private HandlerThread workThread;
    private Handler mainHandler;
    private Handler workHandler;
    /**
     * Null until the download manager task in addInitTasks resolves.
     */
    private DownloadManager2 downManager;

    @Override
    public void onCreate() {
        super.onCreate();
        MagicLog.info(TAG, "onCreate");
        // The returned flag decides whether the init chain runs at all; PushManager.init below
        // runs either way.
        boolean mainProcess = VChatManager.init(this);

        PushManager.init(this);

        if (mainProcess) {
            MagicLog.info(TAG, "Main Application Ready to Init");
            // Assigned before startInit, so WeakReadyCallback finds it set when it reads the
            // static instance on resolution.
            instance = this;
            workThread = new HandlerThread("MagicThread", Process.THREAD_PRIORITY_BACKGROUND);
            workThread.start();
            workHandler = new Handler(workThread.getLooper());
            mainHandler = new Handler(Looper.getMainLooper());
            // startInit returns Promise<?>; the unchecked cast lets whenReady attach resolvers to
            // it.
            initPromise = (Promise<Object>) startInit(workThread, workHandler);
            // On success, initModules runs before isReady is set, so anyone reading the flag finds
            // the modules already initialized. On failure the error is only logged, and the later
            // modules never start.
            initPromise.then(new DirectResolver() {
                @Override
                public Object resolve(Object o) {
                    initModules();
                    isReady = true;
                    return null;
                }

                @Override
                public Object reject(Exception e) {
                    MagicLog.error("-------- 初始化失败 > < -------", e);
                    return null;
                }
            });
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        MagicLog.warn(TAG, "onLowMemory");
        // Drops Glide's in-memory cache. onTrimMemory below passes the system level through, and
        // Glide decides how much to release.
        Glide.get(this).clearMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Glide.get(this).trimMemory(level);
    }

    /**
     * Synchronous setup, run as the first task of the Promise.all in startInit. Any exception
     * thrown here becomes a rejection of that task, which rejects the whole init chain.
     */
    @MainThread
    private void initLibraries() {

        // social
        SocialUtils.init(this);

        // Others
        ConnectionUtils.init(this);
        // PushManager.init is also called in onCreate, so it runs twice in a process that reaches
        // this point.
        PushManager.init(this);
        PostStatsUtil.init(this);
        ErrorLogUtil.init();

        ImageUrlBuilder.init(this);
        DisplayFormatUtils.init(this);

        // imageLoader
        com.nostra13.universalimageloader.core.ImageLoaderConfiguration config = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(this)
                .threadPriority(4)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator())
                .tasksProcessingOrder(com.nostra13.universalimageloader.core.assist.QueueProcessingType.LIFO)
                .build();
        // The configuration above loads the newest requests first (LIFO), keeps one decoded size
        // per image in memory, and names disk cache files by MD5. It has to be applied before
        // ImageLoader is used.
        ImageLoader.getInstance().init(config);

        // downmanager
        com.dorrono.android.lib.download2.DownloadManager2.getLogger().setLevel(Level.ALL);

        H5ActivityStateManager.init(this);
        RankAppUtil.init(this);

        //播发器引入库初始化
        ModuleInitializer.init(this);

        // 表情管理
        EmotionManager.init(this);
        //emotion init
        EmotionStore.init(this);

        // 广告位
        AdBannerManager.init(this);

        // Live相关初始化(包括IM)
        LiveSdk.init(this, ConfigReader.getConfig("Magic_Api_Server", this));
        // LiveSdk gets the API server and LiveChatKit the app key; ConfigReader looks both up by
        // name.
        LiveSdk.setDebugEnabled(false);
        LiveChatKit.init(this, ConfigReader.getConfig("rongyun_appkey", this));

        // danmaku
        DanmakuSettings.init(this);

        // stats
        StatisticsUtil.init(this);

        // trade sdk
        TaobaoTradeHelper.initSdk(this);

        // bugly
        CrashReport.initCrashReport(this, ConfigReader.getConfig("bugly_app_key", this), false);
    }

    /**
     * Appends one promise per asynchronous loader, each given workThread. startInit waits on all
     * of them with Promise.all, so a rejection in any one rejects the init chain.
     */
    @MainThread
    private void addInitTasks(List<Promise<?>> tasks, HandlerThread workThread, Handler workHandler) {

        // init http manager
        tasks.add(HttpManager.initialize(this, workThread, true, "Http" ));

        // database
        tasks.add(DatabaseUtils2.initialize(this, workThread));

        // download manager
        tasks.add(com.dorrono.android.lib.download2.DownloadManager2.obtain(this, workThread, "DownManager").then(new SimpleResolver() {
            @Override
            public Object resolve(Object magicDownManager) {
                // Looks the manager up by the same "DownManager" name passed to obtain, which is
                // only possible once obtain has resolved.
                downManager = com.dorrono.android.lib.download2.DownloadManager2.getInstance("DownManager");
                // Enables downloads over mobile networks and persists that setting through the
                // editor's save.
                downManager.getConfig().edit().setMobileEnabled(true).save();
                return null;
            }
        }));

        // ApiUrls
        tasks.add(ApiUrls.loadAsync(this, workThread));

        // H5UrlConfig
        tasks.add(H5UrlConfig.loadUrls(this, workThread));

        //地区省市数据
        tasks.add(AreaManager.loadAreaDataAsync(this, workThread));

        //cache strategy
        tasks.add(CacheBootstrap.initDataCache(this, workThread));
    }

    /**
     * 等待其他任务执行完毕, 才开始做此任务.
     */
    @MainThread
    private Promise<Void> initAccountAndChat(final HandlerThread workThread, final Handler workHandler) {

        // log
        AndroidLogHandler.installAsRootHandler();
        // Runs only after every task from addInitTasks has resolved. That is why
        // HttpManager.getDefault is configured here rather than in initLibraries: its HttpManager
        // task has to finish first.
        HttpManager.getDefault().getLog().setLevel(Level.ALL);
        HttpManager.getDefault().setListener(MagicSession.getInstance());
        HttpManager.getDefault().setVerbose(true);

        // account
        if (UserUtil.getInstance().getCurrentUser() != null) {
            // A cached user is refreshed from the network; with no cached user this step is
            // skipped.
            String userID = UserUtil.getInstance().getUid();
            UserUtil.getInstance().fetchUserFromNetwork(userID);
        }

        // im
        final LiveChatKit liveChatKit = LiveChatKit.getInstance();
        // With no LiveChatKit instance, both the chat setup and the user info upload are skipped.
        if (liveChatKit != null){
            MagicLog.debug("LiveChatKit", "liveChatKit is not null.");
            //聊天用的用户信息静态获取
            liveChatKit.setUserProvider(new NormalUserProvider() {
                @Nullable
                @Override
                public UserProfile getNormalUser() {
                    return UserUtil.getInstance().getCurrentUser();
                }
            });

            if (UserUtil.getInstance().isLoggedIn()) {
                UserProfile user = UserUtil.getInstance().getCurrentUser();
                if (user != null) {
                    liveChatKit.setLiveChatUser(new LiveChatUser(user));
                    // The chat connection opens only after a fresh token is pulled. A failed pull
                    // is logged and not retried here.
                    liveChatKit.pullLatestToken().then(new DirectResolver() {
                        @Override
                        public Object resolve(Object token) {
                            MagicLog.debug(TAG, "pullLatestToken 成功");
                            liveChatKit.connect();
                            return null;
                        }
                        @Override
                        public Object reject(Exception e) {
                            MagicLog.debug(TAG, "pullLatestToken 失败");
                            return null;
                        }
                    });
                }
            }

            AnalyticsUtil.uploadUserInfo();
        }

        // Returned into the second step of startInit, so initPromise resolves only after the
        // unique id is bound and feedback is set up.
        return Promise.make(new Promise.DirectFunction<Void>() {
            @Override
            public void run(Promise.Locker<Void> locker) {
                UserUtil.getInstance().bindUniqueId();
                FeedBackUtil.init(getApplicationContext());
                locker.resolve();
            }
        });
    }

    /**
     * 初始化完成后执行的模块初始化.
     */
    @MainThread
    private void initModules(){
        // Runs once, after the whole init chain has resolved. Registering with EventBus is what
        // routes SelectionState events to onEventMainThread.
        OpenScreenUtil.init(this);
        UpdateManager.init(this);
        CardManager.init(this, 3, workHandler);
        EmotionLoader.loadEmotions(this);
        EventBus.getDefault().register(this);
    }

    /**
     * Null until the download manager task has resolved; use whenReady before relying on it.
     */
    public DownloadManager2 getDownManager() {
        return downManager;
    }


    public interface AppReadyCallback {
        void onAppReady(MainApp app);
    }

    /**
     * A null callback fails the assertion, and the call fails if initPromise was never created.
     * The callback is held through a WeakReference, so the caller must keep its own strong
     * reference, or the callback may be collected and silently skipped. It is never called if the
     * chain is rejected.
     */
    @MainThread
    public static void whenReady(AppReadyCallback callback) {
        Assert.assertNotNull(callback);
        initPromise.then(new WeakReadyCallback(callback));
    }

    public static Promise<Object> getInitPromise() {
        return initPromise;
    }

    @MainThread
    private Promise<?> startInit(final HandlerThread workThread, final Handler workHandler) {
        // The permission check comes first; the device id is read and the init tasks start only
        // after it resolves. The first then returns Promise.all over the tasks and the second
        // returns the account and chat promise, so the chain resolves only when both stages
        // finish.
        return PermissionHelper.checkPermissions(this).then(new SimplePromiseResolver() {
            @Override
            public Object resolve(Object aVoid) {
                CommonUtils.getImei(MainApp.this);
                List<Promise<?>> tasks = new ArrayList<>();
                tasks.add(Promise.make(new Promise.DirectFunction<Void>() {
                    @Override
                    public void run(Promise.Locker<Void> locker) {
                        // The catch turns a failure in initLibraries into a rejection instead of
                        // letting the exception escape the promise body.
                        try {
                            initLibraries();
                            locker.resolve();
                        } catch (Exception e) {
                            locker.reject(e);
                        }
                    }
                }));
                addInitTasks(tasks, workThread, workHandler);
                return Promise.all(tasks);
            }
        }).then(new SimplePromiseResolver() {
            @Override
            public Object resolve(Object result) {
                return initAccountAndChat(workThread, MainApp.this.workHandler);
            }
        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext, before onCreate, so classes from secondary dex files can
        // load during startup.
        MultiDex.install(this);
    }

    /**
     * EventBus delivers this on the main thread because of the onEventMainThread name. Only type 2
     * clears cookies; other types are ignored.
     */
    public void onEventMainThread(SelectionState s) {
        if(s.getType() == 2) {
            MagicLog.debug("接收到退出消息了");
            CommonUtils.clearCookies(MainApp.this);
        }
    }

    /**
     * Adapts an AppReadyCallback to a promise resolver. The weak reference stops the long-lived
     * initPromise from keeping the callback's owner in memory.
     */
    static class WeakReadyCallback implements AppReadyCallback, DirectResolver {

        private WeakReference<AppReadyCallback> callback;

        WeakReadyCallback(AppReadyCallback cb) {
            callback = new WeakReference<>(cb);
        }

        @Override
        public void onAppReady(MainApp app) {
            AppReadyCallback cb = callback.get();
            if (cb != null) {
                cb.onAppReady(app);
            }
        }

        @Override
        public Object resolve(Object o) {
            // Passes the static instance rather than a captured one, so it relies on onCreate
            // having assigned it.
            onAppReady(MainApp.instance);
            return null;
        }

        @Override
        public Object reject(Exception e) {
            // Failure is only logged; the wrapped callback is not told.
            MagicLog.error("MainApp初始化失败, 请不要使用这个方法!", e);
            return null;
        }
    }
}
