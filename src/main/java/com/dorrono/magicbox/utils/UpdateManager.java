/*
 * Tracks whether a newer app build exists. Once the app is ready it posts to the configured update
 * URL, records the answer in the static state field and offers the build to a registered
 * UpdatePrompter. When the prompter's listener starts a download, the APK is queued with
 * DownloadManager. On completion, a receiver opens the installer only if the file's package name
 * and signing certificates match the installed app. Failed or inconclusive checks retry after five
 * minutes or when connectivity returns. init must run before the static methods, which use the
 * single instance without null checks.
 */
package com.dorrono.magicbox.utils;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dorrono.android.lib.http.ApiRequest;
import com.dorrono.android.lib.http.ConfigReader;
import com.dorrono.android.lib.http.JsonObjectWrapper;
import com.dorrono.android.lib.http.RequestParams;
import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.http.HttpRequest;
import com.dorrono.libs.magicbaselib.utils.http.HttpResponse;
import com.dorrono.libs.magicbaselib.utils.storage.ConnectionUtils;
import com.dorrono.libs.magicbaselib.utils.storage.StorageUtils;
import com.dorrono.magicbox.main.MainApp;

import java.io.File;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashSet;

public class UpdateManager implements ApiRequest.ResponseListener<HttpResponse>, MainApp.AppReadyCallback {
    public static final String TAG = "MagicboxUpdateUtils";
    public static final int STATE_UNKNOWN = -1;
    public static final int STATE_NONE = 0;
    public static final int STATE_AVAILABLE = 1;
    /**
     * Written from network callbacks and read by the static accessors; it stays UNKNOWN until the
     * first answer and returns to UNKNOWN after an answer of -1.
     */
    public static volatile int state = STATE_UNKNOWN;
    private static UpdateManager instance;
    private static String apiServer;
    private static String updateUrl;
    private static UpdatePrompter updateHandler;
    private DownloadManager downloadManager;
    private Context context;
    private UpdateInfo updateInfo;
    private File downloadDir;
    private Handler mainHandler;
    private long downloadId;
    private UpdateListener listener;

    /**
     * Set when the prompter's listener pauses; after that no prompt is shown and getUpdateInfo
     * returns null. No code in this class resets it.
     */
    private boolean suspended;

    /**
     * Creates the instance only on the first call; later calls, even with another context, are
     * ignored.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new UpdateManager(context);
        }
    }

    /**
     * A prompter registered after an update was already found is prompted at once, so an early
     * check result is not lost.
     */
    @MainThread
    public static void setUpdateHandler(UpdatePrompter handler) {
        updateHandler = handler;
        if (state == STATE_AVAILABLE) {
            instance.notifyUpdateHandler();
        }
    }

    /**
     * Prompts a one-off handler without replacing the registered one: the field is swapped, used
     * and restored. With no known update, nothing happens and the handler is never used.
     */
    @MainThread
    public static void runWithHandler(UpdatePrompter handler) {
        UpdatePrompter old = updateHandler;
        if (state == STATE_AVAILABLE) {
            updateHandler = handler;
            instance.notifyUpdateHandler();
            updateHandler = old;
        }
    }

    /**
     * Null unless an update is known and prompts have not been paused.
     */
    public static UpdateInfo getUpdateInfo() {
        return state == STATE_AVAILABLE && !instance.suspended ? instance.updateInfo : null;
    }

    private UpdateManager(Context context) {
        this.context = context;
        downloadDir = StorageUtils.getDownloadDir();
        mainHandler = new Handler(Looper.getMainLooper());
        // apiServer and updateUrl are static and come from config; updateUrl is the server
        // followed by the update_version path.
        apiServer = ConfigReader.getString("Magic_Api_Server", this.context);
        updateUrl = apiServer + ConfigReader.getString("update_version", this.context);
        listener = new UpdateListener() {
            @Override
            public void onPause() {
                suspended = true;
            }

            @Override
            public void onStart() {
                startDownload();
            }
        };
        // Registers for onAppReady, which runs the first checkUpdate.
        MainApp.whenReady(this);
        downloadManager = (DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Hears every finished download but acts only on the id stored by startDownload; the id
        // extra defaults to 0 when missing.
        this.context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                    long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L);
                    if (downloadId == UpdateManager.this.downloadId && UpdateManager.this.updateInfo != null) {
                        // Rebuilds the path from downloadDir and version. This matches the
                        // destination because startDownload stores the directory it finally used.
                        Uri apkUri = buildDownloadUri(UpdateManager.this.downloadDir, UpdateManager.this.updateInfo);
                        if (isSignedAsInstalledApp(new File(apkUri.getPath()))) {
                            openApk(apkUri);
                        } else {
                            MagicLog.error(TAG, "Downloaded package does not match installed app");
                        }
                    }
                }
            }
        }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * Does nothing until an update has been fetched. If enqueue throws SecurityException, the
     * destination moves to external/Android/data/<package>/files/Download. That folder is created
     * if needed and stored in downloadDir so the completion receiver looks there; a second failure
     * propagates.
     */
    public static void startDownload() {
        if (instance.updateInfo != null) {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(instance.updateInfo.url));
            request.setDestinationUri(instance.buildDownloadUri(instance.downloadDir, instance.updateInfo));
            try {
                instance.downloadId = instance.downloadManager.enqueue(request);
            } catch (SecurityException e) {
                File external = Environment.getExternalStorageDirectory();
                File androidFolder = new File(external, "Android");
                File dataFolder = new File(androidFolder, "data");
                File appFolder = new File(dataFolder, instance.context.getPackageName());
                File filesFolder = new File(appFolder, "files");
                File downloadFolder = new File(filesFolder, Environment.DIRECTORY_DOWNLOADS);
                if (!downloadFolder.exists()) {
                    downloadFolder.mkdirs();
                }
                instance.downloadDir = downloadFolder;
                request.setDestinationUri(instance.buildDownloadUri(instance.downloadDir, instance.updateInfo));
                instance.downloadId = instance.downloadManager.enqueue(request);
            }
        }
    }

    /**
     * Names the file after the version, e.g. version 2.4.0 gives magicbox-2.4.0.apk inside
     * downloadDir.
     */
    private Uri buildDownloadUri(@NonNull File downloadDir, @NonNull UpdateInfo info) {
        String fileName = "magicbox-" + info.version + ".apk";
        File file = new File(downloadDir, fileName);
        return Uri.fromFile(file);
    }

    /**
     * Accepts the archive only if it parses, names this app's package and has a non-empty
     * signature set equal to the installed one. Sets are compared, so order does not matter, and a
     * non-empty archive set never equals an empty installed set. A missing package yields false.
     */
    private boolean isSignedAsInstalledApp(File apk) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || installed == null || archive.signatures == null || installed.signatures == null
                    || archive.signatures.length == 0 || !context.getPackageName().equals(archive.packageName)) {
                return false;
            }
            return new HashSet<>(Arrays.asList(archive.signatures)).equals(new HashSet<>(Arrays.asList(installed.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void openApk(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed because the context need not be an Activity; without an installer the
        // error is only printed.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAppReady(MainApp app) {
        checkUpdate();
    }

    public void checkUpdate() {
        HttpRequest.post(updateUrl).send(this);
    }

    /**
     * update=1 stores the info and prompts, and any value other than -1 and 1 means no update;
     * both end the cycle. An answer of -1, an unsuccessful response or missing data falls through
     * to scheduleCheck, as does onFailure.
     */
    @Override
    public void onSuccess(int requestId, HttpResponse result, RequestParams request) {
        if (result.success && result.data != null) {
            int update = result.data.getInt("update", -1);
            switch (update) {
                case -1: {
                    state = STATE_UNKNOWN;
                    break;
                }
                case 1: {
                    //has
                    state = STATE_AVAILABLE;
                    onVersionFetched(result.data);
                    return;
                }
                default: {
                    //no
                    state = STATE_NONE;
                    return;
                }
            }
        }

        scheduleCheck();
    }

    @Override
    public void onFailure(int requestId, String exception, int promptRes, RequestParams request) {
        scheduleCheck();
    }

    /**
     * When online, the next check runs on the main thread after 5 * 60 * 1000 = 300000 ms. When
     * offline, it waits for ConnectionUtils to report a connection instead of polling.
     */
    private void scheduleCheck() {
        boolean connected = ConnectionUtils.isConnected();
        if (connected) {
            scheduleCheckDelayed(5L * 60 * 1000L);
        } else {
            ConnectionUtils.onConnected(new ConnectionUtils.ConnectedCallback() {
                @Override
                public void onConnected() {
                    checkUpdate();
                }
            });
        }
    }

    private void scheduleCheckDelayed(long delay) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkUpdate();
            }
        }, delay);
    }

    private void onVersionFetched(JsonObjectWrapper versionInfo) {
        updateInfo = new UpdateInfo(versionInfo);
        notifyUpdateHandler();
    }

    @MainThread
    private void notifyUpdateHandler() {
        if (updateHandler != null && updateInfo != null && !suspended) {
            updateHandler.prompt(updateInfo, listener);
        }
    }

    /**
     * One-off check for a caller: it reports through the callback and neither retries nor prompts
     * the registered handler. A found update still sets state and instance.updateInfo, so
     * getUpdateInfo and startDownload can use it. Unlike checkUpdate, an answer of -1 leaves state
     * unchanged and reports a fixed error text. An empty failure message is replaced by a
     * different fixed text.
     */
    public static void fetchUpdate(final UpdateResultCallback callback) {
        HttpRequest.post(updateUrl).send(new ApiRequest.ResponseListener<HttpResponse>() {

            @Override
            public void onSuccess(int requestId, HttpResponse result, RequestParams request) {
                if (result.success && result.data != null) {
                    int update = result.data.getInt("update", -1);
                    switch (update) {
                        case -1: {
                            callback.onUpdateResult("未知错误", null);
                            break;
                        }
                        case 1: {
                            //has
                            state = STATE_AVAILABLE;
                            instance.updateInfo = new UpdateInfo(result.data);
                            callback.onUpdateResult(null, instance.updateInfo);
                            break;
                        }
                        default: {
                            //no
                            state = STATE_NONE;
                            callback.onUpdateResult(null, null);
                            break;
                        }
                    }
                } else {
                    callback.onUpdateResult("未知错误", null);
                }
            }

            @Override
            public void onFailure(int requestId, String exception, int promptRes, RequestParams request) {
                if (TextUtils.isEmpty(exception)) {
                    callback.onUpdateResult("已取消", null);
                } else {
                    callback.onUpdateResult(exception, null);
                }
            }
        });
    }

    /**
     * Returns an empty string when versionName is null or empty, or when the lookup throws, in
     * which case the error is logged.
     */
    public static String getVersionName(Context context) {
        String version = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
            if (version == null || version.length() <= 0) {
                version = "";
            }
        } catch (Exception ex) {
            MagicLog.error("VersionInfo", "Exception", ex);
        }
        return version;
    }

    public interface UpdateResultCallback {
        void onUpdateResult(String errorMsg, UpdateInfo updateInfo);
    }

    public interface UpdatePrompter {
        void prompt(UpdateInfo info, UpdateListener listener);
    }

    public static class UpdateInfo implements Serializable {
        private static final long serialVersionUID = 893417243L;

        public final String version;
        public final long size;
        public final String url;
        public final String description;
        public final boolean force;

        /**
         * version has no default, size defaults to 0 and description to null, and a missing url
         * falls back to a fixed download page. force is true when the field reads as boolean true,
         * or else when it reads as the integer 1.
         */
        public UpdateInfo(JsonObjectWrapper updateInfo) {
            version = updateInfo.getString("version");
            size = updateInfo.getLong("size", 0L);
            url = updateInfo.getStringOr("url", "http://www.movieapp.example/app_magic");
            description = updateInfo.getStringOr("description", null);
            boolean forceBoolean = updateInfo.getBoolean("force", false);
            if (!forceBoolean) {
                int forceInt = updateInfo.getInt("force", 0);
                force = forceInt == 1;
            } else {
                force = true;
            }
        }


        /**
         * Two infos are equal when their version strings are equal, whatever size, url or flags
         * they carry.
         */
        @Override
        public boolean equals(Object other) {
            if (other == null) {
                return false;
            } else if (other == this) {
                return true;
            } else if (other instanceof UpdateInfo) {
                UpdateInfo theOther = (UpdateInfo) other;
                return theOther.version.equals(version);
            }
            return false;
        }
    }

    /**
     * The manager's own implementation maps onPause to suspending prompts and onStart to
     * startDownload.
     */
    public interface UpdateListener {
        void onPause();

        void onStart();
    }
}
