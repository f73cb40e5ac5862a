package com.sollenex.android.commonui.magicindicator;

import android.content.Context;
import android.util.SparseArray;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;

/**
 * Adapter of a SimpleWithRedDotNavigator: subclasses build each tab in createTitleView; the built
 * tabs are kept by index so the navigator can put the unread dot on one of them.
 */
public abstract class RedDotNavigatorAdapter extends CommonNavigatorAdapter {

    private final SparseArray<SimpleWithRedDotPagerTitleView> titleViews = new SparseArray<>();

    protected abstract SimpleWithRedDotPagerTitleView createTitleView(Context context, int index);

    @Override
    public final SimpleWithRedDotPagerTitleView getTitleView(Context context, int index) {
        SimpleWithRedDotPagerTitleView titleView = createTitleView(context, index);
        titleViews.put(index, titleView);
        return titleView;
    }

    /** The tabs are rebuilt after a data change, so the kept ones are dropped. */
    public void onDataSetChanged() {
        titleViews.clear();
    }

    /** Shows the unread dot on the tab at index (never on the current page). */
    public void onPageSelected(int index) {
        SimpleWithRedDotPagerTitleView titleView = titleViews.get(index);
        if (titleView != null) {
            titleView.showUnreadDot();
        }
    }
}
