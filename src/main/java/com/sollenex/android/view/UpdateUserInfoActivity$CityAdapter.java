/*
 * Wheel text adapter for the city wheel that keeps no list of its own. Both its count and its
 * labels come from cityData at the province wheel's current position, so they follow the province
 * wheel. Items use the wheel_city_item layout, with the text in wheel_city_text.
 */
package com.sollenex.android.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.sollenex.android.R;
import com.sollenex.android.view.wheel.adapter.AbstractWheelTextAdapter;

import java.util.List;

class UpdateUserInfoActivity$CityAdapter extends AbstractWheelTextAdapter {
    final UpdateUserInfoActivity activity;

    protected UpdateUserInfoActivity$CityAdapter(UpdateUserInfoActivity activity, Context context) {
        super(context, R.layout.wheel_city_item, 0);
        this.activity = activity;
        setItemTextResource(R.id.wheel_city_text);
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        return super.getItem(index, cachedView, parent);
    }

    @Override
    public int getItemsCount() {
        // Clamps to the last province so that a wheel position past the end reads a valid list.
        // For example, position 7 with 5 provinces reads province 4.
        int provinceCurrent;
        if (this.activity.provinceWhl.getCurrentItem() >= this.activity.provinceData.size()) {
            provinceCurrent = this.activity.provinceData.size() - 1;
        } else {
            provinceCurrent = this.activity.provinceWhl.getCurrentItem();
        }
        return ((List) this.activity.cityData.get(provinceCurrent)).size();
    }

    @Override
    protected CharSequence getItemText(int index) {
        // Uses the same clamp as getItemsCount, so the count and the text refer to the same
        // province's list.
        int provinceCurrent;
        if (this.activity.provinceWhl.getCurrentItem() >= this.activity.provinceData.size()) {
            provinceCurrent = this.activity.provinceData.size() - 1;
        } else {
            provinceCurrent = this.activity.provinceWhl.getCurrentItem();
        }
        return (CharSequence) ((List) this.activity.cityData.get(provinceCurrent)).get(index);
    }
}
