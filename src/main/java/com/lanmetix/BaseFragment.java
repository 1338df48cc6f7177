/*
 * Fragment counterpart of BaseActivity. It builds a loading dialog in onCreate and is registered
 * on the shared bus only while resumed. Its dialog and toast helpers do nothing once the fragment
 * is no longer added, so callbacks that arrive late cannot reach a missing activity.
 */
package com.lanmetix;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.lanmetix.bus.BusProvider;

import dev.obsalix.iptv.R;

public class BaseFragment extends Fragment {

  protected ProgressDialog mDialog;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mDialog = new ProgressDialog(getActivity());
    mDialog.setTitle(null);
    mDialog.setMessage(getActivity().getString(R.string.loading));
  }

  @Override public void onResume() {
    super.onResume();
    BusProvider.getInstance().register(this);
  }

  @Override public void onPause() {
    // Unregisters before super.onPause, mirroring onResume, which registers after super.onResume,
    // so the fragment receives events only while fully resumed.
    BusProvider.getInstance().unregister(this);
    super.onPause();
  }

  protected void showLoading() {
    // isAdded is false once the fragment is detached, and getActivity can then be null, so the
    // helpers below check it first.
    if (isAdded() && mDialog != null) {
      mDialog.show();
    }
  }

  protected void dismiss() {
    if (isAdded() && mDialog != null) {
      mDialog.dismiss();
    }
  }

  protected void alertError() {
    if (isAdded()) {
      alert(getActivity().getString(R.string.network_error_message));
    }
  }

  protected void alert(int message) {
    if (isAdded()) {
      alert(getActivity().getString(message));
    }
  }

  protected void alert(String message) {
    if (isAdded()) {
      Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }
  }
}
