// Stand-in for the lzyzsd JsBridge library (not served by any registry): the callback that carries a
// response back across the bridge.
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {

    void onCallBack(String data);
}
