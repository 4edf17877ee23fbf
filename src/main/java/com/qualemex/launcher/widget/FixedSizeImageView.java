/*
 * Image view that, while fixedSize is true (its initial value), shows bitmaps through one reused
 * BitmapIconDrawable. It swaps in each new bitmap when the size matches and builds a new drawable
 * when the size differs. requestLayout is ignored during setImageDrawable, so changing the image
 * there never triggers a relayout. Showing a different drawable, URI or resource releases the
 * reused drawable's bitmap, and the ImageFetcher callbacks forward to the matching setImage
 * methods.
 */
package com.qualemex.launcher.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.launcher.BitmapIconDrawable;
import app.launcher.BuildVersionFlags;
import app.launcher.ImageFetcher;

public class FixedSizeImageView extends ImageView implements ImageFetcher.ImageCallback {
    private BitmapIconDrawable bitmapDrawable;

    private boolean fixedSize = true;
    private boolean suppressLayout;

    private ColorFilter colorFilterValue;

    public FixedSizeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        bitmapDrawable = null;
        suppressLayout = false;
        colorFilterValue = null;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        if (drawable != bitmapDrawable) {
            releaseBitmap();
        }

        suppressLayout = true;
        super.setImageDrawable(drawable);
        suppressLayout = false;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        if (fixedSize) {
            // A null bitmap skips the size check: it is set on the existing drawable, or wrapped
            // in a new one when there is none yet.
            if (bitmapDrawable == null || bitmap != null && (bitmap.getWidth() != bitmapDrawable.getIntrinsicWidth() || bitmap.getHeight() != bitmapDrawable.getIntrinsicHeight())) {
                bitmapDrawable = new BitmapIconDrawable(bitmap);
            } else {
                bitmapDrawable.setBitmap(bitmap);
            }

            // Passing the same drawable again skips releaseBitmap and is not a change to
            // ImageView, so invalidate is needed to show the swapped bitmap.
            setImageDrawable(bitmapDrawable);
            invalidate();
        } else {
            super.setImageBitmap(bitmap);
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        releaseBitmap();
        super.setImageURI(uri);
    }

    @Override
    public void setImageResource(int resId) {
        releaseBitmap();
        super.setImageResource(resId);
    }

    private void releaseBitmap() {
        if (bitmapDrawable != null) {
            bitmapDrawable.setBitmap(null);
        }
    }

    @Override
    public void requestLayout() {
        if (!suppressLayout) {
            super.requestLayout();
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // Before Jelly Bean ImageView has no getColorFilter, so the filter is kept here for
        // getColorFilterCompat.
        if (!BuildVersionFlags.isJellyBean) {
            colorFilterValue = cf;
        }
        super.setColorFilter(cf);
    }

    public ColorFilter getColorFilterCompat() {
        return (BuildVersionFlags.isJellyBean ? super.getColorFilter() : colorFilterValue);
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }

    @Override
    public void setDrawable(Drawable drawable) {
        setImageDrawable(drawable);
    }
}
