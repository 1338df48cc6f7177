/*
 * Keeps the login session (flag, username, password, token, exp string) and the device's settings
 * (MAC, IP, three APK urls and five switches) in one private SharedPreferences file. Every write
 * goes through apply(), so it is queued to disk while the in-memory value is seen by the next
 * getter at once. createLoginSession and logoutUser touch only session keys, so settings survive a
 * logout. Both drop the token, which must be stored with setToken after a login. getExp splits the
 * stored exp string into an Exp together with the current username.
 */
package com.lanmetix.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanmetix.model.Exp;
import com.lanmetix.model.UserModel;

/**
 * The session and the app's settings, kept in SharedPreferences. The server's exp string is
 * "expiry date|days left".
 */
public class LoginManager {
    /**
     * Every instance opens the same file by this name, so a LoginManager built on any Context of
     * the app reads the values another one wrote.
     */
    private static final String PREF_NAME = "IPTVPref";
    private static final String KEY_IS_LOGIN = "isLoggedIn";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_EXP = "exp";
    private static final String KEY_MAC = "mac";
    private static final String KEY_IP = "ip";
    private static final String KEY_MX_PLAYER_APK = "mxPlayerApk";
    private static final String KEY_TV_THAILAND_APK = "tvThailandApk";
    private static final String KEY_YOUTUBE_APK = "youtubeApk";
    private static final String KEY_TV_THAILAND = "tvThailand";
    private static final String KEY_HW_MODE = "hwMode";
    private static final String KEY_OVERRIDE_MP4 = "overrideMp4";
    private static final String KEY_CUSTOM_PLAYER = "customPlayer";
    private static final String KEY_MX_VIDEO_ZOOM = "mxVideoZoom";

    private final SharedPreferences mPref;

    public LoginManager(Context context) {
        mPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /** Saves the session; the token is fetched on its own afterwards. */
    public void createLoginSession(String username, String password, UserModel user) {
        // The five changes go out in one editor; removing the token makes getToken answer null
        // right after a login until setToken runs.
        mPref.edit()
                .putBoolean(KEY_IS_LOGIN, true)
                .putString(KEY_USERNAME, username)
                .putString(KEY_PASSWORD, password)
                .remove(KEY_TOKEN)
                .apply();
    }

    public boolean isLoggedIn() {
        return mPref.getBoolean(KEY_IS_LOGIN, false);
    }

    public String getUserName() {
        return mPref.getString(KEY_USERNAME, null);
    }

    public String getPassword() {
        return mPref.getString(KEY_PASSWORD, null);
    }

    public String getToken() {
        return mPref.getString(KEY_TOKEN, null);
    }

    public void setToken(String token) {
        putString(KEY_TOKEN, token);
    }

    /** Clears the session; the device's settings stay. */
    public void logoutUser() {
        // KEY_EXP goes with the session, so getExp after a logout builds an Exp of three empty
        // strings; MAC, IP, APK urls and switches stay.
        mPref.edit()
                .remove(KEY_IS_LOGIN)
                .remove(KEY_USERNAME)
                .remove(KEY_PASSWORD)
                .remove(KEY_TOKEN)
                .remove(KEY_EXP)
                .apply();
    }

    public void setExp(String exp) {
        putString(KEY_EXP, exp);
    }

    public Exp getExp() {
        // The -1 limit keeps trailing empty fields, and a string with no bar gives one part. For
        // example, "2030-01-01|1500" gives the date and "1500", while "2030-01-01" gives the date
        // and "". A missing value reads as "", which gives "" and "".
        String[] parts = mPref.getString(KEY_EXP, "").split("\\|", -1);
        String userId = getUserName();
        // A null username is passed as "", so logging out does not put a null user id into the
        // Exp.
        return new Exp(userId == null ? "" : userId, parts[0], parts.length > 1 ? parts[1] : "");
    }

    public String getMacAddress() {
        return mPref.getString(KEY_MAC, null);
    }

    public void setMacAddress(String mac) {
        putString(KEY_MAC, mac);
    }

    public String getIPAddress() {
        return mPref.getString(KEY_IP, null);
    }

    public void setIPAddress(String ip) {
        putString(KEY_IP, ip);
    }

    public String getMXPlayerAPK() {
        return mPref.getString(KEY_MX_PLAYER_APK, null);
    }

    public void setMXPlayerAPK(String url) {
        putString(KEY_MX_PLAYER_APK, url);
    }

    public String getTVThailandAPK() {
        return mPref.getString(KEY_TV_THAILAND_APK, null);
    }

    public void setTVThailandAPK(String url) {
        putString(KEY_TV_THAILAND_APK, url);
    }

    public String getYoutubeAPK() {
        return mPref.getString(KEY_YOUTUBE_APK, null);
    }

    public void setYoutubeAPK(String url) {
        putString(KEY_YOUTUBE_APK, url);
    }

    /**
     * Defaults to true when never set, as does isHWMode; the other three switches default to
     * false.
     */
    public boolean isEnableTVThailand() {
        return mPref.getBoolean(KEY_TV_THAILAND, true);
    }

    public void setTVThailand(boolean enable) {
        putBoolean(KEY_TV_THAILAND, enable);
    }

    public boolean isHWMode() {
        return mPref.getBoolean(KEY_HW_MODE, true);
    }

    public void setHWMode(boolean enable) {
        putBoolean(KEY_HW_MODE, enable);
    }

    public boolean isOverrideMP4() {
        return mPref.getBoolean(KEY_OVERRIDE_MP4, false);
    }

    public void setOverrideMP4(boolean enable) {
        putBoolean(KEY_OVERRIDE_MP4, enable);
    }

    public boolean isCustomPlayer() {
        return mPref.getBoolean(KEY_CUSTOM_PLAYER, false);
    }

    public void setCustomPlayer(boolean enable) {
        putBoolean(KEY_CUSTOM_PLAYER, enable);
    }

    public boolean isMXVideoZoom() {
        return mPref.getBoolean(KEY_MX_VIDEO_ZOOM, false);
    }

    public void setMxVideoZoom(boolean enable) {
        putBoolean(KEY_MX_VIDEO_ZOOM, enable);
    }

    /**
     * Each single-key write opens its own editor and applies alone, so several setters in a row
     * are separate applies, not one grouped change.
     */
    private void putString(String key, String value) {
        mPref.edit().putString(key, value).apply();
    }

    private void putBoolean(String key, boolean value) {
        mPref.edit().putBoolean(key, value).apply();
    }
}
