/*
 * Feeds a list in which each item is a list of FundDragonTigerBean records for one row. getView
 * inflates the row layout only when no recycled view is given, and keeps a DragonTigerHolder built
 * with the context and the quote as that view's tag. On every call it hands the holder the row's
 * records, its position and the shared column names.
 */
package com.sollenex.android.stockmodule.quotecenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollenex.gear.common.BaseGroupAdapter;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.FundDragonTigerBean;
import com.sollenex.android.stockmodule.quotecenter.holder.DragonTigerHolder;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.List;

public class DragonTigerAdapter extends BaseGroupAdapter<ArrayList<FundDragonTigerBean>> {

    private final Context context;
    private final StockQuote quote;
    private final List<String> columns;

    public DragonTigerAdapter(Context context, StockQuote quote, List<String> columns) {
        super(context);
        this.context = context;
        this.quote = quote;
        this.columns = columns;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // New views get their holder at once, so the later getTag cast always finds one.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_dragon_tiger, parent, false);
            convertView.setTag(new DragonTigerHolder(context, convertView, quote));
        }

        DragonTigerHolder holder = (DragonTigerHolder) convertView.getTag();
        holder.setData((ArrayList<FundDragonTigerBean>) getItem(position), position, columns);

        return convertView;
    }
}
