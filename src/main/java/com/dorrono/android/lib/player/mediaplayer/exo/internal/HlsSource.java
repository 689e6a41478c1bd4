/*
 * Keeps a playlist's context, user agent, URL and header map until ExoPlayerImpl.prepare calls
 * open, which builds a new engine SampleSource from them and sets each header through
 * RequestHeaders; a null map sets none.
 */
package com.dorrono.android.lib.player.mediaplayer.exo.internal;

import android.content.Context;
import android.net.Uri;

import com.dorrono.android.lib.player.mediaplayer.exo.RequestHeaders;

import java.util.Map;

/**
 * HLS playlists (.m3u8), with the caller's request headers.
 */
public class HlsSource implements ExoPlayerImpl.SampleSource {

    private final Context context;
    private final String userAgent;
    private final String url;
    private final Map<String, String> headers;

    public HlsSource(Context context, String userAgent, String url, Map<String, String> headers) {
        this.context = context;
        this.userAgent = userAgent;
        this.url = url;
        this.headers = headers;
    }

    @Override
    public com.google.android.exoplayer.SampleSource open() {
        // The URL string is parsed into a Uri on each call of open.
        com.google.android.exoplayer.SampleSource source =
                new com.google.android.exoplayer.SampleSource(context, Uri.parse(url), userAgent);
        new RequestHeaders(headers).applyTo(source);
        return source;
    }
}
