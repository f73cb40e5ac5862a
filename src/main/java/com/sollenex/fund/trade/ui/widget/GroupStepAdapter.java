/*
 * Lists the steps of a portfolio adjustment result, each with a title, an optional subtitle and a
 * success or failure icon chosen by the step's type. setItems copies non-empty input into the
 * adapter's list and refreshes it. getView reuses rows through a holder kept in the view tag.
 */
package com.sollenex.fund.trade.ui.widget;

import com.sollenex.fund.trade.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.model.trade.GroupAdjustResult;
import com.sollenex.fund.djbasiclib.utils.NumberFormatUtils;

import java.util.ArrayList;
import java.util.List;

public class GroupStepAdapter extends BaseAdapter {

    /**
     * Owned list, created at construction and refilled in place by setItems.
     */
    private List<GroupAdjustResult.StepInfo.Item> items = new ArrayList<>();
    int selectedPosition = -1;

    public void setItems(List<GroupAdjustResult.StepInfo.Item> items) {
        // Null or empty input is ignored, so the previous steps stay on screen.
        if (items != null && items.size() > 0) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        GroupAdjustResult.StepInfo.Item item = items.get(position);
        ViewHolder viewHolder = null;
        // With no view to recycle, a row is inflated and its title, subtitle and icon views are
        // cached in the tag.
        if (view == null) {
            view = ViewInflater.inflate(R.layout.item_adjust_result_step, parent,
                    false);
            viewHolder = new ViewHolder();
            viewHolder.titleView = view.findViewById(R.id.tv_title);
            viewHolder.subtitleView = view.findViewById(R.id.tv_subtitle);
            viewHolder.statusIcon = view.findViewById(R.id.iv_status);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // The success icon is the default, so types 0 and 1 and any unlisted type show it; only
        // type 2 switches to the failure icon.
        int iconResId = R.drawable.icon_transaction_succeed;
        switch (item.getType()) {
            case 0:
                viewHolder.subtitleView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                break;
            case 1:
                viewHolder.subtitleView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                iconResId = R.drawable.icon_transaction_succeed;
                break;
            case 2:
                // Type 2 marks a failed step with an orange subtitle and the failed icon.
                viewHolder.subtitleView.setTextColor(ResourceUtil.getColor(R.color.orange));
                iconResId = R.drawable.icon_transaction_failed;
                break;
        }
        viewHolder.statusIcon.setImageDrawable(ResourceUtil.getDrawable(iconResId));
        viewHolder.titleView.setText(item.getTitle());
        // An empty subtitle hides its view with GONE so the row collapses. A non-empty one is set
        // to VISIBLE again, which undoes a GONE left behind by a recycled row.
        if (!NumberFormatUtils.isEmptyString(item.getSubtitle())) {
            viewHolder.subtitleView.setText(item.getSubtitle());
            viewHolder.subtitleView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.subtitleView.setVisibility(View.GONE);
        }
        return view;
    }

    static class ViewHolder {
        public TextView titleView;
        public TextView subtitleView;
        public ImageView statusIcon;
    }
}
