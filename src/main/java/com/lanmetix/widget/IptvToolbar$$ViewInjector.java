/*
 * Binds the three view fields of an IptvToolbar to the views found by their ids, and clears those
 * fields again on reset.
 */
package com.lanmetix.widget;

import android.view.View;

import butterknife.ButterKnife;

import dev.obsalix.iptv.R;

/** A class calling methods to inject the target with views and resources. */
public class IptvToolbar$$ViewInjector<T extends IptvToolbar> implements ButterKnife.Injector<T> {
  /**
   * Each lookup fails if the id is missing from source. The quoted string names the field in that
   * error. The cast turns the view into the field's type.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar_logo, "field 'mToolbarLogo'");
    target.mToolbarLogo = finder.castView(view, R.id.toolbar_logo, "field 'mToolbarLogo'");
    view = finder.findRequiredView(source, R.id.toolbar_title, "field 'mToolbarTitle'");
    target.mToolbarTitle = finder.castView(view, R.id.toolbar_title, "field 'mToolbarTitle'");
    view = finder.findRequiredView(source, R.id.toolbar_exp, "field 'mToolbarExp'");
    target.mToolbarExp = finder.castView(view, R.id.toolbar_exp, "field 'mToolbarExp'");
  }

  /**
   * Nulls the same three fields that inject set, dropping the toolbar's references to those views.
   */
  @Override public void reset(T target) {
    target.mToolbarLogo = null;
    target.mToolbarTitle = null;
    target.mToolbarExp = null;
  }
}
