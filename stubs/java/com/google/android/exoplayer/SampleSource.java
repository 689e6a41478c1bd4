// Stand-in for ExoPlayer r1 (not served by any registry): the stream a renderer reads. r1 has one
// implementation per format (extractor, DASH, SmoothStreaming, HLS); here one class holds the URI and
// the request headers, since the stand-in engine hands every stream to the platform player.
package com.google.android.exoplayer;

import android.content.Context;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public final class SampleSource {

    final Context context;
    final Uri uri;
    final Map<String, String> requestProperties = new HashMap<>();

    public SampleSource(Context context, Uri uri, String userAgent) {
        this.context = context.getApplicationContext();
        this.uri = uri;
        requestProperties.put("User-Agent", userAgent);
    }

    public void setRequestProperty(String name, String value) {
        requestProperties.put(name, value);
    }
}
