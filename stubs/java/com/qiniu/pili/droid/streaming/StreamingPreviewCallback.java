// Stand-in for the Qiniu Pili streaming SDK (not served by any registry): camera preview frame callback.
package com.qiniu.pili.droid.streaming;

public interface StreamingPreviewCallback {
    boolean onPreviewFrame(byte[] data, int width, int height);
}
