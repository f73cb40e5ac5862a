/*
 * Lists the funds in a rebalance with each fund's portion before and after the adjustment,
 * coloring the new figure and choosing an arrow icon by whether the portion rose, fell or stayed
 * the same. Callers pass rows in through setElements, which copies them into the adapter's own
 * list and refreshes the view. getView then reads entries by position and reuses row views through
 * a holder kept in the view tag.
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
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.model.trade.AIPGroupAdjustData;

import java.util.ArrayList;
import java.util.List;

public class AdjustPercentAdapter extends BaseAdapter {
    /**
     * Owned list that is never null; setElements refills this same instance, so getCount and
     * getView always read the current rows.
     */
    private List<AIPGroupAdjustData.Info.TradingElement> elements;

    public AdjustPercentAdapter() {
        elements = new ArrayList<>();
    }

    public void setElements(List<AIPGroupAdjustData.Info.TradingElement> elements) {
        // Null or empty input is ignored, so the previous rows stay on screen; this method cannot
        // be used to clear the list.
        if (elements != null && elements.size() > 0) {
            this.elements.clear();
            this.elements.addAll(elements);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return elements.size();
    }

    @Override
    public Object getItem(int position) {
        // Every row returns no item and id 0, so callers cannot look entries up through the
        // adapter.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        AIPGroupAdjustData.Info.TradingElement element = elements.get(position);
        ViewHolder viewHolder = null;
        // A null view means there is no row to recycle, so one is inflated and its child views are
        // cached in a holder set as the tag; recycled rows then skip the findViewById lookups.
        if (view == null) {
            view = ViewInflater.inflate(R.layout.item_adjust_rebalance_show,
                    parent, false);
            viewHolder = new ViewHolder();
            viewHolder.percentAfter = view.findViewById(R.id.tv_percent_after);
            viewHolder.percentBefore = view.findViewById(R.id.tv_percent_before);
            viewHolder.nameView = view.findViewById(R.id.tv_name);
            viewHolder.codeView = view.findViewById(R.id.tv_code);
            viewHolder.divider = view.findViewById(R.id.v_divider);
            viewHolder.arrow = view.findViewById(R.id.iv_arrow);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.nameView.setText(element.getFdName());
        viewHolder.codeView.setText(element.getFdCode());

        // Portions are fractions, so multiplying by 100 gives a percent shown to two decimals; for
        // example 0.1234 becomes 12.34 before formatting.
        viewHolder.percentBefore.setText(FundStringUtil.formatPercent(element.getLastPortion() * 100, 2));
        viewHolder.percentAfter.setText(FundStringUtil.formatPercent(element.getPortion() * 100, 2));

        // Color and arrow are set in all three branches because a recycled row still carries the
        // previous row's styling; equal portions fall to the neutral gray case.
        if (element.getPortion() > element.getLastPortion()) {
            viewHolder.percentAfter.setTextColor(ResourceUtil.getColor(R.color.dj_fund_up));
            viewHolder.arrow.setImageDrawable(ResourceUtil.getDrawable(R.drawable.icon_arrow_org));
        } else if(element.getPortion() < element.getLastPortion()){
            viewHolder.percentAfter.setTextColor(ResourceUtil.getColor(R.color.dj_fund_down));
            viewHolder.arrow.setImageDrawable(ResourceUtil.getDrawable(R.drawable.icon_arrow_green));
        } else {
            viewHolder.percentAfter.setTextColor(ResourceUtil.getColor(R.color.text_level1_color));
            viewHolder.arrow.setImageDrawable(ResourceUtil.getDrawable(R.drawable.icon_arrow_gray));
        }
        return view;
    }

    /**
     * Caches the child views of one inflated row and is reused through the view tag.
     */
    static class ViewHolder {
        public TextView percentBefore;
        public TextView percentAfter;
        public TextView nameView;
        public TextView codeView;
        public View divider;
        public ImageView arrow;
    }

}
