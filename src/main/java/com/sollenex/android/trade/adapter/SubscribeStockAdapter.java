/*
 * Renders subscribable issues for a category fixed at construction. Category 1 uses share labels,
 * issue amount and issue price, with the unit 股; any other value uses underlying current and
 * conversion price, with the unit 张. Each row compares the issue's formatted subscription start
 * date with a cached "today" string taken from the first item bound. That comparison decides the
 * date text and color, whether the subscribe button is enabled, and where dividers appear. Tapping
 * the name row routes to the issue's preipo page, and tapping the button passes the stock to the
 * registered OnSubscribeListener.
 */
package com.sollenex.android.trade.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.commonui.widget.XmlCustomTextView;
import com.sollenex.gear.common.BaseGroupAdapter;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.trade.TradeUtils;
import com.sollenex.android.trade.model.SubscribableStock;
import com.sollenex.gear.util.DateUtil;

public class SubscribeStockAdapter extends BaseGroupAdapter<SubscribableStock> {
    private Context context;
    /**
     * Fixed for the adapter's lifetime; only the value 1 selects the share layout and units.
     */
    private int category;
    /**
     * Set once from the first bound item's timestamp and never reset afterwards. Every row's start
     * date is compared against it.
     */
    private String todayDate;
    /**
     * Optional; while it is null, button taps do nothing.
     */
    private OnSubscribeListener listener;

    /**
     * Caches a row's value cells. Labels are set once here because the category cannot change for
     * a given adapter.
     */
    static class ViewHolder {
        TextView row1Col1Value;
        TextView row1Col2Value;
        TextView row2Col1Value;
        TextView row2Col2Value;
        View stockNameRow;
        View kcbTag;
        TextView stockNameView;
        XmlCustomTextView subscribeButton;
        TextView willSoonDivider;

        public ViewHolder(View v, int category) {
            TextView row1Cat1Text = (TextView) v.findViewById(R.id.row_1_column_1_label);
            TextView row1Cat2Text = (TextView) v.findViewById(R.id.row_1_column_2_label);
            TextView row2Cat1Text = (TextView) v.findViewById(R.id.row_2_column_1_label);
            TextView row2Cat2Text = (TextView) v.findViewById(R.id.row_2_column_2_label);

            // Chooses the labels: share wording for 1, conversion wording for anything else.
            boolean isStock = category == 1;

            row1Cat1Text.setText(isStock ? R.string.trade_subscribe_issue_amount
                : R.string.trade_subscribe_underlying_current);
            row1Cat2Text.setText(R.string.trade_subscribe_limit_amount);
            row2Cat1Text.setText(isStock ? R.string.trade_subscribe_issue_price
                : R.string.trade_subscribe_conversion_price);
            row2Cat2Text.setText(R.string.trade_subscribe_date);

            row1Col1Value = (TextView) v.findViewById(R.id.row_1_column_1_value);
            row1Col2Value = (TextView) v.findViewById(R.id.row_1_column_2_value);
            row2Col1Value = (TextView) v.findViewById(R.id.row_2_column_1_value);
            row2Col2Value = (TextView) v.findViewById(R.id.row_2_column_2_value);
            stockNameRow = v.findViewById(R.id.stock_name_row);
            kcbTag = v.findViewById(R.id.ke_chuang_ban);
            stockNameView = (TextView) v.findViewById(R.id.stock_name);
            subscribeButton = (XmlCustomTextView) v.findViewById(R.id.subscribe);
            willSoonDivider = (TextView) v.findViewById(R.id.will_soon_divider);
        }
    }

    public SubscribeStockAdapter(Context context, int category) {
        super(context);
        this.context = context;
        this.category = category;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder viewHolder;
        if (convertView == null) {
            view = LayoutInflater.from(context)
                .inflate(R.layout.trade_new_stock_subscribe_list_item, parent, false);
            viewHolder = new ViewHolder(view, category);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final SubscribableStock stock = (SubscribableStock) getItem(position);

        // Formatted with DateUtil.DATE_PATTERN. Equality with getFormattedOnlSubbegDate holds only
        // if both produce the same pattern.
        if (todayDate == null) {
            todayDate = DateUtil.formatTimestamp(stock.getTimestamp(), DateUtil.DATE_PATTERN);
        }

        viewHolder.stockNameView.setText(String.format("%s(%s)", stock.getName(), stock.getCode()));

        boolean isStock = category == 1;
        // Suffix for quantity cells only; prices get their own unit in formatPrice.
        String stockUnit = isStock ? "股" : "张";

        // Shares show the issue quantity with the unit; other categories show the underlying's
        // current price instead.
        viewHolder.row1Col1Value.setText(isStock ?
            TradeUtils.formatNumber(stock.getOnlActissqty()) + stockUnit :
            formatPrice(stock.getUnderlyingCurrent()));
        viewHolder.row1Col2Value.setText(TradeUtils.formatNumber(stock.getOnlSubMaxqty()) + stockUnit);

        viewHolder.row2Col1Value.setText(formatPrice(isStock ?
            stock.getIssPrice() :
            stock.getConversionPrice()));

        final String subbegDate = stock.getFormattedOnlSubbegDate();
        // A plain string comparison, so a start date in any other format never counts as today.
        boolean isToday = subbegDate.equals(todayDate);
        // Today's items show a label in blue; other items show their start date in yellow.
        viewHolder.row2Col2Value.setText(isToday ? context.getString(R.string.trade_subscribe_today) : subbegDate);
        viewHolder.row2Col2Value.setTextColor(
            ResourceUtil.getColor(isToday ? R.color.primary_blue : R.color.primary_yellow));

        // The button needs both today's date and TradeUtils.isInSubscribeTime. A today item
        // outside that window shows the subscribe text but stays disabled.
        boolean subscribable = isToday && TradeUtils.isInSubscribeTime(stock.getTimestamp());
        viewHolder.subscribeButton.setEnabled(subscribable);
        viewHolder.subscribeButton.setText(isToday ? "申购" : "未开始");

        // The tag is shown only when the subtype equals "KSH".
        viewHolder.kcbTag.setVisibility("KSH".equals(stock.getSubType()) ? View.VISIBLE : View.GONE);

        // The divider heads the first item of today's list and the first upcoming item
        boolean showDivider = false;
        boolean isTodayDivider = true;
        // Take a list of today A, today B, upcoming C, upcoming D. A gets the today divider
        // because it is at position 0. C gets the upcoming divider because the item before it, B,
        // starts today. B and D get none. With no today items, position 0 gets the upcoming
        // divider. This layout relies on today's items coming first in the list.
        if (isToday && position == 0) {
            showDivider = true;
        } else if (!isToday && (position == 0 || ((SubscribableStock) getItem(position - 1)).getFormattedOnlSubbegDate().equals(todayDate))) {
            showDivider = true;
            isTodayDivider = false;
        }

        if (showDivider) {
            viewHolder.willSoonDivider.setVisibility(View.VISIBLE);
            // The today heading ends in 股 for category 1 and 债 otherwise.
            viewHolder.willSoonDivider.setText(isTodayDivider ? ("今日可申购新" + (category == 1 ? "股" : "债")) : "即将开始申购");
        } else {
            viewHolder.willSoonDivider.setVisibility(View.GONE);
        }

        // Listeners are replaced on every bind and capture this row's stock, so a recycled row
        // acts on the item it currently shows.
        viewHolder.stockNameRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the page URL from the symbol and appends the aid as a query parameter
                // only when it is non-empty.
                String url = String.format("%s/S/%s/preipo", "https://stocks.example", stock.getSymbol());
                UrlRouter.route(!TextUtils.isEmpty(TradeUtils.getAid()) ?
                    url + "?aid=" + TradeUtils.getAid() : url,
                    SubscribeStockAdapter.this.getContext());
            }
        });

        viewHolder.subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSubscribe(stock);
                }
            }
        });
        return view;
    }

    /**
     * Formats with TradeUtils.formatDecimal and appends the 元 suffix.
     */
    private String formatPrice(Double price) {
        return TradeUtils.formatDecimal(price) + "元";
    }

    public void setOnSubscribeListener(OnSubscribeListener listener) {
        this.listener = listener;
    }

    /**
     * Callback for the subscribe button; it receives the stock of the tapped row.
     */
    public interface OnSubscribeListener {
        void onSubscribe(SubscribableStock stock);
    }
}
