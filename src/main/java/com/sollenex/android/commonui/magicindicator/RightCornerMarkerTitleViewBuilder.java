/*
 * Gathers settings for a RightCornerMarkerScaleTransitionPagerTitleView through chained setters
 * and applies them all to a new view in build(). The setters only store values. build() throws
 * IllegalArgumentException when no ViewPager was given, before it creates anything. Otherwise it
 * copies the colors, the marker drawable and padding, both indexes, the title, the text size, the
 * listener, horizontal padding and the scale and bold flags onto the view. The minimum scale is
 * fixed at 0.75 and has no setter, scaling and bold start enabled, and the marker size is applied
 * only when both dimensions are positive.
 */
package com.sollenex.android.commonui.magicindicator;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.viewpager.widget.ViewPager;

public class RightCornerMarkerTitleViewBuilder {
    private int normalColor;
    private int selectedColor;
    private Drawable markerDrawable;
    /**
     * Holds the tab position from setIndex. build() passes it to the view's setIndex, which is
     * separate from markerIndex.
     */
    private int markerIndexPrev;
    private int markerIndex;
    private int markerPadding;
    /**
     * No setter exists, so every built view gets 0.75.
     */
    private float minScale = 0.75f;
    private String title;
    private int textSize;
    private int paddingLeft;
    private int paddingRight;
    private ViewPager viewPager;
    /**
     * Both flags default to true, so a view only loses scaling or bold when the setter is called
     * with false.
     */
    private boolean scaleEnable = true;
    private boolean bold = true;
    private int markerWidth;
    private int markerHeight;
    /**
     * Refers to the view from the latest build() and is overwritten by each later call.
     */
    private RightCornerMarkerScaleTransitionPagerTitleView titleView;
    private RightCornerMarkerScaleTransitionPagerTitleView.OnMarkerClickListener pagerTitleListener;
    private final Context context;

    private RightCornerMarkerTitleViewBuilder(Context context) {
        this.context = context;
    }

    public static RightCornerMarkerTitleViewBuilder create(Context context) {
        return new RightCornerMarkerTitleViewBuilder(context);
    }

    public RightCornerMarkerTitleViewBuilder setNormalColor(int normalColor) {
        this.normalColor = normalColor;
        return this;
    }

    public RightCornerMarkerTitleViewBuilder setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
        return this;
    }

    public RightCornerMarkerTitleViewBuilder setMarkerDrawable(Drawable markerDrawable) {
        this.markerDrawable = markerDrawable;
        return this;
    }

    /**
     * Stored under markerIndexPrev, not markerIndex. The two are forwarded to different setters on
     * the view.
     */
    public RightCornerMarkerTitleViewBuilder setIndex(int index) {
        this.markerIndexPrev = index;
        return this;
    }

    public RightCornerMarkerTitleViewBuilder setMarkerIndex(int markerIndex) {
        this.markerIndex = markerIndex;
        return this;
    }

    public RightCornerMarkerTitleViewBuilder setMarkerPadding(int markerPadding) {
        this.markerPadding = markerPadding;
        return this;
    }

    public RightCornerMarkerTitleViewBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public RightCornerMarkerTitleViewBuilder setTextSize(int textSize) {
        this.textSize = textSize;
        return this;
    }

    public RightCornerMarkerTitleViewBuilder setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        return this;
    }

    /** Size of the marker images in pixels (0 keeps the layout's). */
    public RightCornerMarkerTitleViewBuilder setMarkerSize(int width, int height) {
        // build() skips setMarkerSize unless both values are above zero, so a size like (12, 0)
        // also leaves the layout's size in place.
        this.markerWidth = width;
        this.markerHeight = height;
        return this;
    }

    /** false keeps the selected title in the default typeface. */
    public RightCornerMarkerTitleViewBuilder setBold(boolean bold) {
        this.bold = bold;
        return this;
    }

    public RightCornerMarkerTitleViewBuilder setScaleEnable(boolean scaleEnable) {
        this.scaleEnable = scaleEnable;
        return this;
    }

    public RightCornerMarkerTitleViewBuilder setOnPagerTitleViewClickListener(RightCornerMarkerScaleTransitionPagerTitleView.OnMarkerClickListener pagerTitleListener) {
        this.pagerTitleListener = pagerTitleListener;
        return this;
    }

    public RightCornerMarkerTitleViewBuilder setPadding(int paddingLeft, int paddingRight) {
        this.paddingLeft = paddingLeft;
        this.paddingRight = paddingRight;
        return this;
    }

    public RightCornerMarkerScaleTransitionPagerTitleView build() {
        // Checked first so that no view is created when the pager is missing.
        if (viewPager == null) {
            throw new IllegalArgumentException("mViewPager is null!");
        }
        // A new view is made on every call, and views built earlier are not touched.
        titleView = new RightCornerMarkerScaleTransitionPagerTitleView(context);
        titleView.setMarkerDrawable(markerDrawable);
        titleView.setMarkerDrawablePadding(markerPadding);
        titleView.setIndex(markerIndexPrev);
        titleView.setMarkerIndex(markerIndex);
        titleView.setMinScale(minScale);
        titleView.setNormalColor(normalColor);
        titleView.setSelectedColor(selectedColor);
        titleView.setTitle(title);
        titleView.setTitleTextSize(textSize);
        titleView.setViewPager(viewPager);
        titleView.setOnPagerTitleViewClickListener(pagerTitleListener);
        // Only left and right padding are configurable. Top and bottom are always zero.
        titleView.setPadding(paddingLeft, 0, paddingRight, 0);
        titleView.setScaleEnable(scaleEnable);
        titleView.setBold(bold);
        // Negative sizes fall through here the same way zero does.
        if (markerWidth > 0 && markerHeight > 0) {
            titleView.setMarkerSize(markerWidth, markerHeight);
        }
        return titleView;
    }
}
