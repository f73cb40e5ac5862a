/*
 * Shows a trade history list in a ListView through BaseAdapter, where each entry wraps a
 * Transaction and an entry with a null transaction is drawn as a section header. Callers build
 * entries with buildItems and pass them to setItems, which swaps the list and asks the ListView to
 * redraw. Row taps toggle the shared selectedId, and each rebind shows the action bar only on the
 * row whose order id matches it. The action buttons either open the stock detail route by symbol
 * or start TradeHistoryDetailActivity with the transaction and account.
 */
package com.sollenex.xueying.trade.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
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

import androidx.appcompat.view.ContextThemeWrapper;

import com.rensara.framework.router.DefaultUrlOpener;
import com.sollenex.android.common.format.ValueFormatter;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.widget.XmlCustomTextView;
import com.sollenex.xueying.trade.NumberFormatUtils;
import com.sollenex.xueying.trade.TradeHistoryDetailActivity;
import com.sollenex.xueying.trade.R;
import com.sollenex.xueying.trade.account.model.TradeAccount;
import com.sollenex.xueying.trade.base.ThemeManager;
import com.sollenex.xueying.trade.model.Transaction;
import com.sollenex.xueying.trade.util.TradeViewUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TradeHistoryAdapter2 extends BaseAdapter {

    /**
     * The ListView requires these values to lie in the range from 0 up to getViewTypeCount(),
     * which returns 2.
     */
    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_SECTION = 1;

    /**
     * getCount tolerates null here, but getItem and getView index into this list directly, so it
     * must be non-null whenever the count is above zero.
     */
    private List<HistoryItem> items = new ArrayList<>();
    private List<Transaction> transactions = new ArrayList<>();
    private Context context;
    private ContextThemeWrapper themedContext;
    /**
     * "-1" means no row is expanded; it is compared with order ids, so it must not equal a real
     * order id.
     */
    private String selectedId = "-1";
    private TradeAccount account;
    private Calendar calendar = Calendar.getInstance();


    public TradeHistoryAdapter2(Context context, TradeAccount account) {
        this.context = context;
        this.account = account;
        // Layouts are inflated with this themed wrapper so theme attributes resolve against the
        // theme current at construction; later theme changes are not picked up by this adapter.
        themedContext = new ContextThemeWrapper(context, ThemeManager.getInstance().getCurrentThemeRes());
    }

    public List<Transaction> getTransactions() {
        return transactions;
    }

    /**
     * The caller's list is stored by reference, not copied, so later changes to it show up on the
     * next redraw.
     */
    public void setItems(List<HistoryItem> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    /**
     * Builds a fresh list without touching adapter state; sectionTitle stays null, so every built
     * entry renders as a transaction row unless the input holds a null transaction.
     */
    public List<HistoryItem> buildItems(List<Transaction> transactionList) {
        List<HistoryItem> items = new ArrayList<>();

        for (Transaction transaction : transactionList) {
            HistoryItem item = new HistoryItem();
            item.transaction = transaction;
            items.add(item);
        }
        return items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for section headers, and getItemViewType depends on that to pick the
        // layout.
        return items.get(position).transaction;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable across data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        HistoryItem item = items.get(position);
        // Because getItemViewType separates the two layouts, a recycled convertView here is always
        // of the same kind as the row being drawn.
        if(getItemViewType(position) == VIEW_TYPE_SECTION) {
            if(view == null) {
                view = LayoutInflater.from(themedContext).inflate(R.layout.xy_trade_history_transaction_list_section_item, parent, false);
            }
            TextView title = (TextView) view.findViewById(R.id.section_title);
            title.setText(item.sectionTitle);
        } else {
            ViewHolder holder;
            // The holder is cached in the view tag so findViewById runs once per inflated row
            // rather than on every bind.
            if (view == null) {
                view = LayoutInflater.from(themedContext).inflate(R.layout.xy_trade_history_transaction_list_item, parent, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            Transaction tran = items.get(position).transaction;
            holder.primaryText.setText(tran.getSecurityName());
            holder.secondaryText.setText(tran.getSymbol());
            Drawable drawable = TradeViewUtil.getSymbolIcon(tran.getEtype(), tran.getSymbol(), tran.getSecurityType(), context);
            if (drawable == null) {
                holder.statusIcon.setVisibility(View.GONE);
            } else {
                holder.statusIcon.setVisibility(View.VISIBLE);
                holder.statusIcon.setImageDrawable(drawable);
            }

            // With no trade name, the order side is shown instead, and a note other than "NORMAL"
            // overrides the side color with the warning color.
            if (TextUtils.isEmpty(tran.getTradeName())) {
                bindOrderSide(holder.column3Primary, tran.getOrderSide());
                if (!"NORMAL".equals(tran.getTransactionNote())) {
                    holder.column3Primary.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_warning_level_3, context));
                }
            } else {
                holder.column3Primary.setText(tran.getTradeName());
                // A recycled row may still carry a buy, sell or warning color, so the colors
                // captured when it was inflated are restored.
                holder.column3Primary.setTextColor(holder.column3PrimaryDefaultColors);
            }

            holder.column2Primary.setText(tran.getAveragePriceStr());
            holder.column2Secondary.setText(NumberFormatUtils.formatInteger(tran.getCumQuantity()));
            // Times from the current year drop the year: a conclude time this year shows as
            // "MM/dd", while one from last year shows as "yyyy/MM/dd".
            if (isSameYear(tran.getConcludeTime(), System.currentTimeMillis())) {
                holder.column4Primary.setText(ValueFormatter.formatDate(new Date(tran.getConcludeTime()), "MM/dd"));
            } else {
                holder.column4Primary.setText(ValueFormatter.formatDate(new Date(tran.getConcludeTime()), "yyyy/MM/dd"));
            }
            holder.column4Secondary.setVisibility(View.VISIBLE);
            holder.column4Secondary.setText(ValueFormatter.formatTime(tran.getConcludeTime()));
            // Tapping a row toggles its action bar; only one row is expanded at a time
            holder.itemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.equals(tran.getOrderId(), getSelectedId())) {
                        setSelectedId("-1");
                    } else {
                        setSelectedId(tran.getOrderId());
                    }
                    // A full rebind is needed so the row that was expanded before collapses when
                    // another row is chosen.
                    notifyDataSetChanged();
                }
            });

            // The row is hidden first because a recycled view may still have it visible from an
            // earlier selection.
            holder.moreActionContainer.setVisibility(View.GONE);
            if (TextUtils.equals(tran.getOrderId(), getSelectedId())) {
                holder.moreActionContainer.setVisibility(View.VISIBLE);
            }
            bindActions(holder, tran);

            // Only the last row gets the full-width divider; every other row gets the regular one.
            if(position == getCount() - 1) {
                holder.divider.setVisibility(View.GONE);
                holder.fullDivider.setVisibility(View.VISIBLE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
                holder.fullDivider.setVisibility(View.GONE);
            }
        }

        return view;
    }

    void bindActions(ViewHolder holder, final Transaction transaction) {
        // Both the button and its label are disabled for securities of type "CASH".
        holder.marketAction.setEnabled(!TextUtils.equals(transaction.getSecurityType(), "CASH"));
        holder.marketActionText.setEnabled(!TextUtils.equals(transaction.getSecurityType(), "CASH"));
        holder.marketAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle arguments = new Bundle();
                arguments.putString("extra_string_symbol", transaction.getSymbol());
                // The symbol goes to the router under "extra_string_symbol", and the
                // "/stock_detail" path is resolved by DefaultUrlOpener.
                DefaultUrlOpener.INSTANCE.open(TradeHistoryAdapter2.this.context, "/stock_detail", arguments);
            }
        });
        holder.detailAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle arguments = new Bundle();
                arguments.putParcelable("extra_transaction", transaction);
                arguments.putInt("extra_history_detail_category", 1002);
                arguments.putParcelable("extra_account_value", account);
                // The activity is started from the adapter's original context, not the themed
                // wrapper.
                Intent intent = new Intent(context, TradeHistoryDetailActivity.class);
                intent.putExtras(arguments);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Only "BUY" and "SELL" set text and color; any other value leaves the view as it was.
     */
    private void bindOrderSide(TextView textViewSide, String orderSide) {
        if ("BUY".equals(orderSide)) {
            textViewSide.setText(context.getString(R.string.order_buy));
            textViewSide.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_blue, context));
        } else if ("SELL".equals(orderSide)) {
            textViewSide.setText(context.getString(R.string.order_sell));
            textViewSide.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_gold, context));
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Decides the layout per position from getItem, so the data list alone decides which rows are
     * headers.
     */
    @Override
    public int getItemViewType(int position) {
        // Section headers carry no transaction
        Object _item = getItem(position);
        if (_item == null) {
            return VIEW_TYPE_SECTION;
        }
        return VIEW_TYPE_ITEM;
    }

    /**
     * Changing the selection does not redraw by itself; callers must call notifyDataSetChanged to
     * see it.
     */
    public void setSelectedId(String selectedId) {
        this.selectedId = selectedId;
    }

    public String getSelectedId() {
        return selectedId;
    }

    /**
     * Holds view references for one inflated transaction row so rebinding skips the lookups.
     */
    static class ViewHolder {
        TextView primaryText; // column 1 row 1;
        TextView secondaryText; // column 1 row 2;
        ImageView statusIcon;
        XmlCustomTextView recordTag;
        TextView column2Primary;
        TextView column2Secondary;
        TextView column3Primary;
        /**
         * Captured from the layout before any bind changes it, so it keeps the default text
         * colors.
         */
        ColorStateList column3PrimaryDefaultColors;
        TextView column3Secondary;
        TextView column4Primary;
        TextView column4Secondary;
        LinearLayout itemContainer;
        LinearLayout moreActionContainer;
        View divider;
        View fullDivider;
        private View detailAction;
        private View detailActionText;
        private View marketAction;
        private View marketActionText;

        public ViewHolder(View view) {
            primaryText = (TextView) view.findViewById(R.id.column_1_row_1);
            secondaryText = (TextView) view.findViewById(R.id.column_1_row_2);
            statusIcon = (ImageView) view.findViewById(R.id.status_tag);
            recordTag = (XmlCustomTextView) view.findViewById(R.id.record_tag);
            column2Primary = (TextView) view.findViewById(R.id.column_2_row_1);
            column2Secondary = (TextView) view.findViewById(R.id.column_2_row_2);
            column3Primary = (TextView) view.findViewById(R.id.column_3_row_1);
            column3PrimaryDefaultColors = column3Primary.getTextColors();
            column3Secondary = (TextView) view.findViewById(R.id.column_3_row_2);
            column4Primary = (TextView) view.findViewById(R.id.column_4_row_1);
            column4Secondary = (TextView) view.findViewById(R.id.column_4_row_2);
            itemContainer = (LinearLayout) view.findViewById(R.id.trade_history_item_container);
            moreActionContainer = (LinearLayout) view.findViewById(R.id.trade_history_more_action_container);
            detailAction = view.findViewById(R.id.trade_history_action_detail);
            detailActionText = view.findViewById(R.id.trade_history_action_detail_text);
            marketAction = view.findViewById(R.id.trade_history_action_market);
            marketActionText = view.findViewById(R.id.trade_history_action_market_text);
            divider = view.findViewById(R.id.divider);
            fullDivider = view.findViewById(R.id.divider_full);
        }

    }

    /**
     * sectionTitle is read only when transaction is null; for transaction rows it is ignored.
     */
    public static class HistoryItem {
        public String sectionTitle;
        public Transaction transaction;
    }

    /**
     * Compares only the YEAR fields, using the default time zone that Calendar.getInstance picks
     * up; two instants a day apart across a new year count as different years.
     */
    private boolean isSameYear(long dateTime1, long dateTime2) {
        Calendar calendar1 = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();
        calendar1.setTimeInMillis(dateTime1);
        calendar2.setTimeInMillis(dateTime2);
        return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR);
    }

}
