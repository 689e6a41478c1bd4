/*
 * Carries one received praise or comment notice: its content type, add time, read flag, the
 * sender's profile, the related video or web page details, the comment and its reply, and a total
 * count. The string constants hold key names for these fields. isTypeOne classifies the notice by
 * comparing contentType with "1".
 */
package com.dorrono.magicbox.databean;

import android.text.TextUtils;

import com.dorrono.libs.magicbaselib.utils.comment.CommentInfo;
import com.dorrono.libs.magicbaselib.utils.comment.PluginInfo;
import com.dorrono.libs.magicbaselib.utils.user.UserProfile;
import com.dorrono.libs.magicbaselib.utils.video.PlainVideoDetail;

public class MeReceivePraiseAndCommentInfo {
    public static final  String CONTENT_TYPE = "contentType";
    public static final  String ADD_TIME= "addtime";
    public static final  String IS_READ= "isread";

    private String contentType;
    /**
     * Kept as a raw string; nothing here parses it into a time.
     */
    private String addTime;
    /**
     * Starts as false on a new object until setRead is called.
     */
    private boolean read;
    private PlainVideoDetail videoInfo; //视频相关信息
    private PluginInfo webH5Info; //网页相关信息
    private UserProfile fromUser;
    private CommentInfo commentInfo; //回复相关信息
    private CommentInfo replyCommentInfo;//回复者回复的信息
    private int totalCount;

    public PlainVideoDetail getVideoInfo() {
        return videoInfo;
    }

    public void setVideoInfo(PlainVideoDetail videoInfo) {
        this.videoInfo = videoInfo;
    }

    public PluginInfo getWebH5Info() {
        return webH5Info;
    }

    public void setWebH5Info(PluginInfo webH5Info) {
        this.webH5Info = webH5Info;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public UserProfile getFromUser() {
        return fromUser;
    }

    public void setFromUser(UserProfile fromUser) {
        this.fromUser = fromUser;
    }

    public CommentInfo getCommentInfo() {
        return commentInfo;
    }

    public void setCommentInfo(CommentInfo commentInfo) {
        this.commentInfo = commentInfo;
    }

    public CommentInfo getReplyCommentInfo() {
        return replyCommentInfo;
    }

    public void setReplyCommentInfo(CommentInfo replyCommentInfo) {
        this.replyCommentInfo = replyCommentInfo;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * Returns false for a null or empty contentType, so a missing type never counts as type one.
     * Only the exact string "1" gives true, so "01" or " 1" give false.
     */
    public boolean isTypeOne() {
        if(!TextUtils.isEmpty(contentType)){
            return contentType.equals("1");
        }
        return false;
    }

    /**
     * Prints every field, and each nested object appears through its own toString.
     */
    @Override
    public String toString() {
        return "MeReceivePraiseAndCommentInfo{" +
                "contentType='" + contentType + '\'' +
                ", addtime='" + addTime + '\'' +
                ", isread=" + read +
                ", commentInfo=" + commentInfo +
                ", replyCommentInfo=" + replyCommentInfo +
                ", fromUser=" + fromUser +
                ", videoInfo=" + videoInfo +
                ", webH5Info=" + webH5Info +
                ", totalCount=" + totalCount +
                '}';
    }
}
