/*
 * Serializable setting entry holding a name, display label and URL, plus an optional icon, expiry
 * text and version. The name doubles as the key that getPageType lowercases and matches against
 * fixed words to pick a PageType, while the URL and display label are carried unchanged.
 */
package com.lanmetix.model;

import java.io.Serializable;

public class SettingModel implements Serializable {

    private String name;
    private String display;
    private String url;
    private String icon;
    private String exp;
    private int version;

    /**
     * Uses the name as the display label too, so ("home", url) displays "home".
     */
    public SettingModel(String name, String url) {
        this(name, name, url);
    }

    public SettingModel(String name, String display, String url) {
        this.name = name;
        this.display = display;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getDisplay() {
        return display;
    }

    public String getUrl() {
        return url;
    }

    public String getIcon() {
        return icon;
    }

    public String getExp() {
        return exp;
    }

    public int getVersion() {
        return version;
    }

    public PageType getPageType() {
        final PageType type;
        // Matching ignores case, so "YouTube" gives YOUTUBE; name must be non-null or toLowerCase
        // throws.
        switch (name.toLowerCase()) {
            case "back":
                type = PageType.BACK;
                break;
            case "logout":
                type = PageType.LOGOUT;
                break;
            case "home":
                type = PageType.HOME;
                break;
            case "search":
                type = PageType.SEARCH;
                break;
            case "tvthailand":
                type = PageType.TVTHAILAND;
                break;
            case "mxplayer":
                type = PageType.MXPLAYER;
                break;
            case "youtube":
                type = PageType.YOUTUBE;
                break;
            // Unknown names such as "about" fall through to SETTING, the same as "setting".
            case "setting":
            default:
                type = PageType.SETTING;
                break;
        }
        return type;
    }
}
