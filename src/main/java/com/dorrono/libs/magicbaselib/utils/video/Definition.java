/*
 * Holds one playable variant of a video: its type, download link, MD5 and pixel size, with the
 * size filled in from a resolution string by setResolution. VideoDetail reads its playback details
 * from the first Definition in a DefinitionGroup.
 */
package com.dorrono.libs.magicbaselib.utils.video;

public class Definition {

    private String name;

    private String type;

    private String downloadLink;

    private int width;

    private int height;

    private String md5;
    private String resolution;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDownloadLink() {
        return downloadLink;
    }

    public void setDownloadLink(String downloadLink) {
        this.downloadLink = downloadLink;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getResolution() {
        return resolution;
    }

    /**
     * Width and height are read from a "WxH" resolution, e.g. "1920x1080"; a name such as "标清"
     * leaves them untouched. A one-character resolution is stored as "0x0" and both become 0. A
     * null resolution throws NullPointerException.
     */
    public void setResolution(String resolution) {
        this.resolution = resolution;
        if (resolution.length() == 1) {
            this.resolution = "0x0";
        }
        // Both parts are parsed as int, so a dimension above 2147483647 throws
        // NumberFormatException. An empty string does not match and leaves width and height
        // unchanged.
        if (this.resolution.matches("\\d+x\\d+")) {
            setWidth(Integer.parseInt(this.resolution.split("x")[0]));
            setHeight(Integer.parseInt(this.resolution.split("x")[1]));
        }
    }

    @Override
    public String toString() {
        // Name and resolution are left out, and width and height print as 0 until a resolution has
        // been parsed or they are set.
        return "type: " + type + " downloadLink: " + downloadLink + " width: " + width + " height: " + height + " md5: " + md5;
    }
}
