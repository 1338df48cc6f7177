/*
 * Loads a list for one group in two chained server calls: a menu settings request, then a category
 * request whose rows are appended after the kept setting rows. loadGroup, the bus reload event and
 * the return from system settings all restart the chain at doRequestSetting, using the group
 * stored in mGroup. A failed call goes to tryToRequest: the first failure of the fragment's life
 * retries automatically after five seconds, and later ones show a retry dialog. Row clicks launch
 * an outside app, act as back, or go to the host's Callbacks. One ProgressDialog, rebuilt in
 * onAttach, covers each chain and is closed when the categories arrive or a request fails.
 */
package com.lanmetix.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.lanmetix.Constant;
import com.lanmetix.MainActivity;
import com.lanmetix.SplashActivity;
import com.lanmetix.adapter.CategoryAdapter;
import com.lanmetix.bus.BusProvider;
import com.lanmetix.bus.ReloadCategoryEvent;
import com.lanmetix.model.CategoryModel;
import com.lanmetix.model.PageType;
import com.lanmetix.model.SettingModel;
import com.lanmetix.model.SettingType;
import com.lanmetix.service.LatestSeenReceiver;
import com.lanmetix.service.RequestApi;
import com.lanmetix.utils.LoginManager;
import com.lanmetix.utils.Utils;
import com.squareup.otto.Subscribe;

import dev.obsalix.iptv.BuildConfig;
import dev.obsalix.iptv.R;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * A list fragment representing a list of categories. List items can be given
 * an 'activated' state upon selection.
 * <p/>
 * Activities containing this fragment MUST implement the {@link Callbacks}
 * interface.
 */
public class ItemListFragment extends ListFragment {

    /**
     * Request code for the system settings screen; onActivityResult matches it and restarts the
     * settings request whatever the result code is.
     */
    private static final int REQUEST_CODE_SETTING = 0;
    /**
     * The serialization (saved instance state) Bundle key representing the
     * activated item position.
     */
    private static final String STATE_ACTIVATED_POSITION = "activated_position";

    /**
     * Used both to build the launch intent and the market URI in onListItemClick, so changing it
     * changes both.
     */
    private static final String TV_THAILAND_PACKAGE_NAME = "com.codemobi.android.tvthailand";

    /**
     * A dummy implementation of the {@link Callbacks} interface that does
     * nothing. Used only when this fragment is not attached to an activity.
     */
    private static Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onItemSelected(CategoryModel item) {
        }
    };
    /**
     * The fragment's current callback object, which is notified of list item
     * clicks.
     */
    private Callbacks mCallbacks = sDummyCallbacks;
    /**
     * The current activated item position.
     */
    private int mActivatedPosition = ListView.INVALID_POSITION;

    /**
     * Null until the first onAttach, which is why the loading helpers check it before use.
     */
    private ProgressDialog mDialog;
    /**
     * Supplies the credentials, MAC address, expiry, TV Thailand flag and stored APK value used by
     * the requests and the click handler.
     */
    private LoginManager mLoginManager;
    private CategoryAdapter mAdapter;
    /**
     * Its alarm is set in onResume and cancelled in onPause, so it runs only while the fragment is
     * resumed.
     */
    private LatestSeenReceiver mLatestSeenReceiver;

    /**
     * Nothing sets this back to true, so only the first failure ever gets the automatic retry;
     * every later failure shows the dialog.
     */
    private boolean mIsFirstTime = true;

    /**
     * Stays null until loadGroup runs; reload, onActivityResult and onReloadCategory all request
     * with this value.
     */
    private String mGroup;

    /**
     * Encoded values saved by doRequestSetting; logout sends these, so it uses the credentials of
     * the most recent settings request.
     */
    private String mUsername;
    private String mPassword;
    private String mBoxId;



    /**
     * Callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified of item
     * selections.
     */
    public interface Callbacks {

        /**
         * Callback for when an item has been selected.
         */
        public void onItemSelected(CategoryModel item);
    }
    /**
     * The group is stored before requesting so that retries and reload events target the same
     * group.
     */
    public void loadGroup(String group) {
        mGroup = group;
        doRequestSetting(group);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLatestSeenReceiver = new LatestSeenReceiver();
        mLoginManager = new LoginManager(getActivity());

        // Built with the application context rather than the activity.
        mAdapter = new CategoryAdapter(getActivity().getApplicationContext());
        setListAdapter(mAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Receive & retain the fragment between configuration changes.
		setRetainInstance(true);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getListView().setDividerHeight(1);

        // onSaveInstanceState writes this key only for a valid position, so a missing key leaves
        // nothing activated.
        if (savedInstanceState != null
                && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
            setActivatedPosition(savedInstanceState
                    .getInt(STATE_ACTIVATED_POSITION));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException(
                    "Activity must implement fragment's callbacks.");
        }

        // The check above makes this cast succeed.
        mCallbacks = (Callbacks) activity;

        // The fragment is retained, so each activity it is attached to gets its own dialog.
        mDialog = new ProgressDialog(activity);
        mDialog.setTitle(null);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Reset the active callbacks interface to the dummy implementation.
        mCallbacks = sDummyCallbacks;
    }

    @Override
    public void onResume() {
        // Registering here and unregistering in onPause limits onReloadCategory to while the
        // fragment is resumed.
        BusProvider.getInstance().register(this);
        mLatestSeenReceiver.setAlarm(getActivity());
        super.onResume();
    }

    @Override
    public void onPause() {
        BusProvider.getInstance().unregister(this);
        mLatestSeenReceiver.cancelAlarm();
        super.onPause();
    }

    /**
     * getString needs the fragment to be attached, so the isAdded check comes before it.
     */
    private void showLoading() {
        if(isAdded())
            showLoading(getString(R.string.loading));
    }

    /**
     * This does nothing until onAttach has built the dialog, or when the fragment is detached.
     */
    private void showLoading(String msg) {
        if(isAdded() && mDialog != null) {
            mDialog.setMessage(msg);
            mDialog.show();
        }
    }

    private void dismiss() {
        if(isAdded() && mDialog != null)
            mDialog.dismiss();
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);
        // Rows of type TVTHAILAND start another app, BACK rows act as the back key, and any other
        // row is passed to the host.
        CategoryModel model = mAdapter.getItem(position);
        if(PageType.TVTHAILAND.equals(model.getType())) {
            // If the package cannot be launched, any exception from the lookup or the start leads
            // to the install prompt below.
            try {
                startActivity(getActivity().getPackageManager().getLaunchIntentForPackage(TV_THAILAND_PACKAGE_NAME));
            }
            catch (Exception e) {
                new AlertDialog.Builder(getActivity())
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("Require Application")
                        .setMessage("TV Thailand Application is require.")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // With no stored APK value the market page for the package opens;
                                // otherwise the stored value goes to Utils.doUpdateApk inside a
                                // SettingModel.
                                if(mLoginManager.getTVThailandAPK() == null) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse("market://details?id="+TV_THAILAND_PACKAGE_NAME));
                                    getActivity().startActivity(intent);
                                }
                                else {
                                    Utils.doUpdateApk(getActivity(), new SettingModel("TVThailand", mLoginManager.getTVThailandAPK()), true);
                                }
                            }
                        })
                        .setNegativeButton("No", null)
                        .show();
            }
        }
        else if(PageType.BACK.equals(model.getType())) {
            // BACK rows are the one appended at the end of displayCategoryList.
            getActivity().onBackPressed();
        }
        else {
            mCallbacks.onItemSelected(model);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mActivatedPosition != ListView.INVALID_POSITION) {
            outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
        }
    }

    /**
     * Turns on activate-on-click mode. When this mode is on, list items will be
     * given the 'activated' state when touched.
     */
    public void setActivateOnItemClick(boolean activateOnItemClick) {
        // When setting CHOICE_MODE_SINGLE, ListView will automatically
        // give items the 'activated' state when touched.
        getListView().setChoiceMode(activateOnItemClick ? ListView.CHOICE_MODE_SINGLE
                : ListView.CHOICE_MODE_NONE);
    }

    /**
     * INVALID_POSITION unchecks the previously activated row; any other value checks the new row,
     * and mActivatedPosition always ends equal to the argument.
     */
    private void setActivatedPosition(int position) {
        if (position == ListView.INVALID_POSITION) {
            getListView().setItemChecked(mActivatedPosition, false);
        } else {
            getListView().setItemChecked(position, true);
        }

        mActivatedPosition = position;
    }

    private void doRequestSetting(final String group) {
        // The loading dialog opens here and stays up through the category request; clearing the
        // adapter first keeps a reload from stacking old rows under new ones.
        showLoading();
        mAdapter.clearItems();
        String username = mLoginManager.getUserName();
        mUsername = Utils.ENCODE(username);
        mPassword = Utils.ENCODE(mLoginManager.getPassword());
        // The box id is the username concatenated with itself, then encoded: a username "ab" gives
        // ENCODE("abab").
        mBoxId = Utils.ENCODE(username+username);

        // The first argument is the ordinal of SettingType.MENU, so reordering that enum changes
        // the value sent.
        RequestApi.getService().getSetting(
                SettingType.MENU.ordinal(),
                BuildConfig.SETTING_SERVER,
                mLoginManager.isEnableTVThailand(),
                mUsername,
                mPassword,
                BuildConfig.VERSION_CODE,
                mLoginManager.getMacAddress(),
                mBoxId,
                username,
                new Callback<List<SettingModel>>() {
            @Override
            public void success(List<SettingModel> items, Response response) {
                displaySettingList(items, group);
            }

            @Override
            public void failure(RetrofitError error) {
                // A failed settings call retries from the settings step.
                tryToRequest(Request.SETTING);
            }
        });
    }

    /**
     * Results arriving after the fragment is detached are dropped; a null or empty list is read as
     * changed credentials and leads to the logout dialog.
     */
    private void displaySettingList(List<SettingModel> items, String group) {
        if(isAdded()) {
            if(items != null && items.size() > 0) {
                List<SettingModel> newSetting = new ArrayList<>();
                for(SettingModel model : items) {
                    // The IPTV group keeps HOME and TVTHAILAND rows; any other group keeps only
                    // SEARCH rows. For server rows HOME, SEARCH, TVTHAILAND, IPTV keeps two rows
                    // and another group keeps one.
                    if(MainActivity.GROUP_IPTV.equals(group)) {
                        switch (model.getPageType()) {
                            case HOME:
                            case TVTHAILAND:
                                newSetting.add(model);
                                break;
                        }
                    }
                    else {
                        switch (model.getPageType()) {
                            case SEARCH:
                                newSetting.add(model);
                                break;
                        }
                    }
                }
                mAdapter.addSetting(newSetting);
                // Expiry is read from the first row of the unfiltered list, even if that row was
                // filtered out.
                mLoginManager.setExp(items.get(0).getExp());
                // The category request starts only after a non-empty settings reply.
                doRequestCategory(group);
            }
            else {
                doLogout(Request.SETTING,"You password was change, pls logout and re-login");
            }
        }
    }

    /**
     * On failure the retry re-runs only this category step, with mGroup.
     */
    private void doRequestCategory(final String group) {
        RequestApi.getService().getCategory(group, new Callback<List<CategoryModel>>() {
            @Override
            public void success(List<CategoryModel> items, Response response) {
                displayCategoryList(items, group);
            }

            @Override
            public void failure(RetrofitError error) {
                tryToRequest(Request.CATEGORY);
            }
        });
    }

    /**
     * The loading dialog shown by doRequestSetting is closed here, ending the chain.
     */
    private void displayCategoryList(List<CategoryModel> items, String group) {
        if(isAdded()) {
            dismiss();
            if(items != null) {
                if(items.size() > 0) {
                    // New categories go after any rows already in the adapter, which are the
                    // settings added in displaySettingList. With two setting rows, the categories
                    // start at index 2.
                    mAdapter.addItems(items, mAdapter.getCount());
                    // IPTV selects row 0, the first kept setting row, or the first category if
                    // none was kept; other groups select row 1, which is the first category when
                    // exactly one SEARCH row sits at index 0.
                    if(MainActivity.GROUP_IPTV.equals(group))
                        mCallbacks.onItemSelected(mAdapter.getItem(0));
                    else {
                        setSelection(1);
                        getListView().smoothScrollToPosition(0);
                        mCallbacks.onItemSelected(mAdapter.getItem(1));
                    }


                    // The Back row goes after the categories, so it is the last row of the list.
                    List<SettingModel> backSettingList = new ArrayList<>();
                    backSettingList.add(new SettingModel("Back" , "ย้อนกลับ", ""));
                    mAdapter.addSetting(backSettingList);
                }
                else {
                    // An empty list shows a toast and selects nothing and adds no Back row; a null
                    // list shows the credential message instead.
                    Toast.makeText(getActivity(), "No have channel in this category.", Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(getActivity(), "You password was change, pls logout and re-login", Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Closes the loading dialog, then picks between one automatic retry and the dialog based on
     * mIsFirstTime.
     */
    private void tryToRequest(Request request) {
        if(isAdded()) {
            dismiss();
            if(mIsFirstTime) {
                mIsFirstTime = false;
                autoReload(request);
            }
            else {
                alertTryAgain(request);
            }
        }
    }

    /**
     * Shows a waiting message and re-runs the failed step after 5 * 1000 = 5000 ms.
     */
    private void autoReload(final Request request) {
        if(isAdded()) {
            showLoading("กำลังเชื่อมต่อกรุณารอสักครู่ ...");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    reload(request);
                }
            }, 5*1000);
        }
    }

    /**
     * The dialog cannot be cancelled: one button re-runs the failed step, and another opens system
     * settings, whose return leads to onActivityResult and a fresh settings request.
     */
    private void alertTryAgain(final Request request) {
        if(isAdded()) {
            AlertDialog.Builder ad = new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setTitle(R.string.network_error_message)
                .setMessage(getString(R.string.network_error))
                .setNeutralButton("ลองอีกครั้ง", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        reload(request);
                    }
                })
                .setNegativeButton("ตั้งค่า", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivityForResult(new Intent(Settings.ACTION_SETTINGS), REQUEST_CODE_SETTING);
                    }
                });

            // The platform is always IPTVTVBox, so the clear-defaults button is always shown.
            if(Constant.IPTVTVBOX.equals(BuildConfig.PLATFORM))
                ad.setPositiveButton("ยกเลิก default", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                        Context context = getActivity();
                        // Clears any default-app choices recorded for this app's own package.
                        context.getPackageManager().clearPackagePreferredActivities(context.getPackageName());
                        Toast.makeText(context, context.getString(R.string.system_clear_default), Toast.LENGTH_LONG).show();
                    }
                });
            ad.create().show();
        }
    }

    /**
     * Uses mGroup rather than the group captured by the failed callback, so a loadGroup call in
     * between changes what is retried.
     */
    private void reload(Request request) {
        switch (request) {
            case CATEGORY:
                doRequestCategory(mGroup);
                break;
            case SETTING:
                doRequestSetting(mGroup);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == REQUEST_CODE_SETTING) {
            doRequestSetting(mGroup);
        }
    }


    @Subscribe
    public void onReloadCategory(ReloadCategoryEvent event) {
        // Events whose isReload is false are ignored.
        if(event.isReload()) {
            doRequestSetting(mGroup);
        }
    }

    /**
     * The retry button re-runs the given step; the Logout button calls logout.
     */
    private void doLogout(final Request request, String msg) {
        dismiss();
        new AlertDialog.Builder(getActivity())
            .setCancelable(false)
            .setTitle(R.string.app_name)
            .setMessage(msg)
            .setNeutralButton("ลองอีกครั้ง", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    reload(request);
                }
            })
            .setNegativeButton("Logout", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    logout();
                }
            })
            .create().show();
    }

    private void logout() {
        showLoading();
        // Sends the encoded values stored by the last doRequestSetting.
        RequestApi.getService().setLogout(mUsername, mPassword, mBoxId, new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                dismiss();
                // Only the reply "1" counts as success; login data is cleared even if the fragment
                // is detached, but navigating to SplashActivity and finishing the activity happen
                // only while attached.
                if("1".equals(s)) {
                    mLoginManager.logoutUser();
                    if(isAdded()) {
                        startActivity(new Intent(getActivity(), SplashActivity.class));
                        getActivity().finish();
                    }
                }
                else if(isAdded()) {
                    Toast.makeText(getActivity(), "Logout failed!! Pls, try again.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                dismiss();
                if(isAdded())
                    Toast.makeText(getActivity(), getString(R.string.network_error), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Names the step that failed, so reload knows whether to restart from settings or only
     * re-fetch categories.
     */
    private enum Request{
        SETTING, CATEGORY;
    }
}
