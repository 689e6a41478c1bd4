/*
 * Serializable description of an opening-screen campaign: title, text, click action and link, a
 * start/end time window and an enabled flag. A fresh instance is disabled with actionType 0, so by
 * default it is neither shown nor clickable. The time setters normalize second-based timestamps to
 * milliseconds.
 */
package com.dorrono.libs.magicbaselib.utils.openscreen;

import java.io.Serializable;

public class OpenScreenInfo implements Serializable {
    private static final long serialVersionUID = 6894573730L;

    private int type = 0;

    // 标题
    private String title = "无";

    // 正文
    private String text = "";

    // actionType 1：点击后跳转到链接地址
    private int actionType = 0;

    // 营销地址 linkUrl，当actionType为1的时候，点击后跳转到这个地址
    private String linkUrl = "http://www.app-home.example";

    // startTime 开始日期
    private long startTime = 0;

    // endTime   结束日期
    private long endTime = 0;

    // 是否启用 true:启用 false:停用
    private boolean enabled = false;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * startTime 开始日期 10位（秒）的时间戳转换为 13位（毫秒）
     */
    public void setStartTime(long startTime) {
        // The unit is detected by digit count alone. For example, 1234567890 (10 digits) becomes
        // 1234567890000. Any other length, such as a 13-digit millisecond value or 0, is stored
        // unchanged.
        if (Long.toString(startTime).length() == 10) {
            this.startTime = Long.parseLong(Long.toString(startTime) + "000");
        } else {
            this.startTime = startTime;
        }
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * endTime   结束日期 10位（秒）的时间戳转换为 13位（毫秒）
     */
    public void setEndTime(long endTime) {
        // Same 10-digit rule as setStartTime, so both ends of the window are compared in one unit.
        if (Long.toString(endTime).length() == 10) {
            this.endTime = Long.parseLong(Long.toString(endTime) + "000");
        } else {
            this.endTime = endTime;
        }
    }
}
