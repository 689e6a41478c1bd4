package com.dorrono.android.lib.player.mediaplayer.exo.internal;

import android.content.Context;
import android.net.Uri;

import java.util.Map;

/**
 * SmoothStreaming manifests (.ism), with the caller's request headers.
 */
public class SmoothStreamingSource implements ExoPlayerImpl.SampleSource {

    private final Context context;
    private final String userAgent;
    private final String url;
    private final Map<String, String> headers;

    public SmoothStreamingSource(Context context, String userAgent, String url, Map<String, String> headers) {
        this.context = context;
        this.userAgent = userAgent;
        this.url = url;
        this.headers = headers;
    }

    @Override
    public com.google.android.exoplayer.SampleSource open() {
        com.google.android.exoplayer.SampleSource source =
                new com.google.android.exoplayer.SampleSource(context, Uri.parse(url), userAgent);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                source.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        return source;
    }
}
