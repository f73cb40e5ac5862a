/*
 * Shows cleared position statements as an expandable list whose groups are months and whose
 * children are the transactions in each month. Groups are swapped in with setGroups, which
 * triggers a redraw. A month with no transactions still reports one child, and getChildItem
 * returns null for it, so the child holder draws a blank, unselectable placeholder row. The two
 * holders format each month header and transaction row, colouring the business name with colours
 * read when the adapter is created.
 */
package com.sollenex.android.trade.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.trade.model.ClearedPositionStatement;
import com.sollenex.android.trade.model.ClearedPositionStatementMonthGroup;
import com.sollenex.gear.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TradeClearedPositionStatementExpandListAdapter extends BaseExpandableListAdapter {

    /**
     * Theme text colour for transactions of any type other than 1 or 2, read from the given
     * context's theme at construction.
     */
    private int textColor;
    private List<ClearedPositionStatementMonthGroup> groups = new ArrayList<>();

    /**
     * Resolved once at field initialisation. Type 1 rows use upColor and type 2 rows use
     * downColor.
     */
    private int upColor = ResourceUtil.getColor(R.color.primary_yellow);
    private int downColor = ResourceUtil.getColor(R.color.primary_blue);

    public TradeClearedPositionStatementExpandListAdapter(
            Context context) {
        textColor = ResourceUtil.getThemeColor(R.attr.attr_text_level1_color, context.getTheme());
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null or empty transaction list, and a group position outside the list, both report one
        // child, so each group has at least a placeholder row.
        if (groups.size() > groupPosition && groupPosition >= 0) {
            ClearedPositionStatementMonthGroup monthGroup = groups.get(groupPosition);
            if (monthGroup.getTransactions() == null || monthGroup.getTransactions().size() == 0) {
                return 1;
            } else {
                return monthGroup.getTransactions().size();
            }
        }
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupItem(groupPosition);
    }

    /**
     * An out-of-range position returns null. GroupViewHolder.bind handles that by clearing the
     * month text.
     */
    public ClearedPositionStatementMonthGroup getGroupItem(int groupPosition) {
        if (groups.size() > groupPosition && groupPosition >= 0) {
            return groups.get(groupPosition);
        }
        return null;
    }

    /**
     * Returns null for a month with no transactions, which matches the single placeholder child
     * counted by getChildrenCount.
     */
    public ClearedPositionStatement getChildItem(int groupPosition, int childPosition) {
        ClearedPositionStatementMonthGroup monthGroup = groups.get(groupPosition);
        if (monthGroup.getTransactions() == null || monthGroup.getTransactions().size() == 0) {
            return null;
        } else {
            return monthGroup.getTransactions().get(childPosition);
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // The placeholder row cannot be selected; real transactions can.
        return getChildItem(groupPosition, childPosition) != null;
    }

    /**
     * Ids are plain positions and hasStableIds returns false, so the list does not rely on ids
     * surviving data changes.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildItem(groupPosition, childPosition);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder vh;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.trade_cleared_position_statement_list_group_item, parent, false);
            vh = new GroupViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (GroupViewHolder) convertView.getTag();
        }
        vh.bind(getGroupItem(groupPosition), isExpanded);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TransactionViewHolder vh;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.trade_cleared_position_statement_list_item, parent, false);
            vh = new TransactionViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (TransactionViewHolder) convertView.getTag();
        }
        // isLastChild controls the divider and the bottom spacing inside bind.
        vh.bind(getChildItem(groupPosition, childPosition), isLastChild);
        return convertView;
    }

    /**
     * Stores the given list itself and tells the list to redraw.
     */
    public void setGroups(List<ClearedPositionStatementMonthGroup> clearedPositionStatementMonthGroups) {
        groups = clearedPositionStatementMonthGroups;
        notifyDataSetChanged();
    }

    /**
     * Binds one transaction row, or a blank placeholder when the data is null.
     */
    class TransactionViewHolder {
        TextView bizNameView;
        TextView matchedPriceView;
        TextView matchedQuantityView;
        TextView matchedAmountView;
        TextView commissionView;
        TextView tradeDateView;
        TextView tradeTimeView;
        TextView remarkView;
        View remarkLayout;
        View divider;
        View bottomBlank;
        View itemView;

        public TransactionViewHolder(View convertView) {
            itemView = convertView;
            bottomBlank = convertView.findViewById(R.id.item_bottom_blank);
            bizNameView = convertView.findViewById(R.id.column_1_row_1);
            matchedPriceView = convertView.findViewById(R.id.column_2_row_1);
            matchedQuantityView = convertView.findViewById(R.id.column_2_row_2);
            matchedAmountView = convertView.findViewById(R.id.column_3_row_1);
            commissionView = convertView.findViewById(R.id.column_3_row_2);
            tradeDateView = convertView.findViewById(R.id.column_4_row_1);
            tradeTimeView = convertView.findViewById(R.id.column_4_row_2);
            remarkView = convertView.findViewById(R.id.comment);
            remarkLayout = convertView.findViewById(R.id.comment_layout);
            divider = convertView.findViewById(R.id.divider);
        }

        public void bind(ClearedPositionStatement data, boolean lastChild) {
            // The placeholder clears every text because a recycled row may still show a
            // transaction. It keeps the same divider rules as a real child.
            if (data == null) {
                bizNameView.setText("");
                matchedPriceView.setText("");
                matchedQuantityView.setText("");
                matchedAmountView.setText("");
                commissionView.setText("");
                tradeDateView.setText("");
                tradeTimeView.setText("");
                remarkLayout.setVisibility(View.GONE);
                divider.setVisibility(lastChild ? View.GONE : View.VISIBLE);
                bottomBlank.setVisibility(lastChild ? View.VISIBLE : View.GONE);
                return;
            }
            bizNameView.setText(data.getBizName());
            matchedPriceView.setText(valueOrDash(data.getMatchedPrice()));
            // Quantity is a number converted to text. The other columns show "--" when their
            // string is null.
            matchedQuantityView.setText(String.valueOf(data.getMatchedQuantity()));
            matchedAmountView.setText(valueOrDash(data.getMatchedAmount()));
            commissionView.setText(valueOrDash(data.getCommission()));

            // The trade date is taken as epoch milliseconds. This line shows month and day with
            // the 月 and 日 suffixes in the device's default zone, and the next line shows the time
            // through DateUtil.
            SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
            tradeDateView.setText(sdf.format(new Date(data.getTradeDate())));
            tradeTimeView.setText(DateUtil.formatTime(data.getTradeDate()));

            // A null or empty reminder hides the whole remark area.
            if (!TextUtils.isEmpty(data.getRemindContent())) {
                remarkView.setText(data.getRemindContent());
                remarkLayout.setVisibility(View.VISIBLE);
            } else {
                remarkLayout.setVisibility(View.GONE);
            }

            // This local shadows the outer textColor field, so the fallback reaches the field
            // through the qualified this.
            int textColor;
            int type = data.getType();
            if (type == 1) {
                textColor = TradeClearedPositionStatementExpandListAdapter.this.upColor;
            } else if (type == 2) {
                textColor = TradeClearedPositionStatementExpandListAdapter.this.downColor;
            } else {
                textColor = TradeClearedPositionStatementExpandListAdapter.this.textColor;
            }
            bizNameView.setTextColor(textColor);
            // The last child drops the divider and shows the bottom blank to close the month
            // block. Every other child shows the divider instead.
            if (lastChild) {
                divider.setVisibility(View.GONE);
                bottomBlank.setVisibility(View.VISIBLE);
            } else {
                divider.setVisibility(View.VISIBLE);
                bottomBlank.setVisibility(View.GONE);
            }
        }
    }

    class GroupViewHolder {
        ImageView arrowView;
        TextView monthView;
        public GroupViewHolder(View convertView) {
            arrowView = convertView.findViewById(R.id.list_group_arrow);
            monthView = convertView.findViewById(R.id.list_group_date);
        }

        /**
         * A null group also lands in the catch, because reading its month throws, so the header
         * shows an empty month.
         */
        public void bind(ClearedPositionStatementMonthGroup data, boolean isExpanded) {
            try {
                // Expects a "yyyy-MM" month string and shows it as "yyyy年MM月". Any parse failure
                // clears the month text.
                Date date = new SimpleDateFormat("yyyy-MM").parse(data.getMonthDate());
                SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月");
                monthView.setText(format.format(date));
            } catch (Exception ignored) {
                monthView.setText("");
            }
            // The arrow drawable comes from the current theme's attribute: down when the group is
            // expanded, right when it is collapsed.
            if (isExpanded) {
                arrowView.setImageResource(ResourceUtil.getThemeResourceId(R.attr.attr_arrow_down, arrowView.getContext().getTheme()));
            } else {
                arrowView.setImageResource(ResourceUtil.getThemeResourceId(R.attr.attr_arrow_right, arrowView.getContext().getTheme()));
            }
        }
    }

    /**
     * Used for the price, amount and commission columns.
     */
    private String valueOrDash(String data) {
        return data != null ? data : "--";
    }
}
