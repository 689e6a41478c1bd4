// Stand-in for the Umeng social (share and sign-in) SDK (not served by any registry): plain, a share reports success to its listener; a sign-in completes only for an account given with UMServiceFactory.setSignInAccount, else reports cancel.
package com.umeng.socialize.media;

import android.content.Context;

/** A share's picture (a URL or a local path), with the title and the link that the share shows. */
public class UMImage implements UMediaObject {
    private final String url;
    private String title;
    private String targetUrl;

    public UMImage(Context context, String url) {
        this.url = url;
    }

    public String toUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }
}
