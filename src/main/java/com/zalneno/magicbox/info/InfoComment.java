/*
 * Holds one comment record: its id, text, recommend flag, approve count and flag, post time,
 * author, and for replies the referenced id plus the replied-to user's name and admin flag. Fields
 * are filled only through the setters, and no parsing happens here. isReply is worked out rather
 * than stored: any non-empty referfid marks the comment as a reply. isClickedApprove is a flag
 * kept beside the approve fields; it has no key constant and toString does not show it. The string
 * constants are key names that this class never reads itself.
 */
package com.zalneno.magicbox.info;

import android.text.TextUtils;

/**
 * 评论信息
 */
public class InfoComment {

    /**
     * Each constant pairs with a field of similar name; TOTAL_NUM's value is "totalCount", while
     * the field is total_num.
     */
    public static final String TOTAL_NUM = "totalCount";
    public static final String COMMENT_ID = "commentid";
    public static final String CONTENT = "content";
    public static final String IS_RECOMMEND = "isrecommend";
    public static final String COUNT_APPROVE = "count_approve";
    public static final String HAS_APPROVE = "isapprove";
    public static final String ADD_TIME = "addtime";
    public static final String USER_ID = "uid";
    public static final String USER_NAME = "username";
    public static final String AVATAR = "avatar";
    public static final String IS_ADMIN = "isadmin";
    public static final String REFERFID = "referfid";
    public static final String REPLY_USERNAME = "reply_username";
    public static final String REPLY_USER_ISADMIN = "reply_user_isadmin";
    public static final String CONTENT_TYPE = "content_type";

    /**
     * A count that sits on a single comment record; this class never sets or derives it.
     */
    private int total_num;
    private String commentid;
    private String content;
    private int isrecommend;
    // 点赞的数量
    private int count_approve;
    // 是否已赞
    private int has_approve;
    /**
     * A boxed Long, so it is null until set. Unboxing that null into a long in a caller throws
     * NullPointerException.
     */
    private Long addtime;
    private String userid;
    private String username;
    private String avatar;
    /**
     * Admin flags are strings here, while the recommend and approve flags are ints.
     */
    private String isadmin;
    private String reply_username;
    private String reply_user_isadmin;

    /**
     * Starts false and is changed only through setClickedApprove. Nothing here ties it to
     * has_approve or count_approve, so a caller that toggles it must update those itself.
     */
    private boolean isClickedApprove = false;

    private String content_type;

    /**
     * 是否是回复
     */
    public boolean isReply() {
        // A null or empty referfid gives false. Any other value, even whitespace, counts as a
        // reply.
        return !TextUtils.isEmpty(referfid);
    }

    /**
     * Declared after isReply; Java allows a method to use a field declared further down.
     */
    private String referfid;

    public String getReferfid() {
        return referfid;
    }

    public void setReferfid(String referfid) {
        this.referfid = referfid;
    }

    public int getTotal_num() {
        return total_num;
    }

    public void setTotal_num(int total_num) {
        this.total_num = total_num;
    }

    public String getCommentid() {
        return commentid;
    }

    public void setCommentid(String commentid) {
        this.commentid = commentid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getIsrecommend() {
        return isrecommend;
    }

    public void setIsrecommend(int isrecommend) {
        this.isrecommend = isrecommend;
    }

    public int getCount_approve() {
        return count_approve;
    }

    public void setCount_approve(int count_approve) {
        this.count_approve = count_approve;
    }

    public int getHas_approve() {
        return has_approve;
    }

    public void setHas_approve(int has_approve) {
        this.has_approve = has_approve;
    }

    public Long getAddtime() {
        return addtime;
    }

    public void setAddtime(Long addtime) {
        this.addtime = addtime;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getIsadmin() {
        return isadmin;
    }

    public void setIsadmin(String isadmin) {
        this.isadmin = isadmin;
    }

    public String getReply_username() {
        return reply_username;
    }

    public void setReply_username(String reply_username) {
        this.reply_username = reply_username;
    }

    public String getReply_user_isadmin() {
        return reply_user_isadmin;
    }

    public void setReply_user_isadmin(String reply_user_isadmin) {
        this.reply_user_isadmin = reply_user_isadmin;
    }

    public boolean isClickedApprove() {
        return isClickedApprove;
    }

    public void setClickedApprove(boolean isClickedApprove) {
        this.isClickedApprove = isClickedApprove;
    }

    public String getContent_type() {
        return content_type;
    }

    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }

    @Override
    public String toString() {
        // Leaves out referfid, content_type and isClickedApprove.
        return "InfoComment [total_num=" + total_num + ", commentid=" + commentid + ", content=" + content
                + ", isrecommend=" + isrecommend + ", count_approve=" + count_approve + ", has_approve=" + has_approve
                + ", addtime=" + addtime + ", userid=" + userid + ", username=" + username + ", avatar=" + avatar
                + ", isadmin=" + isadmin + ", reply_username=" + reply_username + ", reply_user_isadmin="
                + reply_user_isadmin + "]";
    }

}
