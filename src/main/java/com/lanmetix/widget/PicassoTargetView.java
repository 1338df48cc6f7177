/*
 * Serves as a Picasso Target: a loaded bitmap is wrapped in a BitmapDrawable and set as this
 * layout's background. The placeholder and error callbacks do nothing, so a failed load leaves the
 * previous background in place.
 */
package com.lanmetix.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/** A layout that shows the bitmap Picasso loads into it as its background. */
public class PicassoTargetView extends LinearLayout implements Target {

    public PicassoTargetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // Building the drawable with getResources() lets it scale by the screen's density.
        setBackground(new BitmapDrawable(getResources(), bitmap));
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
    }
}
