/*
 * Draws a rating as a row of ImageViews whose number is set by setStarCount. Each setter stores
 * its value and repaints through updateStars, so the drawables, the count and the rating can be
 * set in any order.
 */
package com.sollenex.android.community.home.hot.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of starCount stars: the first {@code star} of them are drawn filled, the rest empty.
 */
public class CustomRatingBar extends LinearLayout {

    private Drawable starEmptyDrawable;
    private Drawable starFillDrawable;
    private int starCount;
    private int star;

    public CustomRatingBar(Context context) {
        this(context, null);
    }

    public CustomRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setStarEmptyDrawable(Drawable drawable) {
        starEmptyDrawable = drawable;
        updateStars();
    }

    public void setStarFillDrawable(Drawable drawable) {
        starFillDrawable = drawable;
        updateStars();
    }

    public void setStarCount(int count) {
        starCount = count;
        removeAllViews();
        // The old stars are removed and count new ones are made; a count of zero or less leaves
        // the row empty.
        for (int i = 0; i < count; i++) {
            addView(new ImageView(getContext()), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        updateStars();
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
        updateStars();
    }

    /**
     * Example: with 5 stars and star 3, children 0 to 2 get the fill drawable and 3 and 4 the
     * empty one. A star of 0 or less leaves every star empty, and a star above the count fills
     * them all.
     */
    private void updateStars() {
        for (int i = 0; i < getChildCount(); i++) {
            ((ImageView) getChildAt(i)).setImageDrawable(i < star ? starFillDrawable : starEmptyDrawable);
        }
    }
}
