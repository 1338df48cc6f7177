/*
 * Two kinds of setting entry: an APK or a menu.
 */
package com.lanmetix.model;

public enum SettingType {
    APK, MENU
}
