// Stand-in for the Qiniu Pili streaming SDK (not served by any registry): encoding and publishing profile; only the publish URL is used (the simulation encodes nothing).
package com.qiniu.pili.droid.streaming;

import com.qiniu.android.dns.DnsManager;

import java.net.URI;
import java.net.URISyntaxException;

public class StreamingProfile {

    public enum EncoderRCModes {
        BITRATE_PRIORITY
    }

    public static class AudioProfile {
        /**
         * The constructors of these nested profiles ignore their arguments, unlike the SDK.
         */
        public AudioProfile(int sampleRate, int bitrate) {
        }
    }

    public static class VideoProfile {
        public VideoProfile(int fps, int bitrate, int maxKeyFrameInterval) {
        }
    }

    public static class AVProfile {
        public AVProfile(VideoProfile videoProfile, AudioProfile audioProfile) {
        }
    }

    public static class StreamStatusConfig {
        public StreamStatusConfig(int intervalSeconds) {
        }
    }

    public static class SendingBufferProfile {
        public SendingBufferProfile(float lowThreshold, float highThreshold, float durationLimit,
                                    long lowThresholdTimeout) {
        }
    }

    /** The statistics handed to StreamStatusCallback. */
    public static class StreamStatus {
    }

    private URI publishUrl;

    /**
     * This setter and the others up to setSendingBufferProfile ignore their arguments, unlike the
     * SDK, where they shape encoding and sending.
     */
    public StreamingProfile setVideoQuality(int quality) {
        return this;
    }

    public StreamingProfile setAudioQuality(int quality) {
        return this;
    }

    public StreamingProfile setEncodingSizeLevel(int level) {
        return this;
    }

    public StreamingProfile setEncoderRCMode(EncoderRCModes mode) {
        return this;
    }

    public StreamingProfile setAVProfile(AVProfile profile) {
        return this;
    }

    public StreamingProfile setDnsManager(DnsManager manager) {
        return this;
    }

    public StreamingProfile setStreamStatusConfig(StreamStatusConfig config) {
        return this;
    }

    public StreamingProfile setSendingBufferProfile(SendingBufferProfile profile) {
        return this;
    }

    /** Checks the URL's syntax; a null URL clears it. */
    public StreamingProfile setPublishUrl(String url) throws URISyntaxException {
        this.publishUrl = url == null ? null : new URI(url);
        return this;
    }

    boolean hasPublishUrl() {
        return publishUrl != null;
    }
}
