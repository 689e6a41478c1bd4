/*
 * Holds the settings that DiskCache passes to DiskLruCache.open: directory, app version, values
 * per entry and byte limit. The constructor fills appVersion from the installed package's
 * versionCode. The other fields start at defaults, and most setters return this so calls can be
 * chained.
 */
package com.dorrono.cache;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;

public class CacheConfig {

    private Context appContext;

    private File directory;

    private int appVersion;

    /**
     * DiskCache reads and writes only index 0, so this must stay at least 1.
     */
    private int valueCount = 1;

    /**
     * Default byte limit: 1024 * 1024 * 10 = 10,485,760 bytes.
     */
    private long maxSize = 1024 * 1024 * 10;

    private long maxAge = -1;

    private long lastUpdateTime;

    public CacheConfig(Context context) {
        this.appContext = context;

        // DiskLruCache drops the existing entries when the stored app version differs, so a new
        // versionCode empties the cache unless setAppVersion pins the value.
        appVersion = readVersionCode(appContext);
    }

    /**
     * 获取缓存文件目录
     */
    public File getDirectory() {
        return directory;
    }

    /**
     * 设置缓存文件目录
     *
     * @param directory 缓存文件目录
     */
    public CacheConfig setDirectory(File directory) {
        this.directory = directory;

        return this;
    }

    public int getAppVersion() {
        return appVersion;
    }

    public CacheConfig setAppVersion(int appVersion) {
        this.appVersion = appVersion;

        return this;
    }

    public int getValueCount() {
        return valueCount;
    }

    public CacheConfig setValueCount(int valueCount) {
        this.valueCount = valueCount;

        return this;
    }

    public long getMaxSize() {
        return maxSize;
    }

    /**
     * 最大缓存容量
     */
    public CacheConfig setMaxSize(long maxSize) {
        this.maxSize = maxSize;

        return this;
    }

    private File getCacheFile(Context context, String uniqueName) {
        // Check if media is mounted or storage is built-in, if so, try and use external cache dir
        // otherwise use internal cache dir
        final String cachePath =
                Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                        !Environment.isExternalStorageRemovable() ? context.getExternalCacheDir().getPath() :
                        context.getCacheDir().getPath();

        return new File(cachePath + File.separator + uniqueName);
    }

    private int readVersionCode(Context context) {
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        // If the package lookup throws, the version falls back to 1.
        int versionCode = 1;
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    public long getMaxAge() {
        return maxAge;
    }

    /**
     * Unlike the chained setters above, this returns void.
     */
    public void setMaxAge(long maxAge) {
        this.maxAge = maxAge;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }
}
