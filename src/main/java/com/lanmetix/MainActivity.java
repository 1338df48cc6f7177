/*
 * Started through newInstance with a group string. onCreate sets a toolbar logo for that group,
 * tags the analytics tracker with the logged-in user name and shows expiry details. It then loads
 * the group into the list fragment, except for the VIP group, which first asks for a password.
 * Category picks from the list arrive in onItemSelected, are sent as analytics events and replace
 * the detail fragment. UpdateHomeEvent posts on the bus, received while resumed as arranged by
 * BaseActivity, refresh the expiry display.
 */
package com.lanmetix;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.InjectView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lanmetix.bus.UpdateHomeEvent;
import com.lanmetix.model.CategoryModel;
import com.lanmetix.model.Exp;
import com.lanmetix.ui.ItemDetailFragment;
import com.lanmetix.ui.ItemListFragment;
import com.lanmetix.utils.LoginManager;
import com.lanmetix.widget.IptvToolbar;
import com.squareup.otto.Subscribe;

import dev.obsalix.iptv.BuildConfig;
import dev.obsalix.iptv.R;

/**
 * Shows the categories of a group in an {@link ItemListFragment} next to an
 * {@link ItemDetailFragment} with the selected category.
 */
public class MainActivity extends BaseActivity implements ItemListFragment.Callbacks {

  public static final String GROUP_IPTV = "iptv";
  public static final String GROUP_MOVIES = "movies";
  public static final String GROUP_SERIES = "series";
  public static final String GROUP_VIP = "vip";
  /**
   * Intent extra key under which newInstance stores the group; it is not itself a group value.
   */
  private static final String GROUP = "MainActivity-Group";
  @InjectView(R.id.toolbar) IptvToolbar mToolbar;
  private Tracker mTracker;

  public static Intent newInstance(Context context, String group) {
    Intent i = new Intent(context, MainActivity.class);
    i.putExtra(GROUP, group);
    return i;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The extra must be set, as newInstance does, because setToolbarLogo switches on it and a
    // String switch throws NullPointerException on null.
    String group = getIntent().getStringExtra(GROUP);
    // mToolbar is usable here because super.onCreate has already run ButterKnife.inject.
    setToolbarLogo(group);
    LoginManager loginManager = new LoginManager(this);
    String userId = loginManager.getUserName();
    // Init Tracker
    MainApplication application = (MainApplication) getApplication();
    mTracker = application.getDefaultTracker();
    // Sets the user id parameter on every hit this tracker sends afterwards.
    mTracker.set("&uid", userId);
    // Display expire time
    displayExp(loginManager.getExp());
    // For VIP the list fragment stays unloaded until the password dialog succeeds.
    if (GROUP_VIP.equals(group)) {
      confirmAdultPassword(group);
    } else {
      attachItemListFragment(group);
    }
  }

  @Override protected int getContentResId() {
    return R.layout.activity_twopane;
  }

  @Override protected int getBackgroundResId() {
    return R.id.container;
  }

  @Override public void onItemSelected(CategoryModel item) {
    loadDetail(item);
  }

  @Subscribe public void onUpdateHome(UpdateHomeEvent event) {
    displayExp(event.getExp());
  }

  private void displayExp(Exp exp) {
    mToolbar.setTitle(getString(R.string.home_id, exp.getUserId()));
    mToolbar.setExp(exp.getDateDiff());
  }

  private void setToolbarLogo(String group) {
    // IPTV falls through to series, so both show the same logo; any unknown group gets the default
    // logo.
    switch (group) {
      case GROUP_IPTV: // Channel
      case GROUP_SERIES:
        mToolbar.setToolbarLogo(R.drawable.toolbar_iptv);
        break;
      case GROUP_MOVIES: // VOD
        mToolbar.setToolbarLogo(R.drawable.toolbar_vod);
        break;
      case GROUP_VIP:
        mToolbar.setToolbarLogo(R.drawable.toolbar_vip);
        break;
      default:
        mToolbar.setToolbarLogo(R.drawable.toolbar);
    }
  }

  private void attachItemListFragment(String group) {
    // Relies on activity_twopane declaring the list fragment with id category_list; otherwise
    // findFragmentById returns null.
    ItemListFragment itemFragment = (ItemListFragment) getSupportFragmentManager().findFragmentById(R.id.category_list);
    itemFragment.loadGroup(group);
    // In two-pane mode, list items should be given the 'activated' state when touched.
    itemFragment.setActivateOnItemClick(true);
  }

  private void loadDetail(CategoryModel categoryModel) {
    // Google Analytics Tracker Event
    mTracker.setScreenName("Category");
    mTracker.send(new HitBuilders.EventBuilder().setCategory("Action")
        .setAction("Category Selected")
        .setLabel(categoryModel.getTitle().trim())
        .build());

    Bundle arguments = new Bundle();
    arguments.putSerializable(ItemDetailFragment.ARG_CATEGORY, categoryModel);
    ItemDetailFragment fragment = new ItemDetailFragment();
    fragment.setArguments(arguments);
    // replace removes any detail fragment already in the container, so one category is shown at a
    // time. The transaction is not added to the back stack, so Back leaves the activity rather
    // than the previous category.
    getSupportFragmentManager().beginTransaction()
        .replace(R.id.chanel_container, fragment)
        .commit();
  }

  private void confirmAdultPassword(final String group) {
    final EditText input = new EditText(this);
    input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    input.setTransformationMethod(PasswordTransformationMethod.getInstance());
    new AlertDialog.Builder(this).setTitle(R.string.vip)
        .setMessage(getString(R.string.adult_password))
        .setView(input)
        .setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override public void onCancel(DialogInterface dialog) {
            dialog.dismiss();
            MainActivity.this.finish();
          }
        })
        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int whichButton) {
            // The input is trimmed before the exact comparison, so surrounding spaces typed by the
            // user do not cause a mismatch.
            if (BuildConfig.ADULT_PASSWORD.equals(input.getText().toString().trim())) {
              attachItemListFragment(group);
            } else {
              // finish only schedules closing, so the toast created after it still appears.
              MainActivity.this.finish();
              Toast.makeText(MainActivity.this, MainActivity.this.getString(R.string.incorrect_password),
                  Toast.LENGTH_LONG).show();
            }
          }
        })
        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {
            MainActivity.this.finish();
          }
        })
        .show();
  }
}
