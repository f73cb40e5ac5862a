package com.pribevik.supportlib.widget.wheelview.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.pribevik.supportlib.widget.wheelview.common.WheelData;

/**
 * Specialises BaseWheelAdapter for WheelData items.
 */
public class WheelDataAdapter extends BaseWheelAdapter<WheelData> {

    private Context context;

    @Override
    public View getView(int index, View cachedView, ViewGroup parent) {
        return null;
    }
}
