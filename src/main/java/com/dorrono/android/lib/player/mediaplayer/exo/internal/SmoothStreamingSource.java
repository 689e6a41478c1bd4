/*
 * Keeps a manifest's context, user agent, URL and a ready RequestHeaders until
 * ExoPlayerImpl.prepare calls open, which builds a new engine SampleSource, parsing the URL, and
 * lets the RequestHeaders set its headers.
 */
package com.dorrono.android.lib.player.mediaplayer.exo.internal;

import android.content.Context;
import android.net.Uri;

import com.dorrono.android.lib.player.mediaplayer.exo.RequestHeaders;

/**
 * SmoothStreaming manifests (.ism), with the caller's request headers.
 */
public class SmoothStreamingSource implements ExoPlayerImpl.SampleSource {

    private final Context context;
    private final String userAgent;
    private final String url;
    private final RequestHeaders requestHeaders;

    public SmoothStreamingSource(Context context, String userAgent, String url, RequestHeaders requestHeaders) {
        this.context = context;
        this.userAgent = userAgent;
        this.url = url;
        this.requestHeaders = requestHeaders;
    }

    @Override
    public com.google.android.exoplayer.SampleSource open() {
        com.google.android.exoplayer.SampleSource source =
                new com.google.android.exoplayer.SampleSource(context, Uri.parse(url), userAgent);
        // requestHeaders must not be null here; a RequestHeaders made from a null map is the way
        // to send no headers.
        requestHeaders.applyTo(source);
        return source;
    }
}
