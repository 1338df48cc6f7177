/*
 * Feeds a list view with category titles. Items either come from setting records, which addSetting
 * converts one by one into CategoryModel and appends, or are ready-made categories that addItems
 * inserts at a given index. Every change calls notifyDataSetChanged so the list redraws, and
 * getView fills a reused row holder with the trimmed title, the Lato font and a colour chosen by
 * the item's type.
 */
package com.lanmetix.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanmetix.model.CategoryModel;
import com.lanmetix.model.SettingModel;

import dev.obsalix.iptv.R;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends BaseAdapter {
    private final List<CategoryModel> mCategoryItems;
    private final LayoutInflater mInflater;
    /**
     * The font is loaded from assets once per adapter and shared by every row.
     */
    private final Typeface mFontLato;
    private final Context mContext;

    public CategoryAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mCategoryItems = new ArrayList<>();
        mFontLato = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Regular.ttf");
    }

    @Override
    public int getCount() {
        return mCategoryItems.size();
    }

    @Override
    public CategoryModel getItem(int position) {
        return mCategoryItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever items are inserted before a row.
        return position;
    }

    public void clearItems() {
        mCategoryItems.clear();
        notifyDataSetChanged();
    }

    public void addSetting(List<SettingModel> items) {
        List<CategoryModel> list = new ArrayList<>();
        for(SettingModel item : items) {
            list.add(new CategoryModel(item.getDisplay(), item.getIcon(), item.getUrl(), item.getPageType()));
        }
        mCategoryItems.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Inserts at position and shifts later items along; the position must be between 0 and the
     * current count.
     */
    public void addItems(List<CategoryModel> items, int position) {
        mCategoryItems.addAll(position, items);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        CategoryViewHolder viewHolder;
        if (view == null) {
            view = mInflater.inflate(R.layout.layout_category_item, parent, false);
            viewHolder = new CategoryViewHolder();
            viewHolder.tvTitle = (TextView) view.findViewById(R.id.category_title);
            view.setTag(viewHolder);
        } else {
            viewHolder = (CategoryViewHolder) view.getTag();
        }

        CategoryModel item = mCategoryItems.get(position);
        String catName = item.getTitle().trim();

        // HOME and TVTHAILAND entries are shown in orange and all other types in white. The colour
        // is set on every bind because holders are reused across rows.
        switch (item.getType()) {
            case HOME:
            case TVTHAILAND:
                viewHolder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.orange));
                break;
            default:
                viewHolder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.white));
                break;
        }
        viewHolder.tvTitle.setTypeface(mFontLato);
        viewHolder.tvTitle.setText(catName);

        return view;
    }

    private static class CategoryViewHolder
    {
        TextView tvTitle;
    }
}
