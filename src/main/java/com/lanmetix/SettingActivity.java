/*
 * Settings screen. On create it reads the stored credentials through LoginManager and encodes the
 * username and password with Utils.ENCODE, plus a box id built from both. It then asks the server
 * for the latest app version to show beside the installed version code. Buttons send a top-up
 * serial, clear default-app choices (the button is shown only on the TV box build), start an
 * update from the fetched version info, or log out after confirmation and return to
 * SplashActivity. All network calls are asynchronous Retrofit callbacks from RequestApi's service.
 */
package com.lanmetix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.InjectView;
import butterknife.OnClick;

import com.lanmetix.model.SettingModel;
import com.lanmetix.service.RequestApi;
import com.lanmetix.utils.LoginManager;
import com.lanmetix.utils.Utils;

import dev.obsalix.iptv.BuildConfig;
import dev.obsalix.iptv.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SettingActivity extends BaseActivity {

  @InjectView(R.id.topup_serial) EditText mSerialNumber;
  @InjectView(R.id.system_clear_default) Button mSystemClearDefault;
  @InjectView(R.id.system_update_app) Button mSystemUpdateApp;
  private String mUsername;
  private String mPassword;
  private String mBoxId;
  private SettingModel mUpdateAppSetting;
  private LoginManager mLoginManager;

  public static Intent newInstance(Context context) {
    return new Intent(context, SettingActivity.class);
  }

  @Override protected int getContentResId() {
    return R.layout.activity_setting;
  }

  @Override protected int getBackgroundResId() {
    return R.id.container;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    init();
    checkVersion();
  }

  private void init() {
    mLoginManager = new LoginManager(this);
    String userId = mLoginManager.getUserName();
    String password = mLoginManager.getPassword();
    // The box id encodes the raw concatenation, e.g. user "ab" and password "12" give
    // ENCODE("ab12").
    mBoxId = Utils.ENCODE(userId + password);
    mPassword = Utils.ENCODE(password);
    mUsername = Utils.ENCODE(userId);
    // The button is visible only when the build's PLATFORM equals IPTVTVBOX; otherwise it is GONE
    // and takes no space.
    mSystemClearDefault.setVisibility(Constant.IPTVTVBOX.equals(BuildConfig.PLATFORM) ? View.VISIBLE : View.GONE);
  }

  @OnClick(R.id.topup_serial_send) public void onTopupSend() {
    String serial = mSerialNumber.getText().toString().trim();
    // The serial is trimmed first, so an empty or all-space entry only shows the required-serial
    // prompt and sends no request.
    if (!TextUtils.isEmpty(serial)) {
      RequestApi.getService().setTopup(mUsername, mPassword, mLoginManager.getMacAddress(), mBoxId, serial,
          new Callback<String>() {
            @Override public void success(String status, Response response) {
              // Statuses "0", "1" and "2" each get their own message; any other status shows the
              // generic network error text.
              switch (status) {
                case "0":
                  alert("Serial Number ถูกต้อง, ระบบทำการเพิ่มอายุการใช้งานเรียบร้อยแล้ว");
                  break;
                case "1":
                  alert("Username / Password ไม่ถูกต้อง");
                  break;
                case "2":
                  alert("Serial Number ไม่ถูกต้อง");
                  break;
                default:
                  alertError();
                  break;
              }
            }

            @Override public void failure(RetrofitError error) {
              alertError();
            }
          });
    } else {
      alert(getString(R.string.require_serial));
    }
  }

  @OnClick(R.id.system_clear_default) public void onClearDefaultClick() {
    // Removes every default-app choice that points to this package, such as being chosen as the
    // home app.
    getPackageManager().clearPackagePreferredActivities(getPackageName());
    alert(getString(R.string.system_clear_default));
  }

  @OnClick(R.id.system_logout) public void onClickSettingLogout() {
    confirmLogout();
  }

  @OnClick(R.id.system_update_app) public void onClickUpdateApp() {
    // Stays null until checkVersion succeeds, so a click before then, or after a failed request,
    // does nothing.
    if (mUpdateAppSetting != null) {
      Utils.doUpdateApk(this, mUpdateAppSetting, true);
    }
  }

  private void checkVersion() {
    // The reply can arrive after onDestroy has reset the injected views, which is why both
    // callbacks check mSystemUpdateApp for null.
    RequestApi.getService().getVersion(Constant.IPTVTVBOX, BuildConfig.SETTING_SERVER, new Callback<SettingModel>() {
      @Override public void success(SettingModel settingModel, Response response) {
        mUpdateAppSetting = settingModel;
        try {
          // The label formats the installed versionCode with the server's version, e.g. 12 and 13.
          // If the package lookup throws, the label keeps its text while mUpdateAppSetting is
          // already set.
          int current = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
          String text = getString(R.string.system_update_app_version, current, settingModel.getVersion());
          if (mSystemUpdateApp != null) {
            mSystemUpdateApp.setText(text);
          }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
      }

      @Override public void failure(RetrofitError error) {
        if (mSystemUpdateApp != null) {
          mSystemUpdateApp.setEnabled(false);
        }
      }
    });
  }

  private View confirmLogout() {
    new AlertDialog.Builder(this).setTitle(R.string.app_name)
        .setMessage(getString(R.string.logout_confirm))
        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int whichButton) {
            logout();
          }
        })
        .setNegativeButton(getString(R.string.cancel), null)
        .show();
    return null;
  }

  private void logout() {
    // The loading dialog is dismissed in both callbacks, so it closes whether or not the request
    // succeeds.
    showLoading();
    RequestApi.getService().setLogout(mUsername, mPassword, mBoxId, new Callback<String>() {
      @Override public void success(String status, Response response) {
        dismiss();
        // Only status "1" counts as success: the stored login is cleared, the splash screen is
        // started and this screen finishes.
        if ("1".equals(status)) {
          mLoginManager.logoutUser();
          startActivity(new Intent(SettingActivity.this, SplashActivity.class));
          finish();
        } else {
          alert("Logout failed!! Pls, try again.");
        }
      }

      @Override public void failure(RetrofitError error) {
        dismiss();
        alertError();
      }
    });
  }
}
