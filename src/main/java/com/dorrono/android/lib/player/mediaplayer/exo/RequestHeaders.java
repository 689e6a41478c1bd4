package com.dorrono.android.lib.player.mediaplayer.exo;

import com.google.android.exoplayer.SampleSource;

import java.util.Map;

/**
 * The caller's request headers, set on every request of a stream. No map sends none.
 */
public class RequestHeaders {

    private final Map<String, String> headers;

    public RequestHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public void applyTo(SampleSource source) {
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                source.setRequestProperty(header.getKey(), header.getValue());
            }
        }
    }
}
