/*
 * Implements Cache with nothing stored: every lookup misses, put reports false, both sizes are 0
 * and close does nothing. Callers of the Cache interface therefore see an always-empty cache.
 */
package com.dorrono.cache.disk;

import com.dorrono.cache.Cache;

public class NoOpCache implements Cache {

    @Override
    public String get(String key) {
        return null;
    }

    @Override
    public String getOrDefault(String key, String def) {
        // Always a miss, so returns def.
        return def;
    }

    @Override
    public boolean put(String key, String value) {
        return false;
    }

    @Override
    public long getSize() {
        return 0;
    }

    @Override
    public long getCapacity() {
        return 0;
    }

    @Override
    public boolean contains(String key) {
        return false;
    }

    @Override
    public void close() {

    }
}
