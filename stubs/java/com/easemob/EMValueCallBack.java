// Stand-in for the Easemob chat SDK (not served by any registry): in-process replacement.
package com.easemob;

public interface EMValueCallBack<T> {
    void onSuccess(T value);

    void onError(int error, String errorMsg);
}
