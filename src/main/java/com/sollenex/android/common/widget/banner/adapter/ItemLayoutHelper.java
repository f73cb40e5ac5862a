/*
 * Sizes and spaces banner pages from two static dp values shared by every helper. Each page is
 * narrower than the pager by both values on each side and gets edgePadding as inner padding, and
 * the first and last adapter positions get an extra outer margin.
 */
package com.sollenex.android.common.widget.banner.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.android.base.util.DensityUtils;
public class ItemLayoutHelper {

    public static int edgePadding;

    public static int itemSpacing;

    public void setItemWidth(ViewGroup parent, View itemView) {
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        // Example: edgePadding 8 and itemSpacing 4 make each page (8 + 4) * 2 = 24 dp narrower
        // than the parent's current width.
        layoutParams.width = parent.getWidth() - (int) DensityUtils.dipToPx(itemView.getContext(), (edgePadding + itemSpacing) * 2);
        itemView.setLayoutParams(layoutParams);
    }

    public void applyItemSpacing(View itemView, int position, int itemCount) {
        int realPadding = (int) DensityUtils.dipToPx(itemView.getContext(), edgePadding);
        itemView.setPadding(realPadding, 0, realPadding, 0);
        setMarginsIfChanged(itemView,
                position == 0 ? realPadding + (int) DensityUtils.dipToPx(itemView.getContext(), itemSpacing) : 0,
                0,
                position == itemCount - 1 ? realPadding + (int) DensityUtils.dipToPx(itemView.getContext(), itemSpacing) : 0,
                0);
    }

    /**
     * Margins are compared first because setLayoutParams requests a new layout, which binding
     * would otherwise trigger for every page.
     */
    private void setMarginsIfChanged(View itemView, int left, int top, int right, int bottom) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
        if (layoutParams.leftMargin != left ||
                layoutParams.topMargin != top ||
                layoutParams.rightMargin != right ||
                layoutParams.bottomMargin != bottom
        ) {
            layoutParams.setMargins(left, top, right, bottom);
            itemView.setLayoutParams(layoutParams);
        }
    }

}
