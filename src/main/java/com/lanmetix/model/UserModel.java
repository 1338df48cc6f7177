/*
 * Login result holding a token and user name.
 */
package com.lanmetix.model;

import android.text.TextUtils;

public class UserModel {

    private String token;
    private String user;

    public String getToken() {
        return token;
    }

    public String getUser() {
        return user;
    }

    public boolean isLoginSuccess(){
        // TextUtils.isEmpty treats null and "" alike, so either one missing fails.
        return !TextUtils.isEmpty(token) && !TextUtils.isEmpty(user);
    }
}
