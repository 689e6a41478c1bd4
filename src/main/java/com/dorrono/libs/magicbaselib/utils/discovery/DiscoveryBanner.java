/*
 * Holds one banner parsed from the discovery feed, plus the JSON keys and type codes the parser
 * reads. The type decides how content is filled: the parser accepts only the three type codes
 * listed here and drops any other banner.
 */
package com.dorrono.libs.magicbaselib.utils.discovery;

public class DiscoveryBanner {
    public final static String KEY_ID = "id";
    public final static String KEY_COVER = "cover";
    public final static String KEY_TITLE = "title";

    public final static String KEY_TYPE = "type";
    /**
     * For type "1" the content is the param object's id, for "2" its url; type "3" is accepted but
     * given no content.
     */
    public final static String TYPE_ID = "1";
    public final static String TYPE_URL = "2";
    public final static String TYPE_EXTERNAL = "3";

    /**
     * These keys are read from the nested "param" object rather than from the banner itself.
     */
    public final static String KEY_PARAM_ID = "id";
    public final static String KEY_URL = "url";

    private String id;
    private String coverUrl;
    private String title;
    private String type;
    private String content;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "id: " + id +
                " coverUrl: " + coverUrl +
                " title: " + title +
                " type: " + type +
                " content: " + content;
    }
}
