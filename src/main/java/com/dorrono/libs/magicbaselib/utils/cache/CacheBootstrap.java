/*
 * Sets up the disk data cache on a given thread's looper and returns a promise that settles when
 * setup ends. The setup points `StorageUtils` at the context, takes its `datacache` subdirectory
 * and initialises `CacheManager` with that directory.
 */
package com.dorrono.libs.magicbaselib.utils.cache;

import android.content.Context;
import android.os.HandlerThread;

import com.dorrono.cache.CacheConfig;
import com.dorrono.cache.CacheManager;
import com.dorrono.libs.magicbaselib.utils.storage.StorageUtils;

import java.io.File;

import me.tangye.utils.async.Promise;

public class CacheBootstrap {

    public static Promise<Void> initDataCache(final Context context, HandlerThread ht) {
        return Promise.make(new Promise.DirectFunction<Void>() {
            @Override
            public void run(Promise.Locker<Void> locker) {
                StorageUtils.setContext(context);
                File cacheDir = StorageUtils.getCacheSubDir("datacache");
                CacheConfig cacheConfig = new CacheConfig(context).setDirectory(cacheDir);
                CacheManager.init(context,  cacheConfig);
                // The promise resolves only after `CacheManager.init` has returned, so callers
                // that wait on it see an initialised cache.
                locker.resolve();
            }
        }, ht.getLooper());
    }

}
