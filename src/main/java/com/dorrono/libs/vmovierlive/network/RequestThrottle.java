/*
 * Spaces out requests that share a string key. getOrCreate keeps one instance per key in a static
 * map, so every caller using that key shares the same last-request time. throttle wraps a
 * PromiseFactory so that each run first waits out the rest of the interval, then records its start
 * and does the real work.
 */
package com.dorrono.libs.vmovierlive.network;

import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

import me.tangye.utils.async.Promise;
import me.tangye.utils.async.PromiseFactory;

/**
 * 请求节流控制器
 * 用于控制同一Key的请求间隔，防止短时间内频繁请求
 */
public class RequestThrottle {
    private long lastRequestTime;
    private long intervalMs;
    private static final Map<String, RequestThrottle> instances = new HashMap<>();

    private RequestThrottle() {
    }

    @Nullable
    public static RequestThrottle find(String key) {
        return instances.get(key);
    }

    /**
     * 获取或创建节流控制器
     * @param key 请求唯一标识
     * @param intervalMs 最小请求间隔(毫秒)
     */
    @NonNull
    public static RequestThrottle getOrCreate(String key, long intervalMs) {
        RequestThrottle throttle = instances.get(key);
        if (throttle == null) {
            throttle = new RequestThrottle();
            instances.put(key, throttle);
        }
        // Overwritten on every call, so the latest caller's interval applies to everyone who
        // shares the key.
        throttle.intervalMs = intervalMs;
        return throttle;
    }

    /**
     * 获取距下次允许请求的延迟时间
     * @return 延迟毫秒数，0表示无需等待
     */
    public long getRemainingDelay() {
        // Example: with an interval of 1000, a last request at 10000 and now at 10300, elapsed is
        // 300 and the wait is 700. Before any markRequest the start is 0, so the wait is usually
        // 0.
        long elapsed = SystemClock.elapsedRealtime() - lastRequestTime;
        long remaining = intervalMs - elapsed;
        return remaining >= 0 ? remaining : 0;
    }

    /**
     * 标记请求发起时间
     */
    public void markRequest() {
        lastRequestTime = SystemClock.elapsedRealtime();
    }

    /**
     * 创建受节流控制的 PromiseFactory
     * 
     * @param factory 原始 PromiseFactory
     * @return 带节流控制的 PromiseFactory
     */
    public <T> PromiseFactory<T> throttle(@NonNull final PromiseFactory<T> factory) {
        return new PromiseFactory<T>() {
            @Override
            public void run(final Promise.Locker<T> locker) {
                if (locker.done()) {
                    return;
                }
                
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because the promise may have settled during the delay. The
                        // time is marked just before the wrapped factory runs, so spacing is
                        // measured between the starts of requests.
                        if (locker.done()) return;
                        markRequest();
                        factory.run(locker);
                    }
                };
                
                long delay = getRemainingDelay();
                if (delay > 0) {
                    locker.postDelayed(task, delay);
                } else {
                    task.run();
                }
            }
        };
    }
}
