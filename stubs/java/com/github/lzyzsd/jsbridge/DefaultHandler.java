// Stand-in for the lzyzsd JsBridge library (not served by any registry): the handler for messages
// that name no handler; it answers with an empty response.
package com.github.lzyzsd.jsbridge;

public class DefaultHandler implements BridgeHandler {

    @Override
    public void handler(String data, CallBackFunction function) {
        if (function != null) {
            function.onCallBack("");
        }
    }
}
