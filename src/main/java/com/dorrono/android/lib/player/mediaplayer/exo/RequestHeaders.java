package com.dorrono.android.lib.player.mediaplayer.exo;

import android.text.TextUtils;

import com.google.android.exoplayer.SampleSource;

/**
 * The cookie and referer a site wants on every request of a stream. Empty values are not sent.
 */
public class RequestHeaders {

    private final String cookie;
    private final String referer;

    public RequestHeaders(String cookie, String referer) {
        this.cookie = cookie;
        this.referer = referer;
    }

    public void applyTo(SampleSource source) {
        if (!TextUtils.isEmpty(cookie)) {
            source.setRequestProperty("Cookie", cookie);
        }
        if (!TextUtils.isEmpty(referer)) {
            source.setRequestProperty("Referer", referer);
        }
    }
}
