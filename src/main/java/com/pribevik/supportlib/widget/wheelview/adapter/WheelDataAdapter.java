/*
 * Adapts WheelData entries for a wheel. Each index becomes a centred, grey, padded TextView that
 * shows the entry's name. The view is built once and then refilled whenever the wheel hands back a
 * cached TextView.
 */
package com.pribevik.supportlib.widget.wheelview.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribevik.supportlib.widget.wheelview.common.WheelColors;
import com.pribevik.supportlib.widget.wheelview.common.WheelData;
import com.pribevik.supportlib.widget.wheelview.util.WheelUtils;

public class WheelDataAdapter extends BaseWheelAdapter<WheelData> {

    private Context context;

    /**
     * A centred line with the item's name; a cached line is reused.
     */
    @Override
    public View getView(int index, View cachedView, ViewGroup parent) {
        TextView textView = WheelUtils.asTextView(cachedView);
        if (textView == null) {
            // The context comes from the parent only when a view has to be built, so a reused view
            // needs no context.
            context = parent.getContext();
            textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(WheelColors.textColor);
            // Ten dp on each side, converted to pixels and rounded by dipToPx, so the spacing
            // looks the same on any screen density.
            int padding = WheelUtils.dipToPx(context, 10);
            textView.setPadding(padding, padding, padding, padding);
        }
        // This runs for new and reused views alike, so a recycled view never keeps the previous
        // item's name; a null item here would throw.
        textView.setText(getItem(index).getName());
        return textView;
    }
}
