/*
 * Lists trading elements for a ListView, one row each with name, code, amount and percentage, and
 * greys out rows whose status is "2". Callers fill it through updateElements, which replaces the
 * whole list and redraws. The symbol from the constructor and the value from setPageType are read
 * only when a row is tapped, to choose which tracking event to send. Each row is built once per
 * recycled view, with its child views cached in a holder on the row's tag, so getView only rebinds
 * text, colors and visibility.
 */
package com.sollenex.fund.trade.ui.widget;

import com.sollenex.fund.trade.R;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundutils.EventUtils;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.model.trade.AIPGroupAdjustData;
import com.sollenex.fund.djbasiclib.utils.NumberFormatUtils;

import java.util.ArrayList;
import java.util.List;

public class AdjustBuyAdapter extends BaseAdapter {

    /**
     * Caches a row's child views on the row's tag so that a recycled row skips the findViewById
     * lookups.
     */
    static class BuyViewHolder {
        public TextView rateView;
        public TextView nameView;
        public TextView timeView;
        public TextView codeView;
        public View dividerView;
    }

    /**
     * Created in the constructor and never replaced, so updateElements copies into it and getCount
     * reads its size.
     */
    private List<AIPGroupAdjustData.Info.TradingElement> elements;
    private String symbol = null;
    /**
     * Stays -1 until setPageType is called, which sends taps down the branch for values other than
     * 136.
     */
    int pageType = -1;

    public AdjustBuyAdapter(String symbol) {
        this.symbol = symbol;
        elements = new ArrayList<>();
    }

    /**
     * A null or empty list is ignored, so the current rows stay and no redraw happens. Otherwise
     * the contents are copied, so later changes to the caller's list do not show until the next
     * call.
     */
    public void updateElements(List<AIPGroupAdjustData.Info.TradingElement> elements) {
        if (elements != null && elements.size() > 0){
            this.elements.clear();
            this.elements.addAll(elements);
            notifyDataSetChanged();
        }
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    @Override
    public int getCount() {
        return elements.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        AIPGroupAdjustData.Info.TradingElement element = elements.get(position);

        BuyViewHolder viewHolder = null;
        // A null convertView means there is no row to recycle. The row is inflated without being
        // attached to parent, since the ListView attaches it, and its holder is stored as the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_adjust_buy,
                    parent, false);
            viewHolder = new BuyViewHolder();
            viewHolder.rateView = convertView.findViewById(R.id.tv_rate);
            viewHolder.nameView = convertView.findViewById(R.id.tv_name);
            viewHolder.timeView = convertView.findViewById(R.id.tv_time);
            viewHolder.codeView = convertView.findViewById(R.id.tv_code);
            viewHolder.dividerView = convertView.findViewById(R.id.v_divider);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (BuyViewHolder)convertView.getTag();
        }

        viewHolder.nameView.setText(element.getFdName());
        viewHolder.codeView.setText(element.getFdCode());
        // The divider is hidden only on the first row. It is set in both branches because a
        // recycled row keeps the visibility from its last position.
        if (position == 0) {
            viewHolder.dividerView.setVisibility(View.GONE);
        } else {
            viewHolder.dividerView.setVisibility(View.VISIBLE);
        }

        // The status is compared to "2" ignoring case, and a null status takes the normal branch.
        // All four text colors are set in both branches so that a recycled greyed row does not
        // stay grey.
        if (element.getElementStatus() != null && element.getElementStatus().equalsIgnoreCase("2")) {
            viewHolder.nameView.setTextColor(ResourceUtil.getColor(R.color.text_level3_color));
            viewHolder.codeView.setTextColor(ResourceUtil.getColor(R.color.text_level3_color));
            viewHolder.timeView.setTextColor(ResourceUtil.getColor(R.color.text_level3_color));
            viewHolder.rateView.setTextColor(ResourceUtil.getColor(R.color.text_level3_color));
            // An empty description falls back to the fixed text, and the rate shows "--" instead
            // of a percentage.
            viewHolder.timeView.setText(FundStringUtil.isEmpty(element.getElementDesc()) ? "暂不支持销售" : element.getElementDesc());
            viewHolder.rateView.setText("--");
        } else {
            viewHolder.nameView.setTextColor(ResourceUtil.getColor(R.color.text_level1_color));
            viewHolder.codeView.setTextColor(ResourceUtil.getColor(R.color.text_level1_color));
            viewHolder.timeView.setTextColor(ResourceUtil.getColor(R.color.text_level1_color));
            viewHolder.rateView.setTextColor(ResourceUtil.getColor(R.color.text_level1_color));
            viewHolder.timeView.setText(NumberFormatUtils.formatAmount(element.getMoney()));
            // The portion is scaled by 100 before formatting, with 2 as the second argument. A
            // portion of 0.1234 is passed as 12.34.
            String rateStr = FundStringUtil.formatPercent(element.getPortion() * 100, 2);
            viewHolder.rateView.setText(rateStr);
        }

        // A new listener is set on every bind and replaces the one from the row's last position.
        // It reads pageType and symbol when tapped, not when bound, so a later setPageType also
        // applies to rows already on screen.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Page type 136 sends 14 as the second argument, and any other value, including
                // the default -1, sends 17. Both send event 10740 with the symbol as the property.
                if (pageType != 136) {
                    EventUtils.trackEventWithProperties(10740, 17, new Pair<String, String>("symbol", symbol));
                } else {
                    EventUtils.trackEventWithProperties(10740, 14, new Pair<String, String>("symbol", symbol));
                }
            }
        });
        return convertView;
    }
}
