/*
 * Shows setting records as rows, each with a display title and an icon. addItems appends a
 * non-empty batch and refreshes the list. getView reuses each row's holder, fills it from the item
 * at that position and loads the icon through Picasso.
 */
package com.lanmetix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmetix.model.SettingModel;
import com.lanmetix.utils.Utils;
import com.squareup.picasso.Picasso;

import dev.obsalix.iptv.R;

import java.util.ArrayList;
import java.util.List;

public class SettingAdapter extends BaseAdapter {
    private List<SettingModel> mSettingItems;
    private LayoutInflater mInflater;
    private Context mContext;

    public SettingAdapter(Context context) {
        mContext = context;
        mSettingItems = new ArrayList<>();
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mSettingItems.size();
    }

    @Override
    public SettingModel getItem(int position) {
        return mSettingItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void addItems(List<SettingModel> items) {
        // A null or empty list changes nothing and sends no refresh, and the adapter offers no way
        // to remove items.
        if(items != null && items.size() > 0) {
            mSettingItems.addAll(items);
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        SettingViewHolder viewHolder;
        if (view == null) {
            view = mInflater.inflate(R.layout.layout_setting_item, null);
            viewHolder = new SettingViewHolder();
            viewHolder.tvTitle = (TextView) view.findViewById(R.id.setting_title);
            viewHolder.imgImage = (ImageView) view.findViewById(R.id.setting_image);
            view.setTag(viewHolder);
        } else {
            viewHolder = (SettingViewHolder) view.getTag();
        }

        SettingModel item = mSettingItems.get(position);
        viewHolder.tvTitle.setText(item.getDisplay());
        // Without an icon address the launcher icon is shown directly; otherwise the launcher icon
        // also serves as the placeholder while loading and as the fallback if the load fails.
        if(TextUtils.isEmpty(item.getIcon())) {
            viewHolder.imgImage.setImageResource(R.mipmap.ic_launcher);
        } else {
            // fit with centerCrop fills the image view's measured size and crops whatever
            // overflows, so the load waits for layout.
            Picasso.with(mContext)
                    .load(Utils.UTF8(item.getIcon()))
                    .fit()
                    .placeholder(R.mipmap.ic_launcher)
                    .error(R.mipmap.ic_launcher)
                    .centerCrop()
                    .into(viewHolder.imgImage);
        }

        return view;
    }

    private static class SettingViewHolder
    {
        TextView tvTitle;
        ImageView imgImage;
    }
}
