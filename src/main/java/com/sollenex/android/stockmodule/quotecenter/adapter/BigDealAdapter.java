/*
 * Supplies row views for a grouped list of big-deal entries. Each new row inflates
 * itemview_big_deal and attaches a BigDealHolder built with the shared quote. Every call then
 * binds that row's FundBigDealBean together with its position.
 */
package com.sollenex.android.stockmodule.quotecenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollenex.gear.common.BaseGroupAdapter;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.FundBigDealBean;
import com.sollenex.android.stockmodule.quotecenter.subpage.BigDealHolder;
import com.sollenex.temp.stock.StockQuote;

public class BigDealAdapter extends BaseGroupAdapter {
    private StockQuote quote;
    private Context context;


    public BigDealAdapter(Context context, StockQuote quote) {
        super(context);
        this.context = context;
        this.quote = quote;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled view already carries its holder as the tag, so inflation and holder creation
        // happen only for rows that have no view yet.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.itemview_big_deal, parent, false);
            convertView.setTag(new BigDealHolder(context, convertView, this.quote));
        }

        BigDealHolder viewHolder = (BigDealHolder) convertView.getTag();
        FundBigDealBean bean = (FundBigDealBean) getItem(position);
        viewHolder.bindWithIndex(bean, position);
        return convertView;

    }
}
