// Stand-in for the lzyzsd JsBridge library (not served by any registry): e_2 is CallBackFunction under
// its obfuscated name, as the app's web helpers import it; a(data) is onCallBack(data). Every
// response callback the bridge hands to a BridgeHandler is an e_2.
package com.github.lzyzsd.jsbridge;

public interface e_2 extends CallBackFunction {

    void a(String data);

    @Override
    default void onCallBack(String data) {
        a(data);
    }
}
