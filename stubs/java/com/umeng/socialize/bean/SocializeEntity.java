// Stand-in for the Umeng social (share and sign-in) SDK (not served by any registry): plain, a share reports success to its listener; a sign-in completes only for an account given with UMServiceFactory.setSignInAccount, else reports cancel.
package com.umeng.socialize.bean;

import com.umeng.socialize.media.UMediaObject;

/** What the service shares: the text and the media set on it. */
public class SocializeEntity {
    private String shareContent;
    private UMediaObject media;

    public String getShareContent() {
        return shareContent;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public UMediaObject getMedia() {
        return media;
    }

    public void setMedia(UMediaObject media) {
        this.media = media;
    }
}
