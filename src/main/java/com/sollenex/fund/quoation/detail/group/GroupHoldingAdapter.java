/*
 * Feeds a list view with the holdings of a group plan, one row per item of a GroupHoldingDetail.
 * setHoldingDetail stores the detail and triggers a refresh. getCount reads that detail and caps
 * it by setMaxCount when the cap is positive. getView binds each row through a cached
 * HoldingViewHolder. Tapping a row logs a tracking event carrying the symbol field, then opens a
 * window for that item's fund code, using a product type looked up from the code.
 */
package com.sollenex.fund.quoation.detail.group;

import com.sollenex.fund.quoation.R;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundwindow.ActivityHandler;
import com.sollenex.fund.commonlib.fundutils.EventUtils;
import com.sollenex.fund.commonlib.fundutils.FundRouter;
import com.sollenex.fund.commonlib.fundutils.FundViewUtils;
import com.sollenex.fund.commonlib.manager.ProductTypeManager;
import com.sollenex.fund.commonlib.config.AppConfig;
import com.sollenex.fund.commonlib.model.GroupHoldingDetail;
import com.sollenex.util.PrivilegeConfig;

public class GroupHoldingAdapter extends BaseAdapter {
    /**
     * Stays null until a non-empty detail arrives, so getCount returns 0 and getItem returns null
     * until then.
     */
    private GroupHoldingDetail holding;

    /**
     * -1 means no cap; only values above zero limit the row count.
     */
    private int maxCount = -1;

    /**
     * Sent as the "symbol" property of the row-tap event. The adapter never assigns it, so it
     * stays null unless a caller in the package sets it.
     */
    String symbol;

    public void setHoldingDetail(GroupHoldingDetail holdingDetail) {
        // A null or empty detail is ignored, so the rows already shown stay on screen; this method
        // cannot clear the list.
        if (holdingDetail == null || holdingDetail.items == null || holdingDetail.items.size() <= 0) {
            return;
        }
        this.holding = holdingDetail;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (holding == null || holding.items == null) {
            return 0;
        }
        // Example: maxCount 5 with 8 items gives 5 rows, and with 3 items gives 3.
        if (maxCount > 0) {
            return Math.min(maxCount, holding.items.size());
        }
        return holding.items.size();
    }

    @Override
    public Object getItem(int position) {
        if (holding == null || holding.items == null) {
            return null;
        }
        return holding.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only a new row is inflated and given a holder; a recycled row reuses the holder kept in
        // its tag.
        if (convertView == null) {
            convertView = ViewInflater.inflate(R.layout.item_group_holding_detail, parent, false);
            HoldingViewHolder holder = new HoldingViewHolder(convertView);
            convertView.setTag(holder);
        }
        HoldingViewHolder holder = (HoldingViewHolder) convertView.getTag();
        final GroupHoldingDetail.Item item = holding.items.get(position);
        holder.typeView.setText(item.typeDesc);
        holder.nameView.setText(item.fdName);
        holder.fdCodeView.setText(item.fdCode);
        // Two decimals plus a percent sign, e.g. 7.5 becomes "7.50%".
        holder.percentView.setText(String.format("%.2f%%", item.percent));
        // A zero percent swaps the type text for a fixed label with the warning colour and orange
        // border. Otherwise the normal colour and grey border are set back, because a recycled row
        // may still carry the warning style.
        if (item.percent == 0) {
            holder.typeView.setText("已清仓");
            holder.typeView.setTextColor(ResourceUtil.getColor(R.color.warning));
            holder.typeView.setBackground(ResourceUtil.getDrawable(R.drawable.rect2_border_ff6600));
        } else {
            holder.typeView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
            holder.typeView.setBackground(ResourceUtil.getDrawable(R.drawable.rect2_border_dddddd));
        }
        // The new UI shows the gain rate as a percent span coloured by PrivilegeConfig from the
        // rate; the old UI uses setAmountText.
        if (AppConfig.getInstance().isNewUiEnabled()) {
            FundViewUtils.setPercentSpans(holder.rateView, item.totalGainRate, 1.0f, 1.0f);
            holder.rateView.setTextColor(PrivilegeConfig.getInstance().resolveCode(item.totalGainRate));
        } else {
            FundViewUtils.setAmountText(holder.rateView, item.totalGainRate);
        }

        // A new listener is set on each bind and captures this row's item, so a recycled row opens
        // its current fund.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventUtils.trackEventWithProperties(10740, 12, new Pair<>("symbol", symbol));
                FundRouter.openTypeCodeWindow(ActivityHandler.getInstance().getHostActivity().getWindowController(), ProductTypeManager.getProductType(item.fdCode), item.fdCode);
            }
        });

        return convertView;
    }

    /**
     * Takes effect on the next getCount; it does not call notifyDataSetChanged itself.
     */
    public void setMaxCount(int count) {
        maxCount = count;
    }

    /**
     * Keeps the row's five text views, so findViewById runs once per inflated row.
     */
    static class HoldingViewHolder {
        public TextView rateView;
        public TextView nameView;
        public TextView percentView;
        public TextView typeView;
        public TextView fdCodeView;

        public HoldingViewHolder(View view) {
            rateView = (TextView) view.findViewById(R.id.tv_rate);
            nameView = (TextView) view.findViewById(R.id.tv_name);
            percentView = (TextView) view.findViewById(R.id.tv_percent);
            typeView = (TextView) view.findViewById(R.id.tv_type);
            fdCodeView = (TextView) view.findViewById(R.id.tv_fd_code);
        }

    }
}
