/*
 * Base class for the app's screens. onCreate inflates the subclass's layout, binds its views with
 * ButterKnife, loads a drawable into the background view the subclass names, builds a loading
 * dialog and registers the HockeyApp update check. Between onResume and onPause the activity is
 * registered on the shared bus from BusProvider, and each resume also runs the crash check.
 * Subclasses call showLoading and dismiss around network work, and alert or alertError to show
 * long toasts.
 */
package com.lanmetix;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.lanmetix.bus.BusProvider;
import com.lanmetix.widget.PicassoTargetView;
import com.squareup.picasso.Picasso;

import dev.obsalix.iptv.R;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.UpdateManager;

public abstract class BaseActivity extends AppCompatActivity {

  protected ProgressDialog mDialog;

  protected abstract int getContentResId();

  protected abstract int getBackgroundResId();

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(getContentResId());
    // Must follow setContentView, because the injector looks views up in the layout that was just
    // inflated.
    ButterKnife.inject(this);
    loadBackground();
    initDialog();
    // Check for updates
    checkForUpdates();
  }

  @Override public void onResume() {
    super.onResume();
    BusProvider.getInstance().register(this);
    // Check for crashes
    checkForCrashes();
  }

  @Override public void onPause() {
    super.onPause();
    BusProvider.getInstance().unregister(this);
    // Runs in both onPause and onDestroy. The update check is registered only in onCreate, so a
    // resume does not register it again.
    unregisterManagers();
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    ButterKnife.reset(this);
    unregisterManagers();
  }

  private void checkForCrashes() {
    CrashManager.register(this);
  }

  private void checkForUpdates() {
    UpdateManager.register(this);
  }

  private void unregisterManagers() {
    UpdateManager.unregister();
  }

  protected void alert(String message) {
    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
  }

  protected void alert(int message) {
    alert(getString(message));
  }

  private void loadBackground() {
    // If the id is not found, no image is loaded. If the view exists but is not a
    // PicassoTargetView, the cast throws ClassCastException.
    PicassoTargetView target = (PicassoTargetView) findViewById(getBackgroundResId());
    if (target != null) {
      Picasso.with(this).load(R.drawable.bg).noFade().into(target);
    }
  }

  private void initDialog() {
    mDialog = new ProgressDialog(this);
    mDialog.setTitle(null);
    mDialog.setMessage(getString(R.string.loading));
  }

  protected void showLoading() {
    if (mDialog != null) {
      mDialog.show();
    }
  }

  protected void dismiss() {
    if (mDialog != null) {
      mDialog.dismiss();
    }
  }

  protected void alertError() {
    alert(R.string.network_error_message);
  }
}
