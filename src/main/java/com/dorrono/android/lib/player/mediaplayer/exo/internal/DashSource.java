package com.dorrono.android.lib.player.mediaplayer.exo.internal;

import android.content.Context;
import android.net.Uri;

import com.dorrono.android.lib.player.mediaplayer.exo.ChunkEvaluator;

/**
 * DASH manifests (.mpd). The evaluator is for choosing among the manifest's representations; the
 * ExoPlayer stand-in hands the manifest to the platform player whole, so it has none to choose from.
 */
public class DashSource implements ExoPlayerImpl.SampleSource {

    private final Context context;
    private final String userAgent;
    private final String url;

    public DashSource(Context context, String userAgent, String url, ChunkEvaluator evaluator) {
        this.context = context;
        this.userAgent = userAgent;
        this.url = url;
    }

    @Override
    public com.google.android.exoplayer.SampleSource open() {
        return new com.google.android.exoplayer.SampleSource(context, Uri.parse(url), userAgent);
    }
}
