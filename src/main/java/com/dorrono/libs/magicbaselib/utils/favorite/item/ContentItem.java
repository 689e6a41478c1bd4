/*
 * Favorite entry that extends the comment model with an attached video detail, the plugin that
 * provides it, and a content-type flag. isVideo checks that flag against the "1"/"0" constants
 * defined on SyncState.
 */
package com.dorrono.libs.magicbaselib.utils.favorite.item;

import com.dorrono.libs.magicbaselib.utils.comment.CommentInfo;
import com.dorrono.libs.magicbaselib.utils.comment.PluginInfo;
import com.dorrono.libs.magicbaselib.utils.video.PlainVideoDetail;

public class ContentItem extends CommentInfo {

    public static final String CONTENT_TYPE_KEY = "content_type";

    private PlainVideoDetail holder;

    private PluginInfo provider;

    private String contentType2;

    public String getContentType2() {
        return contentType2;
    }

    public void setContentType2(String contentType2) {
        this.contentType2 = contentType2;
    }

    public PlainVideoDetail getHolder() {
        return holder;
    }

    public void setHolder(PlainVideoDetail holder) {
        this.holder = holder;
    }

    public PluginInfo getProvider() {
        return provider;
    }

    public void setProvider(PluginInfo provider) {
        this.provider = provider;
    }

    /**
     * contentType2 must be set before this is called, because equals is invoked on it; only the
     * exact string "1" counts as a video.
     */
    public boolean isVideo() {
        return contentType2.equals(SyncState.VALUE_TRUE);
    }

}
