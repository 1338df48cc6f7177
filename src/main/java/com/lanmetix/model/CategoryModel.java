package com.lanmetix.model;

import java.io.Serializable;

/**
 * Serializable so a category can travel in a fragment's arguments, as the detail pane's "category"
 * argument does.
 */
public class CategoryModel implements Serializable {

    protected String ch;
    private String title;
    private String image;
    private String url;
    private PageType type;
    private int iconType;

    public CategoryModel(String title, String image, String url, PageType type) {
        this.title = title;
        this.image = image;
        this.url = url;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }

    /** A category whose answer names no type is a list of channels. */
    public PageType getType() {
        // Callers never get null.
        return type == null ? PageType.URL : type;
    }

    /** 1 is a live category, shown with small icons. */
    public int getIconType() {
        return iconType;
    }
}
