/*
 * Carries what a live room is shared with: title, description, the linked page and a cover picture
 * address. They are plain fields with getters and setters. Without a toString override, printing
 * it gives only the default Object text of class name and hash.
 */
package com.dorrono.libs.vmovierlive.bean;

/**
 * 直播房间的分享信息, the room's "share_info" object.
 */

public class ShareInfoBean {

    private String title;                                  //分享标题
    private String description;                            //分享描述
    private String link;                                   //分享链接
    private String cover;                                  //分享图片

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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
}
