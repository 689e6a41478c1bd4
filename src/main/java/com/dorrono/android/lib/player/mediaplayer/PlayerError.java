/*
 * Wraps a player failure as one integer code, chosen either directly or from an exception's type.
 * The int constructor clamps out-of-range codes to ERROR_UNKNOWN. The exception constructor maps
 * known exception types to codes. setErrorCode overwrites the code without any check.
 */
package com.dorrono.android.lib.player.mediaplayer;

import android.os.Build;
import android.support.annotation.NonNull;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.drm.UnsupportedDrmException;

import java.io.IOException;

/**
 * A wrapped error class
 *
 */

public class PlayerError {

    public static final int ERROR_UNKNOWN = -1000;

    public static final int ERROR_TIMEOUT = -110;

    public static final int ERROR_PLAYBACK = -1001;

    public static final int ERROR_BUFFER = -1002;

    public static final int ERROR_PARSE = -1003;

    public static final int ERROR_IO = -1004;

    public static final int ERROR_NETWORK = -1005;

    public static final int ERROR_MALFORMED = -1007;

    public static final int ERROR_CODEC = -1008;

    public static final int ERROR_DRM = -1009;

    public static final int ERROR_UNSUPPORTED = -1010;

    public static final int ERROR_FORMAT = -1011;

    public static final int ERROR_SOURCE = -1012;

    public static final int ERROR_RENDERER = -1013;

    public static final int ERROR_DECODER = -1014;

    public static final int ERROR_AUDIO = -1015;

    public static final int ERROR_VIDEO = -1016;

    public static final int ERROR_DRM_UNSUPPORTED = -4000;

    public static final int ERROR_DRM_UNSUPPORTED_LEGACY = -4001;

    public static final int ERROR_DECODER_INIT = -4002;

    private int errorCode;

    public PlayerError() {
        this(ERROR_UNKNOWN);
    }

    public PlayerError(int errorCode) {
        // Any code below ERROR_DECODER_INIT is replaced by ERROR_UNKNOWN; for example, -5000
        // becomes -1000 while -110 is kept. Values above the constants, positive ones included,
        // pass through unchanged.
        if(errorCode < ERROR_DECODER_INIT){
            this.errorCode = ERROR_UNKNOWN;
        }else{
            this.errorCode = errorCode;
        }
    }

    public PlayerError(@NonNull Exception e) {
        errorCode = ERROR_UNKNOWN;
        // Checks run in order and the first match wins; an exception matching none keeps
        // ERROR_UNKNOWN. For DRM, the legacy code is chosen only when running below JELLY_BEAN.
        if (e instanceof UnsupportedDrmException) {
            // Special case DRM failures.
            errorCode = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN
                    ? ERROR_DRM_UNSUPPORTED_LEGACY : ERROR_DRM_UNSUPPORTED;
        } else if (e instanceof ExoPlaybackException
                && e.getCause() instanceof MediaCodecTrackRenderer.DecoderInitializationException) {
            // Special case for decoder initialization failures.
            errorCode = ERROR_DECODER_INIT;
        }else if(e instanceof IOException){
            // Any IOException, subclasses included, maps to ERROR_IO.
            errorCode = ERROR_IO;
        }
    }

    @Override
    public String toString() {
        return "the error code is " + errorCode;
    }

    /**
     * Unlike the int constructor, stores the code as given, without clamping.
     */
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getDescription() {
        return buildDescription();
    }

    private String buildDescription() {
        return "";
    }

}
