// Stand-in for the Qiniu Pili streaming SDK (not served by any registry): the states the streaming manager reports.
package com.qiniu.pili.droid.streaming;

public enum StreamingState {
    UNKNOWN,
    PREPARING,
    READY,
    STREAMING,
    IOERROR,
    OPEN_CAMERA_FAIL,
    AUDIO_RECORDING_FAIL
}
