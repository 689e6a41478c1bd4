/*
 * Wraps one CommentInfo for a list row, adding an int row type, an optional PlainVideoDetail and
 * an expanded flag. CommentStore's toItem, toItems and getSubCommentItems build these for comments
 * and replies alike, and each one it builds gets ITEM_TYPE_4.
 */
package com.dorrono.libs.magicbaselib.utils.comment;

import com.dorrono.libs.magicbaselib.utils.video.PlainVideoDetail;

public class CommentItem {
    /**
     * Numeric row types. Of these, the shown code only assigns ITEM_TYPE_4.
     */
    public static final int ITEM_TYPE_0 = 0;
    public static final int ITEM_TYPE_1 = 1;
    public static final int ITEM_TYPE_2 = 2;
    public static final int ITEM_TYPE_3 = 3;
    public static final int ITEM_TYPE_4 = 4; //评论(包括评论和回复)
    public static final int ITEM_TYPE_5 = 5;

    private int type; //item类型
    private CommentInfo info;
    private PlainVideoDetail extra; //辅助信息
    /**
     * Starts collapsed. Nothing in the store or parser sets it, so only callers change it.
     */
    private boolean expanded = false;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public PlainVideoDetail getExtra() {
        return extra;
    }

    public void setExtra(PlainVideoDetail extra) {
        this.extra = extra;
    }

    public CommentInfo getInfo() {
        return info;
    }

    public void setInfo(CommentInfo info) {
        this.info = info;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
