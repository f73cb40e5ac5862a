/*
 * Shows account statements as a flat list grouped by day. buildEntries turns statements into
 * entries, putting a header entry that holds only a date title before the first statement of each
 * day, and the caller passes the result to setEntries, which stores it and refreshes. getItem
 * returns an entry's statement, which is null for headers, and getItemViewType uses that null to
 * choose between the section layout and the statement layout. Tapping a statement row opens
 * TradeHistoryDetailActivity with the statement, a category code and the account.
 */
package com.sollenex.xueying.trade.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.common.format.ValueFormatter;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.event.EventFacade;
import com.sollenex.xueying.trade.R;
import com.sollenex.xueying.trade.TradeHistoryDetailActivity;
import com.sollenex.xueying.trade.account.model.TradeAccount;
import com.sollenex.xueying.trade.model.Statement;
import com.sollenex.xueying.trade.util.TradeViewUtil;

import java.util.ArrayList;
import java.util.List;

public class TradeHistoryAdapter extends BaseAdapter {

    private Context context;

    /**
     * The entries on screen. setEntries can set this to null, and getCount then reports an empty
     * list.
     */
    private List<HistoryListEntry> entries = new ArrayList<HistoryListEntry>();

    private List<Statement> statements = new ArrayList<Statement>();

    private TradeAccount account;

    public TradeHistoryAdapter(Context context, TradeAccount account) {
        this.context = context;
        this.account = account;
    }

    public List<Statement> getStatements() {
        return statements;
    }

    public void setEntries(List<HistoryListEntry> entries) {
        this.entries = entries;
        notifyDataSetChanged();
    }

    /**
     * Builds entries without touching the adapter's state. Only adjacent statements are compared,
     * so the input is expected in date order. For example, Mon 09:00, Mon 15:00 and Tue 10:00 give
     * [Mon header, s1, s2, Tue header, s3], while a day that comes back after another day gets a
     * second header.
     */
    public List<HistoryListEntry> buildEntries(List<Statement> list) {
        List<HistoryListEntry> result = new ArrayList<HistoryListEntry>();

        Statement pre = null;
        for (Statement s : list) {
            if (pre == null || !ValueFormatter.isSameDay(pre.getListTimestamp(), s.getListTimestamp())) {
                HistoryListEntry g = new HistoryListEntry();
                g.sectionTitle = ValueFormatter.formatDateHeader(s.getListTimestamp());
                result.add(g);
            }

            HistoryListEntry e = new HistoryListEntry();
            e.statement = s;
            result.add(e);

            pre = s;
        }

        return result;

    }

    @Override
    public int getCount() {
        if (entries == null) {
            return 0;
        }
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        // Header entries have no statement, so a null return marks a header row.
        HistoryListEntry e = entries.get(position);
        return e.statement;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reusing convertView relies on the framework passing back only views of the same type,
        // which getViewTypeCount and getItemViewType make possible.
        final HistoryListEntry entry = entries.get(position);

        StatementViewHolder holder;

        if (getItemViewType(position) == 1) { // section
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.xy_trade_history_transaction_list_section_item, parent, false);
            }
            TextView title = (TextView) convertView.findViewById(R.id.section_title);
            title.setText(entry.sectionTitle);

        } else {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.xy_trade_history_statement_list_item, parent, false);
                holder = new StatementViewHolder(convertView, context);
                convertView.setTag(holder);
            } else {
                // Statement-type views always carry the StatementViewHolder tag set when they were
                // inflated.
                holder = (StatementViewHolder) convertView.getTag();
            }

            holder.titleView.setText(entry.statement.getListTitle());
            if (TextUtils.isEmpty(entry.statement.getListDesc())) {
                holder.descView.setVisibility(View.GONE);
            } else {
                holder.descView.setVisibility(View.VISIBLE);
                holder.descView.setText(entry.statement.getListDesc());
            }
            // Visibility is reset to visible first, because a recycled view may have been hidden
            // for a statement with no market tag.
            holder.marketView.setVisibility(View.VISIBLE);
            if ("US".equals(entry.statement.getMarketType())) {
                holder.marketView.setImageResource(DisplayUtils.getThemeResourceId(R.attr.attr_icon_tag_us, context.getTheme()));
            } else if ("HK".equals(entry.statement.getMarketType())) {
                holder.marketView.setImageResource(DisplayUtils.getThemeResourceId(R.attr.attr_icon_tag_hk, context.getTheme()));
            } else if (TradeViewUtil.isFutures(entry.statement.getMarketType())) {
                holder.marketView.setImageResource(R.drawable.icon_tag_futures);
            } else {
                holder.marketView.setVisibility(View.GONE);
            }

            holder.dateView.setText(entry.statement.getListDate());
            holder.amountView.setText(entry.statement.getListAmount());
            // The colour depends on a sign in the text: "+12.00" is blue, "-5.00" is gold, and
            // anything else gets the default colours taken from the layout. "+" is checked first,
            // and the amount text must be non-null.
            if (entry.statement.getListAmount().contains("+")) {
                holder.amountView.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_blue, context));
            } else if (entry.statement.getListAmount().contains("-")) {
                holder.amountView.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_gold, context));
            } else {
                holder.amountView.setTextColor(holder.defaultAmountColors);
            }

            if (TextUtils.isEmpty(entry.statement.getListCurrency())) {
                holder.currencyView.setVisibility(View.GONE);
            } else {
                holder.currencyView.setVisibility(View.VISIBLE);
                holder.currencyView.setText(entry.statement.getListCurrency());
            }

            // The last row shows the full-width divider in place of the inset top divider.
            if (position == getCount() - 1) {
                holder.topDivider.setVisibility(View.GONE);
                holder.fullDivider.setVisibility(View.VISIBLE);
            } else {
                holder.topDivider.setVisibility(View.VISIBLE);
                holder.fullDivider.setVisibility(View.GONE);

            }

            // Reports event 8 under 27000 and opens the detail screen with category 1003; the
            // statement and account must be Parcelable to go into the bundle.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventFacade.reportPosition(27000, 8);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("extra_statement", entry.statement);
                    bundle.putInt("extra_history_detail_category", 1003);
                    bundle.putParcelable("extra_account_value", account);
                    Intent intent = new Intent(context, TradeHistoryDetailActivity.class);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });

        }


        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Type 1 is a date header and type 0 a statement, matching the two view types counted above.
     */
    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        if (item == null) {
            return 1; // date separator
        } else {
            return 0;
        }
    }


    /**
     * defaultAmountColors is read from the freshly inflated layout before any colouring, so
     * neutral amounts can get those colours back when the view is reused.
     */
    static class StatementViewHolder {
        TextView titleView, descView, dateView, amountView, currencyView;
        View topDivider, fullDivider;
        ImageView marketView;
        ColorStateList defaultAmountColors;

        public StatementViewHolder(View view, Context context) {
            titleView = (TextView) view.findViewById(R.id.statement_item_title);
            descView = (TextView) view.findViewById(R.id.statement_item_desc);
            dateView = (TextView) view.findViewById(R.id.statement_item_date);
            amountView = (TextView) view.findViewById(R.id.statement_item_amount);
            defaultAmountColors = amountView.getTextColors();
            currencyView = (TextView) view.findViewById(R.id.statement_item_currency);

            marketView = (ImageView) view.findViewById(R.id.statement_market);

            topDivider = view.findViewById(R.id.divider);
            fullDivider = view.findViewById(R.id.divider_full);
        }
    }

    /**
     * In entries from buildEntries exactly one field is set: statement for a statement row,
     * sectionTitle for a header.
     */
    public static class HistoryListEntry {

        public Statement statement;

        public String sectionTitle;
    }


}
