/*
 * Binds the login screen's views and click handlers onto a SplashActivity. inject looks up each
 * required view by id in the given source and casts it into the target's field, then attaches
 * click listeners that call the target's handlers; reset clears those fields again. SplashActivity
 * runs inject only after it has set the splash layout, because each lookup is required and fails
 * if the id is absent.
 */
package com.lanmetix;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import dev.obsalix.iptv.R;

public class SplashActivity$$ViewInjector<T extends SplashActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.splash_username, "field 'mUsernameTextView'");
    target.mUsernameTextView = finder.castView(view, R.id.splash_username, "field 'mUsernameTextView'");
    view = finder.findRequiredView(source, R.id.splash_password, "field 'passwordTextView'");
    target.passwordTextView = finder.castView(view, R.id.splash_password, "field 'passwordTextView'");
    view = finder.findRequiredView(source, R.id.splash_login, "field 'mLoginButton' and method 'doLogin'");
    target.mLoginButton = finder.castView(view, R.id.splash_login, "field 'mLoginButton'");
    // Each listener is a DebouncingOnClickListener, which suppresses repeated clicks in quick
    // succession before forwarding to the target.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.doLogin(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.splash_clear_default, "field 'mClearDefaultButton' and method 'doClearDefault'");
    target.mClearDefaultButton = finder.castView(view, R.id.splash_clear_default, "field 'mClearDefaultButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.doClearDefault();
      }
    });
    // The settings button is only wired for clicks; the activity keeps no field for it, so reset
    // has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.splash_setting, "method 'gotoSetting'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.gotoSetting();
      }
    });
  }

  @Override public void reset(T target) {
    target.mUsernameTextView = null;
    target.passwordTextView = null;
    target.mLoginButton = null;
    target.mClearDefaultButton = null;
  }
}
