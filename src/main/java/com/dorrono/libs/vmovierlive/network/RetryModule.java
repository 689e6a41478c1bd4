/*
 * Runs a PromiseFactory task and retries it after each failure until it succeeds or the
 * RetryStrategy gives up; either way it settles a single outer deferred. execute starts the run
 * and adds a done callback that stops the connectivity monitor, drops any pending retry and resets
 * the state so the module can run again. attempt makes one try on a fresh inner deferred. Its
 * reject path asks the strategy whether and when to retry. It then retries directly or, when
 * offline and reconnect is wanted, waits for onConnectivityChanged to call attempt again. execute
 * and attempt are marked for the main thread.
 */
package com.dorrono.libs.vmovierlive.network;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;

import com.dorrono.libs.vmovierlive.network.ConnectivityMonitor.ConnectivityListener;

import me.tangye.utils.async.Promise;
import me.tangye.utils.async.PromiseFactory;
import me.tangye.utils.async.resolver.DirectResolver;
import me.tangye.utils.async.resolver.DoneResolver;
import me.tangye.utils.async.resolver.PromiseDeferred;

/**
 * 重试模块
 * 封装任务的重试逻辑，支持可插拔的重试策略
 *
 * @param <T> 任务返回结果类型
 */
public class RetryModule<T> implements ConnectivityListener {
    
    private static final String TAG = RetryModule.class.getSimpleName();

    /**
     * 重试策略接口
     * 决定何时重试以及重试间隔
     */
    public interface RetryStrategy {
        /**
         * 判断是否应该重试
         *
         * @param retryCount 当前重试次数
         * @param e 导致失败的异常
         * @param connected 网络连接状态
         * @return true 表示需要重试
         */
        boolean shouldRetry(int retryCount, Exception e, boolean connected);

        /**
         * 判断是否需要重连网络
         *
         * @param retryCount 当前重试次数
         * @return true 表示需要等待网络恢复后再重试
         */
        boolean shouldReconnect(int retryCount);

        /**
         * 获取延迟时间（毫秒）
         *
         * @param retryCount 当前重试次数
         * @return 延迟时间，0 表示立即重试
         */
        long getDelay(int retryCount);

        /**
         * 3 秒固定延迟策略
         */
        RetryStrategy FIXED_DELAY_3S = new RetryStrategy() {
            @Override
            public boolean shouldRetry(int retryCount, Exception e, boolean connected) {
                // Together with the fixed 3000 ms delay, this keeps retrying with no limit until
                // the task succeeds.
                return true; // 总是重试
            }

            @Override
            public boolean shouldReconnect(int retryCount) {
                return true; // 需要重连
            }

            @Override
            public long getDelay(int retryCount) {
                return 3000; // 固定 3 秒延迟
            }
        };

        /**
         * 5 秒固定延迟策略
         */
        RetryStrategy FIXED_DELAY_5S = new RetryStrategy() {
            @Override
            public boolean shouldRetry(int retryCount, Exception e, boolean connected) {
                return true;
            }

            @Override
            public boolean shouldReconnect(int retryCount) {
                return true;
            }

            @Override
            public long getDelay(int retryCount) {
                return 5000; // 固定 5 秒延迟
            }
        };

        /**
         * 线性退避策略
         * 延迟随重试次数线性增长
         */
        RetryStrategy LINEAR_BACKOFF = new RetryStrategy() {
            @Override
            public boolean shouldRetry(int retryCount, Exception e, boolean connected) {
                // Called with the count already incremented, so the task runs at most three times.
                return retryCount < 3; // 最多执行 3 次
            }

            @Override
            public boolean shouldReconnect(int retryCount) {
                return true;
            }

            @Override
            public long getDelay(int retryCount) {
                return 2000 * retryCount; // 2秒、4秒
            }
        };
    }

    private final PromiseFactory<T> taskFactory;      // 任务工厂
    private final RetryStrategy strategy;             // 重试策略
    private final ConnectivityMonitor connectivity;   // 网络监听器
    /**
     * Created lazily on the first failure, on the thread running that callback, and reused for
     * every later retry delay.
     */
    private Handler handler = null;                    // Handler
    /**
     * Kept so the done callback can remove a retry that is still waiting on the handler.
     */
    private Runnable retryRunnable = null;            // 重试任务
    /**
     * Non-null while a run is in progress. execute uses it to refuse a second start, and
     * onConnectivityChanged retries against it.
     */
    private PromiseDeferred<T> pendingDeferred = null; // 待处理的 Deferred
    /**
     * The inner deferred of the current try. attempt replaces it on every try, and the done
     * callback rejects it to stop a try that is still running.
     */
    private PromiseDeferred<T> retryDeferred = null;   // 重试的 Deferred
    /**
     * Set to 0 by execute and incremented before each strategy call, so the strategy sees 1 on the
     * first failure.
     */
    private int retryCount = -1;                       // 重试次数（-1 表示未开始）

    /**
     * 构造函数
     *
     * @param context Android 上下文
     * @param taskFactory 任务工厂
     * @param strategy 重试策略
     */
    public RetryModule(Context context, PromiseFactory<T> taskFactory, RetryStrategy strategy) {
        this.taskFactory = taskFactory;
        this.strategy = strategy;
        // The monitor reports back to this module and is registered only while a retry is waiting
        // for the network.
        this.connectivity = new ConnectivityMonitor(context, this);
    }

    /**
     * 启动重试流程（自动创建 PromiseDeferred）
     *
     * @return Promise 对象
     */
    @MainThread
    public Promise<T> execute() {
        return execute(PromiseDeferred.<T>make());
    }

    /**
     * 启动重试流程（使用外部提供的 PromiseDeferred）
     *
     * @param deferred 外部创建的 PromiseDeferred
     * @return Promise 对象
     */
    @MainThread
    public Promise<T> execute(@NonNull final PromiseDeferred<T> deferred) {
        // 检查是否已经执行过
        if (this.pendingDeferred == null) {
            // The count and the deferred are set before attempt, because the task's reject path
            // may read them as soon as it fails.
            this.retryCount = 0;
            this.pendingDeferred = deferred;
            attempt(deferred);
        } else {
            Logger2.warn(TAG, "This RetryModule has been executed!");
            // Passing the same deferred again just returns its promise. Any other deferred is
            // rejected at once, so its caller is not left waiting.
            if (deferred != this.pendingDeferred) {
                deferred.reject(new IllegalStateException("This RetryModule has been executed!"));
            }
            return deferred.promise();
        }
        
        Promise<T> promise = deferred.promise();
        
        // 完成时清理资源
        promise.done(new DoneResolver<T, Void>() {
            @Override
            public void callback(Exception e, T value) {
                // Receives either the error or the value, so this cleanup runs whichever way the
                // run ends.
                connectivity.unregister();
                
                // 清理 Handler 和 Runnable
                if (handler != null && retryRunnable != null) {
                    handler.removeCallbacks(retryRunnable);
                }
                
                // 清理 retryDeferred（如果还在执行）
                if (retryDeferred != null) {
                    // Rejecting the current inner deferred settles a try that is still running.
                    // Any reject handler that follows finds the outer deferred already done and
                    // returns.
                    retryDeferred.reject(new InterruptedException("Retry is done"));
                }
                
                // 清空所有引用
                retryDeferred = null;
                handler = null;
                // Clearing pendingDeferred and resetting the count lets execute start a fresh run
                // later.
                pendingDeferred = null;
                retryCount = -1;
                retryRunnable = null;
            }
        });
        
        return promise;
    }

    /**
     * 执行任务的核心方法
     */
    @MainThread
    private void attempt(final PromiseDeferred<T> deferred) {
        Logger2.debug(TAG, "execute retryCount = " + retryCount);
        
        // 如果已经完成，不再执行
        if (deferred.done()) {
            return;
        }

        // 创建新的 retryDeferred
        this.retryDeferred = PromiseDeferred.make();
        
        // 执行任务
        this.taskFactory.make(retryDeferred)
            .then(new DirectResolver<T, Void>() {
                @Override
                public Void resolve(T value) {
                    Logger2.debug(TAG, "task done");
                    // A success settles the outer deferred at once and touches no retry state.
                    return deferred.resolve(value);
                }

                @Override
                public Void reject(Exception e) {
                    // 如果已经完成，不再处理
                    if (deferred.done()) {
                        return null;
                    }

                    // Example with LINEAR_BACKOFF: the first failure gives 1, a 2000 ms delay and
                    // a retry. The third failure gives 3 and ends the run with that failure's
                    // exception.
                    retryCount++;

                    // 判断是否应该重试
                    if (!strategy.shouldRetry(retryCount, e, connectivity.checkConnected())) {
                        Logger2.debug(TAG, "terminate the retry process");
                        return deferred.reject(e);
                    }

                    // 获取延迟时间
                    final long delay = strategy.getDelay(retryCount);

                    // 创建重试任务
                    retryRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // 再次检查是否已经完成
                            if (deferred.done()) {
                                return;
                            }
                            
                            // 检查网络状态
                            if (!connectivity.checkConnected()) {
                                // Offline: either wait for the monitor, which calls
                                // onConnectivityChanged once the network is back, or retry at once
                                // and let the task fail again.
                                if (strategy.shouldReconnect(retryCount)) {
                                    // 注册网络监听器，等待网络恢复
                                    connectivity.register();
                                } else {
                                    // 直接重试
                                    attempt(deferred);
                                }
                            } else {
                                // 网络正常，直接重试
                                attempt(deferred);
                            }
                        }
                    };

                    if (handler == null) {
                        handler = new Handler();
                    }
                    // 延迟或立即执行重试
                    if (delay > 0) {
                        handler.postDelayed(retryRunnable, delay);
                    } else {
                        // With no delay, the retry runs synchronously inside this reject handler
                        // before the handler returns.
                        retryRunnable.run();
                    }
                    return null;
                }
            });
    }

    /**
     * 网络连接变化回调
     */
    @Override
    public void onConnectivityChanged(boolean isConnected) {
        // Only a change to connected matters. The monitor is removed first so that later
        // broadcasts do not start extra tries.
        if (isConnected) {
            // 网络恢复，取消监听并重试
            this.connectivity.unregister();
            // Null once the run has ended, in which case a late notification starts nothing.
            if (pendingDeferred != null) {
                attempt(pendingDeferred);
            }
        }
    }
}
