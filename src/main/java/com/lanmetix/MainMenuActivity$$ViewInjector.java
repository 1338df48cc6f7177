/*
 * ButterKnife injector for MainMenuActivity. It finds five required menu layouts, throwing if any
 * is missing, and gives each a click listener that calls the matching handler on the activity.
 * DebouncingOnClickListener ignores a second click that arrives before the first has been handled,
 * so a double tap starts one activity rather than two.
 */
package com.lanmetix;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import dev.obsalix.iptv.R;

public class MainMenuActivity$$ViewInjector<T extends MainMenuActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.layout_setting, "method 'onClickSetting'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickSetting();
      }
    });
    view = finder.findRequiredView(source, R.id.layout_iptv, "method 'onClickIptv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickIptv();
      }
    });
    view = finder.findRequiredView(source, R.id.layout_movies, "method 'onClickVod'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickVod();
      }
    });
    view = finder.findRequiredView(source, R.id.layout_series, "method 'onClickSeries'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickSeries();
      }
    });
    view = finder.findRequiredView(source, R.id.layout_vip, "method 'onClickVip'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickVip();
      }
    });
  }

  /**
   * Empty because no fields are bound; the listeners stay attached to their views.
   */
  @Override public void reset(T target) {
  }
}
