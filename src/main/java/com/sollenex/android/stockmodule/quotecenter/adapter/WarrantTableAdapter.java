/*
 * Shows a sideways-scrolling table of warrants with one fixed column set, whose header titles come
 * from headerTitles. The first column holds name and symbol in a two-line layout. Every later
 * column is a single text cell, and bindViewHolder picks its content from the column's offset past
 * getFirstColumn(). Widths follow a two-value scheme: one wide first column, then equal value
 * columns sized so two fit on screen. Sort column and order are stored fields, read only when
 * header cells are bound.
 */
package com.sollenex.android.stockmodule.quotecenter.adapter;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.rensara.framework.AppContext;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.widget.DINTextView;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.WarrantInfo;
import com.sollenex.android.stockmodule.quotecenter.scrollabletable.ScrollableTableAdapter;
import com.sollenex.android.stockmodule.quotecenter.scrollabletable.ScrollableTableAdapter2.HeaderHolder;
import com.sollenex.gear.util.DateUtil;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.util.PrivilegeConfig;
import com.sollenex.util.StockUtils;
import com.sollenex.privilege.model.UserPrivilegeManager;

import java.util.ArrayList;

public class WarrantTableAdapter extends ScrollableTableAdapter {

    private ArrayList<WarrantInfo> warrants;
    private PrivilegeConfig colorHelper;
    /**
     * Titles in display order. The array length is the column count, and bindViewHolder's offsets
     * +1 to +17 must stay in step with this order.
     */
    private final String[] headerTitles = new String[]{"名称", "最新价", "涨跌幅", "涨跌额", "成交量", "成交额", "到期日", "行权价", "街货比", "溢价", "价内/价外", "引伸波幅", "有效杠杆","回收价", "距回收率", "杠杆比率", "换股比率", "对冲值"};
    /**
     * Index 0 is the first column's width. Index 1 is used for all other columns.
     */
    private final int[] columnWidths = new int[2];
    private final int TYPE_FIRST_COLUMN = 1;
    private final int TYPE_OTHER_COLUMN = 2;
    /**
     * 16dp in pixels, used as the first column's left padding, as the right padding of every other
     * column, and in the first column's width.
     */
    private final int horizontalPadding;
    private int sortColumn;
    private String sortOrder;

    public WarrantTableAdapter(ArrayList<WarrantInfo> list, int sortColumn, String sortOrder){
        warrants = list;
        this.sortColumn = sortColumn;
        this.sortOrder = sortOrder;
        this.colorHelper = PrivilegeConfig.getInstance();
        horizontalPadding = (int) DisplayUtils.dipToPxFloat(16);
        int screenWidth = DisplayUtils.getScreenWidthCompat(AppContext.AppContextHolder);
        // The first column is 150dp plus the inset, and the rest is split so two value columns
        // fit. Example: 1080px at density 3 gives 450+48=498, then (1080-498)/2=291.
        this.columnWidths[0] = (int) DisplayUtils.dipToPxFloat(150) + horizontalPadding;
        this.columnWidths[1] = (screenWidth - this.columnWidths[0]) / 2;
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
     * position indexes headerTitles directly.
     */
    public void bindHeadViewHolder(HeaderHolder holder, int position) {
        if (!(holder.itemView instanceof TextView)) {
            return;
        }
        TextView titleView = (TextView) holder.itemView;
        titleView.setText(headerTitles[position]);
        // Every column other than the sorted one gets the neutral arrow, the first included.
        if (position == sortColumn) {
            setSortArrow(sortOrder, titleView);
        } else {
            setSortArrow("", titleView);
        }
        if (position == getFirstColumn()) {
            titleView.setPadding(horizontalPadding, 0, 0, 0);
            titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        } else {
            titleView.setPadding(0, 0, horizontalPadding, 0);
            titleView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        }
    }

    /**
     * The arrow is set as the right compound drawable, with the other three sides cleared.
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

    public WarrantViewHolder createViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FIRST_COLUMN) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.hk_margin_trading_table_item, parent, false);
            itemView.setPadding(horizontalPadding, 0, 0, 0);
            return new WarrantViewHolder(itemView);
        } else {
            // The layout root is cast straight to TextView, so that layout must have a TextView
            // root.
            TextView valueView = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.hk_margin_trading_table_item_normal, parent, false);
            valueView.setPadding(0, 0, horizontalPadding, 0);
            return new WarrantViewHolder(valueView);
        }

    }

    @Override
    public void bindCellViewHolder(RecyclerView.ViewHolder holder, int row, int column) {
        bindViewHolder((WarrantViewHolder) holder, row, column);
    }

    public void bindViewHolder(WarrantViewHolder viewHolder, int row, int column) {
        // Rows at or past the end of the list are skipped.
        if (row >= warrants.size()) {
            return;
        }
        WarrantInfo data = warrants.get(row);
        if (column == getFirstColumn()) {
            viewHolder.nameView.setText(data.getName());
            viewHolder.symbolView.setText(data.getSymbol());
            // Only when the user lacks real-time quotes and this warrant is delayed does the
            // symbol get a suffix after a space. Every other case shows the plain symbol,
            // replacing the text set just above.
            if (!UserPrivilegeManager.getInstance().isRealtime()) {
                if (data.isDelay()) {
                    viewHolder.symbolView.setText(String.format("%s 延时", data.getSymbol()));
                } else {
                    viewHolder.symbolView.setText(data.getSymbol());
                }
            } else {
                viewHolder.symbolView.setText(data.getSymbol());
            }
            // The left tag drawable is set on every bind, so a recycled holder always shows it.
            viewHolder.symbolView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tag_hk, 0, 0, 0);
        } else {
            TextView valueView = viewHolder.valueView;

            // Each branch matches a fixed offset from getFirstColumn(); offset n shows the value
            // for the n-th title. Offsets with no branch keep whatever text the recycled view had.
            if (column == getFirstColumn() + 1) {
                // Prices and change amounts are formatted with the warrant's tick size.
                valueView.setText(StockUtils.formatPrice(data.getTickSize(), data.getCurrent()));
            } else if (column == getFirstColumn() + 2) {
                valueView.setText(TextFormatter.formatSignedPercent(data.getPercent(), 2));
            } else if (column == getFirstColumn() + 3) {
                valueView.setText(StockUtils.formatPrice(data.getTickSize(), data.getChg()));
            } else if (column == getFirstColumn() + 4) {
                valueView.setText(TextFormatter.formatAmount(data.getVolume()));
            } else if (column == getFirstColumn() + 5) {
                valueView.setText(TextFormatter.formatAmount(data.getAmount()));
            } else if (column == getFirstColumn() + 6) {
                valueView.setText(DateUtil.formatDate(data.getExpirationDate()));
            } else if (column == getFirstColumn() + 7) {
                valueView.setText(StockUtils.formatDecimal(data.getTickSize(), data.getStrikePrice()));
            } else if (column == getFirstColumn() + 8) {
                valueView.setText(TextFormatter.formatPercentOrDash(data.getOutstandingRatio(), 2));
            } else if (column == getFirstColumn() + 9) {
                valueView.setText(TextFormatter.formatPercentOrDash(data.getPremiumRate(), 2));
            } else if(column == getFirstColumn() + 10){
                valueView.setText(TextFormatter.formatPercentOrDash(data.getMoneyness(), 2));
            }else if (column == getFirstColumn() + 11) {
                valueView.setText(TextFormatter.formatPercentOrDash(data.getImpliedVolatility(), 2));
            }else if (column == getFirstColumn() + 12) {
                // Offsets 12, 15 and 16 pass 0.0 to formatDecimal instead of the tick size.
                valueView.setText(StockUtils.formatDecimal(0.0, data.getEffectiveGearing()));
            } else if (column == getFirstColumn() + 13) {
                double callPrice = data.getCallPrice();
                valueView.setText(StockUtils.formatDecimal(data.getTickSize(), callPrice));
            } else if (column == getFirstColumn() + 14) {
                valueView.setText(TextFormatter.formatPercentOrDash(data.getDistanceCallRate(), 2));
            }else if (column == getFirstColumn() + 15) {
                valueView.setText(StockUtils.formatDecimal(0.0, data.getGearingRatio()));
            }else if (column == getFirstColumn() + 16) {
                valueView.setText(StockUtils.formatDecimal(0.0, data.getConversionRatio()));
            }else if (column == getFirstColumn() + 17) {
                // A delta of exactly 0.0 shows "--". Other values print through String.valueOf,
                // unrounded.
                valueView.setText(data.getDelta() == 0.0 ? "--" : String.valueOf(data.getDelta()));
            }

            // Offsets 1 to 3 are colored by the sign of getChg(), so the percent column follows
            // the change amount. All other value columns get the color resolveCode returns for 0.
            if(column == getFirstColumn() + 1 || column == getFirstColumn() +2 || column == getFirstColumn() + 3){
                viewHolder.valueView.setTextColor(this.colorHelper.resolveCode(data.getChg()));
            }else{
                viewHolder.valueView.setTextColor(this.colorHelper.resolveCode(0));
            }
        }
    }

    @Override
    public int getColumnWidth(int row, int column) {
        // The row is ignored; only the first column gets the wider width.
        if (column == getFirstColumn()) {
            return columnWidths[0];
        } else {
            return columnWidths[1];
        }
    }

    @Override
    public int getRowCount() {
        // A null list reports zero rows.
        return warrants == null ? 0 : warrants.size();
    }

    @Override
    public int getColumnCount() {
        return headerTitles.length;
    }

    @Override
    public int getCellViewType(int row, int column) {
        // The header row keeps the base class type. Body cells are split into the two types
        // createViewHolder handles.
        if (row == getHeaderRow()) {
            return super.getCellViewType(row, column);
        }
        if (column == getFirstColumn()) {
            return TYPE_FIRST_COLUMN;
        }
        return TYPE_OTHER_COLUMN;
    }

    /**
     * Stores any column, 0 included, without a redraw. The arrows change only when headers are
     * bound again.
     */
    public void setSort(int sortColumn, String sortOrder) {
        this.sortColumn = sortColumn;
        this.sortOrder = sortOrder;
    }

    /**
     * Two shapes share this class. The View constructor finds nameView and symbolView by id and
     * leaves valueView null. The TextView constructor sets only valueView. getCellViewType decides
     * which shape a cell gets.
     */
    class WarrantViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        DINTextView symbolView;
        TextView valueView;

        public WarrantViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.item_text1);
            symbolView = itemView.findViewById(R.id.item_text2);
        }

        public WarrantViewHolder(TextView valueView) {
            super(valueView);
            this.valueView = valueView;
        }
    }
}
