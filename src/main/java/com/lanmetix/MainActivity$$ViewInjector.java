/*
 * ButterKnife injector for MainActivity. inject finds the required toolbar view, throwing if it is
 * absent, and stores it in mToolbar. reset clears that field again when BaseActivity.onDestroy
 * calls ButterKnife.reset.
 */
package com.lanmetix;

import android.view.View;

import butterknife.ButterKnife;

import dev.obsalix.iptv.R;

public class MainActivity$$ViewInjector<T extends MainActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
  }

  @Override public void reset(T target) {
    target.mToolbar = null;
  }
}
