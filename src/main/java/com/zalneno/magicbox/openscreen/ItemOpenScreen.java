/*
 * Holds one open-screen entry: an on/off flag, title, cover image URL, option type and link, and a
 * start and end time. Both time setters turn a 10-digit seconds value into milliseconds, so
 * readers of the times always get milliseconds for such input.
 */
package com.zalneno.magicbox.openscreen;

public class ItemOpenScreen {
    private final static String TAG = "OpenScreenView";
    /**
     * Plain int flag with 0 as its default; the code here never treats it as a boolean.
     */
    private int isOpen = 0;
    private String title = "无";

	private String coverUrl = "";
	private int optionType = 0;
    private String optionLink = "http://www.site.example";
    private long startTime = 0;
    private long endTime = 0;


    public int getIsOpen() {
		return isOpen;
	}
	public void setIsOpen(int isShow) {
		this.isOpen = isShow;
	}
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
	public String getCoverUrl() {
		return this.coverUrl;
	}
	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}
	public int getOptionType(){
		return optionType;
	}
	public void setOptionType(int optionType) {
		this.optionType =optionType;
	}
    public String getOptionLink() {
        return optionLink;
    }
    public void setOptionLink(String optionLink) {
        this.optionLink = optionLink;
    }

    public long getStartTime() {
        return startTime;
    }
	public void setStartTime(long startTime) {
        // 10位秒级时间戳转为毫秒
        if (Long.toString(startTime).length() == 10) {
            this.startTime = Long.parseLong(Long.toString(startTime) + "000");
        } else {
            this.startTime= startTime;
        }
	}

    public long getEndTime() {
        return endTime;
    }
    public void setEndTime(long endTime) {
        // Same rule as setStartTime: a 10-digit value gets "000" appended, and any other length is
        // stored as given.
        if (Long.toString(endTime).length() == 10) {
            this.endTime = Long.parseLong(Long.toString(endTime) + "000");
        } else {
            this.endTime= endTime;
        }
    }

}
