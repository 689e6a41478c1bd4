/*
 * Plain holder for a plugin entry's name, id, image and link, with the JSON key names for those
 * four values declared as constants.
 */
package com.dorrono.libs.magicbaselib.utils.comment;

public class PluginInfo {

    /**
     * These key strings name the JSON fields for the four properties below. Nothing in this class
     * reads JSON itself.
     */
    public static final String KEY_PNAME = "pname";
    public static final String KEY_ID = "id";
    public static final String KEY_PIMG = "pimg";
    public static final String KEY_LINK = "link";

    private String name;
    private String id;
    private String image;
    private String link;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

}
