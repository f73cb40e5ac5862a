/*
 * Wheel text adapter for the province wheel that reads its count and labels directly from the
 * activity's provinceData. Any change to that list shows the next time the wheel asks for items.
 * Items use wheel_province_item, with the text in wheel_province_text.
 */
package com.sollenex.android.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.sollenex.android.R;
import com.sollenex.android.view.wheel.adapter.AbstractWheelTextAdapter;

class UpdateUserInfoActivity$ProvinceAdapter extends AbstractWheelTextAdapter {
    final UpdateUserInfoActivity activity;

    protected UpdateUserInfoActivity$ProvinceAdapter(UpdateUserInfoActivity activity, Context context) {
        super(context, R.layout.wheel_province_item, 0);
        this.activity = activity;
        setItemTextResource(R.id.wheel_province_text);
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        return super.getItem(index, cachedView, parent);
    }

    @Override
    public int getItemsCount() {
        return this.activity.provinceData.size();
    }

    @Override
    protected CharSequence getItemText(int index) {
        return (CharSequence) this.activity.provinceData.get(index);
    }
}
