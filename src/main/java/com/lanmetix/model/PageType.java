/*
 * Destinations a setting entry can lead to, chosen by SettingModel.getPageType.
 */
package com.lanmetix.model;

public enum PageType {
    BACK, HOME, URL, SEARCH, SETTING, LOGOUT, TVTHAILAND, MXPLAYER, YOUTUBE
}
