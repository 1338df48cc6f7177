/*
 * Supplies channel tiles to a list or grid in one of two styles fixed at construction: small tiles
 * show only the channel image, while large tiles add a title and a background that depends on the
 * tile's place in its row. addItems appends a batch and refreshes, clearItems empties the list,
 * and getView routes each row to the small or large builder, both of which use the same view
 * holder type. Images are loaded with Picasso from the channel's image address, and a placeholder
 * drawable is shown when the address is empty or the load fails.
 */
package com.lanmetix.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmetix.model.ChanelModel;
import com.lanmetix.utils.Utils;
import com.lanmetix.widget.PicassoTargetView;
import com.squareup.picasso.Picasso;

import dev.obsalix.iptv.R;

import java.util.ArrayList;
import java.util.List;

public class ChanelAdapter extends BaseAdapter {
    private List<ChanelModel> mChanelItems;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Because the style never changes after construction, every recycled view matches the layout
     * the current builder expects, and a holder's unused fields simply stay null.
     */
    private boolean mIsSmallIcon;
    private int mPaddingSmall;
    private int mPaddingLarge;
    private int mPaddingBottom;

    public ChanelAdapter(Context context, boolean isSmallIcon) {
        mContext = context;
        mChanelItems = new ArrayList<>();
        mInflater = LayoutInflater.from(context);
        mIsSmallIcon = isSmallIcon;

        Resources r = context.getResources();

        // Side paddings for the large tiles, small on the inner side and large on the outer edge
        // of a row; the bottom padding uses the same dimension as the small one.
        mPaddingSmall = r.getDimensionPixelOffset(R.dimen.space_medium);
        mPaddingLarge = r.getDimensionPixelOffset(R.dimen.space_large);
        mPaddingBottom = r.getDimensionPixelOffset(R.dimen.space_medium);
    }

    @Override
    public int getCount() {
        return mChanelItems.size();
    }

    @Override
    public ChanelModel getItem(int position) {
        return mChanelItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void clearItems() {
        mChanelItems.clear();
        notifyDataSetChanged();
    }

    public void addItems(List<ChanelModel> items) {
        // Null or empty batches are ignored without a refresh.
        if(items != null && items.size() > 0) {
            mChanelItems.addAll(items);
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if(mIsSmallIcon) {
            return loadSmallView(position, view);
        } else {
            return loadLargeView(position, view);
        }
    }

    private View loadSmallView(int position, View view) {
        ChanelViewHolder viewHolder;
        if (view == null) {
            view = mInflater.inflate(R.layout.layout_chanel_live_item, null);
            viewHolder = new ChanelViewHolder();
            viewHolder.imgImage = (ImageView) view.findViewById(R.id.chanel_image);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ChanelViewHolder) view.getTag();
        }

        ChanelModel item = mChanelItems.get(position);
        if(TextUtils.isEmpty(item.getImage())) {
            viewHolder.imgImage.setImageResource(R.drawable.placeholder);
        } else {
            // fit sizes the image to the image view's measured bounds, so the load waits until the
            // view is laid out.
            Picasso.with(mContext)
                    .load(Utils.UTF8(item.getImage()))
                    .fit().centerInside()
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.placeholder)
                    .into(viewHolder.imgImage);
        }

        return view;
    }

    private View loadLargeView(int position, View view) {
        ChanelViewHolder viewHolder;
        if (view == null) {
            view = mInflater.inflate(R.layout.layout_chanel_item, null);
            viewHolder = new ChanelViewHolder();
            viewHolder.root = (PicassoTargetView) view.findViewById(R.id.chanel_layout);
            viewHolder.titleTextView = (TextView) view.findViewById(R.id.chanel_title);
            viewHolder.imgImage = (ImageView) view.findViewById(R.id.chanel_image);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ChanelViewHolder) view.getTag();
        }

        ChanelModel item = mChanelItems.get(position);

        // Rows of five: first and last cells get their own edge background and padding
        int style;
        // The index is made 1-based so that pos % 5 gives the column. Position 4 gives pos 5 and
        // remainder 0, a right cell; position 5 gives pos 6 and remainder 1, a left cell; position
        // 2 gives pos 3, a middle cell.
        int pos = position+1;
        if(pos % 5 == 0) {
            style = R.drawable.right;
            viewHolder.root.setPadding(mPaddingSmall, 0, mPaddingLarge, mPaddingBottom);
        } else if(pos % 5 == 1) {
            style = R.drawable.left;
            viewHolder.root.setPadding(mPaddingLarge, 0, mPaddingSmall, mPaddingBottom);
        } else {
            style = R.drawable.mid;
            viewHolder.root.setPadding(mPaddingSmall, 0, mPaddingSmall, mPaddingBottom);
        }
        // The edge background is loaded into the root view through Picasso, with noFade so the
        // tile appears without a fade-in.
        Picasso.with(view.getContext()).load(style).noFade().into(viewHolder.root);

        String title = item.getTitle();
        if(TextUtils.isEmpty(title)) {
            title = "";
        } else {
            // Only the text before the first opening parenthesis is kept, so News (HD) becomes
            // News.
            title = title.split("[(]")[0].trim();
        }
        viewHolder.titleTextView.setText(title);
        if(TextUtils.isEmpty(item.getImage())) {
            viewHolder.imgImage.setImageResource(R.drawable.placeholder);
        } else {
            // Large tiles resize to fixed channel dimensions instead of using fit, so the load
            // does not wait for layout.
            Picasso.with(mContext)
                    .load(Utils.UTF8(item.getImage()))
                    .resizeDimen(R.dimen.channel_width, R.dimen.channel_height)
                    .centerInside()
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.placeholder)
                    .into(viewHolder.imgImage);
        }
        return view;
    }

    private static class ChanelViewHolder
    {
        TextView titleTextView;
        PicassoTargetView root;
        ImageView imgImage;
    }
}
