/*
 * Fills each row of a history list of simulated positions with the stock name, symbol, accumulated
 * amount and accumulated rate. getView lets BaseGroupAdapter supply the row from the given layout
 * and finds its four text views. It then colours amount and rate with one colour chosen by
 * PrivilegeConfig from the amount.
 */
package com.sollenex.android.trade.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.gear.common.BaseGroupAdapter;
import com.sollenex.android.trade.model.SimulatePosition;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.util.PrivilegeConfig;

public class SimulateHistoryPositionListAdapter extends BaseGroupAdapter<SimulatePosition> {
    /**
     * Set in the constructor; getView relies on it being non-null.
     */
    private PrivilegeConfig colorHelper = null;

    public SimulateHistoryPositionListAdapter(Context context) {
        super(context, R.layout.trade_simulate_history_position_list_item);
        initColorHelper();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View rowView = super.getView(position, convertView, parent);
        // A row without a tag gets its views looked up afresh.
        if (rowView.getTag() == null) {
            viewHolder = ViewHolder.fromView(rowView);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }
        SimulatePosition simulatePosition = (SimulatePosition) getItem(position);
        viewHolder.nameText.setText(simulatePosition.getName());
        viewHolder.symbolText.setText(simulatePosition.getSymbol());
        double accumAmount = simulatePosition.getAccumAmount();
        double accumRate = simulatePosition.getAccumRate();
        viewHolder.amountText.setText(TextFormatter.formatTwoDecimals(accumAmount));
        // The rate is a fraction shown as a percent, with a plus sign only when positive: 0.0523
        // gives +5.23%, -0.01 gives -1.00% and zero gives 0.00%.
        viewHolder.rateText.setText(String.format("%s%.2f%%", accumRate > 0.0d ? "+" : "", Double.valueOf(accumRate * 100.0d)));
        // The colour comes from the amount alone, so amount and rate always share one colour.
        int color = this.colorHelper.resolveCode(Double.valueOf(accumAmount));
        viewHolder.amountText.setTextColor(color);
        viewHolder.rateText.setTextColor(color);
        return rowView;
    }

    public void initColorHelper() {
        this.colorHelper = PrivilegeConfig.getInstance();
    }

    static class ViewHolder {
        TextView amountText;
        TextView nameText;
        TextView rateText;
        TextView symbolText;

        /**
         * Maps the layout's grid cells: column 1 holds name over symbol, and columns 2 and 3 hold
         * amount and rate.
         */
        public static ViewHolder fromView(View view) {
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.nameText = (TextView) view.findViewById(R.id.column_1_row_1);
            viewHolder.symbolText = (TextView) view.findViewById(R.id.column_1_row_2);
            viewHolder.amountText = (TextView) view.findViewById(R.id.column_2_row_1);
            viewHolder.rateText = (TextView) view.findViewById(R.id.column_3_row_1);
            return viewHolder;
        }
    }
}
