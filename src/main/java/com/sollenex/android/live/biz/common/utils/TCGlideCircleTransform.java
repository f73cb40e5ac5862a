/*
 * Glide bitmap transformation that turns each loaded image into a circle through
 * DensityUtil.toCircleBitmap.
 */
package com.sollenex.android.live.biz.common.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class TCGlideCircleTransform extends BitmapTransformation {

    public TCGlideCircleTransform(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The pool and target size are not used; only the source bitmap goes to DensityUtil.
        return DensityUtil.toCircleBitmap(toTransform, 0);
    }

    @Override
    public String getId() {
        // Glide includes this id in cache keys; the class name gives every instance the same id.
        return getClass().getName();
    }
}
