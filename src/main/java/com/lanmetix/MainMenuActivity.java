/*
 * Menu screen with five tiles. One opens settings; the other four open MainActivity with one of
 * its four group constants, and the VIP group there asks for a password before showing its list.
 * The click handlers are wired when BaseActivity.onCreate runs ButterKnife.inject, and the
 * background image loads into layout_main_menu.
 */
package com.lanmetix;

import butterknife.OnClick;

import dev.obsalix.iptv.R;

public class MainMenuActivity extends BaseActivity {

  @Override protected int getContentResId() {
    return R.layout.activity_main_menu;
  }

  @Override protected int getBackgroundResId() {
    return R.id.layout_main_menu;
  }

  @OnClick(R.id.layout_setting) public void onClickSetting() {
    startActivity(SettingActivity.newInstance(this));
  }

  @OnClick(R.id.layout_iptv) public void onClickIptv() {
    startActivity(MainActivity.newInstance(this, MainActivity.GROUP_IPTV));
  }

  @OnClick(R.id.layout_movies) public void onClickVod() {
    startActivity(MainActivity.newInstance(this, MainActivity.GROUP_MOVIES));
  }

  @OnClick(R.id.layout_series) public void onClickSeries() {
    startActivity(MainActivity.newInstance(this, MainActivity.GROUP_SERIES));
  }

  @OnClick(R.id.layout_vip) public void onClickVip() {
    startActivity(MainActivity.newInstance(this, MainActivity.GROUP_VIP));
  }
}
