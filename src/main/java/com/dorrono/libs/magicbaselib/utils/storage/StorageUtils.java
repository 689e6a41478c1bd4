/*
 * Resolves the app's external-storage directories for downloads, named file subfolders and cache,
 * and measures total space, free space and file sizes. The directory getters need the shared
 * context from setContext and throw IllegalStateException while it is missing. Each one asks the
 * Context first and, when that returns null, builds and creates a matching path under
 * Android/data/<package> on external storage. The subfolder getters create missing folders before
 * returning them.
 */
package com.dorrono.libs.magicbaselib.utils.storage;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageUtils {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    /**
     * Only the first non-null context is kept and later calls are ignored, but a null first call
     * leaves the field unset, so a later call can still set it.
     */
    public static void setContext(Context _context) {
        if (context == null) {
            context = _context;
        }
    }

    /**
     * Every public directory getter reaches this check, directly or through getDownloadDir,
     * getFilesSubDir or getCacheDir, so a missing context fails here instead of with a
     * NullPointerException deeper in.
     */
    private static void checkInitialized() {
        if (context == null) {
            throw new IllegalStateException("ConnectionUtils not initialized");
        }
    }

    private StorageUtils() {
    }

    /**
     * A null name asks for the root of the app's external files directory, and the fallback for it
     * is Android/data/<package>/files with no subfolder.
     */
    private static File getFilesDirOrFallback(String name) {
        File dir = context.getExternalFilesDir(name);
        return dir != null ? dir : getFallbackDir("files", name);
    }

    private static File getCacheDirOrFallback() {
        File dir = context.getExternalCacheDir();
        return dir != null ? dir : getFallbackDir("cache", null);
    }

    /**
     * Builds <external storage>/Android/data/<package>/<name>, adding /<subFolder> when it is
     * non-null. For example, "cache" with a null subFolder gives .../Android/data/<package>/cache,
     * which is created if absent.
     */
    private static File getFallbackDir(String name, String subFolder) {
        File dir = new File(new File(new File(new File(Environment.getExternalStorageDirectory(), "Android"),
                "data"), getContext().getPackageName()), name);
        if (subFolder != null) {
            dir = new File(dir, subFolder);
        }
        if(!dir.exists()){
            dir.mkdirs();
        }
        return dir;
    }

    public static File getDownloadDir() {
        checkInitialized();
        return getFilesDirOrFallback(Environment.DIRECTORY_DOWNLOADS);
    }

    public static File getFilesSubDir(String dir) {
        checkInitialized();
        File subDir = new File(getFilesDirOrFallback(null), dir);
        if (!subDir.exists()) {
            subDir.mkdirs();
        }
        return subDir;
    }

    public static File getDownloadFile(String name) {
        return new File(getDownloadDir(), name);
    }

    public static File getFilesFile(String subDir, String name) {
        return new File(getFilesSubDir(subDir), name);
    }

    public static File getCacheDir() {
        checkInitialized();
        return getCacheDirOrFallback();

    }

    public static File getCacheFile(String fileName) {
        return new File(getCacheDir(), fileName);
    }

    public static File getCacheSubDir(String dir) {
        File cacheDir = getCacheDir();
        File cacheSubDir = new File(cacheDir, dir);
        if (!cacheSubDir.exists()) {
            cacheSubDir.mkdirs();
        }
        return cacheSubDir;
    }

    public static File getCacheSubFile(String subDir, String fileName) {
        return new File(getCacheSubDir(subDir), fileName);
    }

    /**
     * 获取总的存储空间
     */
    public static long getTotalSpace(String dir) {
        // -1 means StatFs could not be built or queried for dir, which keeps a failure apart from
        // a real size of 0.
        long totalSpace = -1;
        try {
            StatFs statFs = new StatFs(dir);
            // Before API 18 only the int getters exist. Each value is widened to long before the
            // multiply, so 4096-byte blocks times 1,000,000 blocks gives 4,096,000,000 without int
            // overflow.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                long blockSize = statFs.getBlockSize();
                long blockCount = statFs.getBlockCount();
                totalSpace = blockSize * blockCount;
            } else {
                long blockSize = statFs.getBlockSizeLong();
                long blockCount = statFs.getBlockCountLong();
                totalSpace = blockSize * blockCount;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return totalSpace;
    }

    /**
     * 获取可用的存储空间
     */
    public static long getAvailableSpace(String dir) {
        long availableSpace = -1;
        try {
            StatFs statFs = new StatFs(dir);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                long blockSize = statFs.getBlockSize();
                long blocks = statFs.getAvailableBlocks();
                availableSpace = blockSize * blocks;
            } else {
                long blockSize = statFs.getBlockSizeLong();
                long blocks = statFs.getAvailableBlocksLong();
                availableSpace = blockSize * blocks;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return availableSpace;
    }

    /**
     * 获取文件大小
     *
     * @return 文件大小，如果文件不存在或者不是文件，则返回0
     */
    public static long getFileSize(String filePath) {
        long size = 0;
        File file = new File(filePath);
        if (file.exists() && file.isFile()) {
            size = file.length();
        }
        return size;
    }


    /**
     * 判断外部存储是否可用
     *
     * @return true, 可用, false 不可用。
     */
    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts, so a read-only mount (MEDIA_MOUNTED_READ_ONLY) returns false.
        return state.equals(Environment.MEDIA_MOUNTED);
    }
}
