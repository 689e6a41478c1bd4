/*
 * Holds one category's id, display name and cover image URL as plain strings; CategoryUtil fills
 * it from the list response and from category_tb rows.
 */
package com.dorrono.libs.magicbaselib.utils.category;

public class CategoryItem {
    private String categoryId;
    private String name;
    private String coverUrl;

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    @Override
    public String toString() {
        // Null fields print as the word null.
        return "id: " + categoryId + " name: " + name + " coverUrl: " + coverUrl;
    }
}
