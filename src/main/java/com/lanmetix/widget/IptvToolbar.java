/*
 * A horizontal toolbar, centered vertically, that shows a logo image, a title and a second line of
 * text. Each constructor path runs init first, which inflates the tool_bar layout into this view
 * and injects the three child views. The logo attribute and the setters rely on those fields, so
 * they work only after init.
 */
package com.lanmetix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import dev.obsalix.iptv.R;

public class IptvToolbar extends LinearLayout {

    @InjectView(R.id.toolbar_logo)
    ImageView mToolbarLogo;
    @InjectView(R.id.toolbar_title)
    TextView mToolbarTitle;
    @InjectView(R.id.toolbar_exp)
    TextView mToolbarExp;

    public IptvToolbar(Context context) {
        super(context);
        init(context);
    }

    public IptvToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads an optional logo drawable from the IptvToolbar styleable. defStyle serves as the
     * default style attribute.
     */
    public IptvToolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // This must come before the attribute read, because mToolbarLogo is null until injection.
        init(context);

        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.IptvToolbar, defStyle, 0);

        Drawable logo = a.getDrawable(R.styleable.IptvToolbar_logo);
        // Without a logo attribute the layout's own image stays.
        if (logo != null) mToolbarLogo.setImageDrawable(logo);

        // Returns the TypedArray to the framework. Do this only after the last read from it.
        a.recycle();
    }

    private void init(Context context) {
        inflate(context, R.layout.tool_bar, this);
        // Injection must follow inflate, since the ids exist only once tool_bar is attached to
        // this view.
        ButterKnife.inject(this);

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setTitle(String title) {
        // The text is trimmed, so "  News " shows as "News". A null title throws here.
        mToolbarTitle.setText(title.trim());
    }

    /**
     * Trims the same way as setTitle, and a null value also throws.
     */
    public void setExp(String exp) {
        mToolbarExp.setText(exp.trim());
    }

    public void setToolbarLogo(@DrawableRes int resId) {
        mToolbarLogo.setImageResource(resId);
    }

}
