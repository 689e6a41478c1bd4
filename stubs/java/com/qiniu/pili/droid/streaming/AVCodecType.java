// Stand-in for the Qiniu Pili streaming SDK (not served by any registry): the encoder choice.
package com.qiniu.pili.droid.streaming;

public enum AVCodecType {
    SW_VIDEO_WITH_SW_AUDIO_CODEC
}
