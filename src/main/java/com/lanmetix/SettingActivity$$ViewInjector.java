/*
 * ButterKnife injector for SettingActivity. Three required views are stored in fields. Two of
 * those, plus two more views, get debounced click listeners that call the activity's handlers.
 * findRequiredView throws if any id is missing from the layout, with the description string naming
 * the field or method it was needed for.
 */
package com.lanmetix;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import dev.obsalix.iptv.R;

public class SettingActivity$$ViewInjector<T extends SettingActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.topup_serial, "field 'mSerialNumber'");
    target.mSerialNumber = finder.castView(view, R.id.topup_serial, "field 'mSerialNumber'");
    // This view both fills a field and receives a click listener, so one lookup serves both, and
    // the description string names both for the error message.
    view = finder.findRequiredView(source, R.id.system_clear_default, "field 'mSystemClearDefault' and method 'onClearDefaultClick'");
    target.mSystemClearDefault = finder.castView(view, R.id.system_clear_default, "field 'mSystemClearDefault'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClearDefaultClick();
      }
    });
    view = finder.findRequiredView(source, R.id.system_update_app, "field 'mSystemUpdateApp' and method 'onClickUpdateApp'");
    target.mSystemUpdateApp = finder.castView(view, R.id.system_update_app, "field 'mSystemUpdateApp'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickUpdateApp();
      }
    });
    view = finder.findRequiredView(source, R.id.topup_serial_send, "method 'onTopupSend'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onTopupSend();
      }
    });
    view = finder.findRequiredView(source, R.id.system_logout, "method 'onClickSettingLogout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickSettingLogout();
      }
    });
  }

  /**
   * Only the three fields are nulled; the click listeners stay on their views. Async callbacks in
   * SettingActivity therefore check mSystemUpdateApp for null before using it.
   */
  @Override public void reset(T target) {
    target.mSerialNumber = null;
    target.mSystemClearDefault = null;
    target.mSystemUpdateApp = null;
  }
}
