/*
 * Defines a string-keyed store of string values with size queries, a defaulting lookup, a presence
 * check and close.
 */
package com.dorrono.cache;

public interface Cache {

    /**
     * 返回缓存容量
     */
    long getSize();

    String get(String key);

    /**
     * 获取缓存
     */
    String getOrDefault(String key, String def);

    /**
     * 返回可用的缓存空间
     */
    long getCapacity();

    /**
     * 判断是否存在缓存
     */
    boolean contains(String key);

    /**
     * 添加缓存
     */
    boolean put(String key, String value);

    void close();
}
