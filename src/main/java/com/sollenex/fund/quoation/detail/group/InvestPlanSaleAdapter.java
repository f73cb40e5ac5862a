/*
 * Binds the sale entries of a trade record as rows of fund name, code and portion percentage,
 * reusing a holder kept in each row's tag. Unlike the buy list it sends no tracking event; a click
 * only opens the fund's window using the product type looked up from the entry's code.
 */
package com.sollenex.fund.quoation.detail.group;

import com.sollenex.fund.quoation.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.FundRouter;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundwindow.ActivityHandler;
import com.sollenex.fund.commonlib.manager.ProductTypeManager;
import com.sollenex.fund.commonlib.model.TradeHistoryBean;

import java.util.ArrayList;
import java.util.List;

class InvestPlanSaleAdapter extends BaseAdapter {
    private List<TradeHistoryBean.Item.TradingElement> items;
    public InvestPlanSaleAdapter()
    {
        items =new ArrayList<>();
    }

    /**
     * Appends only non-empty lists and then refreshes; a null or empty list leaves the rows
     * unchanged.
     */
    public void addItems(List<TradeHistoryBean.Item.TradingElement> list)
    {
        if (list != null && list.size() > 0)
        {
            items.addAll(list);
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
    public View getView(int position, View convertView, ViewGroup parent) {
        final TradeHistoryBean.Item.TradingElement element = items.get(position);
        SaleHolder holder;
        if (convertView == null)
        {
            convertView = ViewInflater.inflate(R.layout.item_invest_plan_sale,parent,false);
            holder = new SaleHolder();
            holder.rateView = convertView.findViewById(R.id.tv_rate);
            holder.nameView = convertView.findViewById(R.id.tv_name);
            holder.codeView = convertView.findViewById(R.id.tv_code);
            convertView.setTag(holder);
        }else {
            holder = (SaleHolder)convertView.getTag();
        }
        holder.nameView.setText(element.getFdName());
        holder.codeView.setText(element.getFdCode());
        // Portion is a fraction, so 0.125 is passed as 12.5 and shown with two decimals.
        String percent = FundStringUtil.formatPercent(100 * element.getPortion(),2);
        holder.rateView.setText(percent);
        // Rebinding the listener each time keeps a recycled row pointing at the entry it now
        // shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String type = ProductTypeManager.getProductType(element.getFdCode());
                FundRouter.openTypeCodeWindow(ActivityHandler.getInstance().getHostActivity().getWindowController(),type,element.getFdCode());
            }
        });
        return convertView;
    }

    static class SaleHolder
    {
        public TextView codeView;
        public TextView nameView;
        public TextView rateView;
    }
}
