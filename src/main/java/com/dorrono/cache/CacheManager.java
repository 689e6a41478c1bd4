/*
 * Holds one process-wide Cache, built lazily by init using double-checked locking on the class and
 * a volatile field. Only the first init builds the cache, and the config of any later call is
 * ignored. getInstance throws until init has run, and release closes the cache and clears the
 * field so init can build a new one.
 */
package com.dorrono.cache;

import android.content.Context;
import android.support.annotation.NonNull;

import com.dorrono.cache.disk.DiskCache;

public class CacheManager {

    private static volatile Cache instance;


    public static void init(@NonNull Context context) {
        init(context, null);

    }

    public static void init(@NonNull Context context, CacheConfig config) {
        if (instance == null) {
            synchronized (CacheManager.class) {
                if (instance == null) {

                    CacheConfig actualConfig;

                    if (config == null) {
                        actualConfig = new CacheConfig(context);
                    } else {
                        actualConfig = config;
                    }

                    // 初始化磁盘缓存
                    instance = new DiskCache(actualConfig);
                }
            }
        }

    }

    public static Cache getInstance() {
        if (instance == null) {
            throw new IllegalStateException("未初始化...");
        }

        return instance;
    }

    public static void release() {
        if (instance != null) {
            instance.close();
            instance = null;
        }
    }
}
