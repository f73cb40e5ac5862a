/*
 * Feeds a scrollable table with one row per MarginInfo entry and eight fixed columns: a name
 * column plus seven value columns of price, change and short-selling margin figures. The base
 * table asks this adapter for header cells, body cells, view types and column widths. Header cells
 * show the column title and a sort arrow, and body cells are either a two-line name cell or a
 * single TextView, chosen by the view type. Sort column and order are kept here and read each time
 * a header is bound, so headers show a new state set by setSortState only after they are bound
 * again.
 */
package com.sollenex.android.stockmodule.quotecenter.adapter;

import android.text.TextUtils;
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
import com.sollenex.android.stockmodule.model.MarginInfo;
import com.sollenex.android.stockmodule.quotecenter.scrollabletable.ScrollableTableAdapter;
import com.sollenex.android.stockmodule.quotecenter.scrollabletable.ScrollableTableAdapter2.HeaderHolder;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.util.PrivilegeConfig;
import com.sollenex.util.StockUtils;
import com.sollenex.privilege.model.UserPrivilegeManager;

import java.util.ArrayList;

/**
 * "融资融券"表格的适配器
 */
public class MarginTradingAdapter extends ScrollableTableAdapter<HeaderHolder, MarginTradingAdapter.MarginRowHolder> {

    private final String[] columnNames = {"名称", "最新价", "涨跌幅", "做空保证金率", "维持保证金率", "隔夜保证金率", "卖空费率", "卖空池剩余"};
    //列宽：[0] 名称列，[1] 序号不大于 2 的列，[2] 序号大于 2 的列
    private final int[] columnWidths = new int[3];
    private final int cellPadding;

    /**
     * View-type ids returned by getCellViewType and matched in onCreateCellViewHolder; name cells
     * and value cells use different layouts and holder fields, so one kind must not be recycled as
     * the other.
     */
    private final int nameColumnViewType = 1;
    private final int valueColumnViewType = 2;

    /**
     * Assigned as passed, without copying, and may be null (getRowCount then reports 0);
     * bindCellViewHolder uses the row number directly as an index into it.
     */
    private ArrayList<MarginInfo> marginInfos;
    private int sortColumn;
    /**
     * Expected to be "asc" or "desc"; any other string makes the sorted column show the neutral
     * arrow.
     */
    private String sortOrder;
    private PrivilegeConfig colorProvider;

    public MarginTradingAdapter(ArrayList<MarginInfo> marginInfos, int sortColumn, String sortOrder) {
        this.marginInfos = marginInfos;
        this.sortColumn = sortColumn;
        this.sortOrder = sortOrder;
        this.colorProvider = PrivilegeConfig.getInstance();
        //cell padding
        cellPadding = (int)DisplayUtils.dipToPxFloat(16);
        //screen width
        int screenWidth = DisplayUtils.getScreenWidthCompat(AppContext.context);
        // The name column is 142dp plus the left padding, the screen width left over is split in
        // two for the next value columns, and higher columns get dipToPxFloat(10f) more, so those
        // columns lie past the screen edge. For example, if dipToPxFloat turns 16 into 48, 142
        // into 426 and 10 into 30 on a 1080 px screen, the widths are 426 + 48 = 474, (1080 − 474)
        // / 2 = 303 and 303 + 30 = 333.
        columnWidths[0] = (int) DisplayUtils.dipToPxFloat(142f) + cellPadding;
        columnWidths[1] = (screenWidth - columnWidths[0]) / 2;
        columnWidths[2] = (int) (columnWidths[1] + DisplayUtils.dipToPxFloat(10f));
    }

    @Override
    public HeaderHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.hk_margin_trading_table_head_item, parent, false);
        return new HeaderHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(HeaderHolder header, int column) {
        if (header.itemView instanceof TextView) {
            TextView view = (TextView) header.itemView;
            view.setText(columnNames[column]);

            // Only the current sort column shows a direction; every other column is given an empty
            // order, which falls to the neutral arrow in applySortIcon.
            if (column == sortColumn) {
                applySortIcon(sortOrder, view);
            } else {
                applySortIcon("", view);
            }

            // Padding and gravity mirror the body cells made in onCreateCellViewHolder, so titles
            // line up with their values: the name column is left-aligned with left padding, value
            // columns are right-aligned with right padding.
            if (column == getFirstColumn()) {
                view.setPadding(cellPadding, 0, 0, 0);
                view.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            } else {
                view.setPadding(0, 0, cellPadding, 0);
                view.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            }

        }
    }

    /**
     * Maps an order string to a trailing drawable: "asc" gives the up arrow, "desc" the down
     * arrow, and any other string, including empty, the no-sort arrow, placed to the right of the
     * header text.
     */
    private void applySortIcon(String sortOrder, TextView view) {
        int sortIcon = 0;
        switch (sortOrder) {
            case "asc":
                sortIcon = R.drawable.arrow_up_sort_new;
                break;
            case "desc":
                sortIcon = R.drawable.arrow_down_sort_new;
                break;
            default:
                sortIcon = R.drawable.arrow_no_sort_new;
                break;
        }
        view.setCompoundDrawablesWithIntrinsicBounds(0, 0, sortIcon, 0);
    }

    /**
     * Serves both cell kinds: the View constructor fills nameText and symbolText for name cells,
     * the TextView constructor fills valueText for value cells, and the other kind's fields stay
     * null, so binding must only touch the fields that match the column.
     */
    class MarginRowHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        DINTextView symbolText;
        TextView valueText;

        public MarginRowHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.item_text1);
            symbolText = itemView.findViewById(R.id.item_text2);
        }

        public MarginRowHolder(TextView view) {
            super(view);
            valueText = view;
        }
    }

    @Override
    public MarginRowHolder onCreateCellViewHolder(ViewGroup parent, int viewType) {
        if (viewType == nameColumnViewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.hk_margin_trading_table_item, parent, false);
            view.setPadding(cellPadding, 0, 0, 0);
            return new MarginRowHolder(view);
        } else {
            // Passing a TextView selects the more specific TextView constructor by overload
            // resolution, which fills valueText.
            TextView view = (TextView) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.hk_margin_trading_table_item_normal, parent, false);
            view.setPadding(0, 0, cellPadding, 0);
            return new MarginRowHolder(view);
        }
    }

    @Override
    public void bindCellViewHolder(MarginRowHolder holder, int row, int column) {
        // Rows at or past the list size leave the cell as it was.
        if(row >= marginInfos.size()) {
            return ;
        }
        MarginInfo marginInfo = marginInfos.get(row);
        //名称列
        if (column == getFirstColumn()) {

            holder.nameText.setText(marginInfo.getName());
            holder.symbolText.setText(marginInfo.getSymbol());
            //无实时权限时，延时行情在代码后标注
            if (!UserPrivilegeManager.getInstance().isRealtime()) {
                if (marginInfo.isDelay()) {
                    holder.symbolText.setText(String.format("%s 延时", marginInfo.getSymbol()));
                } else {
                    holder.symbolText.setText(marginInfo.getSymbol());
                }
            } else {
                holder.symbolText.setText(marginInfo.getSymbol());
            }

            //旁边展示标签icon
            int iconId;
            if (StockUtils.isUsStock(marginInfo.getType())) {
                iconId = R.drawable.tag_us;
            } else if (StockUtils.isHkStock(marginInfo.getType())) {
                iconId = R.drawable.tag_hk;
            } else {
                iconId = 0;
            }
            // A zero id removes the drawable, so a recycled cell for a stock that is neither US
            // nor HK does not keep an earlier tag.
            holder.symbolText.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
        } else {
            if (column == getFirstColumn() + 1) {
                holder.valueText.setText(StockUtils.formatCurrentPrice(marginInfo.getTickSize(), marginInfo.getCurrent()));
            } else if (column == getFirstColumn() + 2) {
                // Starts from "--" and replaces it only when the percent string parses as a
                // double; an empty string or any parse exception leaves the placeholder.
                holder.valueText.setText("--");
                if (!TextUtils.isEmpty(marginInfo.getPercent())) {
                    try {
                        double percent = Double.valueOf(marginInfo.getPercent());
                        holder.valueText.setText(TextFormatter.formatSignedPercent(percent, 2));
                    } catch (Exception e) {
                        //解析失败时保持 "--"
                    }
                }
            } else if (column == getFirstColumn() + 3) {
                // Rates are printed as they are with two decimals and a literal percent sign, so
                // 25.0 becomes "25.00%"; nothing is multiplied by 100.
                holder.valueText.setText(String.format("%.2f%%", marginInfo.getShortMargin()));
            } else if (column == getFirstColumn() + 4) {
                holder.valueText.setText(String.format("%.2f%%", marginInfo.getShortMaintenanceMargin()));
            } else if (column == getFirstColumn() + 5) {
                holder.valueText.setText(String.format("%.2f%%", marginInfo.getShortOvernightMargin()));
            } else if (column == getFirstColumn() + 6) {
                holder.valueText.setText(String.format("%.2f%%", marginInfo.getShortFeeRate()));
            } else if (column == getFirstColumn() + 7) {
                holder.valueText.setText(TextFormatter.formatLargeNumber(marginInfo.getShortAvailable()));
            }
            // Colour is set on every bind because value cells are recycled across columns: the
            // price column and a non-null percent take resolveCode of the change, while a null
            // percent and all later columns take resolveCode(0).
            if (column == getFirstColumn() + 1) {
                holder.valueText.setTextColor(colorProvider.resolveCode(marginInfo.getChg()));
            } else if (column == getFirstColumn() + 2) {
                if (marginInfo.getPercent() == null) {
                    holder.valueText.setTextColor(colorProvider.resolveCode(0));
                } else {
                    holder.valueText.setTextColor(colorProvider.resolveCode(marginInfo.getChg()));
                }
            } else {
                holder.valueText.setTextColor(colorProvider.resolveCode(0));
            }
        }
    }

    @Override
    public int getColumnWidth(int row, int column) {
        // Three widths: the first column gets the name width, other columns up to index 2 the
        // half-split width, and columns above 2 the wider one.
        if (column == getFirstColumn()) {
            return columnWidths[0];
        } else if (column > 2) {
            return columnWidths[2];
        }
        return columnWidths[1];
    }

    @Override
    public int getRowCount() {
        if (marginInfos == null) {
            return 0;
        }
        return marginInfos.size();
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public int getCellViewType(int row, int column) {
        // The header row keeps the base class's type; body cells split into name and value types.
        if (row == getHeaderRow()) {
            return super.getCellViewType(row, column);
        }
        if (column == getFirstColumn()) {
            return nameColumnViewType;
        }
        return valueColumnViewType;
    }

    /**
     * Only stores the state; nothing is redrawn here, so headers show it once the table binds them
     * again.
     */
    public void setSortState(int sortColumn, String sortOrder) {
        this.sortColumn = sortColumn;
        this.sortOrder = sortOrder;
    }
}
