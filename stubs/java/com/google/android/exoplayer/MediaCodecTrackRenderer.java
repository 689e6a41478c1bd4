// Stand-in for ExoPlayer r1 (not served by any registry): only the decoder-initialisation error the
// app's PlayerError recognises.
package com.google.android.exoplayer;

public abstract class MediaCodecTrackRenderer {

    public static class DecoderInitializationException extends Exception {

        public DecoderInitializationException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
