package com.lanmetix.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import dev.obsalix.iptv.R;

public class ItemDetailFragment$$ViewInjector<T extends ItemDetailFragment> implements ButterKnife.Injector<T> {
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.topup_serial, "field 'mSerialNumber'");
        target.mSerialNumber = (EditText) finder.castView(view, R.id.topup_serial, "field 'mSerialNumber'");
        view = (View) finder.findRequiredView(source, R.id.system_clear_default, "field 'mSystemClearDefault' and method 'onClearDefaultClick'");
        target.mSystemClearDefault = (Button) finder.castView(view, R.id.system_clear_default, "field 'mSystemClearDefault'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClearDefaultClick();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.system_hw_mode, "field 'mSystemHWMode'");
        target.mSystemHWMode = (Switch) finder.castView(view, R.id.system_hw_mode, "field 'mSystemHWMode'");
        view = (View) finder.findRequiredView(source, R.id.system_tv_thailand, "field 'mSystemTvThailand'");
        target.mSystemTvThailand = (Switch) finder.castView(view, R.id.system_tv_thailand, "field 'mSystemTvThailand'");
        view = (View) finder.findRequiredView(source, R.id.system_mp4, "field 'mSystemMp4'");
        target.mSystemMp4 = (Switch) finder.castView(view, R.id.system_mp4, "field 'mSystemMp4'");
        view = (View) finder.findRequiredView(source, R.id.system_custom_player, "field 'mSystemCustomPlayer'");
        target.mSystemCustomPlayer = (Switch) finder.castView(view, R.id.system_custom_player, "field 'mSystemCustomPlayer'");
        view = (View) finder.findRequiredView(source, R.id.system_mx_videozoom, "field 'mSystemMXVideoZoom'");
        target.mSystemMXVideoZoom = (Switch) finder.castView(view, R.id.system_mx_videozoom, "field 'mSystemMXVideoZoom'");
        view = (View) finder.findRequiredView(source, R.id.topup_serial_send, "method 'onTopupSend'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onTopupSend();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.system_setting, "method 'onNetworkSettingClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onNetworkSettingClick();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.system_logout, "method 'onClickSettingLogout'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClickSettingLogout();
            }
        });
    }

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
