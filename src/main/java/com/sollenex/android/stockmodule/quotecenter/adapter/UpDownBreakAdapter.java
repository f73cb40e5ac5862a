/*
 * Shows a sideways-scrolling table of stocks for one of several limit-move lists, picked by
 * extraType when the adapter is built. The constructor fixes the column layout as an array of
 * string resource ids. Header binding and cell binding both read that array, so a column's title
 * and its cell content come from the same id. getCellViewType sends the first column to a
 * name/symbol/tag layout and all other columns to a single auto-sizing text cell, and
 * bindViewHolder fills whichever views that holder has. Sort column and order are kept in fields
 * and only change the header arrows when headers are bound.
 */
package com.sollenex.android.stockmodule.quotecenter.adapter;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.rensara.framework.AppContext;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.widget.DINTextView;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.UpDownBreakStockBean;
import com.sollenex.android.stockmodule.quotecenter.scrollabletable.ScrollableTableAdapter;
import com.sollenex.android.stockmodule.quotecenter.scrollabletable.ScrollableTableAdapter2.HeaderHolder;
import com.sollenex.android.stockmodule.view.AutoAdjustSizeTextView;
import com.sollenex.gear.util.DateUtil;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.util.PrivilegeConfig;

import java.util.ArrayList;

public class UpDownBreakAdapter extends ScrollableTableAdapter {

    private FragmentActivity activity;
    /**
     * Kept by reference, not copied. Rows index straight into this list, so changes the caller
     * makes show up on the next bind.
     */
    private ArrayList<UpDownBreakStockBean> stocks;
    /**
     * Header position whose title gets the asc/desc arrow. It is compared with raw header
     * positions, not shifted by getFirstColumn().
     */
    private int sortColumn;
    /**
     * Only "asc" and "desc" give a direction arrow. Any other value, the empty string included,
     * shows the neutral arrow.
     */
    private String sortOrder;
    private PrivilegeConfig colorHelper;
    /**
     * Column layout as string resource ids, in display order. Its length is the column count, and
     * each id selects one branch in bindViewHolder.
     */
    private final int[] columnIds;
    /**
     * Index 0 is the first column's width. Index 1 is shared by every other column.
     */
    private final int[] columnWidths = new int[2];
    private final int TYPE_FIRST_COLUMN = 1;
    private final int TYPE_OTHER_COLUMN = 2;
    /**
     * 16dp in pixels. It is the left inset of the first column in header and cells, and it is also
     * added to that column's width.
     */
    private final int horizontalPadding;
    /**
     * 10dp right inset for all non-first header and value cells, which are right-aligned.
     */
    private final int rightPadding;
    private final String extraType;

    public UpDownBreakAdapter(FragmentActivity activity, ArrayList<UpDownBreakStockBean> stocks, int sortColumn, String sortOrder, String extraType) {
        this.activity = activity;
        this.stocks = stocks;
        this.sortColumn = sortColumn;
        this.sortOrder = sortOrder;
        this.extraType = extraType;
        this.colorHelper = PrivilegeConfig.getInstance();
        this.horizontalPadding = (int) DisplayUtils.dipToPxFloat(16);
        this.rightPadding = (int) DisplayUtils.dipToPxFloat(10);
        int screenWidth = DisplayUtils.getScreenWidthCompat(AppContext.AppContextHolder);
        // The first column is 142dp plus the 16dp inset, and the rest of the screen is split in
        // two, so two value columns fit beside it and the others scroll. Example: 1080px at
        // density 3 gives 426+48=474, then (1080-474)/2=303 per value column, with integer
        // division truncating.
        this.columnWidths[0] = (int) DisplayUtils.dipToPxFloat(142) + horizontalPadding;
        this.columnWidths[1] = (screenWidth - this.columnWidths[0]) / 2;
        // An extraType that matches none of the four strings falls through to the five-column
        // default. In every layout market_stock_name is the first entry, which bindViewHolder
        // relies on, because only the first-column holder has name views.
        if(this.extraType.equals("extra_type_down")){
            columnIds = new int[]{
                    R.string.market_stock_name,
                    R.string.market_down_time,
                    R.string.current_price,
                    R.string.stock_change_percentage,
                    R.string.market_break_rule,
                    R.string.market_stop_ratio,
                    R.string.market_open_times,
                    R.string.market_open_time
            };
        }else if(this.extraType.equals("extra_type_down_open")){
            columnIds = new int[]{
                    R.string.market_stock_name,
                    R.string.market_open_time,
                    R.string.current_price,
                    R.string.stock_change_percentage,
                    R.string.market_down_time,
                    R.string.market_open_times
            };
        }else if(this.extraType.equals("extra_type_top")){
            columnIds = new int[]{
                    R.string.market_stock_name,
                    R.string.market_up_time,
                    R.string.current_price,
                    R.string.stock_change_percentage,
                    R.string.market_break_rule,
                    R.string.market_stop_ratio,
                    R.string.market_break_times,
                    R.string.market_break_time,
        };
        }else if(this.extraType.equals("extra_type_break")){
            columnIds = new int[]{
                    R.string.market_stock_name,
                    R.string.market_break_time,
                    R.string.current_price,
                    R.string.stock_change_percentage,
                    R.string.market_up_time,
                    R.string.market_break_times
            };
        }else{
            columnIds = new int[]{
                    R.string.market_stock_name,
                    R.string.current_price,
                    R.string.stock_change_percentage,
                    R.string.market_break_rule,
                    R.string.market_open_change
            };
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        return createHeadViewHolder(parent, viewType);
    }

    public HeaderHolder createHeadViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.hk_margin_trading_table_head_item, parent, false);
        return new HeaderHolder(itemView);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHeadViewHolder((HeaderHolder) holder, position);
    }

    /**
     * position indexes columnIds directly.
     */
    public void bindHeadViewHolder(HeaderHolder holder, int position) {
        // Header layouts whose root is not a TextView are left unbound.
        if (!(holder.itemView instanceof TextView)) {
            return;
        }
        TextView titleView = (TextView) holder.itemView;
        titleView.setText(columnIds[position]);
        // The sorted column shows its direction arrow. Column 0, when not sorted, gets no drawable
        // at all. Every other column gets the neutral arrow.
        if (position == sortColumn) {
            setSortArrow(sortOrder, titleView);
        } else if(position == 0){
            // Both calls clear the compound drawables, so a recycled header view can't keep an
            // arrow from another position.
            titleView.setCompoundDrawables(null, null, null, null);
            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }else {
            setSortArrow("", titleView);
        }
        // The first column is left-aligned with the left inset and the others are right-aligned
        // with the right inset, matching the cell paddings set in createViewHolder.
        if (position == getFirstColumn()) {
            titleView.setPadding(horizontalPadding, 0, 0, 0);
            titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        } else {
            titleView.setPadding(0, 0, rightPadding, 0);
            titleView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        }
    }

    /**
     * Sets the arrow as the right compound drawable. Left, top and bottom are passed as 0, so any
     * drawable there is removed.
     */
    private void setSortArrow(String sortOrder, TextView view) {
        int res;
        switch (sortOrder) {
            case "asc":
                res = R.drawable.arrow_up_sort_new;
                break;
            case "desc":
                res = R.drawable.arrow_down_sort_new;
                break;
            default:
                res = R.drawable.arrow_no_sort_new;
                break;
        }
        view.setCompoundDrawablesWithIntrinsicBounds(0, 0, res, 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateCellViewHolder(ViewGroup parent, int viewType) {
        return createViewHolder(parent, viewType);
    }

    /**
     * viewType comes from getCellViewType. TYPE_FIRST_COLUMN builds the name/symbol/tag holder;
     * any other type builds a holder whose only view is the auto-sizing value text.
     */
    public UpDownBreakViewHolder createViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FIRST_COLUMN) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.up_down_break_table_item, parent, false);
            itemView.setPadding(horizontalPadding, 0, 0, 0);
            return new UpDownBreakViewHolder(itemView);
        } else {
            // The inflated root is cast straight to AutoAdjustSizeTextView, so that layout's root
            // must be that type.
            AutoAdjustSizeTextView valueView = (AutoAdjustSizeTextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.hs_big_deal_item_normal, parent, false);
            valueView.setPadding(0, 0, rightPadding, 0);
            return new UpDownBreakViewHolder(valueView);
        }

    }

    @Override
    public void bindCellViewHolder(RecyclerView.ViewHolder holder, int row, int column) {
        bindViewHolder((UpDownBreakViewHolder) holder, row, column);
    }

    public void bindViewHolder(UpDownBreakViewHolder viewHolder, int row, int column) {
        // Rows at or past the end of stocks are skipped without touching the views.
        if (row >= stocks.size()) {
            return;
        }

        final UpDownBreakStockBean data = stocks.get(row);
        // Turns the table column into an index into columnIds counted from the first column.
        // Indexes past the array fail the next check and bind nothing.
        column -= getFirstColumn();
        if (column < columnIds.length) {
            // Branches on the resource id instead of the position, so one routine serves every
            // layout the constructor can pick. Each id used in those layouts has a branch below.
            int columnId = columnIds[column];
            if (columnId == R.string.market_stock_name) {
                viewHolder.nameView.setText(TextUtils.isEmpty(data.getName()) ?  "--" : data.getName());
                viewHolder.symbolView.setText(TextUtils.isEmpty(data.getSymbol()) ?  "--" : data.getSymbol());
                // The tag shows when either flag is set. If both are set, the limit-up image wins
                // because it is tested first.
                viewHolder.limitTagView.setVisibility(((data.isKeep_limit_up() | data.isKeep_limit_down())) ? View.VISIBLE : View.GONE);
                if (data.isKeep_limit_up()) {//一直涨停
                    // When isRedUp() is true, limit-up uses the red icon and limit-down the green
                    // one, so the two flip together.
                    viewHolder.limitTagView.setImageResource(this.colorHelper.isRedUp() ? R.drawable.icon_straight_limit_up_red : R.drawable.icon_straight_limit_up_green);
                } else if (data.isKeep_limit_down()) {//一直跌停
                    viewHolder.limitTagView.setImageResource(this.colorHelper.isRedUp() ? R.drawable.icon_straight_limit_down_green : R.drawable.icon_straight_limit_down_red);
                }
            }else if(columnId == R.string.current_price){
                // A null price shows "--" in the neutral color. Otherwise the price is colored by
                // the sign of the percent change, with a null percent treated as 0.0. Example:
                // 12.3 shows "12.30".
                viewHolder.priceView.setText(data.getCurrent() == null ? "--" : String.format("%.2f", data.getCurrent()));
                if(data.getCurrent() == null){
                    viewHolder.priceView.setTextColor(this.colorHelper.getEqualCode());
                }else{
                    viewHolder.priceView.setTextColor(this.colorHelper.resolveCode(data.getPercent() != null ? data.getPercent() : 0.0));
                }
            }else if(columnId == R.string.stock_change_percentage){
                // The text is formatted even when the percent is null, but that case shows "--" in
                // the neutral color instead.
                String percentText = TextFormatter.formatSignedPercentNullable(data.getPercent(), 2);
                viewHolder.priceView.setText(data.getPercent() == null ? "--" : percentText);
                if(data.getPercent() == null){
                    viewHolder.priceView.setTextColor(this.colorHelper.getEqualCode());
                }else{
                    viewHolder.priceView.setTextColor(this.colorHelper.resolveCode(data.getPercent()));
                }
            }else if(columnId == R.string.market_down_time){
                // Times go through DateUtil.formatTime. This and the other time, count, ratio and
                // day columns below are always drawn in the neutral color.
                viewHolder.priceView.setText(data.getLimit_down_time() == null ? "--" : DateUtil.formatTime(data.getLimit_down_time()));
                viewHolder.priceView.setTextColor(this.colorHelper.getEqualCode());
            }else if(columnId == R.string.market_break_rule){
                // The day string is shown as received, without formatting.
                viewHolder.priceView.setText(TextUtils.isEmpty(data.getLast_limit_up_day()) ? "--" : data.getLast_limit_up_day());
                viewHolder.priceView.setTextColor(this.colorHelper.getEqualCode());
            }else if(columnId == R.string.market_up_time){
                viewHolder.priceView.setText(data.getLimit_up_time() == null ? "--" : DateUtil.formatTime(data.getLimit_up_time()));
                viewHolder.priceView.setTextColor(this.colorHelper.getEqualCode());
            }else if(columnId == R.string.market_open_change){
                if(data.getOpen_percent() == null){
                    viewHolder.priceView.setText("--");
                    viewHolder.priceView.setTextColor(this.colorHelper.getEqualCode());
                }else {
                    // "+" is added only for positive values. Negatives already carry a minus from
                    // the format, and zero stays unsigned. Example: 1.5 gives "+1.50%", -0.2 gives
                    // "-0.20%". The color follows the same sign.
                    String text = String.format("%.2f%%", data.getOpen_percent());
                    if(data.getOpen_percent() > 0){
                        viewHolder.priceView.setText("+" + text);
                    }else{
                        viewHolder.priceView.setText(text);
                    }
                    viewHolder.priceView.setTextColor(this.colorHelper.resolveCode(data.getOpen_percent()));
                }
            }else if(columnId == R.string.market_stop_ratio){
                // Two decimals plus a percent sign, unsigned and never colored by sign.
                viewHolder.priceView.setText(data.getSeal_percent() == null ? "--" : String.format("%.2f%%", data.getSeal_percent()));
                viewHolder.priceView.setTextColor(this.colorHelper.getEqualCode());
            }else if(columnId == R.string.market_open_times){
                // Counts print as plain integers via String.valueOf; null shows "--".
                viewHolder.priceView.setText(data.getOnce_limit_down_count() == null ? "--" : String.valueOf(data.getOnce_limit_down_count()));
                viewHolder.priceView.setTextColor(this.colorHelper.getEqualCode());
            }else if(columnId == R.string.market_break_times){
                viewHolder.priceView.setText(data.getOnce_limit_up_count() == null ? "--" : String.valueOf(data.getOnce_limit_up_count()));
                viewHolder.priceView.setTextColor(this.colorHelper.getEqualCode());
            }else if(columnId == R.string.market_open_time){
                viewHolder.priceView.setText(data.getOnce_limit_down_time() == null ? "--" : DateUtil.formatTime(data.getOnce_limit_down_time()));
                viewHolder.priceView.setTextColor(this.colorHelper.getEqualCode());
            }else if(columnId == R.string.market_break_time){
                viewHolder.priceView.setText(data.getOnce_limit_up_time() == null ? "--" : DateUtil.formatTime(data.getOnce_limit_up_time()));
                viewHolder.priceView.setTextColor(this.colorHelper.getEqualCode());
            }

        }
    }

    @Override
    public int getColumnWidth(int row, int column) {
        // The row is ignored; width depends only on whether the column is the first.
        if (column == getFirstColumn()) {
            return columnWidths[0];
        } else {
            return columnWidths[1];
        }
    }

    @Override
    public int getRowCount() {
        // A null list reports zero rows.
        return stocks == null ? 0 : stocks.size();
    }

    @Override
    public int getColumnCount() {
        return columnIds.length;
    }

    @Override
    public int getCellViewType(int row, int column) {
        // The header row keeps the base class type. Only body cells are split into the two types
        // createViewHolder understands.
        if (row == getHeaderRow()) {
            return super.getCellViewType(row, column);
        }
        if (column == getFirstColumn()) {
            return TYPE_FIRST_COLUMN;
        }
        return TYPE_OTHER_COLUMN;
    }

    /**
     * A request for column 0 is ignored and the previous sort stays. Otherwise the new values only
     * show when headers are bound again, as nothing here triggers a redraw.
     */
    public void setSort(int sortColumn, String sortOrder) {
        if (sortColumn == 0) {
            return;
        }

        this.sortColumn = sortColumn;
        this.sortOrder = sortOrder;
    }

    /**
     * Two shapes share this class. The View constructor fills the name, symbol and tag views and
     * leaves priceView null. The AutoAdjustSizeTextView constructor sets only priceView. Binding
     * must use the fields of the shape getCellViewType picked.
     */
    class UpDownBreakViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        DINTextView symbolView;
        AutoAdjustSizeTextView priceView;
        ImageView limitTagView;

        public UpDownBreakViewHolder(@NonNull View itemView) {
            super(itemView);
            // These ids must exist in up_down_break_table_item, or the fields stay null and the
            // name branch fails.
            nameView = itemView.findViewById(R.id.up_down_break_name);
            symbolView = itemView.findViewById(R.id.up_down_break_symbol);
            limitTagView = itemView.findViewById(R.id.up_down_break_limit_tag);
        }

        public UpDownBreakViewHolder(AutoAdjustSizeTextView valueView) {
            super(valueView);
            this.priceView = valueView;
        }
    }
}
