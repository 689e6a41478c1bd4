package com.dorrono.libs.sociallib.emotion;

import java.io.Serializable;

/**
 * Sharing to the social platforms. So far it holds what a share carries: a ShareContent.
 */
public class ShareManager {

    /**
     * What a share shows: title, text, the page it links to and its picture. Serializable so that
     * it can travel in an Intent.
     */
    public static class ShareContent implements Serializable {

        private static final long serialVersionUID = 1L;

        public String title;
        public String text;
        public String targetUrl;
        public String imageUrl;

        public ShareContent(String title, String text, String targetUrl, String imageUrl) {
            this.title = title;
            this.text = text;
            this.targetUrl = targetUrl;
            this.imageUrl = imageUrl;
        }
    }
}
