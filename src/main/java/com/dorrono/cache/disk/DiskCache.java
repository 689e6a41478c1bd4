/*
 * Stores strings on disk through Glide's DiskLruCache, one value per entry at index 0, under the
 * hex MD5 of the caller's key. The constructor opens the cache from a CacheConfig. If open throws
 * IOException the field stays null, and get, put and close then do nothing. contains and
 * getOrDefault are built on get.
 */
package com.dorrono.cache.disk;

import android.text.TextUtils;

import com.dorrono.cache.Cache;
import com.dorrono.cache.CacheConfig;
import com.dorrono.log.Logger2;
import com.bumptech.glide.disklrucache.DiskLruCache;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DiskCache implements Cache {

    public static final int VALUE_INDEX = 0;
    private static final String TAG = DiskCache.class.getSimpleName();

    private DiskLruCache diskLruCache;


    public DiskCache(CacheConfig config) {

        try {
            diskLruCache = DiskLruCache.open(config.getDirectory(), config.getAppVersion(), config.getValueCount
                    (), config.getMaxSize());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A miss, a failed open and a read error all give null; a hit returns the whole string from
     * index 0.
     */
    @Override
    public String get(String key) {
        String result = null;

        if (diskLruCache != null) {
            DiskLruCache.Value snapshot = null;

            try {
                String itemKey = hashKey(key);

                snapshot = diskLruCache.get(itemKey);
                if (snapshot != null) {
                    result = snapshot.getString(VALUE_INDEX);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    @Override
    public String getOrDefault(String key, String def) {
        String result = get(key);
        if (!TextUtils.isEmpty(result)) {
            return result;
        }

        return def;
    }

    @Override
    public boolean put(String key, String value) {
        boolean success = false;

        // Empty or null values are rejected before the disk is touched, so put never stores an
        // empty string, and contains can treat empty as absent.
        if (TextUtils.isEmpty(value)) {
            Logger2.error(TAG, "写入字符串为空...");
            return success;
        }

        if (diskLruCache != null) {
            try {
                String itemKey = hashKey(key);

                // DiskLruCache returns null here while another edit of the same entry is open, and
                // put then reports false without writing.
                DiskLruCache.Editor editor = diskLruCache.edit(itemKey);
                if (editor != null) {
                    try {
                        editor.set(VALUE_INDEX, value);
                        editor.commit();
                    } finally {
                        // After a commit this does nothing; if set threw, it aborts the edit so
                        // the entry is not left open.
                        editor.abortUnlessCommitted();
                    }
                    // The journal is flushed on every write. An IOException here still leaves
                    // success false even though the commit went through.
                    diskLruCache.flush();
                    success = true;
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return success;

    }

    @Override
    public long getSize() {
        return diskLruCache.size();
    }

    @Override
    public long getCapacity() {
        return diskLruCache.getMaxSize();
    }

    @Override
    public boolean contains(String key) {
        String cache = get(key);
        return !TextUtils.isEmpty(cache);
    }

    @Override
    public void close() {
        if (diskLruCache != null) {
            try {
                diskLruCache.close();
                diskLruCache = null;
            } catch (IOException e) {
                Logger2.error(TAG, "关闭DiskLruCache失败...");
                e.printStackTrace();
            }
        }
    }

    private String hashKey(String key) {
        String cacheKey;
        try {
            final MessageDigest mDigest = MessageDigest.getInstance("MD5");
            // A 16-byte MD5 digest becomes a 32-character lowercase hex string.
            mDigest.update(key.getBytes());
            cacheKey = bytesToHex(mDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            cacheKey = String.valueOf(key.hashCode());
        }

        return cacheKey;
    }

    /**
     * 将字节数据转成16进制字符串
     */
    private String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF maps the signed byte to 0..255, so byte -1 gives "ff", and byte 10
            // gives "a", which is padded to "0a" below.
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1) {
                sb.append('0');
            }

            sb.append(hex);
        }
        return sb.toString();
    }
}
