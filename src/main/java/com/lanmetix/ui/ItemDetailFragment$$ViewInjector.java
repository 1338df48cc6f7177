/*
 * Binds the settings-page widgets and click handlers of ItemDetailFragment for ButterKnife. inject
 * looks up each view by resource id in source, casts it into the matching package-private field of
 * the target, and wraps four handler methods in DebouncingOnClickListener; reset nulls the seven
 * view fields again. ButterKnife.inject is called only from doLoadSettingPage, so every id bound
 * here must exist in the settings layout.
 */
package com.lanmetix.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import dev.obsalix.iptv.R;

public class ItemDetailFragment$$ViewInjector<T extends ItemDetailFragment> implements ButterKnife.Injector<T> {
    /**
     * Each findRequiredView call fails with an error that quotes its description string when the
     * id is absent from source, so removing a view from the layout means removing its binding here
     * too. The one view local is reused for every lookup, which is why each listener is attached
     * right after the lookup it belongs to.
     */
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.topup_serial, "field 'mSerialNumber'");
        target.mSerialNumber = finder.castView(view, R.id.topup_serial, "field 'mSerialNumber'");
        view = finder.findRequiredView(source, R.id.system_clear_default, "field 'mSystemClearDefault' and method 'onClearDefaultClick'");
        target.mSystemClearDefault = finder.castView(view, R.id.system_clear_default, "field 'mSystemClearDefault'");
        // The listener closes over the final target, so a click calls onClearDefaultClick on the
        // fragment instance passed to this inject call; DebouncingOnClickListener filters rapid
        // repeat clicks.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClearDefaultClick();
            }
        });
        view = finder.findRequiredView(source, R.id.system_hw_mode, "field 'mSystemHWMode'");
        target.mSystemHWMode = finder.castView(view, R.id.system_hw_mode, "field 'mSystemHWMode'");
        view = finder.findRequiredView(source, R.id.system_tv_thailand, "field 'mSystemTvThailand'");
        target.mSystemTvThailand = finder.castView(view, R.id.system_tv_thailand, "field 'mSystemTvThailand'");
        view = finder.findRequiredView(source, R.id.system_mp4, "field 'mSystemMp4'");
        target.mSystemMp4 = finder.castView(view, R.id.system_mp4, "field 'mSystemMp4'");
        view = finder.findRequiredView(source, R.id.system_custom_player, "field 'mSystemCustomPlayer'");
        target.mSystemCustomPlayer = finder.castView(view, R.id.system_custom_player, "field 'mSystemCustomPlayer'");
        view = finder.findRequiredView(source, R.id.system_mx_videozoom, "field 'mSystemMXVideoZoom'");
        target.mSystemMXVideoZoom = finder.castView(view, R.id.system_mx_videozoom, "field 'mSystemMXVideoZoom'");
        // The send, settings and logout buttons get a handler but no field, so reset has nothing
        // of theirs to clear.
        view = finder.findRequiredView(source, R.id.topup_serial_send, "method 'onTopupSend'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onTopupSend();
            }
        });
        view = finder.findRequiredView(source, R.id.system_setting, "method 'onNetworkSettingClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onNetworkSettingClick();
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
     * Only the seven view fields are nulled; the click listeners attached in inject are not
     * removed here.
     */
    @Override public void reset(T target) {
        target.mSerialNumber = null;
        target.mSystemClearDefault = null;
        target.mSystemHWMode = null;
        target.mSystemTvThailand = null;
        target.mSystemMp4 = null;
        target.mSystemCustomPlayer = null;
        target.mSystemMXVideoZoom = null;
    }
}
