/*
 * Exposes a list of strings to a wheel widget, reporting its size and returning items by index.
 */
package com.sollenex.android.stockmodule.quotecenter.adapter;

import com.sollenex.android.stockmodule.view.wheel.adapter.WheelAdapter;

import java.util.ArrayList;

/**
 * The simple Array wheel adapter
 * WheelAdapter的基础实现
 */
public class WheelStringAdapter implements WheelAdapter {

    // items
    private ArrayList<String> items = new ArrayList<>();

    public WheelStringAdapter(ArrayList<String> items) {
        this.items = items;
    }

    @Override
    public Object getItem(int index) {
        return getStringItem(index);
    }

    @Override
    public int getItemsCount() {
        // A null list reports zero items. getStringItem does no range check, so an index outside
        // 0..size-1 throws from ArrayList.get.
        return items == null ? 0 : items.size();
    }

    public String getStringItem(int index){
        return items.get(index);
    }
}
