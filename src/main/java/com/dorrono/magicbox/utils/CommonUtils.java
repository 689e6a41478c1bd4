/*
 * Static helpers for device identification, copying images into the media gallery, relative-time
 * and display-width text formatting, reading whole files and clearing WebView cookies. The
 * identifier path runs getImei, loadImei and saveImei over one lazily created SharedPreferences
 * instance held in a static field. getImei or loadImei must run before saveImei, because only they
 * create that instance. copyFileAsync wraps a background thread in a Promise: the copy and gallery
 * insert happen off the calling thread, and the promise is settled from that thread. The remaining
 * methods keep no state of their own besides the shared date formats.
 */
package com.dorrono.magicbox.utils;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.MainThread;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.shared.io.stream.StreamCopier;
import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.storage.StorageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import me.tangye.utils.async.Promise;

public class CommonUtils {
    private static final String TAG = "CommonUtil";
    private static final String IMEI_KEY = "imei";
    /**
     * Created on the first call to getImei or loadImei and reused afterwards; saveImei
     * dereferences it without a null check.
     */
    private static SharedPreferences preferences;
    /**
     * Thresholds for formatRelativeTime, each built from the previous one: 60,000 ms, 3,600,000
     * ms, 86,400,000 ms and 604,800,000 ms.
     */
    private static final long ONE_MINUTE_MS = 60 * 1000;
    private static final long ONE_HOUR_MS = ONE_MINUTE_MS * 60;
    private static final long ONE_DAY_MS = ONE_HOUR_MS * 24;
    private static final long ONE_WEEK_MS = ONE_DAY_MS * 7;
    /**
     * Used only for timestamps older than a week; this one omits the year and is chosen when the
     * year matches the current year.
     */
    private static final SimpleDateFormat DATE_FORMAT_MONTH_DAY = new SimpleDateFormat("M月d日", Locale.US);
    private static final SimpleDateFormat DATE_FORMAT_YEAR_MONTH_DAY = new SimpleDateFormat("yyyy年M月d日", Locale.US);

    public CommonUtils() {
    }

    /**
     * Returns the stored identifier if present. Otherwise it reads the telephony device ID, only
     * when PhonePermissionChecker allows it, stores it through saveImei and reloads it, so the
     * caller gets the possibly substituted value. The result is an empty string when nothing is
     * stored and no read was allowed, and null when the read returns null.
     */
    @SuppressLint({"HardwareIds"})
    public static String getImei(Context context) {
        if(preferences == null) {
            preferences = context.getSharedPreferences("imeiPref", Context.MODE_PRIVATE);
        }

        String imei = loadImei(context);
        if(TextUtils.isEmpty(imei)) {
            if(PhonePermissionChecker.hasPermission(context)) {
                TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                imei = tm.getDeviceId();
            }

            if(!TextUtils.isEmpty(imei)) {
                saveImei(imei);
                // Reloading instead of returning imei directly picks up the random replacement
                // that saveImei may have written.
                imei = loadImei(context);
            }
        }

        if(!TextUtils.isEmpty(imei)) {
            MagicLog.debug("CommonUtil", imei);
        }

        return imei;
    }

    /**
     * True for null, empty or single-character strings and for strings made of one repeated
     * character such as "000000000000000"; "0012" returns false at index 2.
     */
    private static boolean isRepeatedChars(String str) {
        if(str != null) {
            int len = str.length();
            if(len < 2) {
                return true;
            } else {
                char first = str.charAt(0);

                for(int i = 0; i < len; ++i) {
                    if(str.charAt(i) != first) {
                        return false;
                    }
                }

                return true;
            }
        } else {
            return true;
        }
    }

    private static void saveImei(String imei) {
        // 只有无效的 (全部相同字符) 标识才替换为随机值保存
        if(isRepeatedChars(imei)) {
            try {
                // The replacement is the current millisecond count followed by three random
                // decimal digits, each (int)(Math.random() * 10), so 0 to 9.
                imei = "" + System.currentTimeMillis() + (int)(Math.random() * 10.0D) + (int)(Math.random() * 10.0D) + (int)(Math.random() * 10.0D);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // apply() writes to disk asynchronously, but the in-memory preferences change at once, so
        // getImei's immediate reload sees the new value.
        preferences.edit().putString("imei", imei).apply();
    }

    public static String loadImei(Context context) {
        if(preferences == null) {
            preferences = context.getSharedPreferences("imeiPref", Context.MODE_PRIVATE);
        }

        return preferences.getString("imei", "");
    }

    @MainThread
    public static void copyFileInPlace(File file, Context context) {
        // Source and destination are the same file, so copyFileAsync skips the copy and only
        // registers the file with the gallery.
        copyFileAsync(context, file, file);
    }

    /**
     * The promise settles from a new thread: it is resolved after the optional copy and the
     * gallery insert, and rejected with whatever exception either step throws.
     */
    public static Promise<Void> copyFileAsync(final Context context, final File srcFile, final File destFile) {
        return Promise.make(new Promise.DirectFunction<Void>() {
            @Override
            public void run(final Promise.Locker<Void> locker) {
                class CopyFileThread extends Thread {
                    @Override
                    public void run() {
                        try {
                            // Equal File objects skip the copy; copyFileInPlace relies on this.
                            if(!srcFile.equals(destFile)) {
                                StreamCopier.copy(new FileInputStream(srcFile), new FileOutputStream(destFile), null);
                            }

                            // Runs after the copy so that the media scan sees the finished file.
                            CommonUtils.insertImageToGallery(context, destFile.getAbsolutePath());
                            locker.resolve();
                        } catch (Exception e) {
                            locker.reject(e);
                        }

                    }
                }

                (new CopyFileThread()).start();
            }
        });
    }

    /**
     * Does nothing when external storage is not mounted. Otherwise it inserts a MediaStore row
     * with the given path, the current time and an image/png MIME type, then asks the media
     * scanner to scan the file's parent directory.
     */
    public static void insertImageToGallery(Context context, String filePath) {
        if(StorageUtils.isExternalStorageMounted()) {
            ContentValues values = new ContentValues();
            values.put("datetaken", System.currentTimeMillis());
            values.put("mime_type", "image/png");
            values.put("_data", filePath);
            ContentResolver cr = context.getContentResolver();
            cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            MediaScannerConnection.scanFile(context, new String[]{(new File(filePath)).getParentFile().getAbsolutePath()}, null, null);
        }

    }

    /**
     * Takes a Unix time in seconds. Example: a time 90 minutes ago gives 5,400,000 ms, which is
     * under a day but at least an hour, so 5,400,000 / 3,600,000 = 1 and the result is "1小时前". A
     * future time gives a negative difference and lands in the first branch, "刚刚".
     */
    public static String formatRelativeTime(long timestampSeconds) {
        Date thatDate = new Date(timestampSeconds * 1000L);
        Date currentDate = new Date();
        long relativeTimeMs = currentDate.getTime() - thatDate.getTime();
        return relativeTimeMs < ONE_MINUTE_MS?"刚刚":(relativeTimeMs < ONE_HOUR_MS?relativeTimeMs / ONE_MINUTE_MS + "分钟前":(relativeTimeMs < ONE_DAY_MS?relativeTimeMs / ONE_HOUR_MS + "小时前":(relativeTimeMs < ONE_WEEK_MS?relativeTimeMs / ONE_DAY_MS + "天前":(thatDate.getYear() == currentDate.getYear()?DATE_FORMAT_MONTH_DAY.format(thatDate):DATE_FORMAT_YEAR_MONTH_DAY.format(thatDate)))));
    }

    /**
     * Counts each character once and each non-ASCII character once more, so "ab中" gives 3 + 1 = 4;
     * null or empty text gives 0.
     */
    public static int getDisplayLength(String text) {
        int length = 0;
        if(!TextUtils.isEmpty(text)) {
            int textLength = text.length();
            length = textLength;

            for(int i = 0; i < textLength; ++i) {
                if(!isAscii(text.charAt(i))) {
                    ++length;
                }
            }
        }

        return length;
    }

    public static boolean isAscii(char c) {
        // The range is 1 to 126, so NUL and DEL also count as non-ASCII for getDisplayLength.
        return c > 0 && c < 127;
    }

    /**
     * Returns the whole file as bytes, or null when file is null or any IOException occurs while
     * opening or reading it.
     */
    public static byte[] readFileBytes(File file) {
        byte[] bytes = null;
        if(file != null) {
            try {
                FileInputStream fileInputStream = new FileInputStream(file);
                ByteArrayOutputStream os = new ByteArrayOutputStream(1000);
                byte[] b = new byte[1000];

                int n;
                // read returns -1 at end of file; each pass appends only the n bytes actually
                // read.
                while((n = fileInputStream.read(b)) != -1) {
                    os.write(b, 0, n);
                }

                fileInputStream.close();
                os.close();
                bytes = os.toByteArray();
            } catch (IOException e) {
            }
        }

        return bytes;
    }

    public static void clearCookies(Context context) {
        // From API 22, CookieManager removes and flushes cookies directly; older versions need a
        // CookieSyncManager started around the removals and synced at the end to persist them.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }

    }
}
