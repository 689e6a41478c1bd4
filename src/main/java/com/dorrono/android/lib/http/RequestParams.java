/*
 * Holds per-request options as a string-keyed map built on WeakHashMap, with chaining setters and
 * typed getters that fall back to a default when a key is absent.
 */
package com.dorrono.android.lib.http;

import java.util.WeakHashMap;

public class RequestParams extends WeakHashMap<String, Object> {

    /**
     * Returns this, so options can be chained, e.g. new RequestParams().with("a", 1).with("b",
     * true).
     */
    public RequestParams with(String key, Object val) {
        super.put(key, val);
        return this;
    }

    @SuppressWarnings({"UnusedReturnValue", "unused"})
    public RequestParams withAll(RequestParams params) {
        for (String key : params.keySet()) {
            put(key, params.get(key));
        }
        return this;
    }

    @SuppressWarnings("unused")
    public boolean getBoolean(String key, boolean def) {
        return get(key)!=null ? (Boolean) get(key) : def;
    }

    @SuppressWarnings("unused")
    public int getInt(String key, int def) {
        // The value is cast to Integer, so storing 5L under the key makes this throw
        // ClassCastException instead of returning the default.
        return get(key)!=null ? (Integer) get(key) : def;
    }

    @SuppressWarnings("unused")
    public Long getLong(String key, long def) {
        // Returns a boxed Long; the primitive default is autoboxed when the key is absent.
        return get(key)!=null ? (Long)get(key) : def;
    }

    @SuppressWarnings("unused")
    public String getString(String key) {
        return get(key)!=null ? (String)get(key) : null;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        for (String key : keySet()) {
            Object val = get(key);
            builder.append(key).append(": ").append(val).append("\n");
        }
        return builder.toString();
    }
}
