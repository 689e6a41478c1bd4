/*
 * Holds the header entry of the magic tv list: a type, a content string and an image url, kept
 * beside the item fields it inherits.
 */
package com.dorrono.libs.magicbaselib.utils.magictv;

/**
 * 视频大图链接数据结构
 */
public class MagicTvHeader
        extends MagicTvItem
{
    String imageUrl = "";
    String type = "";
    String content = "";

    public String getImageUrl()
    {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl)
    {
        this.imageUrl = imageUrl;
    }

    /**
     * Returns the same field that setType2 writes.
     */
    public String getType3()
    {
        return type;
    }

    public void setType2(String type)
    {
        this.type = type;
    }

    public String getContent()
    {
        return content;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    @Override
    public String toString()
    {
        // Lists the three header fields first and then appends the inherited item text.
        return "headerImgeUrl: " + imageUrl + " headerType: " + type + "headerContent: " + content + super.toString();
    }
}
