/*
 * Loads the room info for a live fragment through a RetryModule that waits a fixed delay between
 * attempts. load shows the loading view, makes a fresh deferred and hands it to the retry module,
 * whose request factory sends a request only while that deferred is still pending. Each attempt
 * sends the subclass's HttpRequest and parses the response data into the subclass's type argument
 * with fastjson. Rejecting the attempt's locker leaves the outcome to the retry module, while
 * rejecting the deferred ends the whole load. The final result goes to fragment.onRoomInfo unless
 * the view is gone.
 */
package com.dorrono.libs.vmovierlive.balance;

import android.support.annotation.MainThread;
import android.support.annotation.Nullable;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.zalneno.magicbox.res.R;
import com.dorrono.android.lib.http.ApiRequest;
import com.dorrono.android.lib.http.RequestParams;
import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.http.HttpRequest;
import com.dorrono.libs.magicbaselib.utils.http.HttpResponse;
import com.dorrono.libs.magicbaselib.utils.view.dialog.ConfirmDialog;
import com.dorrono.libs.vmovierlive.fragment.BaseLiveFragment;
import com.dorrono.libs.vmovierlive.network.Logger2;
import com.dorrono.libs.vmovierlive.network.RetryModule;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import me.tangye.utils.async.Promise;
import me.tangye.utils.async.PromiseFactory;
import me.tangye.utils.async.resolver.DoneResolver;
import me.tangye.utils.async.resolver.PromiseDeferred;

/**
 * 用于加载后台创建的直播房间信息
 */
public abstract class RoomInfoLoader<T> {

    /**
     * A response with this status code is mapped to TaskNotCreatedException and ends the load.
     */
    private static final int ERROR_CODE_TASK_NOT_FOUND = -1;

    private static final String TAG = RoomInfoLoader.class.getSimpleName();

    private BaseLiveFragment<T> fragment;

    private HttpRequest requestDialogTask;
    private RetryModule<T> requestManager;
    /**
     * Replaced by each load, and read by the request factory and the response handler to decide
     * whether the load is still pending.
     */
    private PromiseDeferred<T> deferred;

    private ConfirmDialog startDialog;

    protected RoomInfoLoader(BaseLiveFragment<T> fragment) {
        this.fragment = fragment;
        // createRequestFactory is called here, before any subclass constructor body has run, so an
        // override must not rely on subclass fields.
        requestManager = new RetryModule<T>(this.fragment.getActivity(), createRequestFactory(), RetryModule.RetryStrategy.FIXED_DELAY_3S);
    }

    /**
     * 基础属性引用过了需要手动去除,离开页面
     */
    public void release() {
        // load must not be called after this. A result that arrives later is dropped by the null
        // check in load's callback.
        fragment = null;
        requestManager = null;
    }

    /**
     * fragment内调用，实现获取后台创建的直播任务并同步数据命令
     */
    @MainThread
    public Promise<T> load() {
        View v = fragment.getView() == null ? null : fragment.getView().findViewById(R.id.vmlivelib_loading);
        if (v != null) {
            v.setVisibility(View.VISIBLE);
        }

        deferred = PromiseDeferred.make();
        // With no view, the returned promise is already rejected and onRoomInfo is not called.
        if (fragment.getView() == null) {
            deferred.reject(new IllegalStateException("fragment view is destroyed"));
            return deferred.promise();
        }
        // The callback gets either an exception or the parsed room. It is skipped once release has
        // run or the view is destroyed.
        return requestManager.execute(deferred).done(new DoneResolver<T, Void>() {
            @Override
            public void callback(Exception e, T info) {
                if (fragment == null || fragment.getView() == null) {
                    MagicLog.debug(TAG, "fragment view is destroyed onHandleRoomInfo");
                } else {
                    fragment.onRoomInfo(e, info);
                }
            }
        });
    }


    public abstract boolean needsStartDialog();

    @MainThread
    public void cancel() {
        // This stops the in-flight request. Clearing the deferred makes the request factory skip
        // any later attempt.
        if (requestDialogTask != null) {
            requestDialogTask.cancel();
            requestDialogTask = null;
        }

        if (deferred != null) {
            deferred.reject(new InterruptedException("终止"));
            deferred = null;
        }

    }

    /**
     * 仅在本次加载尚未结束时才发出请求
     */
    protected PromiseFactory<T> createRequestFactory() {
        return new PromiseFactory<T>() {
            @Override
            public void run(Promise.Locker<T> locker) {
                // A load that has already resolved or been rejected, or one cleared by cancel,
                // sends no new request.
                if (deferred != null && !deferred.done()) {
                    Logger2.debug(TAG, "run requestFunction");
                    requestRoomInfo(locker);
                } else {
                    Logger2.debug(TAG, "no need to run request");
                }
            }
        };
    }

    private void requestRoomInfo(final Promise.Locker<T> locker) {
        Logger2.debug(TAG, "request now");
        requestDialogTask = createRequestTask();

        requestDialogTask.send(new ApiRequest.ResponseListener<HttpResponse>() {
            @Override
            public void onSuccess(int requestId, HttpResponse response, RequestParams requestParams) {
                if (response.success) {
                    Logger2.debug(TAG, "successfully fetch room info");
                    // Resolved from the runtime class each time, for example AnchorLiveRoomBean
                    // for a subclass declared with that type argument.
                    Class<T> type = getGenericType(RoomInfoLoader.this);
                    if (type != null) {
                        try {
                            T room = JSON.parseObject(response.data.toString(), type);
                            locker.resolve(room);
                        } catch (Exception e) {
                            // A parse error rejects the whole load rather than the attempt, so no
                            // further attempt sends a request.
                            deferred.reject(e);
                        }
                    } else {
                        deferred.reject(new RuntimeException("cannot get the generic class type"));
                    }
                } else {
                    Logger2.info(TAG, response.message);
                    // Example: status -1 ends the load with TaskNotCreatedException. Status 500
                    // with message "err" rejects the attempt with "500 err".
                    if (response.statusCode == ERROR_CODE_TASK_NOT_FOUND){
                        deferred.reject(new TaskNotCreatedException("直播任务未创建..."));
                    }else{
                        locker.reject(new Exception(response.statusCode + " " + response.message));
                    }
                }
            }

            @Override
            public void onFailure(int requestId, String response, int error, RequestParams requestParams) {
                // Transport failures reject only the attempt, in the form "error response".
                locker.reject(new Exception(error + " " + response));
            }
        });

    }

    private void showStartDialog(final Promise.Locker<T> locker) {
        if (startDialog == null) {
            startDialog = ConfirmDialog.create(fragment.getActivity());
            startDialog.setTitle("直播提示");
            startDialog.setMessage("确认开始正式直播?");
            startDialog.setNegativeText("确认");
            startDialog.setPositiveText("取消");
            startDialog.setListener(new ConfirmDialog.ConfirmListener() {

                @Override
                public void onNegativeClick() {
                }

                @Override
                public void onPositiveClick() {
                }

            });
        }
        startDialog.show();
    }

    /**
     * 获取子类声明的泛型参数类型
     */
    @Nullable
    private Class<T> getGenericType(Object object) {
        // The runtime class must directly extend RoomInfoLoader with a concrete class as its
        // argument; otherwise the type cannot be read from it.
        Type superClass = object.getClass().getGenericSuperclass();
        Type[] list = ((ParameterizedType) superClass).getActualTypeArguments();
        if (list.length > 0) {
            return (Class<T>) list[0];
        }
        return null;
    }

    /**
     * 由子类创建获取房间信息的请求
     */
    protected abstract HttpRequest createRequestTask();

    /**
     * A distinct type, so callers can tell a missing live task apart from other load failures.
     */
    public static class TaskNotCreatedException extends IllegalStateException{
        public TaskNotCreatedException(String msg){
            super(msg);
        }
    }

}
