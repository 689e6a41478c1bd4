// Stand-in for ExoPlayer r1 (not served by any registry): the error for DRM the device cannot play.
package com.google.android.exoplayer.drm;

public final class UnsupportedDrmException extends Exception {

    public final int reason;

    public UnsupportedDrmException(int reason) {
        this.reason = reason;
    }
}
