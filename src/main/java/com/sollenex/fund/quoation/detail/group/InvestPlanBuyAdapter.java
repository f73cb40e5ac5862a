/*
 * Binds the buy entries of one trade record into list rows. Each row shows the fund name, the fund
 * code, the amount written into the entry beforehand and its portion as a percentage. Rows reuse a
 * view holder kept in the row's tag. A click sends a tracking event chosen by pageType, with the
 * adapter's fund code as symbol, and then opens the fund's window using the product type looked up
 * from the entry's code.
 */
package com.sollenex.fund.quoation.detail.group;

import com.sollenex.fund.quoation.R;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.EventUtils;
import com.sollenex.fund.commonlib.fundutils.FundRouter;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundwindow.ActivityHandler;
import com.sollenex.fund.commonlib.manager.ProductTypeManager;
import com.sollenex.fund.commonlib.model.TradeHistoryBean;

import java.util.ArrayList;
import java.util.List;

class InvestPlanBuyAdapter extends BaseAdapter {
    /**
     * Grows only through addElements; nothing in this class removes entries, so the adapter keeps
     * every row it has been given.
     */
    private List<TradeHistoryBean.Item.TradingElement> elements;

    /**
     * Sent as the symbol of every click event; the clicked entry's own code is not used for
     * tracking.
     */
    private String fundCode;

    // selects which tracking event a click sends
    int pageType = -1;

    public InvestPlanBuyAdapter(String code)
    {
        this.fundCode = code;
        elements = new ArrayList<>();
    }

    /**
     * Null or empty lists are ignored with no refresh; otherwise the entries are appended and the
     * list is redrawn.
     */
    public void addElements(List<TradeHistoryBean.Item.TradingElement> list)
    {
        if (list != null && list.size() > 0)
        {
            elements.addAll(list);
            notifyDataSetChanged();
        }
    }
    public void setPageType(int page)
    {
        pageType = page;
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
        BuyHolder holder;
        final TradeHistoryBean.Item.TradingElement element = elements.get(position);
        if (convertView == null)
        {
            convertView = ViewInflater.inflate(R.layout.item_invest_plan_buy, parent, false);
            holder = new BuyHolder();
            holder.rateView = convertView.findViewById(R.id.tv_rate);
            holder.nameView = convertView.findViewById(R.id.tv_name);
            holder.timeView = convertView.findViewById(R.id.tv_time);
            holder.codeView = convertView.findViewById(R.id.tv_code);
            convertView.setTag(holder);
        }else {
            holder = (BuyHolder)convertView.getTag();
        }
        holder.nameView.setText(element.getFdName());
        holder.codeView.setText(element.getFdCode());
        // The time column shows the amount. TradeHistoryAdapter sets that amount on each entry as
        // buy amount times portion before handing the list here.
        holder.timeView.setText(String.valueOf(element.getAmount()));
        // Portion is a fraction scaled to percent, so 0.2 is passed as 20.0 and formatted with two
        // decimals.
        String percent = FundStringUtil.formatPercent(element.getPortion()*100,2);
        holder.rateView.setText(percent);
        // The listener is set again on each bind, so a recycled row opens the entry it now shows
        // and not the one it first held.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any pageType other than 136 sends event 17, including the default -1 and the 137
                // that TradeHistoryAdapter sets; only 136 sends 14.
                if (pageType != 136)
                {
                    EventUtils.trackEventWithProperties(10740, 17,
                            new Pair<>("symbol",fundCode));
                }else {
                    EventUtils.trackEventWithProperties(10740, 14,
                            new Pair<>("symbol",fundCode));
                }
                String type = ProductTypeManager.getProductType(element.getFdCode());
                FundRouter.openTypeCodeWindow(ActivityHandler.getInstance().getHostActivity().getWindowController(),type,element.getFdCode());
            }
        });
        return convertView;
    }

    static class BuyHolder
    {
        public TextView nameView;
        public TextView timeView;
        public TextView rateView;
        public TextView codeView;
    }

}
