/*
 * Adapter for the two-column grid of popular search terms. Each cell shows the item's name, a
 * divider above it except in the first row, and a rank icon on the first three positions.
 */
package com.sollenex.fund.search;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.model.trade.SearchItemRsp;
import com.sollenex.fund.djbasiclib.model.PagedGroup;

public class SearchGridAdapter extends BaseAdapter {

    /**
     * Starts empty so getCount returns 0 before setItems is called. setItems keeps the caller's
     * object rather than a copy, so it must not be null.
     */
    private PagedGroup<SearchItemRsp> items = new PagedGroup<>();

    public SearchGridAdapter(Context context) {
    }


    public void setItems(PagedGroup<SearchItemRsp> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int index, View reusedView, ViewGroup viewGroup) {
        if (reusedView == null) {
            reusedView = ViewInflater.inflate(R.layout.dj_search_grid_item, null);
        }
        TextView tv = reusedView.findViewById(R.id.tv_name);
        ImageView iv = reusedView.findViewById(R.id.iv_tag);
        LinearLayout lv = reusedView.findViewById(R.id.v_divider);

        // the first row has no divider; dividers of the left column are indented
        if (index != 0 && index != 1) {
            lv.setVisibility(View.VISIBLE);
            // Worked example: index 2 or 4 (left column) gets an indented divider, and index 3 or
            // 5 (right column) gets a full-width one.
            if (index % 2 == 0) {
                // The params are rebuilt on every bind because a recycled cell may still carry the
                // margin set for the other column.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ResourceUtil.getDimensionPixelSize(R.dimen.line_size_1px));
                params.leftMargin = ResourceUtil.getDimensionPixelSize(R.dimen.activity_horizontal_margin);
                lv.setLayoutParams(params);
            } else {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ResourceUtil.getDimensionPixelSize(R.dimen.line_size_1px));
                lv.setLayoutParams(params);
            }
        } else {
            lv.setVisibility(View.GONE);
        }
        tv.setText(items.get(index).sname);
        Drawable rankIcon = getRankIcon(index);
        if (rankIcon != null) {
            iv.setVisibility(View.VISIBLE);
            iv.setImageDrawable(rankIcon);
        } else {
            iv.setVisibility(View.GONE);
        }
        return reusedView;
    }

    /**
     * Positions 0, 1 and 2 get red, orange and yellow icons. Every other position returns null, so
     * getView hides the icon.
     */
    Drawable getRankIcon(int index) {
        Drawable drawable = null;
        if (index == 0) {
            drawable = ResourceUtil.getDrawable(R.drawable.search_icon_hot_red);
        } else if (index == 1) {
            drawable = ResourceUtil.getDrawable(R.drawable.search_icon_hot_orange);
        } else if (index == 2) {
            drawable = ResourceUtil.getDrawable(R.drawable.search_icon_hot_yellow);
        }
        return drawable;
    }
}
