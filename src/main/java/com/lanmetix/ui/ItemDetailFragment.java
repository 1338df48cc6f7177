/*
 * Renders one navigation category as a fragment: onCreateView uses the category's type to build a
 * home web page, a channel search grid, a settings page, a logout password dialog or a paged
 * channel grid. Encoded credentials derived once in onCreate go with the server requests, and
 * mAdapter holds whichever adapter the chosen page built, so onItemClick casts it by that same
 * category type. A channel tap goes through play, which either opens a YouTube address directly or
 * asks the server to sign the stream and hands the result to a generic video viewer or an external
 * player package. Channel responses also refresh the stored expiry, and some failures route the
 * user to logout.
 */
package com.lanmetix.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lanmetix.BaseFragment;
import com.lanmetix.Constant;
import com.lanmetix.MainApplication;
import com.lanmetix.SplashActivity;
import com.lanmetix.adapter.ChanelAdapter;
import com.lanmetix.adapter.SettingAdapter;
import com.lanmetix.bus.BusProvider;
import com.lanmetix.bus.ReloadCategoryEvent;
import com.lanmetix.bus.UpdateHomeEvent;
import com.lanmetix.model.CategoryModel;
import com.lanmetix.model.ChanelModel;
import com.lanmetix.model.Exp;
import com.lanmetix.model.PageType;
import com.lanmetix.model.SettingModel;
import com.lanmetix.model.SettingType;
import com.lanmetix.service.RequestApi;
import com.lanmetix.utils.LoginManager;
import com.lanmetix.utils.Utils;
import com.lanmetix.widget.EndlessScrollListener;
import com.squareup.picasso.Picasso;

import dev.obsalix.iptv.BuildConfig;
import dev.obsalix.iptv.R;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The fragment itself serves as the grid item-click listener, the settings switch listener and the
 * search query listener, so each callback below must tell its sources apart by category type or
 * view id.
 */
public class ItemDetailFragment extends BaseFragment implements
        AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener,
        SearchView.OnQueryTextListener {
    /**
     * Key for the serialized CategoryModel, used both in the fragment arguments and in saved
     * instance state.
     */
    public static final String ARG_CATEGORY = "category";
    /**
     * Package names, activity class names and extra keys used by play and MXPlayer to detect the
     * external player and build its explicit intent.
     */
    public static final String MXVP = "com.mxtech.videoplayer.ad";
    public static final String MXVP_PRO = "com.mxtech.videoplayer.pro";
    public static final String MXVP_PLAYBACK_CLASS = "com.mxtech.videoplayer.ad.ActivityScreen";
    public static final String MXVP_PRO_PLAYBACK_CLASS = "com.mxtech.videoplayer.ActivityScreen";
    public static final String EXTRA_DECODE_MODE = "decode_mode";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_POSITION = "position";
    public static final String EXTRA_SECURE_URI = "secure_uri";
    public static final String EXTRA_RETURN_RESULT = "return_result";
    public static final String EXTRA_VIDEO_ZOOM = "video_zoom";
    public static final String EXTRA_HEADERS = "headers";
    public static final String TAG = "MX Player";
    public static final String RESULT_VIEW = "com.mxtech.intent.result.VIEW";
    /**
     * Sentinel value: a getSignature reply equal to it opens the forced-logout dialog, and a date
     * difference equal to it is left out of the expiry text on the settings page.
     */
    public static final String INVALID_TOKEN_CODE = "-999";

    /**
     * These fields are assigned by the ViewInjector only when the settings layout is inflated; for
     * every other category type they stay null, so only settings-page code may touch them. They
     * must not be private, or the injector could not assign them.
     */
    @InjectView(R.id.topup_serial)
    EditText mSerialNumber;
    @InjectView(R.id.system_clear_default)
    Button mSystemClearDefault;
    @InjectView(R.id.system_hw_mode)
    Switch mSystemHWMode;
    @InjectView(R.id.system_tv_thailand)
    Switch mSystemTvThailand;
    @InjectView(R.id.system_mp4)
    Switch mSystemMp4;
    @InjectView(R.id.system_custom_player)
    Switch mSystemCustomPlayer;
    @InjectView(R.id.system_mx_videozoom)
    Switch mSystemMXVideoZoom;

    /**
     * Category that decides which page this fragment builds; it is read from the arguments in
     * onCreate and also saved and restored with instance state.
     */
    private CategoryModel mCategory;
    private String mUserId;
    /**
     * Password as read from LoginManager, kept un-encoded because confirmLogout compares the typed
     * text against it; requests use the encoded mPassword instead.
     */
    private String mNoHashPassword;
    private String mPassword;
    private String mUsername;
    private String mBoxId;
    /**
     * Adapter of the current page: a ChanelAdapter for search and channel lists, a SettingAdapter
     * for settings, and unset for home and logout. Callbacks and onItemClick cast it to the type
     * their page created, so a mismatch between page and cast would throw ClassCastException.
     */
    private BaseAdapter mAdapter;
    private LoginManager mLoginManager;
    private Tracker mTracker;

    /**
     * Only the category is persisted; the other fields are rebuilt from LoginManager in onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(ARG_CATEGORY, mCategory);
    }

    /**
     * onViewStateRestored runs after onCreateView, so this restore replaces mCategory only after
     * the view has already been built from the category in the arguments.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            mCategory = (CategoryModel) savedInstanceState.getSerializable(ARG_CATEGORY);
        }
    }

    /**
     * getArguments() must carry ARG_CATEGORY, since onCreateView switches on mCategory without a
     * null check. Credentials are read once here, so a later change of login is only seen by a new
     * fragment instance.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCategory = (CategoryModel) getArguments().getSerializable(ARG_CATEGORY);
        mLoginManager = new LoginManager(getActivity());
        mUserId = mLoginManager.getUserName();
        mNoHashPassword = mLoginManager.getPassword();
        // The box id encodes user name and raw password joined with no separator; for example,
        // user "a" and password "b" encode "ab". Together with the separately encoded user name
        // and password, it goes with most requests below.
        mBoxId = Utils.ENCODE(mUserId + mNoHashPassword);
        mUsername = Utils.ENCODE(mUserId);
        mPassword = Utils.ENCODE(mNoHashPassword);

        // The tracker comes from the application and is tagged with the raw user id, so every hit
        // sent later by analyticTracking carries that id.
        MainApplication application = (MainApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.set("&uid", mUserId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setRetainInstance keeps this instance and its fields across activity recreation, so
        // onCreate does not run again then and the credentials read there stay in use.
        setRetainInstance(true);
        View v;
        // URL and any type not listed fall through to the channel list. LOGOUT only shows a dialog
        // and returns null, which leaves the fragment with no view.
        switch (mCategory.getType()) {
            case HOME:
                v = doLoadHome(inflater, container);
                break;
            case SEARCH:
                v = doSearch(inflater, container);
                break;
            case SETTING:
                v = doLoadSettingPage(inflater, container);
                break;
            case LOGOUT:
                v = confirmLogout();
                break;
            case URL:
            default:
                v = doLoadChanelList(inflater, container);
                break;
        }
        return v;
    }

    /**
     * Builds the home page as a WebView whose address is fetched from the server rather than fixed
     * in the app.
     */
    private View doLoadHome(LayoutInflater inflater, ViewGroup container) {
        View root = inflater.inflate(R.layout.fragment_home, container, false);
        final ProgressBar loading = (ProgressBar) root.findViewById(R.id.home_webview_loading);
        final WebView webView = (WebView) root.findViewById(R.id.home_webview);
        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // The progress bar is hidden exactly when progress reports 100 and is shown for every
        // other value, so it reappears whenever a new load starts.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                loading.setVisibility((progress == 100) ? View.GONE : View.VISIBLE);
            }
        });
        // Setting a plain WebViewClient keeps link navigation inside this WebView instead of
        // handing it to an external browser.
        webView.setWebViewClient(new WebViewClient());
        // The URL is loaded only when getHomeData succeeds; on failure the WebView stays blank and
        // an alert is shown.
        RequestApi.getService().getHomeData(mUsername, mPassword, new Callback<SettingModel>() {
            @Override
            public void success(SettingModel settingModel, Response response) {
                webView.loadUrl(settingModel.getUrl());
            }

            @Override
            public void failure(RetrofitError error) {
                alert("Can not get home data, Please try again.");
            }
        });

        return root;
    }

    /**
     * Builds the search page: an empty channel grid plus a SearchView whose submits run
     * doSearch(String).
     */
    private View doSearch(LayoutInflater inflater, ViewGroup container) {
        View root = inflater.inflate(R.layout.fragment_search, container, false);
        final GridView chanelGridView = (GridView) root.findViewById(R.id.chanel_grid);
        // The loading view is the grid's empty view, so it shows whenever the adapter is empty,
        // including after a search that returns no channels.
        chanelGridView.setEmptyView(root.findViewById(R.id.chanel_loading));
        chanelGridView.setOnItemClickListener(this);
        // Column count is 8 by default, 5 on the TV box platform whatever the orientation, and 4
        // on other platforms in portrait; for example, a non-TV-box build gets 4 in portrait and 8
        // in landscape.
        int numColumns = 8;
        if (Constant.IPTVTVBOX.equals(BuildConfig.PLATFORM)) {
            numColumns = 5;
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            numColumns = 4;
        }
        chanelGridView.setNumColumns(numColumns);

        mAdapter = new ChanelAdapter(getActivity(), false);
        chanelGridView.setAdapter(mAdapter);

        SearchView searchView = (SearchView) root.findViewById(R.id.chanel_search);
        // Expands the field at once so the user can type without first tapping the search icon.
        searchView.onActionViewExpanded();
        searchView.setOnQueryTextListener(this);
        // Looks up the inner text field by id to color its text white; the null check skips this
        // when no view with that id is found.
        SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        if (searchAutoComplete != null) {
            searchAutoComplete.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        }
        return root;
    }

    /**
     * Runs a server search. Empty or null keywords send no request at all, and onQueryTextSubmit
     * already filters them, so the check here matters only for the retry call in
     * doLogoutOnSearchFailed.
     */
    private void doSearch(final String keyword) {
        if (!TextUtils.isEmpty(keyword)) {
            RequestApi.getService()
                    .search(keyword, mUsername, mPassword, BuildConfig.VERSION_CODE,
                            mLoginManager.getMacAddress(), mBoxId, mUserId, new Callback<List<ChanelModel>>() {
                        @Override
                        public void success(List<ChanelModel> chanelModels, Response response) {
                            // A null list is treated as a credential problem and opens a dialog
                            // offering a retry with the same keyword or a logout.
                            if (chanelModels != null) {
                                ChanelAdapter adapter = (ChanelAdapter) mAdapter;
                                // Clearing before adding makes each search replace the previous
                                // results; an empty result list therefore leaves the grid empty.
                                adapter.clearItems();
                                // Only a non-empty list updates the stored expiry, which is taken
                                // from the first channel's exp.
                                if (chanelModels.size() > 0) {
                                    adapter.addItems(chanelModels);
                                    // update last exp
                                    doUpdateHome(chanelModels.get(0).getExp());
                                }
                            } else
                                doLogoutOnSearchFailed("You password was change, pls logout and re-login", keyword);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            alertError();
                        }
                    });
        }
    }

    /**
     * Returning false leaves typing to SearchView's default behaviour; searches run only on
     * submit.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    /**
     * Returning true tells SearchView that the submit was handled here.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        if (!TextUtils.isEmpty(query)) {
            doSearch(query);
        }
        return true;
    }

    /**
     * Builds the settings page: account details, the downloadable-APK grid, and switches bound to
     * LoginManager flags.
     */
    private View doLoadSettingPage(LayoutInflater inflater, ViewGroup container) {
        View root = inflater.inflate(R.layout.fragment_setting, container, false);
        // Injection must come before any use of the mSystem* and mSerialNumber fields below, since
        // they are null until it runs.
        ButterKnife.inject(this, root);
        Exp exp = mLoginManager.getExp();
        String expFormat = exp.getDateExp();
        // Expiry text is the date, followed by the difference value in brackets unless that value
        // equals INVALID_TOKEN_CODE; for example, date D with difference "30" shows "D[30]", while
        // difference "-999" shows just "D".
        if (!exp.getDateDiff().equals(INVALID_TOKEN_CODE))
            expFormat += String.format("[%s]", exp.getDateDiff());

        ((TextView) root.findViewById(R.id.setting_username)).setText(mUserId);
        ((TextView) root.findViewById(R.id.setting_user_package)).setText("ทั่วไป");
        ((TextView) root.findViewById(R.id.setting_user_exp)).setText(expFormat);
        ((TextView) root.findViewById(R.id.setting_user_ip)).setText(mLoginManager.getIPAddress());
        ((TextView) root.findViewById(R.id.setting_user_mac_address)).setText(mLoginManager.getMacAddress());

        // Shows the build as name plus code, for example name "1.2" and code 12 give "1.2 build
        // 12"; if formatting throws, the text falls back to "unknown".
        TextView appVersionTextView = ((TextView) root.findViewById(R.id.setting_user_app_version));
        try {
            appVersionTextView.setText(String.format("%s build %d",
                    BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE));
        } catch (Exception e) {
            appVersionTextView.setText("unknown");
        }

        mAdapter = new SettingAdapter(getActivity());
        GridView settingGridView = ((GridView) root.findViewById(R.id.setting_apk));
        settingGridView.setOnItemClickListener(this);
        settingGridView.setAdapter(mAdapter);
        // Fills the settings grid with the APK list and stores the URLs for three page types,
        // which play later uses as install fallbacks; those stored URLs are refreshed each time
        // this page loads.
        RequestApi.getService()
                .getSetting(SettingType.APK.ordinal(), BuildConfig.SETTING_SERVER, new Callback<List<SettingModel>>() {
                    @Override
                    public void success(List<SettingModel> items, Response response) {
                        ((SettingAdapter) mAdapter).addItems(items);
                        // save apk urls
                        for (SettingModel setting : items) {
                            // Items of any other page type are shown in the grid but not stored.
                            if (PageType.MXPLAYER.equals(setting.getPageType())) {
                                mLoginManager.setMXPlayerAPK(setting.getUrl());
                            } else if (PageType.TVTHAILAND.equals(setting.getPageType())) {
                                mLoginManager.setTVThailandAPK(setting.getUrl());
                            } else if (PageType.YOUTUBE.equals(setting.getPageType())) {
                                mLoginManager.setYoutubeAPK(setting.getUrl());
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        alertError();
                    }
                });

        // The clear-defaults button is shown only on the TV box platform.
        mSystemClearDefault.setVisibility(Constant.IPTVTVBOX.equals(BuildConfig.PLATFORM) ? View.VISIBLE : View.GONE);
        mSystemHWMode.setChecked(mLoginManager.isHWMode());
        mSystemTvThailand.setChecked(mLoginManager.isEnableTVThailand());
        mSystemMp4.setChecked(mLoginManager.isOverrideMP4());
        mSystemCustomPlayer.setChecked(mLoginManager.isCustomPlayer());
        mSystemMXVideoZoom.setChecked(mLoginManager.isMXVideoZoom());

        // Listeners are registered after the initial setChecked calls, so restoring stored values
        // does not trigger onCheckedChanged, which would write them back and post a category
        // reload.
        mSystemHWMode.setOnCheckedChangeListener(this);
        mSystemTvThailand.setOnCheckedChangeListener(this);
        mSystemMp4.setOnCheckedChangeListener(this);
        mSystemCustomPlayer.setOnCheckedChangeListener(this);
        mSystemMXVideoZoom.setOnCheckedChangeListener(this);
        return root;
    }

    /**
     * The serial is trimmed, so whitespace-only input counts as empty and shows the require-serial
     * alert without sending a request.
     */
    @OnClick(R.id.topup_serial_send)
    public void onTopupSend() {
        String serial = mSerialNumber.getText().toString().trim();
        if (!TextUtils.isEmpty(serial)) {
            RequestApi.getService()
                    .setTopup(mUsername, mPassword, mLoginManager.getMacAddress(),
                            mBoxId, serial, new Callback<String>() {
                        @Override
                        public void success(String result, Response response) {
                            // Replies "0", "1" and "2" each select their own alert message; any
                            // other reply falls to the generic error alert.
                            switch (result) {
                                case "0":
                                    alert("Serial Number ถูกต้อง, ระบบทำการเพิ่มอายุการใช้งานเรียบร้อยแล้ว");
                                    break;
                                case "1":
                                    alert("Username / Password ไม่ถูกต้อง");
                                    break;
                                case "2":
                                    alert("Serial Number ไม่ถูกต้อง");
                                    break;
                                default:
                                    alertError();
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            alertError();
                        }
                    });
        } else {
            alert(getString(R.string.require_serial));
        }
    }

    /**
     * Removes any default-app choices that point at this app's own package, then confirms this
     * with an alert.
     */
    @OnClick(R.id.system_clear_default)
    public void onClearDefaultClick() {
        getActivity().getPackageManager().clearPackagePreferredActivities(getActivity().getPackageName());
        alert(getString(R.string.system_clear_default));
    }

    @OnClick(R.id.system_setting)
    public void onNetworkSettingClick() {
        // Opens the system settings screen, started for a result with request code 0.
        Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
        startActivityForResult(intent, 0);
    }

    @OnClick(R.id.system_logout)
    public void onClickSettingLogout() {
        confirmLogout();
    }

    /**
     * Each switch id maps to exactly one LoginManager flag. Only the system_tv_thailand switch
     * also posts ReloadCategoryEvent(true) on the bus, so subscribers can reload the categories.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.system_tv_thailand:
                mLoginManager.setTVThailand(isChecked);
                BusProvider.getInstance().post(new ReloadCategoryEvent(true));
                break;
            case R.id.system_hw_mode:
                mLoginManager.setHWMode(isChecked);
                break;
            case R.id.system_mp4:
                mLoginManager.setOverrideMP4(isChecked);
                break;
            case R.id.system_custom_player:
                mLoginManager.setCustomPlayer(isChecked);
                break;
            case R.id.system_mx_videozoom:
                mLoginManager.setMxVideoZoom(isChecked);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a paged channel grid for the category's URL, loading the first page immediately.
     */
    private View doLoadChanelList(LayoutInflater inflater, ViewGroup container) {
        int fragmentResId;
        // Icon type 1 selects the live layout and, further down, the live adapter mode, extra
        // spacing, and 6 columns on the TV box platform or 5 elsewhere; any other icon type gets
        // the plain layout with 5 columns.
        if (mCategory.getIconType() == 1)
            fragmentResId = R.layout.fragment_chanel_live;
        else
            fragmentResId = R.layout.fragment_chanel;

        View root = inflater.inflate(fragmentResId, container, false);
        GridView chanelGridView = (GridView) root.findViewById(R.id.chanel_grid);
        chanelGridView.setEmptyView(root.findViewById(R.id.chanel_loading));
        chanelGridView.setOnItemClickListener(this);
        // As the user scrolls near the end, EndlessScrollListener reports a page number, and that
        // page is fetched and appended.
        chanelGridView.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                doLoadMore(page);
            }
        });

        if (mCategory.getIconType() == 1) {
            final int space = getResources().getDimensionPixelSize(R.dimen.channel_live_padding);
            chanelGridView.setHorizontalSpacing(space);
            chanelGridView.setVerticalSpacing(space);
            chanelGridView.setNumColumns(Constant.IPTVTVBOX.equals(BuildConfig.PLATFORM) ? 6 : 5);
            mAdapter = new ChanelAdapter(getActivity(), true);
        } else {
            chanelGridView.setNumColumns(5);
            mAdapter = new ChanelAdapter(getActivity(), false);
        }
        chanelGridView.setAdapter(mAdapter);
        // Page 1 is requested directly; its results arrive asynchronously, and the loading empty
        // view shows until then.
        doLoadMore(1);
        return root;
    }

    /**
     * Shows a password prompt and returns null, which onCreateView passes back as the fragment's
     * view for the LOGOUT category.
     */
    private View confirmLogout() {
        final EditText input = new EditText(getActivity());

        // The input is a masked password field; the transformation method hides the characters as
        // they are typed.
        input.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        input.setTransformationMethod(PasswordTransformationMethod.getInstance());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(mCategory.getTitle())
                .setMessage(getString(R.string.logout_password)).setView(input)
                .setPositiveButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                // The typed text is trimmed before it is compared with the stored
                                // raw password. A mismatch only shows a toast, and the dialog
                                // still closes.
                                if (input.getText().toString().trim()
                                        .equals(mNoHashPassword)) {
                                    logout();
                                } else {
                                    Toast.makeText(
                                            getActivity(),
                                            getString(R.string.incorrect_password),
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        })
                .setNegativeButton(getString(R.string.cancel), null);

        builder.show();
        return null;
    }

    /**
     * Shown only while the fragment is attached. setCancelable(false) means Back cannot dismiss
     * the dialog, so the user must either retry the same page or log out.
     */
    private void doLogoutOnLoadmoreFailed(String message, final int page) {
        if (isAdded()) {
            new AlertDialog.Builder(getContext())
                    .setCancelable(false)
                    .setTitle(R.string.app_name)
                    .setMessage(message)
                    .setNeutralButton("ลองอีกครั้ง", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            doLoadMore(page);
                        }
                    })
                    .setNegativeButton("Logout", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            logout();
                        }
                    })
                    .show();
        }
    }

    /**
     * The same dialog as doLogoutOnLoadmoreFailed, except that retry reruns the search with the
     * same keyword.
     */
    private void doLogoutOnSearchFailed(String message, final String keyword) {
        if (isAdded()) {
            new AlertDialog.Builder(getContext())
                    .setCancelable(false)
                    .setTitle(R.string.app_name)
                    .setMessage(message)
                    .setNeutralButton("ลองอีกครั้ง", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            doSearch(keyword);
                        }
                    })
                    .setNegativeButton("Logout", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            logout();
                        }
                    })
                    .show();
        }
    }

    /**
     * Non-cancelable dialog whose only choice is logout; play shows it when the signature reply
     * equals INVALID_TOKEN_CODE.
     */
    private void alertToLogout() {
        if (isAdded()) {
            new AlertDialog.Builder(getContext())
                    .setCancelable(false)
                    .setTitle(R.string.app_name)
                    .setMessage("Account ของท่านถูกใช้อยู่, กรุณา Login ใหม่")
                    .setNegativeButton("Logout", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            logout();
                        }
                    })
                    .show();
        }
    }

    /**
     * Asks the server to log out. Only a reply of "1" clears local login state, starts
     * SplashActivity and finishes the host activity; any other reply leaves the user signed in and
     * shows an alert. The isAdded check avoids calling getActivity() after the fragment has
     * detached.
     */
    private void logout() {
        showLoading();
        RequestApi.getService().setLogout(mUsername, mPassword, mBoxId, new Callback<String>() {
            @Override
            public void success(String result, Response response) {
                if (isAdded()) {
                    dismiss();
                    if ("1".equals(result)) {
                        mLoginManager.logoutUser();
                        startActivity(new Intent(getActivity(), SplashActivity.class));
                        getActivity().finish();
                    } else
                        alert("Logout failed!! Pls, try again.");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                dismiss();
                alertError();
            }
        });
    }

    /**
     * Stores the raw expiry, then posts UpdateHomeEvent with the value read back from
     * mLoginManager.getExp(), so subscribers receive the same Exp form that the settings page
     * reads.
     */
    private void doUpdateHome(String exp) {
        mLoginManager.setExp(exp);
        BusProvider.getInstance().post(new UpdateHomeEvent(mLoginManager.getExp()));
    }

    /**
     * Dispatch mirrors onCreateView, and each cast matches the adapter that page created. A
     * channel with an empty description plays at once; one with a description opens the detail
     * dialog first.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (mCategory.getType()) {
            case SEARCH:
            case URL:
                ChanelModel chanelModel = ((ChanelAdapter) mAdapter).getItem(position);
                if (TextUtils.isEmpty(chanelModel.getDesc())) {
                    play(chanelModel);
                } else {
                    showDetail(chanelModel);
                }
                break;
            case SETTING:
                // A tapped settings item is passed to Utils.doUpdateApk with the same flag that
                // play uses for its APK fallbacks.
                SettingModel settingModel = ((SettingAdapter) mAdapter).getItem(position);
                Utils.doUpdateApk(getActivity(), settingModel, true);
                break;
            case HOME:
            case LOGOUT:
                // dont't do anything
                break;
            default:
                // dont't do anything
                break;
        }
    }

    /**
     * Each play event is labelled "title:url", for example title "A" and URL "u" give "A:u", under
     * category "Action" on the "Channel" screen.
     */
    private void analyticTracking(String channelName, String channelUrl) {
        mTracker.setScreenName("Channel");
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("Play channel")
                .setLabel(channelName + ":" + channelUrl)
                .build());
    }

    /**
     * Picks one playback route in a fixed order: a YouTube address first, then the custom-player
     * flag, then the case where neither external player package is found, and otherwise the
     * external player. Both package checks run up front, even on routes that do not use them.
     */
    private void play(final ChanelModel chanel) {
        final int pkmx = Utils.isPackageExists(getActivity(), MXVP);
        final int pkmxpro = Utils.isPackageExists(getActivity(), MXVP_PRO);
        final int categoryType = mCategory.getIconType();
        final String chanelId = chanel.getId();
        // The stored channel URL is Base64-decoded before the YouTube test and before it is sent
        // for signing.
        final String stream = Utils.Base64Decode(chanel.getUrl());
        if (Utils.isYoutubeUrl(stream)) {
            // Targets the YouTube app package directly. If starting it throws, the catch opens the
            // store page, or installs from a YouTube APK URL when the settings page has saved one.
            try {
                Intent intent = new Intent();
                intent.setData(Uri.parse(stream));
                intent.setAction(Intent.ACTION_VIEW);
                intent.setPackage("com.google.android.youtube");
                intent.putExtra("force_fullscreen", true);
                startActivity(intent);
            } catch (Exception e) {
                if (mLoginManager.getYoutubeAPK() == null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=com.google.android.youtube"));
                    getActivity().startActivity(intent);
                } else
                    Utils.doUpdateApk(getActivity(), new SettingModel("Youtube", mLoginManager.getYoutubeAPK()), true);
            }
        } else if (mLoginManager.isCustomPlayer()) {
            RequestApi.getService()
                    .getSignature(categoryType, chanelId, stream, mLoginManager.getToken(), mUsername,
                            mPassword, BuildConfig.VERSION_CODE, mLoginManager.getMacAddress(),
                            mBoxId, mUserId, new Callback<String>() {
                        @Override
                        public void success(String result, Response response) {
                            // A reply equal to INVALID_TOKEN_CODE opens the forced-logout dialog
                            // instead of playing.
                            if (INVALID_TOKEN_CODE.equals(result)) {
                                alertToLogout();
                            } else {
                                String title = chanel.getTitle().trim();
                                String wmsStream = Utils.Base64WMSDecode(result);
                                analyticTracking(title, wmsStream);
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setDataAndType(Uri.parse(wmsStream), "video/*");
                                // The callback arrives later, so the activity is started only if
                                // the fragment is still attached by then.
                                if (isAdded()) {
                                    startActivityForResult(i, 0);
                                }
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            alert(error.getMessage());
                        }
                    });
        } else if (pkmx < 1 && pkmxpro < 1) {
            // This branch runs when both package checks return below 1. A value of 0 from the
            // free-player check selects the require-player texts; any other value selects the
            // not-supported texts. Confirming opens the store page for MXVP, unless the settings
            // page saved an APK URL to install from.
            String title;
            String msg;
            if (pkmx == 0) {
                title = getString(R.string.title_require_player);
                msg = getString(R.string.message_require_player);
            } else {
                title = getString(R.string.title_not_support);
                msg = getString(R.string.message_not_support);
            }
            new AlertDialog.Builder(getActivity())
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(title)
                    .setMessage(msg)
                    .setPositiveButton(getString(R.string.yes),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    if (TextUtils.isEmpty(mLoginManager.getMXPlayerAPK())) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse("market://details?id=" + MXVP));
                                        getActivity().startActivity(intent);
                                    } else {
                                        Utils.doUpdateApk(getActivity(),
                                                new SettingModel("MXPlayer",
                                                        mLoginManager.getMXPlayerAPK()), true);
                                    }
                                }
                            }
                    ).setNegativeButton(getString(R.string.no), null).show();
        } else {
            // Makes the same signature request as the custom-player branch, but passes the decoded
            // stream to MXPlayer, which builds an explicit intent.
            RequestApi.getService()
                    .getSignature(categoryType, chanelId, stream, mLoginManager.getToken(), mUsername,
                            mPassword, BuildConfig.VERSION_CODE, mLoginManager.getMacAddress(),
                            mBoxId, mUserId, new Callback<String>() {
                        @Override
                        public void success(String result, Response response) {
                            if (INVALID_TOKEN_CODE.equals(result)) {
                                alertToLogout();
                            } else {
                                String title = chanel.getTitle().trim();
                                String wmsStream = Utils.Base64WMSDecode(result);
                                MXPlayer(chanel, wmsStream);
                                analyticTracking(title, wmsStream);
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            alert(error.getMessage());
                        }
                    });
        }
    }

    /**
     * Builds an explicit intent for the external player; pkmxpro equal to 1 selects the pro
     * package and activity, and any other value selects the free one. Nothing happens if the
     * fragment is no longer attached.
     */
    private void MXPlayer(ChanelModel chanel, String stream) {
        if (isAdded()) {
            String title = chanel.getTitle().trim();
            int pkmxpro = Utils.isPackageExists(getActivity(), MXVP_PRO);
            final Uri videoUri = Uri.parse(stream);
            final String vdoName = getString(R.string.app_name) + " : " + title;

            // Worked cases: with the channel's override-SW flag and the MP4 override both on, the
            // mode is 2 whatever HW mode says; otherwise HW mode on gives 1 and HW mode off gives
            // 2.
            try {
                // decode mode: 1 = hardware, 2 = software
                final byte decode = (byte) ((chanel.isOverrideSW() && mLoginManager.isOverrideMP4())
                        ? 2 : (mLoginManager.isHWMode() ? 1 : 2));

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(videoUri, "video/*");
                intent.putExtra(EXTRA_DECODE_MODE, decode);
                intent.putExtra(EXTRA_TITLE, vdoName);
                intent.putExtra(EXTRA_RETURN_RESULT, true);
                intent.putExtra(EXTRA_SECURE_URI, true);
                // The zoom extra is added only when that setting is on; otherwise it is left out.
                if (mLoginManager.isMXVideoZoom()) {
                    intent.putExtra(EXTRA_VIDEO_ZOOM, 0);
                }

                // Headers are passed as a flat array of alternating names and values, here two
                // pairs; the first value is the channel's agent string.
                String[] headers = new String[]{"User-Agent", chanel.getAgent(), "Extra-Header", "911"};
                intent.putExtra(EXTRA_HEADERS, headers);
                if (pkmxpro == 1) {
                    intent.setPackage(MXVP_PRO);
                    intent.setClassName(MXVP_PRO, MXVP_PRO_PLAYBACK_CLASS);
                } else {
                    intent.setPackage(MXVP);
                    intent.setClassName(MXVP, MXVP_PLAYBACK_CLASS);
                }
                // Any exception while building or starting the intent, including when no activity
                // matches the explicit class, ends in the generic error alert.
                startActivityForResult(intent, 0);
            } catch (Exception e) {
                alertError();
            }
        }
    }

    /**
     * Shows a custom detail dialog that either plays the channel or lists its sub-movies for
     * direct play.
     */
    private void showDetail(final ChanelModel chanel) {
        final Rect displayRectangle = new Rect();
        final Window window = getActivity().getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

        // The minimum size is 60% of the visible width and 85% of the visible height; for example,
        // a 1920x1080 frame gives 1152x918.
        int width = (int) (displayRectangle.width() * 0.6f);
        int height = (int) (displayRectangle.height() * 0.85f);

        final View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_chanel_detail, null);
        view.setMinimumWidth(width);
        view.setMinimumHeight(height);

        View layoutChannelDetail = view.findViewById(R.id.layout_channel_detail);
        TextView textviewTitle = (TextView) view.findViewById(R.id.textview_channel_detail_title);
        TextView textviewStory = (TextView) view.findViewById(R.id.textview_channel_detail_story);
        Button buttonPlay = (Button) view.findViewById(R.id.button_channel_detail_play);
        GridView gridviewSubChannel = (GridView) view.findViewById(R.id.gridview_sub_channel);

        final List<ChanelModel> subMovie = chanel.getSubMovie();

        // A non-empty sub-movie list turns the dialog into a series picker: the play button is
        // hidden, and tapping a grid item plays that sub-movie directly, without another detail
        // dialog. More than 2 items switch the grid to 5 columns.
        if (subMovie != null && subMovie.size() > 0) {
            layoutChannelDetail.setBackgroundResource(R.drawable.bg_channel_detail_series);
            ChanelAdapter adapter = new ChanelAdapter(getActivity(), false);
            adapter.addItems(subMovie);
            if (subMovie.size() > 2)
                gridviewSubChannel.setNumColumns(5);
            buttonPlay.setVisibility(View.GONE);
            gridviewSubChannel.setVisibility(View.VISIBLE);
            gridviewSubChannel.setAdapter(adapter);
            // Tells the parent to stop intercepting touches so the grid keeps its own scroll
            // gestures; returning false lets the grid still handle the event normally.
            gridviewSubChannel.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });
            gridviewSubChannel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    play(subMovie.get(position));
                }
            });
        } else {
            // Without sub-movies the dialog shows a single play button for this channel.
            layoutChannelDetail.setBackgroundResource(R.drawable.bg_channel_detail);
            buttonPlay.setVisibility(View.VISIBLE);
            buttonPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    play(chanel);
                }
            });
            gridviewSubChannel.setVisibility(View.GONE);
        }
        textviewTitle.setText(chanel.getTitle());
        textviewStory.setText(chanel.getDesc());

        new AlertDialog.Builder(getContext())
                .setView(view)
                .create()
                .show();
    }

    /**
     * An alternative detail dialog built with a custom title, a scrolling description and an image
     * sized from the screen.
     */
    private void showDetailOld(final ChanelModel chanel) {
        String desc = chanel.getDesc();
        String title = (chanel.getTitle().isEmpty()) ? "" : chanel.getTitle();
        String titleEn = (chanel.getTitleEN().isEmpty()) ? "" : (" (" + chanel.getTitleEN() + ")");
        float titleSize = getActivity().getResources().getDimensionPixelSize(R.dimen.text_large);
        TextView titleView = new TextView(getActivity());
        titleView.setPadding(20, 30, 20, 30);
        titleView.setText(getString(R.string.detail) + " : " + title + titleEn);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        float wAspect;
        float hAspect;

        int numColumn;
        final Rect displayRectangle = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        // The TV box platform uses a wider image share, a taller dialog and 5 sub-movie columns;
        // other platforms use 0.4, 0.3 and 2.
        if (Constant.IPTVTVBOX.equals(BuildConfig.PLATFORM)) {
            wAspect = 0.3f;
            hAspect = 0.5f;
            numColumn = 5;
        } else {
            wAspect = 0.4f;
            hAspect = 0.3f;
            numColumn = 2;
        }

        // The width is always 70% of the visible frame, and wAspect only sizes the image. For
        // example, 1920x1080 on the TV box gives w 1344, h 540 and an image width of 403;
        // elsewhere h is 324 and the image width is 537.
        int w = (int) (displayRectangle.width() * 0.7f);
        int h = (int) (displayRectangle.height() * hAspect);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.layout_dialog_chanel_detail, null);
        view.setMinimumWidth(w);
        view.setMinimumHeight(h);
        builder.setCustomTitle(titleView);
        builder.setView(view);
        builder.setIcon(android.R.drawable.ic_media_play);
        GridView gridviewSubChannel = (GridView) view.findViewById(R.id.grid_sub);
        int size = chanel.getSubMovie().size();
        if (chanel.getSubMovie() != null && size > 0) {
            ChanelAdapter adapter = new ChanelAdapter(getActivity(), false);
            adapter.addItems(chanel.getSubMovie());
            if (size > 2)
                gridviewSubChannel.setNumColumns(numColumn);
            gridviewSubChannel.setVisibility(View.VISIBLE);
            gridviewSubChannel.setAdapter(adapter);
            gridviewSubChannel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    play(chanel.getSubMovie().get(position));
                }
            });

        } else {
            gridviewSubChannel.setVisibility(View.GONE);
            // Without sub-movies, a positive Play button starts this channel.
            builder.setPositiveButton(getString(R.string.play),
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            play(chanel);
                        }
                    });
        }

        builder.create();
        AlertDialog mDialog = builder.show();
        // The positive button is resized after show(), because AlertDialog creates its buttons
        // only when shown.
        mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);

        // The description is capped at the dialog height h and made scrollable inside it.
        TextView descTextView = (TextView) view.findViewById(R.id.dialog_desc);
        descTextView.setMaxHeight(h);
        descTextView.setText(desc);
        descTextView.setMovementMethod(new ScrollingMovementMethod());

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (w * wAspect), h);
        ImageView img = (ImageView) view.findViewById(R.id.dialog_image);
        img.setLayoutParams(params);
        // Picasso loads the UTF8-converted image address, fitted and center-cropped into the image
        // view sized above.
        Picasso.with(getActivity())
                .load(Utils.UTF8(chanel.getImage()))
                .fit()
                .centerCrop()
                .into(img);

    }


    /**
     * Fetches one page of the category's channels and appends it, so pages accumulate in the
     * adapter in the order they arrive. The token and device details are sent with each page
     * request.
     */
    private void doLoadMore(final int page) {
        RequestApi.getService()
                .getChanel(page, mCategory.getUrl(), mUsername, mPassword, BuildConfig.VERSION_CODE,
                        mLoginManager.getMacAddress(), mBoxId, mUserId, mLoginManager.getToken(), new Callback<List<ChanelModel>>() {
                    @Override
                    public void success(List<ChanelModel> chanelModels, Response response) {
                        // A null list opens the retry-or-logout dialog for this same page; an
                        // empty list adds nothing and leaves the stored expiry unchanged.
                        if (chanelModels != null) {
                            if (chanelModels.size() > 0) {
                                ((ChanelAdapter) mAdapter).addItems(chanelModels);
                                // update last exp
                                doUpdateHome(chanelModels.get(0).getExp());
                            }
                        } else
                            doLogoutOnLoadmoreFailed("Account ของท่านถูกใช้อยู่, กรุณา Login ใหม่", page);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        alertError();
                    }
                });
    }
}
