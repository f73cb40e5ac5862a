/*
 * Binds each StockIncome row of a holdings list to a four-column, two-row list item. getView takes
 * the view from the base adapter and caches its child views in a ViewHolder kept as the view tag.
 * It then fills in name, symbol, value, shares, prices, and the signed float amount and rate, both
 * coloured by ChartScaler.
 */
package com.sollenex.android.trade.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.ChartScaler;
import com.sollenex.android.base.util.MarketUtils;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.gear.common.BaseGroupAdapter;
import com.sollenex.android.stock.model.StockIncome;

/**
 * 绩效统计界面持仓列表adapter
 */
public class PerformanceStockListAdapter extends BaseGroupAdapter<StockIncome> {

    /**
     * Set by initColorHelper from the constructor; getView reads it for both float texts, so it
     * must be set before any row is bound.
     */
    private ChartScaler colorHelper = null;

    public PerformanceStockListAdapter(Context context) {
        super(context, R.layout.trade_position_list_item);
        initColorHelper();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);

        ViewHolder holder = null;
        // A recycled view already carries its ViewHolder tag, so the findViewById lookups run only
        // once per view.
        if (v.getTag() == null) {
            holder = new ViewHolder();
            holder.nameText = (TextView) v.findViewById(R.id.column_1_row_1);
            holder.symbolText = (TextView) v.findViewById(R.id.column_1_row_2);
            holder.marketValueText = (TextView) v.findViewById(R.id.column_2_row_1);
            holder.sharesText = (TextView) v.findViewById(R.id.column_2_row_2);
            holder.currentPriceText = (TextView) v.findViewById(R.id.column_3_row_1);
            holder.avgPriceText = (TextView) v.findViewById(R.id.column_3_row_2);
            holder.floatAmountText = (TextView) v.findViewById(R.id.column_4_row_1);
            holder.floatRateText = (TextView) v.findViewById(R.id.column_4_row_2);
            holder.stockTag = (ImageView) v.findViewById(R.id.stock_tag);
            holder.divider = v.findViewById(R.id.divider);

            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        StockIncome stockIncome = (StockIncome) getItem(position);
        holder.nameText.setText(stockIncome.getName());
        holder.symbolText.setText(stockIncome.getSymbol());
        holder.marketValueText.setText(NumberFormatUtil.formatAmount(stockIncome.getMarketValue()));
        holder.sharesText.setText(String.valueOf(stockIncome.getShares()));
        // Default price text is the plain float value; it is replaced below only for 基金 or 沪B
        // symbols, e.g. 1.2 becomes "1.200".
        String price = String.valueOf(stockIncome.getCurrent());
        // The market lookup is skipped for a null symbol, which keeps the default text.
        if (stockIncome.getSymbol() != null) {
            MarketUtils.MarketInfo info = MarketUtils.getMarketInfo(stockIncome.getSymbol());
            if (info.type.equals("基金") || info.type.equals("沪B")) {
                // 基金 沪B 精确到小数点后3位
                price = String.format("%.3f", stockIncome.getCurrent());
            }
        }
        holder.currentPriceText.setText(String.valueOf(price));
        holder.avgPriceText.setText(String.valueOf(stockIncome.getAvgPrice()));
        // Both texts take their colour from the float amount, so the rate line follows the
        // amount's sign.
        holder.floatAmountText.setTextColor(colorHelper.getChangeColor(stockIncome.getFloatAmount()));
        holder.floatRateText.setTextColor(colorHelper.getChangeColor(stockIncome.getFloatAmount()));
        holder.floatAmountText.setText(formatSignedAmount(stockIncome.getFloatAmount()));
        holder.floatRateText.setText(formatSignedPercent(stockIncome.getFloatRate()));

        // Hides the divider under the last row only.
        holder.divider.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);

        return v;
    }

    private String formatSignedAmount(float value) {
        // Only a positive value gets "+"; zero gets no sign, and a negative value keeps whatever
        // formatAmount gives it.
        return String.format("%s%s", value > 0 ? "+" : "", NumberFormatUtil.formatAmount(value));
    }

    private String formatSignedPercent(float value) {
        // The rate is a fraction, so 0.0523 gives "+5.23%" and -0.1 gives "-10.00%".
        return String.format("%s%.2f%%", value > 0 ? "+" : "", (100 * value));
    }

    public void initColorHelper() {
        colorHelper = ChartScaler.getInstance();
    }

    /**
     * Holds one row's child views so they are looked up once per inflated view.
     */
    static class ViewHolder {

        TextView nameText;
        TextView symbolText;
        TextView marketValueText;
        TextView sharesText;
        TextView currentPriceText;
        TextView avgPriceText;
        TextView floatAmountText;
        TextView floatRateText;
        ImageView stockTag;
        View divider;
    }
}
