/*
 * Runs a foreground service that keeps per-slot movie downloads going and reacts to network
 * changes. Shared static state ties it together: onCreate sets context, which download,
 * downloadFromDorroNo, delete and handler2 then use, while slot data lives in Helper's parallel
 * arrays indexed by slot number. download fills a slot from its cached JSON or requests it through
 * HttpCenter with handler, then starts one DownloadTask per source URL. connectivityReceiver
 * watches connectivity and updates the registered activity's cards. On Wi-Fi it calls
 * startService, so onStartCommand retries every unfinished slot.
 */
package com.zalneno.magicbox.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.zalneno.magicbox.R;
import com.zalneno.magicbox.base.LZX_Constant;
import com.zalneno.magicbox.db.DataDbManager2;
import com.zalneno.magicbox.download.DownloadTask;
import com.zalneno.magicbox.download.Downloader;
import com.zalneno.magicbox.download.db.DBManager;
import com.zalneno.magicbox.home.ActivityHomeNew;
import com.zalneno.magicbox.http.HttpCenter;
import com.zalneno.magicbox.http.JsonToObject;
import com.zalneno.magicbox.info.Info_Movie;
import com.zalneno.magicbox.util.CommonUtil;
import com.zalneno.magicbox.util.Helper;
import com.zalneno.magicbox.util.MoliheRegister;
import com.zalneno.magicbox.util.MyTipUtil;
import com.zalneno.magicbox.util.SDUtil;
import com.zalneno.magicbox.util.StorageUtil;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MoliheService extends Service {
    private static final String TAG = "MoliheService";
    /**
     * Holds the service itself once onCreate runs and is null until then, so the static methods
     * and handler2 need the service created before they are called.
     */
    public static Context context;
    private boolean stickyEventSeen = false;
    private boolean resumeOnWifi = true;
    // 创建固定大小的线程池
    static ExecutorService pool = Executors.newFixedThreadPool(3);
    // 存放下载器集合
    public static Map<String, Downloader> downloaders = new HashMap<String, Downloader>();

    /**
     * Runs on the main looper and treats msg.what as a slot index. It refreshes that slot's card
     * in the registered activity, if there is one, and calls download again for the slot. download
     * hands this handler to HttpCenter.getMolihe when a slot has no cached JSON.
     */
    public static Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(android.os.Message msg) {
            int i = msg.what;
            if (MoliheRegister.activity != null) {
                MoliheRegister.activity.setZalnenoInfo(i);
            }
            download(i);
        };
    };

    /**
     * Turns a login result in arg1 into a broadcast sent through the static context: -1 is
     * failure, 0 success, 2 success with history combining, and 1 success without a job. Any other
     * value sends nothing. The no-argument Handler binds to the looper of the thread that loads
     * this class.
     */
    private static Handler handler2 = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.arg1 == -1) {
                context.sendBroadcast(new Intent(
                        "APP_LOGIN_FIAL"));
            } else if (msg.arg1 == 0) {
                context.sendBroadcast(new Intent(
                        "APP_LOGIN_SUCCESS"));
            } else if (msg.arg1 == 2) {
                context.sendBroadcast(new Intent(
                        "APP_LOGIN_SUCCESS_COMBINEHISTORY"));
            } else if (msg.arg1 == 1) {
                context.sendBroadcast(new Intent(
                        "APP_LOGIN_SUCCESS_NOJOB"));
            }
        };
    };

    /**
     * When arg1 is -1 it drops the stored auth key and the login JSON, each with its own commit,
     * and removes all user likes through DataDbManager2. Other values do nothing.
     */
    public static Handler handler3 = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.arg1 == -1) {// token已过期，
                Helper.settings.edit().remove("AUTH_KEY").commit();
                Helper.settings.edit()
                        .remove("USER_LOGIN_JSONSTRING")
                        .commit();
                DataDbManager2.deleteAllUserLike();
            }
        }
    };
    /**
     * Clears all temporary likes only when arg1 is 1.
     */
    public static Handler handler4 = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.arg1 == 1) {
                DataDbManager2.deleteAllTempLike();
            }
        }
    };

    /**
     * Returns null, so the service can be started but not bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Sets context first, since the static download path and the handlers read it. It then
     * registers connectivityReceiver and adds the WeChat handler to the social SDK.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "onCreateonCreateonCreateonCreate");
        context = this;
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // CONNECTIVITY_ACTION is sticky, so registering delivers the current state at once.
        // connectivityReceiver uses stickyEventSeen to ignore that first delivery.
        registerReceiver(connectivityReceiver, filter);
        UMWXHandler wxHandler = new UMWXHandler(MoliheService.context,
                "YOUR_WEIXIN_APP_ID");

        wxHandler.addToSocialSDK();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Log.e(TAG, "onStartonStartonStartonStart");
        super.onStart(intent, startId);
    }

    /**
     * Called on each startService, including the one from connectivityReceiver on Wi-Fi and the
     * one from onDestroy. When Helper.checkSDCard passes, it calls download for every slot whose
     * isFinishs flag is false: flags {true,false,false} retry slots 1 and 2. It then goes
     * foreground and returns super's result.
     */
    @Override
    public int onStartCommand(Intent i, int flags, int startId) {
        Log.e(TAG, "onStartCommandonStartCommand");

        if (Helper.checkSDCard()) {
            for (int j = 0; j < Helper.isFinishs.length; j++) {
                if (Helper.isFinishs[j] == false) {
                    download(j);
                }
            }
        }
        // Notification id 2 keeps the service in the foreground, and tapping it opens
        // ActivityHomeNew through the PendingIntent.
        Notification notification = new Notification(R.drawable.icon,
                "Foreground Service Started.", System.currentTimeMillis());
        Intent notificationIntent = new Intent(this, ActivityHomeNew.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);
        notification.setLatestEventInfo(this, "Foreground Service",
                "Foreground Service Started.", pendingIntent);

        /* 启动前台服务 */
        startForeground(2, notification);
        return super.onStartCommand(i, flags, startId);
    }

    // 尝试开启多个下载线程
    public static void download(int i) {
        // Starts or resumes slot i. It returns at once when there is neither Wi-Fi nor mobile
        // data, or when the slot's pause flag, freshly read from preferences, is 1. A slot without
        // an id (null is turned into "NULL") is filled from the JSON cached under Helper.JSONS[i].
        // With no cache it asks HttpCenter for the data and returns, leaving the download to a
        // later call. Any exception in this first stage ends the call silently.
        Info_Movie movie;
        try {
            // 既无WIFI也无3G网络时返回
            if (!Helper.checkWifiNetworkInfo(context)
                    && !Helper.check3GNetworkInfo(context)) {
                Log.v("downloader network", "无WIFI");
                return;
            }
            // 判断是否为暂停状态
            Helper.readPauseStatePreferences();
            Log.i(TAG, "Helper.pauseState[" + i + "]: " + Helper.pauseState[i]);

            if (Helper.pauseState[i] == 1) {
                return;
            }
            Log.i("my download", "download[" + i + "]: "
                    + Helper.infoMovies[i]);
            movie = Helper.infoMovies[i];
            if (movie.id == null) {
                movie.id = "NULL";
            }
            if (movie.id.equals("NULL")) {
                Log.v(TAG, "movie.id >>>>>>>>>>>>>>>> " + movie.id);
                Helper.viewJsons[i] = Helper.settings.getString(
                        Helper.JSONS[i], "NULL");
                Log.i(TAG, "Helper.viewJsons[" + i + "] >>>>> "
                        + Helper.viewJsons[i]);
                if (Helper.viewJsons[i].equals("NULL")) {
                    // dl_ns tells the request which network is in use: 3 by default, 2 when
                    // Helper.isConnect holds, 1 on Wi-Fi. Wi-Fi is checked last, so it wins when
                    // both hold.
                    int dl_ns = 3;
                    if (Helper.isConnect(context)) {
                        dl_ns = 2;
                    }
                    if (Helper.checkWifiNetworkInfo(context)) {
                        dl_ns = 1;
                    }
                    HttpCenter.getMolihe(handler, 1, i, dl_ns);
                    return;
                } else {
                    // The cached JSON is parsed into the slot's movie, and the download continues
                    // below with it.
                    movie = JsonToObject.getMoliheMovie(
                            Helper.viewJsons[i], movie);
                }
            }
        } catch (Exception e) {

            e.getMessage();
            return;
        }

        int fileNum = 0;
        try {
            // fileNum counts the sources of the first video. A missing video list leaves it at 0,
            // which the non-Youku branch reports before ending the call.
            try {
                // 文件数量
                fileNum = movie.videos.get(0).downloadSources.size();
            } catch (Exception e) {
            }

            // title keeps the original title because movie.title is overwritten below to build
            // file names and restored at the end. md5 becomes the text "null" when the movie has
            // none.
            String title = movie.title;
            String md5 = "" + movie.md5;
            // These three titles mark a slot without a usable movie, so they are reported and
            // nothing is downloaded.
            if ("NOMOVIE".equals(movie.title) || "NOWIFI".equals(movie.title)
                    || "MOVIEERROR".equals(movie.title)) {
                HttpCenter.postErrorCollection(
                        "url resource problem:",
                        "movie.title=NOMOVIE、NOWIFI、MOVIEERROR,Limited");

                return;
            }
            String url = null;
            String localfile = null;
            // A Youku link is played instead of downloaded only when Helper.isUseYoukuPlay is "1"
            // and the slot's player state is still NONE or already YOUKU. In that case the slot is
            // marked YOUKU and getYoukuVid is called, and no DownloadTask starts. Any other state
            // falls through to the download branch.
            Log.i("567movie.videolink", movie.videolink);
            // 如果是优酷视频则播放优酷视频，否则下载影片
            if (Helper.isUseYoukuPlay.equals("1")
                    && movie.videolink.contains("youku.com")
                    && (Helper.playerState[i] == Helper.PLAYER_STATE_NONE || Helper.playerState[i] == Helper.PLAYER_STATE_YOUKU)) {

                Log.i("567movie.title", movie.title);
                Helper.writePlayerStatePreferences(i, Helper.PLAYER_STATE_YOUKU);
                movie.getYoukuVid(movie.videolink);

            } else {
                if (fileNum == 0) {// 记录下载错误日志
                    HttpCenter.postErrorCollection("url resource problem:",
                            "get file size from url is 0");
                    return;
                } else if (fileNum == 1) {
                    // Strips HTML escaping from the source, e.g. "a?x=1&amp;y=2" becomes
                    // "a?x=1&y=2".
                    url = movie.videos.get(0).downloadSources.get(0).replaceAll(
                            "amp;", "");
                    // A source without "http:" anywhere in it ends the call before movie.title is
                    // changed.
                    if (url.indexOf("http:") == -1) {
                        return;
                    }
                    // Two names are built. For id 42, title Cat and type mp4, the full name is
                    // 42_Cat.mp4 (after Helper.getTitle) and the short one is 42.mp4. The full
                    // name is used only when that file already exists; otherwise the download goes
                    // to the short name.
                    movie.title = movie.id + "_" + movie.title + "."
                            + movie.downloadType;
                    String temp_title = movie.id + "." + movie.downloadType;
                    Log.e(TAG, movie.title);
                    Log.e(TAG, temp_title);
                    // The movie base path is set from the SD path the first time it is found
                    // missing.
                    if (StorageUtil.getInstance().getBASE_MOV_PATH() == null) {
                        String SDPath = SDUtil.getInstance(context).getSDPath();
                        StorageUtil.getInstance().setBasePath(SDPath);
                    }
                    String filename = Helper.getTitle(movie.title);
                    localfile = StorageUtil.getInstance().getBASE_MOV_PATH()
                            + filename;
                    File file = new File(localfile);
                    if (!file.exists()) {
                        localfile = StorageUtil.getInstance()
                                .getBASE_MOV_PATH() + temp_title;
                    }

                    Log.e(TAG,
                            "itemCard[" + i + "] is downloading !!!!! "
                                    + localfile);
                    // The task gets the slot, the context and the md5, and executes with the URL,
                    // the local path and the string "1". The player state is set to DORRONO after
                    // the task is started.
                    DownloadTask downloadTask = new DownloadTask(i, context, md5);
                    downloadTask.execute(url, localfile, "" + 1);
                    Helper.writePlayerStatePreferences(i, Helper.PLAYER_STATE_DORRONO);
                } else {
                    // With several sources the player state is set before any task starts, and one
                    // DownloadTask runs per source on the same slot.
                    Helper.writePlayerStatePreferences(i, Helper.PLAYER_STATE_DORRONO);
                    for (int j = 0; j < fileNum; j++) {
                        // Part names carry a 1-based index. With 3 sources, part 2 of 42/Cat/mp4
                        // is 42_Cat(2/3).mp4, falling back to 42_2.mp4 when that file does not
                        // exist.
                        movie.title = movie.id + "_" + title + "("
                                + (j + 1) + "/" + (fileNum) + ")" + "."
                                + movie.downloadType;
                        url = movie.videos.get(0).downloadSources.get(j)
                                .replaceAll("amp;", "");

                        // A bad source restores the title and ends the loop, while parts already
                        // started keep running.
                        if (url.indexOf("http:") == -1) {
                            movie.title = title;
                            return;
                        }
                        String temp_title = movie.id + "_" + (j + 1) + "."
                                + movie.downloadType;
                        if (StorageUtil.getInstance().getBASE_MOV_PATH() == null) {
                            String SDPath = SDUtil.getInstance(context).getSDPath();
                            StorageUtil.getInstance().setBasePath(SDPath);
                        }
                        String filename = Helper.getTitle(movie.title);
                        localfile = StorageUtil.getInstance()
                                .getBASE_MOV_PATH() + filename;

                        File file = new File(localfile);
                        if (!file.exists()) {
                            localfile = StorageUtil.getInstance()
                                    .getBASE_MOV_PATH() + temp_title;
                        }

                        Log.v(TAG, "itemCard[" + i
                                + "] is downloading !!!!! " + localfile);
                        DownloadTask downloadTask = new DownloadTask(i, context, md5);
                        downloadTask.execute(url, localfile, "" + 1);
                    }
                }
            }
            // Restores the title so that later calls build names from the original title and not
            // from a generated file name.
            movie.title = title;
        } catch (Exception e) {

            // Exceptions after the first stage are swallowed, and tasks started before the failure
            // keep running.
            e.getMessage();

        }

    }

    // 判断网络变化开启线程下载
    private ConnectivityManager connectivityManager;
    /**
     * Set by connectivityReceiver on each non-sticky event to the current active network.
     */
    private NetworkInfo info;

    /**
     * Reacts to connectivity changes after the first, sticky event. Mobile data sets resumeOnWifi,
     * sets LZX_Constant.hasWifi to 1 when Helper.isConnect holds, and shows the no-Wi-Fi views.
     * Wi-Fi hides those views, sets hasWifi to 0 and restarts downloads once. No active network
     * shows the no-Wi-Fi views. Network types other than mobile and WIFI change nothing.
     * Exceptions are only printed.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                Log.d(TAG, "myReceiver3 getAction >>>>> " + intent.getAction());
                if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    Log.d(TAG, "无线网络状态已经改变");
                    // stickyEventSeen is false only for the sticky event delivered on registration. That
                    // event just sets stickyEventSeen.
                    if (stickyEventSeen) {
                        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        info = connectivityManager.getActiveNetworkInfo();
                        if (info != null && info.isAvailable()) {
                            // The type name is matched against mobile ignoring case, but against
                            // WIFI exactly.
                            String name = info.getTypeName();
                            Log.d(TAG, "当前无线网络名称：" + name);
                            // 获取3G网络状态
                            if (name.equalsIgnoreCase("mobile")) {
                                resumeOnWifi = true;
                                if (Helper.isConnect(MoliheService.this)) {
                                    LZX_Constant.hasWifi = 1;
                                    Log.v(TAG,
                                            "############# 无线网络 checkNetworkInfo ing ##############");
                                }
                                if (MoliheRegister.activity != null) {
                                    MoliheRegister.activity
                                            .noWifiToast();
                                    setToNoWifiView();
                                }

                            } else if (name.equals("WIFI")) {
                                // 获取WIFI网络状态
                                MyTipUtil.getInstance().setAllCardYinyingViewHide();
                                MyTipUtil.getInstance().setALLLayoutThreeLayoutInVisible();
                                // The rest of the Wi-Fi branch runs only when
                                // Helper.checkWifiNetworkInfo confirms Wi-Fi. Otherwise the
                                // overlays are hidden and nothing else changes.
                                if (Helper.checkWifiNetworkInfo(MoliheService.this)) {
                                    Log.v(TAG,
                                            "############# checkWifiNetworkInfo ing ############## flag2: "
                                                    + resumeOnWifi);
                                    LZX_Constant.hasWifi = 0;

                                    // The first Wi-Fi event after mobile data or no network calls
                                    // startService. onStartCommand then resumes unfinished
                                    // downloads. resumeOnWifi stops later Wi-Fi events from doing it
                                    // again.
                                    if (resumeOnWifi) {
                                        Intent server = new Intent(MoliheService.this, MoliheService.class);
                                        startService(server);
                                        resumeOnWifi = false;
                                    }

                                    // Each card is refreshed in the activity, and a paused slot
                                    // shows the 暂停 label on its resume button.
                                    for (int i = 0; i < Helper.itemCards.length; i++) {
                                        if (MoliheRegister.activity != null) {
                                            MoliheRegister.activity.setZalnenoInfo(i);
                                        }
                                        if (Helper.pauseState[i] == 1) {
                                            Helper.itemCards[i].button_resume.setText("暂停");
                                        }
                                    }
                                }
                            }
                        } else {
                            // Losing the network also sets resumeOnWifi, so reconnecting to Wi-Fi resumes
                            // downloads.
                            resumeOnWifi = true;
                            Log.d(TAG, "没有可用无线网络");
                            setToNoWifiView();
                        }

                    } else {

                        Log.v(TAG, "无线网络状态已经改变  returnreturnreturnreturnreturn");
                        // Skipping the sticky event keeps the registration in onCreate from
                        // changing the UI or restarting the service.
                        stickyEventSeen = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Acts only while an activity is registered. It hides the dot animation and the percentage and
     * shows the no-Wi-Fi toast. For each card it then shows the three-layout view when the card is
     * titled NOWIFI, and the shade plus the no-Wi-Fi image for any other card.
     */
    private void setToNoWifiView() {
        if (MoliheRegister.activity != null) {
            MoliheRegister.activity.hideDotGif();
            MoliheRegister.activity
                    .noWifiToast();
            MyTipUtil.getInstance().setpercentViewHide();

            for (int i = 0; i < Helper.itemCards.length; i++) {

                Log.i("WIFI不见了", "card title: " + Helper.itemCards[i].getCardTitle());
                if (Helper.itemCards[i].getCardTitle().equals("NOWIFI")) {
                    MyTipUtil.getInstance().setLayoutThreeLayoutVisible(i);
                } else {
                    MyTipUtil.getInstance().setlayoutYinyingViewShow(i);
                    MyTipUtil.getInstance().setimg_nowifiShow(i);
                }
            }
        }
    }

    /**
     * Unregisters the receiver, ignoring any failure, and then in finally asks for the service to
     * be started again.
     */
    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroyonDestroyonDestroyonDestroyonDestroy");

        try {
            unregisterReceiver(connectivityReceiver);
        } catch (Exception e1) {

        } finally {

            Intent localIntent = new Intent();
            localIntent.setClass(this, MoliheService.class); // 销毁时重新启动Service
            this.startService(localIntent);
        }
    }

    /**
     * Clears slot zalnenoId. Before any check, its player and image views stop taking clicks and
     * the SECONDS and SECTIONS preferences are removed. A sentinel title or no sources ends the
     * call there. Otherwise, for each source URL, the slot is marked unfinished in memory and in
     * preferences. The card's downloader is paused, told to delete the URL and reset, with errors
     * ignored, and the URL's row is removed through DBManager. The first URL without "http:" stops
     * the loop and leaves later URLs in place.
     */
    public static void delete(int zalnenoId) {
        Helper.itemCards[zalnenoId].playerView.setClickable(false);
        Helper.itemCards[zalnenoId].imgView.setClickable(false);

        Helper.settings.edit().remove(Helper.SECONDS[zalnenoId]).commit();
        Helper.settings.edit().remove(Helper.SECTIONS[zalnenoId]).commit();
        Info_Movie info = Helper.infoMovies[zalnenoId];
        int fileNum = 0;

        try {
            fileNum = info.videos.get(0).downloadSources.size();
        } catch (Exception e) {

        }

        if ("NOMOVIE".equals(info.title) || "NOWIFI".equals(info.title)
                || "MOVIEERROR".equals(info.title) || fileNum == 0) {
            return;
        }
        String url = null;

        if (fileNum == 1) {
            url = info.videos.get(0).downloadSources.get(0)
                    .replaceAll("amp;", "");

            if (url.indexOf("http:") == -1) {
                return;
            }

            Helper.isFinishs[zalnenoId] = false;
            Helper.settings.edit()
                    .putBoolean(Helper.FINISHS[zalnenoId], false).commit();
            try {
                Helper.itemCards[zalnenoId].downloader.pause();
                Helper.itemCards[zalnenoId].downloader.delete(url);
                Helper.itemCards[zalnenoId].downloader.reset();
            } catch (Exception e1) {

            }

            DBManager.getInstance(context).delete(url);
            Log.v(TAG, "itemCard[" + zalnenoId + "] is delete !!!!!!!!!!");

        } else {
            for (int j = 0; j < fileNum; j++) {
                url = info.videos.get(0).downloadSources.get(j)
                        .replaceAll("amp;", "");
                if (url.indexOf("http:") == -1) {
                    return;
                }

                Helper.isFinishs[zalnenoId] = false;
                Helper.settings.edit()
                        .putBoolean(Helper.FINISHS[zalnenoId], false)
                        .commit();
                try {
                    Helper.itemCards[zalnenoId].downloader.pause();
                    Helper.itemCards[zalnenoId].downloader.delete(url);
                    Helper.itemCards[zalnenoId].downloader.reset();
                } catch (Exception e1) {

                }

                DBManager.getInstance(context).delete(url);
                Log.v(TAG, "itemCard[" + zalnenoId + "] is delete !!!!!!!!!!");

            }
        }

    }

    public static void finish(Info_Movie info) {
    }

    public static void pause(Info_Movie info) {
    }

    /**
     * Restarts slot i's download without the checks that download makes. The player state is set
     * to DORRONO first. The pause flag, the id and JSON loading and the Youku branch are skipped.
     * Files always use the full generated name, with no short-name fallback and no base-path
     * setup. With no network it does nothing beyond setting the state.
     */
    public static void downloadFromDorroNo(int i) {
        try {
            // 文件数量
            int fileNum = 0;
            Helper.writePlayerStatePreferences(i, Helper.PLAYER_STATE_DORRONO);
            if (!Helper.checkWifiNetworkInfo(context)
                    && !Helper.check3GNetworkInfo(context)) {
            } else {

                Info_Movie movie = Helper.infoMovies[i];

                try {
                    fileNum = movie.videos.get(0).downloadSources.size();
                } catch (Exception e) {

                }

                String title = movie.title;
                String md5 = "" + movie.md5;
                if ("NOMOVIE".equals(movie.title) || "NOWIFI".equals(movie.title)
                        || "MOVIEERROR".equals(movie.title)) {
                    HttpCenter.postErrorCollection(
                            "url resource problem:",
                            "movie.title=NOMOVIE、NOWIFI、MOVIEERROR, Limited2");

                    return;
                }
                String url = null;
                String localfile = null;
                Log.i("110movie.videolink", movie.videolink);
                if (fileNum == 0) {
                    HttpCenter.postErrorCollection("url resource problem:",
                            "get file size from url is 0");
                    return;
                } else if (fileNum == 1) {
                    url = movie.videos.get(0).downloadSources.get(0)
                            .replaceAll("amp;", "");
                    if (url.indexOf("http:") == -1) {
                        return;
                    }
                    movie.title = movie.id + "_" + movie.title + "."
                            + movie.downloadType;
                    String filename = Helper.getTitle(movie.title);
                    localfile = StorageUtil.getInstance().getBASE_MOV_PATH()
                            + filename;

                    Log.v(TAG, "itemCard[" + i + "] is downloading !!!!! "
                            + localfile);
                    DownloadTask downloadTask = new DownloadTask(i, context, md5);
                    downloadTask.execute(url, localfile, "" + 1);
                } else {
                    for (int j = 0; j < fileNum; j++) {
                        movie.title = movie.id + "_" + title + "("
                                + (j + 1) + "/" + (fileNum) + ")" + "."
                                + movie.downloadType;
                        url = movie.videos.get(0).downloadSources.get(j)
                                .replaceAll("amp;", "");

                        if (url.indexOf("http:") == -1) {
                            movie.title = title;
                            return;
                        }

                        String filename = Helper.getTitle(movie.title);
                        localfile = StorageUtil.getInstance()
                                .getBASE_MOV_PATH() + filename;

                        Log.v(TAG, "itemCard[" + i
                                + "] is downloading !!!!! " + localfile);
                        DownloadTask downloadTask = new DownloadTask(i, context, md5);
                        downloadTask.execute(url, localfile, "" + 1);
                    }
                }

                // Restores the original title, as download does.
                movie.title = title;
            }

        } catch (Exception e) {
            // Errors are logged only when CommonUtil reports the permission, and either way the
            // call ends.
            if (CommonUtil.getInstance().hasPermission(context)) {
                Log.e("downloadFromDorroNo", "downloadFromDorroNo: " + e);

            }
            return;
        }

    }
}
