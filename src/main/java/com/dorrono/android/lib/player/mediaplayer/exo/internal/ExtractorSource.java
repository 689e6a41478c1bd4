/*
 * Keeps a file's context, user agent, URI and header map until ExoPlayerImpl.prepare calls open,
 * which builds a new engine SampleSource from them and sets each header on it through
 * RequestHeaders; a null map sets none.
 */
package com.dorrono.android.lib.player.mediaplayer.exo.internal;

import android.content.Context;
import android.net.Uri;

import com.dorrono.android.lib.player.mediaplayer.exo.RequestHeaders;

import java.util.Map;

/**
 * Plain media files (MP4, FLV, MP3 and the like), with the caller's request headers.
 */
public class ExtractorSource implements ExoPlayerImpl.SampleSource {

    private final Context context;
    private final String userAgent;
    /**
     * Taken already parsed, so open passes it on as it is.
     */
    private final Uri uri;
    private final Map<String, String> headers;

    public ExtractorSource(Context context, String userAgent, Uri uri, Map<String, String> headers) {
        this.context = context;
        this.userAgent = userAgent;
        this.uri = uri;
        this.headers = headers;
    }

    @Override
    public com.google.android.exoplayer.SampleSource open() {
        com.google.android.exoplayer.SampleSource source =
                new com.google.android.exoplayer.SampleSource(context, uri, userAgent);
        new RequestHeaders(headers).applyTo(source);
        return source;
    }
}
