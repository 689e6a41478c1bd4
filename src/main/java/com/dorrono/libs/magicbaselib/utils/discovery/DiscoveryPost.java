/*
 * Represents one entry of the discovery feed, extending the video detail type with feed-specific
 * fields. The key constants name the JSON fields the parser reads, and contentType decides whether
 * video details are copied in. A post built with the default constructor, with every field null,
 * serves as the banner-row placeholder.
 */
package com.dorrono.libs.magicbaselib.utils.discovery;

import com.dorrono.libs.magicbaselib.utils.video.VideoDetail;

public class DiscoveryPost extends VideoDetail {
    public final static String KEY_ID = "id";
    public final static String KEY_TITLE = "title";
    public final static String KEY_CONTENT_TYPE = "content_type";
    public final static String KEY_LINK = "link";
    public final static String KEY_COVER = "cover";
    public final static String KEY_ORDER_ID = "orderid";
    public final static String KEY_FIND_ID = "find_id";

    /**
     * The parser defaults a missing content_type to "0", so posts without that key are treated as
     * video posts.
     */
    public final static String CONTENT_TYPE_VIDEO = "0";
    public final static String CONTENT_TYPE_OTHER = "1";

    private String id;
    private String title;
    private String link;
    private String cover;
    private String orderId;
    private String findId;
    private String contentType;

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Title is kept in this class's own field, so getTitle returns only what setTitle stored here.
     */
    @Override
    public String getTitle() {
        return this.title;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getFindId() {
        return findId;
    }

    public void setFindId(String findId) {
        this.findId = findId;
    }

    /**
     * Prints the inherited videoId, the content type, the cover and the link (under the "content"
     * label), then appends the superclass's text.
     */
    @Override
    public String toString() {
        return " videoId: " + videoId +
                " type: " + contentType +
                " cover: " + cover +
                " content" + link +
                super.toString();
    }
}
