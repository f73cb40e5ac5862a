/*
 * Shows trade transactions in a ListView, one row per transaction, with a tap-to-expand action
 * bar. Tapping a row stores that transaction's key as the selected key and redraws, and only the
 * row whose key matches shows its actions. The caller builds rows with buildItems and installs
 * them with setItems. Rows whose item has no transaction are drawn as section headers from their
 * title, though buildItems itself only produces transaction rows. From the action bar the user can
 * open the stock page through the router or the history detail screen with the transaction
 * attached.
 */
package com.sollenex.xueying.trade.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensara.framework.router.Router;
import com.sollenex.android.common.utils.DateUtils;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.widget.XmlCustomTextView;
import com.sollenex.xueying.trade.PriceFormatter;
import com.sollenex.xueying.trade.R;
import com.sollenex.xueying.trade.TradeHistoryDetailActivity;
import com.sollenex.xueying.trade.model.Transaction;
import com.sollenex.xueying.trade.util.TradeIconResolver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TradeHistoryTransactionListAdapter extends BaseAdapter {

    private List<TransactionListItem> items = new ArrayList<>();
    private List<Transaction> transactions = new ArrayList<>();
    private Context context;
    /**
     * Key of the single expanded row; "-1" serves as the "nothing expanded" value, and setting it
     * back collapses the open row.
     */
    private String selectedKey = "-1";
    private Calendar calendar = Calendar.getInstance();

    public TradeHistoryTransactionListAdapter(Context context) {
        this.context = context;
    }

    public List<Transaction> getTransactions() {
        return transactions;
    }

    public void setItems(List<TransactionListItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Wraps each transaction in a row with no title, so every built row is a data row. Input order
     * is kept, and an empty input gives an empty list.
     */
    public List<TransactionListItem> buildItems(List<Transaction> transactions) {
        List<TransactionListItem> result = new ArrayList<>();

        for (Transaction item : transactions) {
            TransactionListItem i = new TransactionListItem();
            i.transaction = item;
            result.add(i);
        }

        return result;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position).transaction;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TransactionListItem item = items.get(position);

        // Type 1 rows carry no transaction and show only their title in the section layout.
        if (getItemViewType(position) == 1) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.xy_trade_history_transaction_list_section_item, parent, false);
            }
            TextView sectionTitleView = (TextView) convertView.findViewById(R.id.section_title);
            sectionTitleView.setText(item.title);
        } else {
            TransactionViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.xy_trade_history_transaction_list_item, parent, false);
                holder = new TransactionViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (TransactionViewHolder) convertView.getTag();
            }

            final Transaction transaction = items.get(position).transaction;

            holder.titleView.setText(transaction.getName());
            holder.subtitleView.setText(transaction.getSymbol());

            // The icon resolver decides from market and symbol whether a tag icon exists; null
            // hides the tag.
            final Drawable defaultDrawable = TradeIconResolver.INSTANCE.resolveIcon(transaction.getMarket(), transaction.getSymbol(), context);
            if (defaultDrawable == null) {
                holder.statusTag.setVisibility(View.GONE);
            } else {
                holder.statusTag.setVisibility(View.VISIBLE);
                holder.statusTag.setImageDrawable(defaultDrawable);
            }

            // With no status text, the column shows the order side: BUY in blue, SELL in gold. A
            // status code other than NORMAL then replaces that color with the warning color. With
            // status text present, the text is shown as given.
            if (TextUtils.isEmpty(transaction.getStatusText())) {
                setOrderTypeText(holder.column3Top, transaction.getSide());
                if (!"NORMAL".equals(transaction.getStatusCode())) {
                    holder.column3Top.setTextColor(ResourceUtil.resolveColor(R.attr.attr_warning_level_3, context));
                }
            } else {
                holder.column3Top.setText(transaction.getStatusText());
            }

            holder.column2Top.setText(transaction.getQuantity());
            holder.column2Bottom.setText(PriceFormatter.format(transaction.getPrice()));

            // Timestamps in the current calendar year drop the year (MM/dd); older ones show it
            // (yyyy/MM/dd).
            if (isSameYear(transaction.getTimestamp(), System.currentTimeMillis())) {
                holder.column4Top.setText(DateUtils.formatDate(new Date(transaction.getTimestamp()), "MM/dd"));
            } else {
                holder.column4Top.setText(DateUtils.formatDate(new Date(transaction.getTimestamp()), "yyyy/MM/dd"));
            }

            holder.column4Bottom.setVisibility(View.VISIBLE);
            holder.column4Bottom.setText(DateUtils.formatTime(transaction.getTimestamp()));

            // Toggle: tapping the expanded row collapses it. Tapping any other row expands it and
            // closes the previous one, since only one key is stored. notifyDataSetChanged rebinds
            // the visible rows so the action bars follow the new key.
            holder.itemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.equals(transaction.getKey(), getSelectedKey())) {
                        setSelectedKey("-1");
                    } else {
                        setSelectedKey(transaction.getKey());
                    }
                    notifyDataSetChanged();
                }
            });
            // Hidden first and shown again only on a key match, because a recycled view may still
            // carry the visibility of the row it showed before.
            holder.moreActionContainer.setVisibility(View.GONE);
            if (TextUtils.equals(transaction.getKey(), getSelectedKey())) {
                holder.moreActionContainer.setVisibility(View.VISIBLE);
            }
            bindActions(holder, transaction);

            if (position == getCount() - 1) {
                holder.dividerView.setVisibility(View.GONE);
                holder.dividerFullView.setVisibility(View.VISIBLE);
            } else {
                holder.dividerView.setVisibility(View.VISIBLE);
                holder.dividerFullView.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Called on every bind so both listeners capture the current transaction. The market action
     * and its label are disabled only for CASH accounts; any other account type, including null,
     * keeps them enabled.
     */
    void bindActions(TransactionViewHolder holder, final Transaction transaction) {
        holder.actionMarket.setEnabled(!TextUtils.equals(transaction.getAccountType(), "CASH"));
        holder.actionMarketText.setEnabled(!TextUtils.equals(transaction.getAccountType(), "CASH"));
        holder.actionMarket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("extra_string_symbol", transaction.getSymbol());
                // Opens the stock detail route with the transaction's symbol as the only extra.
                Router.RouteLauncher.open(context, "/stock_detail", bundle);
            }
        });

        holder.actionDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("extra_transaction", transaction);
                // Same detail screen as statements, with the transaction under extra_transaction
                // and category code 1002.
                bundle.putInt("extra_history_detail_category", 1002);

                Intent intent = new Intent(context, TradeHistoryDetailActivity.class);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Sets text and color only for BUY and SELL; for any other side, including null, the view is
     * left untouched.
     */
    private void setOrderTypeText(TextView textView, String side) {
        if ("BUY".equals(side)) {
            textView.setText(context.getString(R.string.order_buy));
            textView.setTextColor(ResourceUtil.resolveColor(R.attr.attr_blue, context));
        } else if ("SELL".equals(side)) {
            textView.setText(context.getString(R.string.order_sell));
            textView.setTextColor(ResourceUtil.resolveColor(R.attr.attr_gold, context));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null transaction marks a header row; getViewTypeCount must stay at two to cover both
        // types.
        return getItem(position) == null ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public void setSelectedKey(String selectedKey) {
        this.selectedKey = selectedKey;
    }

    public String getSelectedKey() {
        return selectedKey;
    }

    /**
     * Compares only the calendar year of two millisecond timestamps, using the default time zone
     * and locale behind Calendar.getInstance().
     */
    private boolean isSameYear(long date1, long date2) {
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTimeInMillis(date1);
        cal2.setTimeInMillis(date2);

        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
    }

    /**
     * Row model: title for a header, transaction for a data row. A null transaction makes the row
     * a header.
     */
    public static class TransactionListItem {
        public String title;
        public Transaction transaction;
    }

    static class TransactionViewHolder {
        TextView titleView;
        TextView subtitleView;
        ImageView statusTag;
        XmlCustomTextView recordTag;
        TextView column2Top;
        TextView column2Bottom;
        TextView column3Top;
        TextView column3Bottom;
        TextView column4Top;
        TextView column4Bottom;
        LinearLayout itemContainer;
        LinearLayout moreActionContainer;
        View dividerView;
        View dividerFullView;

        private View actionDetail;
        private View actionDetailText;
        private View actionMarket;
        private View actionMarketText;

        public TransactionViewHolder(View itemView) {
            titleView = (TextView) itemView.findViewById(R.id.column_1_row_1);
            subtitleView = (TextView) itemView.findViewById(R.id.column_1_row_2);
            statusTag = (ImageView) itemView.findViewById(R.id.status_tag);
            recordTag = (XmlCustomTextView) itemView.findViewById(R.id.record_tag);
            column2Top = (TextView) itemView.findViewById(R.id.column_2_row_1);
            column2Bottom = (TextView) itemView.findViewById(R.id.column_2_row_2);
            column3Top = (TextView) itemView.findViewById(R.id.column_3_row_1);
            column3Bottom = (TextView) itemView.findViewById(R.id.column_3_row_2);
            column4Top = (TextView) itemView.findViewById(R.id.column_4_row_1);
            column4Bottom = (TextView) itemView.findViewById(R.id.column_4_row_2);
            itemContainer = (LinearLayout) itemView.findViewById(R.id.trade_history_item_container);
            moreActionContainer = (LinearLayout) itemView.findViewById(R.id.trade_history_more_action_container);
            actionDetail = itemView.findViewById(R.id.trade_history_action_detail);
            actionDetailText = itemView.findViewById(R.id.trade_history_action_detail_text);
            actionMarket = itemView.findViewById(R.id.trade_history_action_market);
            actionMarketText = itemView.findViewById(R.id.trade_history_action_market_text);

            dividerView = itemView.findViewById(R.id.divider);
            dividerFullView = itemView.findViewById(R.id.divider_full);
        }
    }

}
