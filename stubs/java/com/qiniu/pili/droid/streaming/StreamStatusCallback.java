// Stand-in for the Qiniu Pili streaming SDK (not served by any registry): stream statistics callback.
package com.qiniu.pili.droid.streaming;

public interface StreamStatusCallback {
    void notifyStreamStatusChanged(StreamingProfile.StreamStatus status);
}
