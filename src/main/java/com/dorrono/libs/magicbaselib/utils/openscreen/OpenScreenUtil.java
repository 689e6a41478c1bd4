/*
 * Keeps a cached launch-screen configuration and its cover image, and exposes the result as a
 * promise. init reads the API URL from config, resolves the cache directory and creates a
 * singleton; its constructor opens the preferences and makes a promise whose work runs in run. The
 * first pass of run fetches the configuration once a connection exists and saves it to
 * SharedPreferences. Later passes validate the cover URL, download the cover into the cache
 * directory, and resolve only when the saved schedule is active. shouldShow, loadInfo and
 * exportCover read the same saved state, and loadInfo throws until init has set prefs.
 */
package com.dorrono.libs.magicbaselib.utils.openscreen;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.library.io.util.StreamUtils;
import com.dorrono.android.lib.http.ApiRequest;
import com.dorrono.android.lib.http.ConfigReader;
import com.dorrono.android.lib.http.RequestParams;
import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.http.HttpRequest;
import com.dorrono.libs.magicbaselib.utils.http.HttpResponse;
import com.dorrono.libs.magicbaselib.utils.storage.ConnectionUtils;
import com.dorrono.libs.magicbaselib.utils.storage.Downloader;
import com.dorrono.libs.magicbaselib.utils.storage.StorageUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

import me.tangye.utils.async.Promise;

import org.json.JSONObject;

/**
 * Implements Promise.DirectFunction so that restart can pass this object to Promise.make; the
 * promise is settled from run and the callbacks it chains into.
 */
public class OpenScreenUtil implements Promise.DirectFunction<Void> {

    /**
     * Each of these keys names both a field of the API's JSON response, read in parseInfo, and the
     * SharedPreferences entry written by saveInfo and read by loadInfo.
     */
    public static final String IS_OPEN_KEY = "is_open";
    public static final String TITLE_KEY = "title";
    public static final String COVER_KEY = "cover";
    public static final String OPTION_TYPE_KEY = "option_type";
    public static final String OPTION_LINK_KEY = "option_link";
    public static final String START_TIME_KEY = "start_time";
    public static final String END_TIME_KEY = "end_time";

    /**
     * Keeps track of whether the image was downloaded already.
     */
    public static final String COVER_DOWNLOADED_KEY = "is_cover_downloaded";

    /**
     * Default type when nothing is saved; isActive accepts only type 1, so unsaved state is never
     * active.
     */
    public static final int CLOSED = 0;
    public static final int DEFAULT_OPTION_TYPE = 1;

    private static final String TAG = "OpenScreenUtil";

    /**
     * Created once by init; getInstance returns null until then.
     */
    private static OpenScreenUtil instance = null;

    /**
     * apiUrl is the concatenation of two config values built in init; prefs is assigned in the
     * constructor and backs every loadInfo and saveInfo call.
     */
    public static String apiUrl;
    public static SharedPreferences prefs;
    /**
     * Where the cover downloaded from the API is saved.
     */
    private static File coverDir;
    /**
     * Promise that is initially in pending state but resolves/rejects when the OpenScreen
     * state changes.
     */
    private static Promise<Void> promise;
    /**
     * Kept so downloadCover can create a Downloader.
     */
    private Context context;
    /**
     * True if this object was just created and didn't fetch the data from the API yet.
     */
    private boolean pendingInit;
    public static String PREF_NAME = "openScreenPref";

    /**
     * Disables the OpenScreenUtil - when this is set, the open screen is never displayed.
     */
    private static boolean disabled = false;

    /**
     * Only the first call sets up state; later calls return the existing instance and ignore their
     * context. StorageUtils receives the context before coverDir is resolved through it.
     */
    @MainThread
    public static OpenScreenUtil init(Context context) {
        if (instance == null) {
            StorageUtils.setContext(context);
            apiUrl = ConfigReader.getString("Magic_Api_Server", context) + ConfigReader.getString("Open_Screen", context);
            coverDir = StorageUtils.getCacheSubDir("openscreen");

            instance = new OpenScreenUtil(context);
        }
        return instance;
    }

    /**
     * Synchronized, unlike init; returns null if init has not run.
     */
    public static synchronized OpenScreenUtil getInstance() {
        return instance;
    }

    /**
     * prefs must be assigned before restart, because the promise's run reads saved info through
     * loadInfo.
     */
    @MainThread
    private OpenScreenUtil(Context context) {
        this.context = context;
        prefs = this.context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        restart();
    }

    /**
     * Get a promise for the Open Screen state.
     *
     * @return Promise resolved when the cover is downloaded and active. It is rejected
     * when the cover url is invalid or the open screen has expired.
     */
    public static synchronized Promise<Void> getPromise() {
        return promise;
    }

    /**
     * Setting pendingInit makes the next run fetch fresh config first; the new promise replaces
     * the one returned by getPromise.
     */
    private synchronized void restart() {
        pendingInit = true;
        promise = Promise.make(this);
    }

    /**
     * Disables the OpenScreenUtil - when this is set, the open screen is never displayed.
     */
    public static void setDisabled(boolean value) {
        disabled = value;
    }

    /**
     * Defers run until ConnectionUtils reports a connection, re-entering with the same locker so
     * the same promise is settled.
     */
    @MainThread
    private void waitForConnection(final Promise.Locker<Void> locker) {
        ConnectionUtils.onConnected(new ConnectionUtils.ConnectedCallback() {
            @Override
            public void onConnected() {
                run(locker);
            }
        });
    }

    /**
     * Acts as a small state machine that is re-entered after each async step. With pendingInit it
     * fetches config; otherwise it decides from the saved info. The URL check comes first, so a
     * bad URL rejects before any download. The download check comes before the schedule check, so
     * a cover is fetched even while the schedule is inactive. Example: type 1, start 1000, end
     * 2000, now 1500, file present and flagged downloaded, so the promise resolves.
     */
    @Override
    @MainThread
    public void run(Promise.Locker<Void> locker) {
        // don't try to resolve already resolved promise
        if (locker.done()) {
            return;
        }

        // pendingInit is cleared only once connected, so a deferred call still performs the fetch.
        if (pendingInit) {
            // run only when connected
            if (!ConnectionUtils.isConnected()) {
                waitForConnection(locker);
            } else {
                pendingInit = false;
                fetchConfig(locker);
            }
        } else {
            OpenScreenInfo info = loadInfo();
            if (isInvalidCover(info)) {
                // bad image url
                locker.reject(new IllegalArgumentException("开屏图片Url非法"));
            } else if (needsDownload(info)) {
                // download the file
                downloadCover(info, locker);
            } else if (!isActive(info)) {
                // expired
                locker.reject(new Exception("开屏过期"));
            } else {
                locker.resolve();
            }
        }
    }

    /**
     * Returns true when the open screen should be shown.
     */
    public static boolean shouldShow() {
        OpenScreenInfo info = loadInfo();
        // show open screen when it's not disabled, active and the image is downloaded
        return !disabled && isActive(info) && !needsDownload(info);
    }

    /**
     * Null or empty text counts as invalid. The URL constructor checks only syntax and protocol
     * and opens no connection.
     */
    private static boolean isInvalidCover(OpenScreenInfo info) {
        boolean invalidUrl = true;
        String url = info.getText();
        if (!TextUtils.isEmpty(url)) {
            try {
                //noinspection ResultOfObjectAllocationIgnored
                new URL(url);
                invalidUrl = false;
            } catch (MalformedURLException ignored) {
            }
        }
        return invalidUrl;
    }

    /**
     * A download is needed when the cover file is missing or the saved downloaded flag is false,
     * so a file left from an unfinished download is fetched again.
     */
    private static boolean needsDownload(OpenScreenInfo info) {
        boolean needsDownload;
        File file = OpenScreenUtil.getCoverFile(info);
        if (file.isDirectory()) {
            // oops, that shouldn't be a directory...
            //noinspection ResultOfMethodCallIgnored
            file.delete();
            needsDownload = true;
        } else {
            needsDownload = !(file.exists() && info.isEnabled());
        }
        return needsDownload;
    }

    /**
     * A successful response is parsed and saved, then run is re-entered; pendingInit is already
     * false, so that pass evaluates the new data. A response with success false is routed into
     * onFailure so it shares the retry path.
     */
    @MainThread
    private void fetchConfig(final Promise.Locker<Void> locker) {
        HttpRequest request = HttpRequest.post(apiUrl);
        request.send(new ApiRequest.ResponseListener<HttpResponse>() {
            @Override
            public void onSuccess(int requestId, HttpResponse response, RequestParams requestParams) {
                if (response.success) {
                    // parse new values, save them
                    OpenScreenInfo info = parseInfo(response.data.getObject());
                    saveInfo(info);
                    MagicLog.debug(TAG, info.getText());
                    // try to resolve again with the new data - download the cover
                    // if it has changed.
                    run(locker);
                } else {
                    // treat an unsuccessful response as a failure
                    onFailure(requestId, null, HttpURLConnection.HTTP_OK, null);
                }
            }

            @Override
            public void onFailure(int code, String resp, int errorCode, RequestParams requestParams) {
                // 600 * 1000 ms is a ten-minute wait while online; when offline the retry fires
                // with no delay as soon as a connection returns.
                if (ConnectionUtils.isConnected()) {
                    retry(600 * 1000);
                } else {
                    // retry soon after connection's restored
                    ConnectionUtils.onConnected(new ConnectionUtils.ConnectedCallback() {
                        @Override
                        public void onConnected() {
                            retry(0);
                        }
                    });
                }
            }

            // The done check runs before refetching, so once the promise has settled, a pending
            // retry stops.
            private void retry(long delay) {
                // retry with the delay
                locker.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // don't try to resolve already resolved promise
                        if (locker.done()) {
                            return;
                        }
                        fetchConfig(locker);
                    }
                }, delay);
            }
        });
    }

    /**
     * On success the downloaded flag is set and saved before run is re-entered, so that pass sees
     * needsDownload false and moves on to the schedule check. Errors retry like fetchConfig: after
     * ten minutes while online, or right after reconnecting.
     */
    @MainThread
    private void downloadCover(final OpenScreenInfo info, final Promise.Locker<Void> locker) {
        Downloader.create(context)
            .setUrl(info.getText())
            .setTarget(getCoverFile(info))
            .setCompletionListener(new Downloader.CompletionListener() {
                @Override
                public void onComplete(Exception e, Downloader.DownloadResult result) {
                    if (e != null) {
                        if (ConnectionUtils.isConnected()) {
                            retry(600 * 1000);
                        } else {
                            ConnectionUtils.onConnected(new ConnectionUtils.ConnectedCallback() {
                                @Override
                                public void onConnected() {
                                    retry(0);
                                }
                            });
                        }
                    } else if (result != null) {
                        info.setEnabled(true);
                        saveInfo(info);

                        run(locker);
                    }
                }

                private void retry(long delay) {
                    locker.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // don't try to resolve already resolved promise
                            if (locker.done()) {
                                return;
                            }
                            downloadCover(info, locker);
                        }
                    }, delay);
                }
            })
            .startDownload();
    }

    /**
     * optString gives an empty string, and optInt and optLong give 0, for missing fields, so an
     * absent cover makes isInvalidCover reject and an absent is_open stays closed. The downloaded
     * flag carries over only when the cover URL is unchanged. An unchanged URL therefore skips a
     * new download, while a new URL forces one.
     */
    private static OpenScreenInfo parseInfo(JSONObject data) {
        OpenScreenInfo oldInfo = loadInfo();
        OpenScreenInfo info = new OpenScreenInfo();

        info.setTitle(data.optString(OpenScreenUtil.TITLE_KEY));
        info.setType(data.optInt(OpenScreenUtil.IS_OPEN_KEY));
        info.setText(data.optString(OpenScreenUtil.COVER_KEY));
        info.setActionType(data.optInt(OpenScreenUtil.OPTION_TYPE_KEY));
        info.setLinkUrl(data.optString(OpenScreenUtil.OPTION_LINK_KEY));
        info.setStartTime(data.optLong(OpenScreenUtil.START_TIME_KEY));
        info.setEndTime(data.optLong(OpenScreenUtil.END_TIME_KEY));

        if (info.getText().equals(oldInfo.getText())) {
            info.setEnabled(oldInfo.isEnabled());
        } else {
            info.setEnabled(false);
        }

        return info;
    }

    /**
     * Delegates with overwrite false, so an existing file with that name is kept.
     */
    public void saveBitmap(Bitmap b, String strFileName, String path) throws IOException {
        saveBitmap(b, strFileName, path, false);
    }

    /**
     * Creates the folder if needed and writes only when overwriting or when the file is absent.
     * PNG is lossless, so the quality value 100 has no effect.
     */
    public void saveBitmap(Bitmap b, String strFileName, String path, boolean overwrite) throws IOException {
        File folder = new File(path);
        if (!folder.exists()) {
            folder.mkdirs();
        }

        File file = new File(path, strFileName);
        if (overwrite || !file.exists()) {
            BufferedOutputStream outStream = new BufferedOutputStream(new FileOutputStream(file));
            b.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            outStream.flush();
            outStream.close();
        }
    }

    /**
     * The copy runs on a new thread, and any exception rejects the returned promise. The exported
     * name is the title plus ".png", falling back to the cover file's name. Example: an empty
     * title and the cover "x.jpg" give "x.jpg.png".
     */
    public static Promise<File> exportCover(final Context context, final OpenScreenInfo info) {
        return Promise.make(new Promise.DirectFunction<File>() {
            @Override
            public void run(final Promise.Locker<File> locker) {
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            //转化流
                            File target = getCoverFile(info);
                            String title = info.getTitle();
                            if (TextUtils.isEmpty(title)) {
                                title = target.getName();
                            }
                            title += ".png";
                            File file = StorageUtils.getFilesFile("示例应用开屏", title);
                            StreamUtils.copy(new FileInputStream(target), new FileOutputStream(file), null);
                            OpenScreenUtil.insertImage(context, file.getAbsolutePath());
                            locker.resolve(file);
                        } catch (Exception e) {
                            locker.reject(e);
                        }
                    }
                }.start();
            }
        });
    }

    /**
     * Does nothing when external storage is not mounted. Otherwise it inserts a MediaStore row
     * pointing at the file, then scans the file's parent directory.
     */
    public static void insertImage(Context context, String filePath) {
        if (!StorageUtils.isExternalStorageMounted()) return;
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, new Date().getTime());
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.ImageColumns.DATA, filePath);
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        MediaScannerConnection.scanFile(context, new String[]{new File(filePath).getParentFile().getAbsolutePath()}, null, null);
    }

    /**
     * Takes the last '/' segment of the URL. String.split drops trailing empty strings, so
     * "that.jpg/" still yields "that.jpg". The hash-code fallback applies when the last segment is
     * empty.
     */
    private static String getFileName(String url) {
        String[] parts = url.split("/");
        String name = parts[parts.length - 1];
        if (TextUtils.isEmpty(name)) {
            // no file name like that.jpg/, whatever.
            name = "file" + url.hashCode();
        }
        return name;
    }

    /**
     * The name comes only from the cover URL's last segment, so two URLs ending in the same name
     * map to the same file in coverDir.
     */
    public static File getCoverFile(OpenScreenInfo info) {
        return new File(coverDir, getFileName(info.getText()));
    }

    /**
     * Both bounds are inclusive. Example: start 1000 and end 2000 give active at now 2000 and
     * inactive at 2001.
     */
    private static boolean isActive(OpenScreenInfo info) {
        long nowTs = System.currentTimeMillis();
        // open and within the start and end time
        return info.getType() == 1 && (nowTs >= info.getStartTime() && nowTs <= info.getEndTime());
    }

    /**
     * When the cover URL changes, the file of the old cover is deleted before the new values are
     * written, so only the current cover stays cached. apply updates the in-memory preferences at
     * once and writes them to disk asynchronously.
     */
    static void saveInfo(OpenScreenInfo info) {
        OpenScreenInfo oldInfo = loadInfo();
        String oldImageUrl = oldInfo.getText();
        //当备份文件动了，尝试删除老备份
        if (oldImageUrl != null && !oldImageUrl.equals(info.getText())) {
            // remove old file
            File f = getCoverFile(oldInfo);
            //noinspection ResultOfMethodCallIgnored
            f.delete();
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(OpenScreenUtil.IS_OPEN_KEY, info.getType());
        editor.putString(OpenScreenUtil.TITLE_KEY, info.getTitle());
        editor.putString(OpenScreenUtil.COVER_KEY, info.getText());
        editor.putInt(OpenScreenUtil.OPTION_TYPE_KEY, info.getActionType());
        editor.putString(OpenScreenUtil.OPTION_LINK_KEY, info.getLinkUrl());
        editor.putLong(OpenScreenUtil.START_TIME_KEY, info.getStartTime());
        editor.putLong(OpenScreenUtil.END_TIME_KEY, info.getEndTime());
        editor.putBoolean(OpenScreenUtil.COVER_DOWNLOADED_KEY, info.isEnabled());
        editor.apply();
    }

    /**
     * Loads the cached info from the preferences.
     * {@link #init} needs to have been called before this method.
     */
    @NonNull
    public static OpenScreenInfo loadInfo() {
        if (prefs == null) {
            // should never happen.
            throw new IllegalStateException("OpenScreenUtil not initialized yet");
        }
        OpenScreenInfo info = new OpenScreenInfo();
        info.setType(prefs.getInt(OpenScreenUtil.IS_OPEN_KEY, CLOSED));
        info.setTitle(prefs.getString(OpenScreenUtil.TITLE_KEY, "示例应用"));
        info.setText(prefs.getString(OpenScreenUtil.COVER_KEY, "http://www.openscreen.example"));
        info.setActionType(prefs.getInt(OpenScreenUtil.OPTION_TYPE_KEY, DEFAULT_OPTION_TYPE));
        info.setLinkUrl(prefs.getString(OpenScreenUtil.OPTION_LINK_KEY, "http://www.openscreen.example"));
        info.setStartTime(prefs.getLong(OpenScreenUtil.START_TIME_KEY, System.currentTimeMillis()));
        info.setEndTime(prefs.getLong(OpenScreenUtil.END_TIME_KEY, System.currentTimeMillis()));
        info.setEnabled(prefs.getBoolean(OpenScreenUtil.COVER_DOWNLOADED_KEY, false));

        return info;
    }
}
