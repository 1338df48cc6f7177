/*
 * Runs the launch and login flow. onCreate makes sure a MAC address is stored, shows a progress
 * dialog and asks the server for APK settings; whether that succeeds or fails, it then closes the
 * dialog and checks the stored session. A logged-in user goes straight to token checking;
 * otherwise the login layout is shown and its views are injected, so the click handlers only work
 * from that point on. A successful login stores the session and also ends in checkToken, which
 * fetches a token if none is stored and opens the main menu once one exists. A token failure
 * offers retry or logout, and logout always restarts this activity.
 */
package com.lanmetix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lanmetix.model.PageType;
import com.lanmetix.model.SettingModel;
import com.lanmetix.model.SettingType;
import com.lanmetix.model.UserModel;
import com.lanmetix.service.RequestApi;
import com.lanmetix.utils.LoginManager;
import com.lanmetix.utils.Utils;
import com.lanmetix.widget.PicassoTargetView;
import com.squareup.picasso.Picasso;

import dev.obsalix.iptv.BuildConfig;
import dev.obsalix.iptv.R;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SplashActivity extends AppCompatActivity {

    /**
     * Bound by ButterKnife.inject in checkLogin; they stay null while the user is already logged
     * in, because the login layout is never set then.
     */
    @InjectView(R.id.splash_username) EditText mUsernameTextView;
    @InjectView(R.id.splash_password) EditText passwordTextView;
    @InjectView(R.id.splash_login) Button mLoginButton;
    @InjectView(R.id.splash_clear_default) Button mClearDefaultButton;

    /**
     * Username (upper-cased) and password as typed in the last login attempt; onLoginSuccess
     * passes them to the session.
     */
    private String mUsername;
    private String mPassword;
    private LoginManager mLoginManager;
    private Tracker mTracker;
    /**
     * A single non-cancelable progress dialog is reused by every loading step; showLoading and
     * dismiss both check it for null.
     */
    private ProgressDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final MainApplication application = (MainApplication) getApplication();
        mTracker = application.getDefaultTracker();

        mLoginManager = new LoginManager(this);
        mDialog = new ProgressDialog(this);
        mDialog.setTitle(R.string.app_name);
        mDialog.setCancelable(false);

        // The MAC is looked up only when none is stored: the wired eth0 interface first, then
        // wlan0 if that yields nothing. The result is stored even if both are empty, so the lookup
        // repeats on the next launch.
        if(TextUtils.isEmpty(mLoginManager.getMacAddress())) {
            String mac = Utils.getMACAddress("eth0");
            if (TextUtils.isEmpty(mac)) {
                mac = Utils.getMACAddress("wlan0");
            }
            mLoginManager.setMacAddress(mac);
        }
        showLoading("กรุณารอสักครู่ ... กำลังตรวจสอบข้อมูล");
        // Pulls the APK download URLs for the helper apps; a failed request still calls
        // checkVersion, so launch never stalls on this step.
        RequestApi.getService().getSetting(SettingType.APK.ordinal(), BuildConfig.SETTING_SERVER, new Callback<List<SettingModel>>() {
            @Override
            public void success(List<SettingModel> settingModels, Response response) {
                // Settings whose page type is none of the three are ignored, and a later match of
                // the same type overwrites an earlier one.
                for(SettingModel setting : settingModels) {
                    if (PageType.MXPLAYER.equals(setting.getPageType())) {
                        mLoginManager.setMXPlayerAPK(setting.getUrl());
                    } else if (PageType.TVTHAILAND.equals(setting.getPageType())) {
                        mLoginManager.setTVThailandAPK(setting.getUrl());
                    } else if (PageType.YOUTUBE.equals(setting.getPageType())) {
                        mLoginManager.setYoutubeAPK(setting.getUrl());
                    }
                }
                checkVersion();
            }

            @Override
            public void failure(RetrofitError error) {
                checkVersion();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the progress dialog from outliving the activity when it is closed
        // while a request is still pending.
        dismiss();
        super.onDestroy();
    }

    @OnClick(R.id.splash_clear_default)
    public void doClearDefault() {
        // Clears the preferred-activity defaults recorded for this package, so the system asks
        // again which app to use for actions this app had been chosen for.
        this.getPackageManager().clearPackagePreferredActivities(this.getPackageName());
        alert(getString(R.string.system_clear_default));
    }

    @OnClick(R.id.splash_setting)
    public void gotoSetting() {
        startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
    }

    @OnClick(R.id.splash_login)
    public void doLogin(View view) {

        // The user name is upper-cased before use, so typing abc sends ABC in every request and in
        // the stored session.
        mUsername = mUsernameTextView.getText().toString().toUpperCase();
        mPassword = passwordTextView.getText().toString();

        // Whitespace-only input counts as empty, yet the untrimmed values are what get sent; only
        // the first empty field gets the error and focus.
        if(mUsername.trim().length() == 0) {
            mUsernameTextView.setError(getString(R.string.require_username));
            mUsernameTextView.requestFocus();
        } else if(mPassword.trim().length() == 0) {
            passwordTextView.setError(getString(R.string.require_password));
            passwordTextView.requestFocus();
        } else {
            mTracker.set("&uid", mUsername);
            mTracker.setScreenName("Login");
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Action")
                    .setAction("Login")
                    .build());

            // The box id is encoded from user name plus password, and each is also encoded on its
            // own; checkToken and logout rebuild the same three values from the stored session.
            String boxId = Utils.ENCODE(mUsername + mPassword);
            String user = Utils.ENCODE(mUsername);
            String pass = Utils.ENCODE(mPassword);
            showLoading("Log in ...");
            // The raw upper-cased user name is sent alongside the encoded credentials and the
            // stored MAC.
            RequestApi.getService().authenUser(user, pass, mLoginManager.getMacAddress(), boxId, mUsername,
                    new Callback<UserModel>() {
                        @Override
                        public void success(UserModel user, Response response) {
                            dismiss();
                            // A null body is treated like a network error, while a body whose
                            // login flag is false means wrong credentials.
                            if (user != null) {
                                if (user.isLoginSuccess()) {
                                    onLoginSuccess(user);
                                } else {
                                    alert("Username or Password is incorrect.");
                                }
                            } else {
                                alert(R.string.network_error_message);
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            dismiss();
                            alert(getString(R.string.network_error_message));
                        }
                    });
        }
    }

    protected void showLoading(String message) {
        if(mDialog != null) {
            mDialog.setMessage(message);
            mDialog.show();
        }
    }

    protected void dismiss() {
        if(mDialog != null) {
            mDialog.dismiss();
        }
    }

    private void checkVersion() {
        // Reached from both the success and failure paths of the settings request, so the loading
        // dialog opened in onCreate is closed here either way.
        dismiss();
        checkLogin();
    }

    private void checkLogin() {
        if (mLoginManager.isLoggedIn()){
            checkToken();
        } else {
            setContentView(R.layout.activity_splash);
            // Injection must follow setContentView, since each required view is looked up in the
            // layout just set.
            ButterKnife.inject(this);
            loadBackground();

            // The clear-default button is shown only on builds whose PLATFORM matches
            // Constant.IPTVTVBOX.
            mClearDefaultButton.setVisibility(Constant.IPTVTVBOX.equals(BuildConfig.PLATFORM) ? View.VISIBLE : View.GONE);
            mClearDefaultButton.setEnabled(true);
            mLoginButton.setEnabled(true);
            mUsernameTextView.requestFocus();
        }
    }

    private void loadBackground() {
        PicassoTargetView root = (PicassoTargetView) findViewById(R.id.layout_splash);

        // Picasso loads the bundled background only if the layout has a root with that id.
        if (root != null) {
            Picasso.with(this).load(R.drawable.bg).noFade().into(root);
        }
    }

    private void onLoginSuccess(UserModel user) {
        alert("Login success.");
        mLoginManager.createLoginSession(mUsername, mPassword, user);

        checkToken();
    }

    private void checkToken() {
        // A stored token skips the network call. Without one, the token is requested with
        // credentials rebuilt from the session, and an empty token counts as a failure.
        if(TextUtils.isEmpty(mLoginManager.getToken())) {
            String username = mLoginManager.getUserName();
            String noHashPassword = mLoginManager.getPassword();
            String boxId = Utils.ENCODE(username + noHashPassword);
            String user = Utils.ENCODE(username);
            String pass = Utils.ENCODE(noHashPassword);
            RequestApi.getService().getToken(user, pass, mLoginManager.getMacAddress(), boxId, new Callback<String>() {
                @Override
                public void success(String token, Response response) {
                    if (TextUtils.isEmpty(token)) {
                        doLogout("ไม่พบข้อมูล");
                    } else {
                        mLoginManager.setToken(token);
                        gotoMainActivity();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    doLogout("ไม่พบข้อมูล");
                }
            });
        } else {
            gotoMainActivity();
        }
    }

    private void gotoMainActivity() {
        startActivity(new Intent(this, MainMenuActivity.class));
        // finish removes the splash from the back stack, so pressing back in the main menu does
        // not return here.
        finish();
    }

    private void doLogout(String message) {
        // The dialog cannot be cancelled, so the user must pick retry, which calls checkToken
        // again, or logout.
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setNeutralButton("ลองอีกครั้ง", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checkToken();
                    }
                }).setNegativeButton("Logout", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logout();
                    }
                }).create()
                .show();
    }

    private void logout() {
        String username = mLoginManager.getUserName();
        String noHashPassword = mLoginManager.getPassword();
        String boxId = Utils.ENCODE(username + noHashPassword);
        String user = Utils.ENCODE(username);
        String pass = Utils.ENCODE(noHashPassword);
        // Success and failure end alike: the local session is cleared and a fresh SplashActivity
        // replaces this one.
        RequestApi.getService().setLogout(user, pass, boxId, new Callback<String>() {
            @Override
            public void success(String result, Response response) {
                mLoginManager.logoutUser();
                startActivity(new Intent(SplashActivity.this, SplashActivity.class));
                finish();
            }

            @Override
            public void failure(RetrofitError error) {
                mLoginManager.logoutUser();
                startActivity(new Intent(SplashActivity.this, SplashActivity.class));
                finish();
            }
        });
    }

    private void alert(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    private void alert(int textResId) {
        alert(getString(textResId));
    }
}
