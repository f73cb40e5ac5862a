package com.sollenex.android.view.wheel.adapter;

import android.view.View;
import android.view.ViewGroup;

/**
 * Part of the app's copy of the android-wheel widget (kankan's WheelView, not served): the
 * wheel's items, one view each.
 */
public interface WheelViewAdapter {
    int getItemsCount();

    View getItem(int index, View convertView, ViewGroup parent);
}
