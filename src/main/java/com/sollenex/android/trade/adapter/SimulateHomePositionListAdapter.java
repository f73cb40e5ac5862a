/*
 * Backs an expandable list in which each group is one market's `SimulateMarketPosition` and each
 * child row is one `SimulatePosition` from that market's list. Group headers show market totals
 * and, when expanded, a title row with sort arrows. Child rows show a holding, and their
 * profit/loss figures depend on the market's `getShowProfitLossColumn` value. Clicks on the titles
 * call `nextOrder`, and clicks on a row's profit/loss column call `nextProfitLossColumn`, both on
 * the model object itself. Each click is followed by `notifyDataSetChanged`, so headers and rows
 * rebind from that shared model state. Colours come from a `PrivilegeConfig` instance, which the
 * refresh methods can replace.
 */
package com.sollenex.android.trade.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sollenex.android.R;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.trade.TradeUtils;
import com.sollenex.android.trade.model.SimulateMarketPosition;
import com.sollenex.android.trade.model.SimulatePosition;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.util.PrivilegeConfig;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class SimulateHomePositionListAdapter extends BaseExpandableListAdapter {

    /**
     * Caches a child row's views, looked up once by their column/row ids and stored as the row
     * view's tag.
     */
    static class PositionRowHolder {
        TextView nameView;
        TextView symbolView;
        TextView marketValueView;
        TextView sharesView;
        TextView currentView;
        TextView costView;
        TextView accumAmountView;
        TextView accumRateView;

        View profitLossColumnView;
        View groupDividerView;

        public static PositionRowHolder create(View itemView) {
            PositionRowHolder holder = new PositionRowHolder();
            holder.nameView = (TextView) itemView.findViewById(R.id.column_1_row_1);
            holder.symbolView = (TextView) itemView.findViewById(R.id.column_1_row_2);
            holder.marketValueView = (TextView) itemView.findViewById(R.id.column_2_row_1);
            holder.sharesView = (TextView) itemView.findViewById(R.id.column_2_row_2);
            holder.currentView = (TextView) itemView.findViewById(R.id.column_3_row_1);
            holder.costView = (TextView) itemView.findViewById(R.id.column_3_row_2);
            holder.accumAmountView = (TextView) itemView.findViewById(R.id.column_4_row_1);
            holder.accumRateView = (TextView) itemView.findViewById(R.id.column_4_row_2);

            holder.profitLossColumnView = itemView.findViewById(R.id.profit_loss_column);

            // The divider separates one market's rows from the next group; `getChildView` toggles
            // it.
            holder.groupDividerView = itemView.findViewById(R.id.group_divider);
            return holder;
        }

    }

    /**
     * Fields are filled by the generated binding through `ButterKnife.bind`; the holder is stored
     * as the header view's tag.
     */
    public static class HeaderViewHolder {
        @BindView(R.id.market_name) TextView marketNameView;
        @BindView(R.id.market_market_value_label) TextView marketValueLabelView;
        @BindView(R.id.market_market_value) TextView marketValueView;
        @BindView(R.id.market_float_amount) TextView floatAmountView;
        @BindView(R.id.market_float_rate) TextView floatRateView;
        @BindView(R.id.market_accum_amount) TextView accumAmountView;
        @BindView(R.id.market_accum_rate) TextView accumRateView;
        @BindView(R.id.arrow) public ImageView arrowView;

        @BindView(R.id.simulate_position_list_title) View titleView;
        @BindView(R.id.title_market_value) TextView titleMarketValueView;
        @BindView(R.id.title_current) TextView titleCurrentView;
        @BindView(R.id.title_profit_loss) TextView titleProfitLossView;

        public static HeaderViewHolder create(View headerView) {
            HeaderViewHolder holder = new HeaderViewHolder();
            // The returned unbinder is not kept, so these fields stay bound for the life of the
            // header view.
            ButterKnife.bind(holder, headerView);
            return holder;
        }
    }

    /**
     * Resolves the text colour for a gain or loss amount; rows pick up a replaced instance only
     * when they are next bound.
     */
    private PrivilegeConfig colorHelper;
    private LayoutInflater inflater;
    private Context context;

    /**
     * Starts empty, so the count methods work before `setPositions` is called; `getGroupCount`
     * also treats a null list as empty.
     */
    private List<SimulateMarketPosition> positions = new ArrayList<SimulateMarketPosition>();

    public SimulateHomePositionListAdapter(Context context) {
        this.context = context;
        colorHelper = PrivilegeConfig.getInstance();
        inflater = LayoutInflater.from(context);
    }

    /**
     * Takes the colour rule again, for a reapplied theme.
     */
    public void refreshTheme() {
        colorHelper = PrivilegeConfig.getInstance();
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to it show up at the next
     * rebind.
     */
    public void setPositions(List<SimulateMarketPosition> positions) {
        this.positions = positions;
        notifyDataSetChanged();
    }

    /**
     * Returns a new list, so callers can't add or remove groups in the adapter's list; the market
     * objects inside are shared.
     */
    public List<SimulateMarketPosition> getPositions() {
        return new ArrayList<SimulateMarketPosition>(positions);
    }

    @Override
    public int getGroupCount() {
        if (positions != null) {
            return positions.size();
        }
        return 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // An index past the end, or a market with a null list, counts as zero children; e.g. with
        // 2 markets, group 2 gives 0.
        if (groupPosition >= positions.size()) {
            return 0;
        }
        if (positions.get(groupPosition).getList() == null) {
            return 0;
        }
        return positions.get(groupPosition).getList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupItem(groupPosition);
    }

    /**
     * Out-of-range indexes give null, which `getChildView` and `getGroupView` treat as "leave the
     * view unbound".
     */
    public SimulateMarketPosition getGroupItem(int groupPosition) {
        if (groupPosition < 0 || groupPosition >= positions.size()) {
            return null;
        }
        return positions.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildItem(groupPosition, childPosition);
    }

    /**
     * Requires a valid group index; only the child index and a null list are guarded, each giving
     * null.
     */
    public SimulatePosition getChildItem(int groupPosition, int childPosition) {
        List<SimulatePosition> list = positions.get(groupPosition).getList();
        if (list == null) {
            return null;
        }
        if (childPosition >= list.size()) {
            return null;
        }
        return list.get(childPosition);
    }

    /**
     * Ids are the indexes themselves: a group's id is its position, and a child's id is its
     * position within its group.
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
        return true;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A new row is inflated when there is no recycled view or it carries no tag; its holder
        // becomes the tag.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.trade_simulate_position_list_item, parent, false);
            PositionRowHolder holder = PositionRowHolder.create(convertView);
            convertView.setTag(holder);
        }

        // A recycled view whose tag is some other type is returned as-is, without data.
        if (!(convertView.getTag() instanceof PositionRowHolder)) {
            return convertView;
        }
        PositionRowHolder holder = (PositionRowHolder) convertView.getTag();
        SimulateMarketPosition marketPosition = getGroupItem(groupPosition);
        SimulatePosition position = getChildItem(groupPosition, childPosition);
        if (position == null) {
            return convertView;
        }

        holder.nameView.setText(position.getName());

        // The second line is the symbol, a space and the delay remark; a null remark leaves "X "
        // for symbol X.
        String delayRemark = position.getDelayRemark();
        if (delayRemark == null) {
            delayRemark = "";
        }
        String remarkStr = " " + delayRemark;
        holder.symbolView.setText(position.getSymbol() + remarkStr);
        // Up to six fraction digits with trailing zeros dropped: 100.0 shows "100", 1.5 shows
        // "1.5", 0.1234567 shows "0.123457".
        DecimalFormat df = new DecimalFormat("0.######");
        holder.marketValueView.setText(TextFormatter.formatTwoDecimals(position.getMarketValue()));
        holder.sharesView.setText(df.format(position.getShares()));
        holder.currentView.setText(TradeUtils.formatValue(position.getCurrent()));
        holder.costView.setText(TradeUtils.formatValue(position.getDilutedCost()));

        // Column code 5 picks accumulated values and 4 picks holding values; any other code, or a
        // null market, falls back to the day's values.
        double value;
        double valueRate;
        if (marketPosition != null && marketPosition.getShowProfitLossColumn() == 5) {
            // 累计盈亏
            value = position.getAccumAmount();
            valueRate = position.getAccumRate();
        } else if (marketPosition != null && marketPosition.getShowProfitLossColumn() == 4) {
            // 持仓盈亏
            value = position.getFloatAmount();
            valueRate = position.getFloatRate();
        } else {
            // 当日盈亏
            value = position.getDayFloatAmount();
            valueRate = position.getDayFloatRate();
        }
        holder.accumAmountView.setText(TextFormatter.formatTwoDecimals(value));
        // The rate is a fraction shown ×100 with two decimals and a "+" only when positive: 0.0123
        // gives "+1.23%", -0.05 gives "-5.00%", 0 gives "0.00%".
        holder.accumRateView.setText(String.format("%s%.2f%%", valueRate > 0 ? "+" : "", 100 * valueRate));

        // The colour is derived from the amount alone, and the rate text reuses it so both figures
        // match.
        int forceColor = colorHelper.resolveCode(value);
        holder.accumAmountView.setTextColor(forceColor);
        holder.accumRateView.setTextColor(forceColor);

        // 点击切换盈亏列
        holder.profitLossColumnView.setOnClickListener(new PositionClickListener(marketPosition));

        // 仅在非最后一组的组内最后一项显示分组分隔线
        boolean isLastItemInGroup = (childPosition == getChildrenCount(groupPosition) - 1) && (groupPosition != getGroupCount() - 1);
        // With 3 markets and 4 rows in the first, row 3 of market 0 shows the divider, while no
        // row of market 2 does.
        if (isLastItemInGroup) {
            holder.groupDividerView.setVisibility(View.VISIBLE);
        } else {
            holder.groupDividerView.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * A single child view type lets any recycled row serve every child.
     */
    @Override
    public int getChildTypeCount() {
        return 1;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        return 0;
    }

    /**
     * A header is inflated only when no view is recycled; a recycled view's tag is checked below
     * before use.
     */
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.trade_simulate_market_position_profile, parent, false);
            HeaderViewHolder holder = HeaderViewHolder.create(convertView);
            convertView.setTag(holder);
        }
        // A missing market or a foreign tag returns the view without binding.
        final SimulateMarketPosition position = getGroupItem(groupPosition);
        if (position == null) {
            return convertView;
        }
        if (!(convertView.getTag() instanceof HeaderViewHolder)) {
            return convertView;
        }
        final HeaderViewHolder holder = (HeaderViewHolder) convertView.getTag();

        bindHeader(holder, position, colorHelper);

        // 箭头
        final int arrowResId = (isExpanded) ? R.attr.attr_group_header_arrow_up : R.attr.attr_group_header_arrow_down;
        // The arrow drawable is resolved through the current theme attribute, pointing up when the
        // group is expanded and down when it is collapsed.
        Drawable arrow = ResourceUtil.getThemeDrawable(arrowResId, context.getTheme());
        holder.arrowView.setImageDrawable(arrow);

        // 标题
        holder.titleView.setVisibility(isExpanded ? View.VISIBLE : View.GONE);

        // 点击标题切换排序
        View.OnClickListener sortClickListener = new View.OnClickListener() {
            // Dispatches on the clicked title's id, using the market captured for this header.
            @Override
            public void onClick(View button) {
                onHeaderSortClick(button.getId(), position);
            }
        };
        // One listener serves all three titles; `onHeaderSortClick` tells them apart by id.
        holder.titleMarketValueView.setOnClickListener(sortClickListener);
        holder.titleCurrentView.setOnClickListener(sortClickListener);
        holder.titleProfitLossView.setOnClickListener(sortClickListener);

        // 标题排序箭头
        updateSortArrow(holder.titleMarketValueView, position);
        updateSortArrow(holder.titleCurrentView, position);
        updateSortArrow(holder.titleProfitLossView, position);
        return convertView;
    }

    /**
     * Static, so a caller with a bound `HeaderViewHolder` can fill it with the same text and
     * colours without this adapter.
     */
    public static void bindHeader(HeaderViewHolder holder, SimulateMarketPosition position, PrivilegeConfig colorHelper) {
        // 市场名称与市值
        holder.marketNameView.setText(position.getName());
        // With a null market, the icon and currency label are left as they were, which may be a
        // recycled header's values.
        if (position.getMarket() != null) {
            holder.marketNameView.setCompoundDrawablesWithIntrinsicBounds(TradeUtils.getMarketIcon(position.getMarket()), 0, 0, 0);
            holder.marketValueLabelView.setText(ResourceUtil.getFormattedString(R.string.trade_simulate_title_market_value, new Object[]{position.getMarket().currencySymbol()}));
        }
        holder.marketValueView.setText(TextFormatter.formatTwoDecimals(position.getMarketValue()));

        // 持仓收益(金额、比例)
        holder.floatAmountView.setText(TextFormatter.formatTwoDecimals(position.getFloatAmount()));
        // Uses the same rate format as the child rows: the fraction ×100, two decimals, "+" only
        // when positive.
        String floatAmountStr = String.format("%s%.2f%%", position.getFloatRate() > 0 ? "+" : "", 100 * position.getFloatRate());
        holder.floatRateView.setText(floatAmountStr);

        // 持仓收益颜色
        int forceColor = colorHelper.resolveCode(position.getFloatAmount());
        holder.floatAmountView.setTextColor(forceColor);
        holder.floatRateView.setTextColor(forceColor);

        // 累计收益
        holder.accumAmountView.setText(TextFormatter.formatTwoDecimals(position.getAccumAmount()));
        String accumRateStr = String.format("%s%.2f%%", position.getAccumRate() > 0 ? "+" : "", 100 * position.getAccumRate());
        holder.accumRateView.setText(accumRateStr);

        // 累计收益颜色
        int forceAccumColor = colorHelper.resolveCode(position.getAccumAmount());
        holder.accumAmountView.setTextColor(forceAccumColor);
        holder.accumRateView.setTextColor(forceAccumColor);

        // 盈亏/收益
        int textResId;
        // Uses the same 5/4/else mapping as `getChildView`, so the title names the measure shown
        // in the rows.
        if (position.getShowProfitLossColumn() == 5) {
            textResId = R.string.trade_accumulation_income_balance;
        } else if (position.getShowProfitLossColumn() == 4) {
            textResId = R.string.trade_total_income_balance;
        } else {
            textResId = R.string.trade_day_income_balance;
        }
        holder.titleProfitLossView.setText(textResId);
    }

    // 排序列：2 市值，3 现价，4/5/6 盈亏列
    private void onHeaderSortClick(int viewResId, SimulateMarketPosition position) {
        // The profit/loss title passes the column currently shown, so sorting targets the
        // displayed measure.
        if (viewResId == R.id.title_market_value) {
            position.nextOrder(2);
        } else if (viewResId == R.id.title_current) {
            position.nextOrder(3);
        } else if (viewResId == R.id.title_profit_loss) {
            position.nextOrder(position.getShowProfitLossColumn());
        }
        // Rebinding refreshes every header's sort arrows and rows after the order change.
        notifyDataSetChanged();
    }

    private void updateSortArrow(TextView textView, SimulateMarketPosition position) {
        // `showSortColumn` stays 0 unless this title owns the current sort column; e.g. with sort
        // column 5, the profit/loss title gets a direction arrow and the other two get the neutral
        // one.
        int showSortColumn = 0;
        int sortColumn = position.getSortByColumn();

        int textViewId = textView.getId();
        if (textViewId == R.id.title_market_value) {
            if (sortColumn == 2) {
                showSortColumn = sortColumn;
            }
        } else if (textViewId == R.id.title_current) {
            if (sortColumn == 3) {
                showSortColumn = sortColumn;
            }
        } else if (textViewId == R.id.title_profit_loss) {
            if (sortColumn == 4
                    || sortColumn == 5
                    || sortColumn == 6) {
                showSortColumn = sortColumn;
            }
        }

        int arrow;
        if (showSortColumn == 0) {
            arrow = R.drawable.arrow_no_sort_new;
        } else {
            // The direction arrow points down for descending order and up otherwise.
            boolean isOrderByDESC = position.isOrderByDESC();
            if (isOrderByDESC) {
                arrow = R.drawable.arrow_down_sort_new;
            } else {
                arrow = R.drawable.arrow_up_sort_new;
            }
        }
        // The arrow is placed on the right side of the title text, replacing any previous
        // drawable.
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, arrow, 0);
    }

    /**
     * Child rows are reported as selectable, so the list can deliver clicks on them.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Same effect as `refreshTheme`: a fresh instance is used from the next bind on.
     */
    public void refreshColorHelper() {
        colorHelper = PrivilegeConfig.getInstance();
    }

    // 切换盈亏列
    private class PositionClickListener implements View.OnClickListener {
        /**
         * The market whose profit/loss column this row's click cycles; a new listener is created
         * at each bind.
         */
        SimulateMarketPosition position;

        PositionClickListener(SimulateMarketPosition position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // The shown column changes first, so the check below reads the new column code.
            position.nextProfitLossColumn();

            // 若原本按盈亏列排序，则同时切换排序列
            int sortColumn = position.getSortByColumn();
            // If the list is sorted by a profit/loss column, the sort moves to the newly shown
            // one; e.g. sorted by 4, the column becomes 5 and the sort becomes 5.
            if (sortColumn == 4
                    || sortColumn == 5
                    || sortColumn == 6) {
                position.updateSortByColumn(position.getShowProfitLossColumn());
            }

            // Rebinding redraws all rows and the header title with the new column.
            notifyDataSetChanged();
        }
    }


}
