package com.sollenex.android.commonui.magicindicator;

import android.content.Context;
import android.graphics.drawable.Drawable;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;

/**
 * Navigator that forwards per-tab calls to a SnowballNavigatorAdapter. setNavigatorAdapter must run
 * before any forwarding method or before notifyDataSetChanged() is called.
 */
public class SnowballNavigator extends CommonNavigator {

    private SnowballNavigatorAdapter adapter;
    private boolean settingAdapter;

    public SnowballNavigator(Context context) {
        super(context);
    }

    /**
     * The flag is true only around this setAdapter call, so the override below accepts this path
     * and rejects direct calls.
     */
    public void setNavigatorAdapter(SnowballNavigatorAdapter adapter) {
        this.adapter = adapter;
        settingAdapter = true;
        setAdapter(adapter);
        settingAdapter = false;
    }

    // Adapters may only be set through setNavigatorAdapter
    @Override
    public final void setAdapter(CommonNavigatorAdapter adapter) {
        super.setAdapter(adapter);
        if (!settingAdapter) {
            throw new UnsupportedOperationException("do not support setAdapter!");
        }

    }

    @Override
    public void notifyDataSetChanged() {
        // The adapter drops its kept tabs before the superclass rebuilds them.
        checkAdapterSet();
        adapter.onDataSetChanged();
        super.notifyDataSetChanged();
    }

    public void showRedDot(int index) {
        checkAdapterSet();
        adapter.showRedDot(index);
    }

    public void setMarkerDrawable(int markerIndex, Drawable drawable) {
        checkAdapterSet();
        adapter.setMarkerDrawable(markerIndex, drawable);
    }

    /** The arrow of a tab is its marker: shows drawable on the tab at index. */
    public void setArrowDrawable(int index, Drawable drawable) {
        checkAdapterSet();
        adapter.setMarkerDrawable(index, drawable);
    }

    public void hideRedDot(int index) {
        checkAdapterSet();
        adapter.hideRedDot(index);
    }

    public void setTitleText(int index, String title) {
        checkAdapterSet();
        adapter.setTitleText(index, title);
    }

    /**
     * Every forwarding method calls this, so a missing adapter fails here with a clear message
     * instead of a NullPointerException.
     */
    private void checkAdapterSet() {
        if (adapter == null) {
            throw new IllegalStateException("you should setNavigatorAdapter first!");
        }
    }
}
