/*
 * Shows a flat list of `SimulatePosition` rows with name, symbol, market value, shares, current
 * price, cost and accumulated profit. `BaseGroupAdapter` supplies the items and the row view built
 * from the layout passed to its constructor, and `getView` fills that row. Text colours for the
 * profit figures come from a `PrivilegeConfig` instance, taken in the constructor and replaced by
 * `refreshColorHelper`.
 */
package com.sollenex.android.trade.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.gear.common.BaseGroupAdapter;
import com.sollenex.android.trade.TradeUtils;
import com.sollenex.android.trade.model.SimulatePosition;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.util.PrivilegeConfig;

import java.text.DecimalFormat;

public class SimulatePositionListAdapter extends BaseGroupAdapter<SimulatePosition> {

    /**
     * Uses the same view ids as the home adapter's child row.
     */
    static class ItemViewHolder {
        TextView nameView;
        TextView symbolView;
        TextView marketValueView;
        TextView sharesView;
        TextView currentView;
        TextView costView;
        TextView accumAmountView;
        TextView accumRateView;

        View profitLossColumnView;

        public static ItemViewHolder create(View itemView) {
            ItemViewHolder holder = new ItemViewHolder();
            holder.nameView = (TextView) itemView.findViewById(R.id.column_1_row_1);
            holder.symbolView = (TextView) itemView.findViewById(R.id.column_1_row_2);
            holder.marketValueView = (TextView) itemView.findViewById(R.id.column_2_row_1);
            holder.sharesView = (TextView) itemView.findViewById(R.id.column_2_row_2);
            holder.currentView = (TextView) itemView.findViewById(R.id.column_3_row_1);
            holder.costView = (TextView) itemView.findViewById(R.id.column_3_row_2);
            holder.accumAmountView = (TextView) itemView.findViewById(R.id.column_4_row_1);
            holder.accumRateView = (TextView) itemView.findViewById(R.id.column_4_row_2);

            holder.profitLossColumnView = itemView.findViewById(R.id.profit_loss_column);

            return holder;
        }
    }

    /**
     * Stays null until the constructor calls `refreshColorHelper`; `getView` relies on it being
     * set.
     */
    private PrivilegeConfig colorHelper = null;


    public SimulatePositionListAdapter(Context context) {
        super(context, R.layout.trade_position_list_item);
        refreshColorHelper();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The base adapter returns the row view, recycled or inflated from
        // `trade_position_list_item`.
        convertView = super.getView(position, convertView, parent);

        ItemViewHolder holder;
        // A view without a tag gets a holder from fresh `findViewById` lookups; a tagged view's
        // tag must be an `ItemViewHolder`, or the cast throws.
        if (convertView.getTag() == null) {
            holder = ItemViewHolder.create(convertView);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        final SimulatePosition item = (SimulatePosition) getItem(position);
        holder.nameView.setText(item.getName());
        holder.symbolView.setText(item.getSymbol());
        // Shares show up to six fraction digits with trailing zeros dropped, e.g. 2.50 shows
        // "2.5".
        DecimalFormat df = new DecimalFormat("0.######");
        holder.marketValueView.setText(TextFormatter.formatTwoDecimals(item.getMarketValue()));
        holder.sharesView.setText(df.format(item.getShares()));
        holder.currentView.setText(TradeUtils.formatValue(item.getCurrent()));
        holder.costView.setText(TradeUtils.formatValue(item.getDilutedCost()));

        // This list always shows the accumulated figures, with no switchable column.
        double value = item.getAccumAmount();
        double valueRate = item.getAccumRate();
        holder.accumAmountView.setText(TextFormatter.formatTwoDecimals(value));
        // Shows the fraction ×100: 0.0123 gives "+1.23%", and a negative rate keeps its own "-".
        holder.accumRateView.setText(String.format("%s%.2f%%", valueRate > 0 ? "+" : "", 100 * valueRate));

        int forceColor = colorHelper.resolveCode(value);
        holder.accumAmountView.setTextColor(forceColor);
        holder.accumRateView.setTextColor(forceColor);

        return convertView;
    }

    public void refreshColorHelper() {
        colorHelper = PrivilegeConfig.getInstance();
    }
}
