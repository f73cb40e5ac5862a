package com.sollenex.android.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.gear.common.BaseGroupAdapter;
import com.sollenex.temp.stock.Stock;

/**
 * Grid of the funds open for purchase or redemption on the trade stock search: each cell shows a
 * fund's name and symbol.
 */
public class PurchaseGridAdapter extends BaseGroupAdapter<Stock> {

    private final LayoutInflater inflater;

    public PurchaseGridAdapter(Context context) {
        super(context);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_purchase_grid, parent, false);
        }
        Stock stock = (Stock) getItem(position);
        ((TextView) convertView.findViewById(R.id.stock_name)).setText(stock.getName());
        ((TextView) convertView.findViewById(R.id.stock_code)).setText(stock.getSymbol());
        return convertView;
    }
}
