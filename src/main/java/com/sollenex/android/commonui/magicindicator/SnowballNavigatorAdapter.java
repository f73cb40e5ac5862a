package com.sollenex.android.commonui.magicindicator;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

/**
 * Adapter of a SnowballNavigator: subclasses build each tab in createTitleView; the built tabs are
 * kept by index so the navigator can reach them (red dot, marker, title) after they are shown.
 * Snowball tabs draw their own marker, so there is no indicator.
 */
public abstract class SnowballNavigatorAdapter extends CommonNavigatorAdapter {

    private final SparseArray<SnowballPagerTitleView> titleViews = new SparseArray<>();

    protected abstract SnowballPagerTitleView createTitleView(Context context, int index);

    @Override
    public final SnowballPagerTitleView getTitleView(Context context, int index) {
        SnowballPagerTitleView titleView = createTitleView(context, index);
        titleViews.put(index, titleView);
        return titleView;
    }

    @Override
    public IPagerIndicator getIndicator(Context context) {
        return null;
    }

    /** The tabs are rebuilt after a data change, so the kept ones are dropped. */
    public void onDataSetChanged() {
        titleViews.clear();
    }

    public void showRedDot(int index) {
        SnowballPagerTitleView titleView = titleViews.get(index);
        if (titleView != null) {
            titleView.showRedDot();
        }
    }

    public void hideRedDot(int index) {
        SnowballPagerTitleView titleView = titleViews.get(index);
        if (titleView != null) {
            titleView.hideRedDot();
        }
    }

    /** Moves the marker to the tab at markerIndex and shows drawable there. */
    public void setMarkerDrawable(int markerIndex, Drawable drawable) {
        for (int i = 0; i < titleViews.size(); i++) {
            SnowballPagerTitleView titleView = titleViews.valueAt(i);
            titleView.setMarkerIndex(markerIndex);
            if (titleViews.keyAt(i) == markerIndex) {
                titleView.setMarkerDrawable(drawable);
            }
        }
    }

    public void setTitleText(int index, String title) {
        SnowballPagerTitleView titleView = titleViews.get(index);
        if (titleView != null) {
            titleView.setTitle(title);
            titleView.applyLayout();
        }
    }
}
