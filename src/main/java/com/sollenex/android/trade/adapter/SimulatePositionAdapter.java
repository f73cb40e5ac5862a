/*
 * Binds the rows of a position list that mixes section headers, broker positions and simulated
 * positions. getView passes every item that is not a SimulatePosition to TradePositionAdapter and
 * inflates or reuses a trade_position_list_item row for the rest. The row's views are reached
 * through a SimulatePositionListAdapter.ItemViewHolder kept in the view's tag. The click listener
 * is read each time a row is bound.
 */
package com.sollenex.android.trade.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollenex.android.R;
import com.sollenex.android.trade.TradeUtils;
import com.sollenex.android.trade.model.SimulatePosition;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.util.PrivilegeConfig;

import java.text.DecimalFormat;

/**
 * A simulated account's positions under section rows: the SectionItem rows as TradePositionAdapter
 * draws them, each SimulatePosition in a row as SimulatePositionListAdapter draws it. A tap on a
 * position goes to the OnPositionClickListener, when one is set.
 */
public class SimulatePositionAdapter extends TradePositionAdapter {

    public interface OnPositionClickListener {
        void onPositionClick(SimulatePosition position);
    }

    /**
     * Null until setOnPositionClickListener is called; rows bound while it is null get no click
     * handler from this adapter.
     */
    private OnPositionClickListener onPositionClickListener;

    public SimulatePositionAdapter(Context context, boolean showShareButton) {
        super(context, showShareButton);
    }

    /**
     * Only rows bound after the call see the new listener, so a list already on screen needs
     * notifyDataSetChanged to pick it up.
     */
    public void setOnPositionClickListener(OnPositionClickListener listener) {
        this.onPositionClickListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        if (!(item instanceof SimulatePosition)) {
            return super.getView(position, convertView, parent);
        }
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.trade_position_list_item, parent, false);
        SimulatePositionListAdapter.ItemViewHolder holder;
        // TradePositionAdapter.getView sets the tag to the item itself, so a view last bound there
        // fails this check and a new holder is built from it.
        if (view.getTag() instanceof SimulatePositionListAdapter.ItemViewHolder) {
            holder = (SimulatePositionListAdapter.ItemViewHolder) view.getTag();
        } else {
            holder = SimulatePositionListAdapter.ItemViewHolder.create(view);
            view.setTag(holder);
        }

        final SimulatePosition stock = (SimulatePosition) item;
        holder.nameView.setText(stock.getName());
        holder.symbolView.setText(stock.getSymbol());
        holder.marketValueView.setText(TextFormatter.formatTwoDecimals(stock.getMarketValue()));
        // Up to six decimals with trailing zeros dropped: 100.0 shows "100", 12.5 shows "12.5" and
        // 0.1234567 shows "0.123457".
        holder.sharesView.setText(new DecimalFormat("0.######").format(stock.getShares()));
        holder.currentView.setText(TradeUtils.formatValue(stock.getCurrent()));
        holder.costView.setText(TradeUtils.formatValue(stock.getDilutedCost()));
        holder.accumAmountView.setText(TextFormatter.formatTwoDecimals(stock.getAccumAmount()));
        // The rate is a fraction. 0.0523 shows "+5.23%", -0.01 shows "-1.00%" with the sign from
        // %f, and 0 shows "0.00%" with no plus sign.
        holder.accumRateView.setText(String.format("%s%.2f%%", stock.getAccumRate() > 0 ? "+" : "", 100 * stock.getAccumRate()));
        // PrivilegeConfig picks one colour from the accumulated amount, and the rate is drawn in
        // that same colour.
        int color = PrivilegeConfig.getInstance().resolveCode(stock.getAccumAmount());
        holder.accumAmountView.setTextColor(color);
        holder.accumRateView.setTextColor(color);

        if (onPositionClickListener != null) {
            // stock is final, so the listener captures the position this row showed when it was
            // bound.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPositionClickListener.onPositionClick(stock);
                }
            });
        }
        return view;
    }
}
