/*
 * Turns a list of account statements into flat rows for a ListView, putting a date header row
 * before each run of statements that fall on the same day. Header rows and statement rows are
 * drawn with two different layouts. The caller first passes statements to buildItems and then
 * hands the result to setItems, which swaps the backing list and redraws. A row is a header
 * exactly when its item has no statement, and getItemViewType relies on that to pick the layout
 * and recycle views by type. Tapping a statement row opens the history detail screen with that
 * statement attached.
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

import com.sollenex.android.base.EventTracker;
import com.sollenex.android.common.utils.DateUtils;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.xueying.trade.R;
import com.sollenex.xueying.trade.TradeHistoryDetailActivity;
import com.sollenex.xueying.trade.model.Statement;

import java.util.ArrayList;
import java.util.List;

public class TradeHistoryStatementListAdapter extends BaseAdapter {
    /**
     * Rows now shown. Each row is either a header (title set, statement null) or a statement row
     * (statement set). setItems may replace the list with null, which getCount treats as zero
     * rows.
     */
    private List<StatementListItem> items = new ArrayList<>();
    private List<Statement> statements = new ArrayList<>();
    private Context context;

    public TradeHistoryStatementListAdapter(Context context) {
        this.context = context;
    }

    public List<Statement> getStatements() {
        return statements;
    }

    public void setItems(List<StatementListItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Groups statements by day by comparing each one only with the statement just before it. The
     * input must already be ordered with same-day statements adjacent, or a day gets several
     * headers. Example: Mon, Mon, Tue gives header(Mon), Mon, Mon, header(Tue), Tue. An empty
     * input gives an empty list. The result is not installed here; pass it to setItems.
     */
    public List<StatementListItem> buildItems(List<Statement> statements) {
        List<StatementListItem> result = new ArrayList<>();

        Statement last = null;
        for (Statement statement : statements) {
            // The first statement always gets a header because last is still null.
            if (last == null || !DateUtils.isSameDay(last.getDate(), statement.getDate())) {
                StatementListItem i = new StatementListItem();
                i.title = DateUtils.formatSectionTitle(statement.getDate());
                result.add(i);
            }
            StatementListItem i = new StatementListItem();
            i.statement = statement;
            result.add(i);
            last = statement;
        }

        return result;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Header rows yield null here, which is how getItemViewType tells the two row kinds apart.
        return items.get(position).statement;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final StatementListItem item = items.get(position);

        // Type 1 is a header row; the list recycles views per type, so a header convertView never
        // arrives for a statement row.
        if (getItemViewType(position) == 1) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.xy_trade_history_transaction_list_section_item, parent, false);
            }
            TextView sectionTitleView = (TextView) convertView.findViewById(R.id.section_title);
            sectionTitleView.setText(item.title);

        } else {
            StatementViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.xy_trade_history_statement_list_item, parent, false);
                holder = new StatementViewHolder(convertView, context);
                convertView.setTag(holder);
            } else {
                holder = (StatementViewHolder) convertView.getTag();
            }

            holder.titleView.setText(item.statement.getTitle());

            // An empty or null description hides the line. VISIBLE is set back explicitly because
            // a recycled view may have been hidden by an earlier row.
            if (TextUtils.isEmpty(item.statement.getDesc())) {
                holder.descView.setVisibility(View.GONE);
            } else {
                holder.descView.setVisibility(View.VISIBLE);
                holder.descView.setText(item.statement.getDesc());
            }


            // Only the US and HK market codes get a badge; any other value, including null, hides
            // it. The icon id is resolved from an attribute of the context's theme.
            if ("US".equals(item.statement.getMarket())) {
                holder.marketIcon.setVisibility(View.VISIBLE);
                holder.marketIcon.setImageResource(
                        ResourceUtil.resolveResId(R.attr.attr_icon_tag_us, context.getTheme()));

            } else if ("HK".equals(item.statement.getMarket())) {
                holder.marketIcon.setVisibility(View.VISIBLE);
                holder.marketIcon.setImageResource(
                        ResourceUtil.resolveResId(R.attr.attr_icon_tag_hk, context.getTheme()));

            } else {
                holder.marketIcon.setVisibility(View.GONE);
            }

            holder.dateView.setText(item.statement.getDateText());
            holder.amountView.setText(item.statement.getAmount());

            // The sign is read from the formatted amount text: any '+' picks blue, otherwise any
            // '-' picks gold, otherwise the layout's own colors are restored so a recycled row
            // does not keep an earlier color. Example: "+12.50" is blue, "-3.00" gold, "0.00"
            // default.
            if (item.statement.getAmount().contains("+")) {
                holder.amountView.setTextColor(ResourceUtil.resolveColor(R.attr.attr_blue, context));
            } else if (item.statement.getAmount().contains("-")) {
                holder.amountView.setTextColor(ResourceUtil.resolveColor(R.attr.attr_gold, context));
            } else {
                holder.amountView.setTextColor(holder.defaultAmountColors);
            }

            if (TextUtils.isEmpty(item.statement.getCurrency())) {
                holder.currencyView.setVisibility(View.GONE);
            } else {
                holder.currencyView.setVisibility(View.VISIBLE);
                holder.currencyView.setText(item.statement.getCurrency());
            }

            // Only the last row of the whole list gets the full-width divider; every other
            // statement row gets the regular one.
            if (position == getCount() - 1) {
                holder.dividerView.setVisibility(View.GONE);
                holder.dividerFullView.setVisibility(View.VISIBLE);
            } else {
                holder.dividerView.setVisibility(View.VISIBLE);
                holder.dividerFullView.setVisibility(View.GONE);
            }

            // A new listener is set on each bind so it captures this row's statement rather than
            // the one the recycled view showed before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventTracker.track(27000, 8);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("extra_statement", item.statement);
                    // The detail screen gets the statement under extra_statement and category code
                    // 1003; the transaction adapter sends 1002 under the same key.
                    bundle.putInt("extra_history_detail_category", 1003);

                    Intent intent = new Intent(context, TradeHistoryDetailActivity.class);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });
        }

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position) == null ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Row model: set title for a header or statement for a data row. Whether statement is null
     * decides the row type.
     */
    public static class StatementListItem {
        public String title;
        public Statement statement;
    }

    static class StatementViewHolder {
        TextView titleView;
        TextView descView;
        TextView dateView;
        TextView amountView;
        /**
         * Taken once from the inflated layout so unsigned amounts can be reset to the layout's
         * colors.
         */
        ColorStateList defaultAmountColors;
        TextView currencyView;
        ImageView marketIcon;
        View dividerView;
        View dividerFullView;

        public StatementViewHolder(View itemView, Context context) {
            titleView = (TextView) itemView.findViewById(R.id.statement_item_title);
            descView = (TextView) itemView.findViewById(R.id.statement_item_desc);
            dateView = (TextView) itemView.findViewById(R.id.statement_item_date);
            amountView = (TextView) itemView.findViewById(R.id.statement_item_amount);
            defaultAmountColors = amountView.getTextColors();
            currencyView = (TextView) itemView.findViewById(R.id.statement_item_currency);
            marketIcon = (ImageView) itemView.findViewById(R.id.statement_market);
            dividerView = itemView.findViewById(R.id.divider);
            dividerFullView = itemView.findViewById(R.id.divider_full);
        }
    }
}
