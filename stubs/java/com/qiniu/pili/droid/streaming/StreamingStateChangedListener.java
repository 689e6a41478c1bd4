// Stand-in for the Qiniu Pili streaming SDK (not served by any registry): state callback.
package com.qiniu.pili.droid.streaming;

public interface StreamingStateChangedListener {
    void onStateChanged(StreamingState state, Object extra);
}
