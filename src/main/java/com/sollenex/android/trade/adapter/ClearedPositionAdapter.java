/*
 * Feeds an expandable list with months of cleared positions: each group row shows a formatted
 * month, a signed total and an expand arrow, and each child row shows one clearance's name, date,
 * hold days, profit rate and profit. Data arrives through setMonthGroups and is emptied by clear,
 * and the list view then asks for counts, groups and children by position. A month with no
 * clearances still reports one child, which resolves to null, so that row hides its content and
 * cannot be selected. Both view holders use the outer PrivilegeConfig instance to pick the text
 * color for gains and losses.
 */
package com.sollenex.android.trade.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.trade.model.ClearedPosition;
import com.sollenex.android.trade.model.ClearedPositionMonthGroup;
import com.sollenex.util.PrivilegeConfig;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ClearedPositionAdapter extends BaseExpandableListAdapter {
    /**
     * Month groups in display order, indexed directly by group position. The reference from
     * setMonthGroups is kept rather than copied, so clear empties whichever list was last passed
     * in.
     */
    private List<ClearedPositionMonthGroup> monthGroups;
    /**
     * Instance shared by both holders; resolveCode maps a profit value to the text color of the
     * profit cells and the month total.
     */
    private PrivilegeConfig colorHelper;

    public ClearedPositionAdapter() {
        monthGroups = new ArrayList<ClearedPositionMonthGroup>();
        colorHelper = PrivilegeConfig.getInstance();
    }

    /**
     * The null check covers a null list passed to setMonthGroups. Nothing here notifies observers,
     * so the list view refreshes only when the caller triggers it.
     */
    public void clear() {
        if (monthGroups != null) {
            monthGroups.clear();
        }
    }

    @Override
    public int getGroupCount() {
        return monthGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Out-of-range positions report one child, matching the single placeholder row.
        if (monthGroups.size() <= groupPosition || groupPosition < 0) {
            return 1;
        }
        ClearedPositionMonthGroup monthGroup = monthGroups.get(groupPosition);
        // A missing or empty clearance list still yields one child. For example, a month with 0
        // clearances reports 1, and getClearance(group, 0) then returns null, so bind hides that
        // row.
        if (monthGroup.getClearances() == null || monthGroup.getClearances().size() == 0) {
            return 1;
        }
        return monthGroup.getClearances().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getMonthGroup(groupPosition);
    }

    /**
     * Returns null for positions outside 0..size-1 instead of throwing.
     */
    public ClearedPositionMonthGroup getMonthGroup(int groupPosition) {
        if (monthGroups.size() <= groupPosition || groupPosition < 0) {
            return null;
        }
        return monthGroups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getClearance(groupPosition, childPosition);
    }

    /**
     * Unlike getMonthGroup, this does no range check on either position. Callers must stay within
     * getGroupCount and getChildrenCount. It returns null for the placeholder child of an empty
     * month.
     */
    public ClearedPosition getClearance(int groupPosition, int childPosition) {
        ClearedPositionMonthGroup monthGroup = monthGroups.get(groupPosition);
        if (monthGroup.getClearances() == null || monthGroup.getClearances().size() == 0) {
            return null;
        }
        return (ClearedPosition) monthGroup.getClearances().get(childPosition);
    }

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
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Only real clearances are selectable; the placeholder row of an empty month is not.
        Object object = getClearance(groupPosition, childPosition);
        if (object == null) {
            return false;
        }
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final MonthGroupViewHolder viewHolder;
        // A fresh row is inflated only when no recycled view is offered. Recycled rows carry their
        // holder in the tag, so the view lookups run once per row.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.trade_cleared_position_list_group_item, parent, false);
            viewHolder = new MonthGroupViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MonthGroupViewHolder) convertView.getTag();
        }
        // Every bind rewrites the text, color and arrow, so a recycled header does not keep the
        // previous month's state.
        viewHolder.bind(getMonthGroup(groupPosition), isExpanded);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ClearedPositionViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.trade_history_cleared_position_list_item, parent, false);
            viewHolder = new ClearedPositionViewHolder(convertView, parent.getContext());
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ClearedPositionViewHolder) convertView.getTag();
        }

        // For an empty month this passes null, and bind hides the row's content.
        viewHolder.bind(getClearance(groupPosition, childPosition), isLastChild);
        return convertView;
    }

    /**
     * Stores the reference without copying it or notifying observers.
     */
    public void setMonthGroups(List<ClearedPositionMonthGroup> monthGroups) {
        this.monthGroups = monthGroups;
    }

    /**
     * Caches one child row's cells. The ids name grid positions, and the fields map them to stock
     * name, clearance date, hold days, profit rate and profit.
     */
    class ClearedPositionViewHolder {
        View itemView;
        LinearLayout contentLayout;

        TextView stockNameView;
        TextView clearanceDateView;
        TextView holdDaysView;
        TextView profitRateView;
        TextView profitView;

        public ClearedPositionViewHolder(View itemView, Context context) {
            this.itemView = itemView;
            this.contentLayout = (LinearLayout) itemView.findViewById(R.id.trade_history_list_item);

            this.stockNameView = (TextView) itemView.findViewById(R.id.column_1_row_1);
            this.clearanceDateView = (TextView) itemView.findViewById(R.id.column_1_row_2);
            this.holdDaysView = (TextView) itemView.findViewById(R.id.column_2_row_1);
            this.profitRateView = (TextView) itemView.findViewById(R.id.column_3_row_1);
            this.profitView = (TextView) itemView.findViewById(R.id.column_4_row_1);
        }

        public void bind(ClearedPosition clearance, boolean isLast) {
            if (clearance == null) {
                // Hiding the content for null also keeps a recycled row from showing a previous
                // clearance.
                contentLayout.setVisibility(View.GONE);
                return;
            } else {
                contentLayout.setVisibility(View.VISIBLE);
            }
            this.stockNameView.setText(clearance.getStockName());
            try {
                // Converts a "yyyy-MM-dd" string to a month-day form. If parsing fails, the
                // exception is swallowed and the view keeps whatever text it already had.
                Date date = new SimpleDateFormat("yyyy-MM-dd").parse(clearance.getClearanceDate());
                DateFormat formatter = new SimpleDateFormat("MM月dd日");
                this.clearanceDateView.setText(formatter.format(date));
            } catch (Exception e) {
            }
            this.holdDaysView.setText(String.valueOf(clearance.getHoldDays()));

            // Three decimals, with a plus sign only for strictly positive values. The rate is a
            // fraction scaled by 100, so 0.1234 shows as "+12.340%", 0 as "0.000%", and a profit
            // of -5.5 as "-5.500".
            DecimalFormat df = new DecimalFormat("0.000");
            this.profitRateView.setText((clearance.getProfitRate() > 0 ? "+" : "") + df.format(clearance.getProfitRate() * 100) + "%");
            this.profitView.setText((clearance.getProfit() > 0 ? "+" : "") + df.format(clearance.getProfit()));

            // Both cells take the color chosen from the profit, so the rate's color follows the
            // profit's sign.
            int colorCode = colorHelper.resolveCode(Double.valueOf(clearance.getProfit()));
            this.profitRateView.setTextColor(colorCode);
            this.profitView.setTextColor(colorCode);
        }
    }

    /**
     * Caches a month header's arrow, month label and monthly total views.
     */
    class MonthGroupViewHolder {
        ImageView arrowView;
        TextView dateView;
        TextView totalAmountView;

        public MonthGroupViewHolder(View itemView) {
            this.arrowView = (ImageView) itemView.findViewById(R.id.trade_history_list_group_arrow);
            this.dateView = (TextView) itemView.findViewById(R.id.trade_history_list_group_date);
            this.totalAmountView = (TextView) itemView.findViewById(R.id.total_amount);
        }

        public void bind(ClearedPositionMonthGroup monthGroup, boolean isExpanded) {
            try {
                // Turns "yyyy-MM" into a year-month label. A parse failure leaves the previous
                // text in place.
                Date date = new SimpleDateFormat("yyyy-MM").parse(monthGroup.getMonthDate());
                DateFormat formatter = new SimpleDateFormat("yyyy年MM月");
                this.dateView.setText(formatter.format(date));
            } catch (Exception e) {
            }

            // Same signed three-decimal format as the child rows; a total of 1234.5 shows as
            // "+1234.500", colored by its own value.
            DecimalFormat df = new DecimalFormat("0.000");
            this.totalAmountView.setText((monthGroup.getTotalAmount() > 0 ? "+" : "") + df.format(monthGroup.getTotalAmount()));
            this.totalAmountView.setTextColor(colorHelper.resolveCode(Double.valueOf(monthGroup.getTotalAmount())));

            // The arrow drawable comes from a theme attribute, so it follows the current theme:
            // down when expanded, right when collapsed.
            if (isExpanded) {
                arrowView.setImageResource(ResourceUtil.getThemeResourceId(
                        R.attr.attr_arrow_down, arrowView.getContext().getTheme()));
            } else {
                arrowView.setImageResource(ResourceUtil.getThemeResourceId(
                        R.attr.attr_arrow_right, arrowView.getContext().getTheme()));
            }
        }
    }
}
