/*
 * Short summary of a video (id, title and cover URL) held in VideoDetail's featured and related
 * lists. All three fields start null and print as "null" in toString.
 */
package com.dorrono.libs.magicbaselib.utils.video;

public class VideoBrief {

    protected String videoId;
    protected String title;
    protected String coverUrl;

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    @Override
    public String toString() {
        return " videoId: " + videoId + " title: " + title + " coverUrl: " + coverUrl;
    }
}
