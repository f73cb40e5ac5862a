package com.sollenex.android.commonui.magicindicator;

import android.content.Context;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;

/**
 * 具有红点功能的列表tab
 */
public class SimpleWithRedDotNavigator extends CommonNavigator {
    private RedDotNavigatorAdapter navigatorAdapter;


    private boolean adapterBeingSet; // true only while setNavigatorAdapter is running

    public SimpleWithRedDotNavigator(Context context) {
        super(context);
    }

    /**
     * The only accepted way to set the adapter; the flag lets the final setAdapter accept this one
     * call.
     */
    public void setNavigatorAdapter(RedDotNavigatorAdapter adapter) {
        navigatorAdapter = adapter;
        adapterBeingSet = true;
        setAdapter(adapter);
        adapterBeingSet = false;
    }

    @Override
    public final void setAdapter(CommonNavigatorAdapter adapter) {
        super.setAdapter(adapter);
        // Any caller other than setNavigatorAdapter gets this exception.
        if (!adapterBeingSet) {
            throw new UnsupportedOperationException("do not support setAdapter!");
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Both notify methods throw IllegalStateException before setNavigatorAdapter. The adapter
        // is told of the change before the base class rebuilds the titles.
        ensureAdapterSet();
        navigatorAdapter.onDataSetChanged();
        super.notifyDataSetChanged();
    }

    public void notifyPageSelected(int selectedIndex) {
        ensureAdapterSet();
        navigatorAdapter.onPageSelected(selectedIndex);
    }

    private void ensureAdapterSet() {
        if (navigatorAdapter == null) {
            throw new IllegalStateException("you should setNavigatorAdapter first!");
        }
    }
}
