// Stand-in for the Qiniu Pili streaming SDK (not served by any registry): watermark settings, accepted and unused.
package com.qiniu.pili.droid.streaming;

import android.content.Context;

public class WatermarkSetting {

    public enum WATERMARK_SIZE {
        LARGE
    }

    public WatermarkSetting(Context context) {
    }

    public WatermarkSetting setResourcePath(String path) {
        return this;
    }

    public WatermarkSetting setResourceId(int id) {
        return this;
    }

    public WatermarkSetting setAlpha(int alpha) {
        return this;
    }

    public WatermarkSetting setSize(WATERMARK_SIZE size) {
        return this;
    }

    public WatermarkSetting setCustomPosition(float x, float y) {
        return this;
    }
}
