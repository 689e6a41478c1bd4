/*
 * Abstract holder for the room fields that the anchor-side and viewer-side room beans share: ids,
 * title, cover, broadcaster, the close and open flags and share info. Plain getters and setters
 * are the only code that touches these fields, and they make no checks, so any field may be null.
 * toString is the only method that looks at the concrete subclass, so that it can also print the
 * address field each subclass adds.
 */
package com.dorrono.libs.vmovierlive.bean;

/**
 * 直播房间信息
 */

public abstract class LiveRoomBean {

    private String liveid;                                 //直播id
    private String title;                                  //直播标题
    private String cover;                                  //封面地址
    private String chatroomId;                             //聊天室id
    private BroadcasterBean broadcaster;                   //主播

    public String getLiveid() {
        return liveid;
    }

    public void setLiveid(String liveid) {
        this.liveid = liveid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public BroadcasterBean getBroadcaster() {
        return broadcaster;
    }

    public void setBroadcaster(BroadcasterBean broadcaster) {
        this.broadcaster = broadcaster;
    }

    public String getChatroomId() {
        return chatroomId;
    }

    public void setChatroomId(String chatroomId) {
        this.chatroomId = chatroomId;
    }

    /**
     * These flags stay as the raw strings they were set with; nothing here turns them into
     * booleans.
     */
    private String is_close;                               //是否结束了
    private String is_open;
    private ShareInfoBean share_info;

    @Override
    public String toString() {
        // Uses instanceof to add push_link for AnchorLiveRoomBean and play_link for
        // WatchLiveRoomBean. It leaves out is_close, is_open and share_info, and a null field
        // prints as null.
        return getClass().getSimpleName() + " { " +
                "liveid='" + liveid + '\'' +
                ((this instanceof AnchorLiveRoomBean) ?
                        ", push_link='" + ((AnchorLiveRoomBean) this).getPush_link() + '\'' : "") +
                ", title='" + title + '\'' +
                ", cover='" + cover + '\'' +
                ", chatroomId='" + chatroomId + '\'' +
                ((this instanceof WatchLiveRoomBean) ?
                        ", play_link='" + ((WatchLiveRoomBean) this).getPlay_link() + '\'' : "") +
                ", broadcaster=" + broadcaster +
                " }";
    }

    public String getIs_close() {
        return is_close;
    }

    public void setIs_close(String is_close) {
        this.is_close = is_close;
    }

    public ShareInfoBean getShare_info() {
        return share_info;
    }

    public void setShare_info(ShareInfoBean share_info) {
        this.share_info = share_info;
    }

    public String getIs_open() {
        return is_open;
    }

    public void setIs_open(String is_open) {
        this.is_open = is_open;
    }
}
