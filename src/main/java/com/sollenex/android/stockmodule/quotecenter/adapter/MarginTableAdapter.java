/*
 * Lays out a horizontally scrolling table of margin data, one row per MarginInfo and six columns.
 * The first column shows name, symbol, a delay label and a market tag; the other columns show
 * price, change percent and three margin rates. The constructor fixes three column widths from the
 * screen width, and the base table then asks this adapter for widths, view types and holders. The
 * bind methods fill the cells from the shared list. Header cells show a sort arrow on the column
 * held in sortColumn and sortOrder. Price and percent colors come from the PrivilegeConfig
 * instance.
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

public class MarginTableAdapter extends ScrollableTableAdapter<HeaderHolder, MarginTableAdapter.ItemHolder> {
    /**
     * Header texts by column index. The array length is the column count, so a new column needs a
     * title here and a branch in bindCellViewHolder.
     */
    private final String[] columnTitles = new String[] {"名称", "最新价","涨跌幅","做多保证金率","维持保证金率","隔夜保证金率"};
    private final int cellPadding;
    /**
     * Index 0 is the first-column width, 1 the narrower data width, and 2 the wider data width
     * used for columns with an index above 2.
     */
    private final int[] columnWidths = new int[3];
    private ArrayList<MarginInfo> marginInfos;
    /**
     * View types that getCellViewType returns: 1 for first-column data cells, 2 for every other
     * data cell.
     */
    private final int firstColumnType = 1;
    private final int itemType = 2;
    private int sortColumn;
    private String sortOrder;
    private PrivilegeConfig colorHelper;

    public MarginTableAdapter(ArrayList<MarginInfo> marginInfos, int column, String order) {
        this.marginInfos = marginInfos;
        sortColumn = column;
        sortOrder = order;
        colorHelper = PrivilegeConfig.getInstance();
        cellPadding = (int) DisplayUtils.dipToPxFloat(16f);
        int screenWidth = DisplayUtils.getScreenWidthCompat(AppContext.INSTANCE);
        columnWidths[0] = cellPadding + (int) DisplayUtils.dipToPxFloat(142f);
        // If dipToPxFloat scales by 3 on a 1080 px screen, padding is 48 and the first column is
        // 48 + 426 = 474. Data columns are then (1080 - 474) / 2 = 303, and wide columns are 303 +
        // 30 = 333.
        columnWidths[1] = (screenWidth - columnWidths[0]) / 2;
        columnWidths[2] = (int) (columnWidths[1] + DisplayUtils.dipToPxFloat(10f));

    }

    @Override
    public HeaderHolder onCreateHeaderViewHolder(ViewGroup parent, int type) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.hk_margin_trading_table_head_item, parent, false);
        return new HeaderHolder(itemView);
    }

    @Override
    public void onBindHeaderViewHolder(HeaderHolder holder, int column) {
        View itemView = holder.itemView;
        // Only a header layout whose root is a TextView gets bound; any other root is left
        // untouched.
        if (itemView instanceof TextView) {
            TextView tv = (TextView) itemView;
            tv.setText(columnTitles[column]);
            // Only the sorted column shows a direction. Every other header gets an empty order, so
            // it shows the neutral arrow, which also clears an arrow left on a recycled header.
            if (column == sortColumn) {
                applySortArrow(sortOrder,tv);
            } else {
                applySortArrow("",tv);
            }
            // The first column is left-aligned with start padding and the others are right-aligned
            // with end padding, matching the data cells below them.
            if(column == getFirstColumn()) {
                tv.setPadding(cellPadding, 0, 0, 0);
                tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            } else {
                tv.setPadding(0, 0, cellPadding, 0);
                tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            }
        }
    }
    /**
     * Maps "asc" to the up arrow and "desc" to the down arrow, and any other string to the neutral
     * arrow. The icon is placed to the right of the text.
     */
    private void applySortArrow(String sort, TextView cell) {
        int sortIcon;
        switch (sort) {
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
        cell.setCompoundDrawablesWithIntrinsicBounds(0, 0, sortIcon, 0);
    }
    @Override
    public ItemHolder onCreateCellViewHolder(ViewGroup parent, int type) {
        // firstColumnType is the type getCellViewType returns for the first column of data rows. It
        // gets the two-line name/symbol layout.
        if (type == firstColumnType) {
            // itemView has the static type View here, so the View constructor of ItemHolder runs
            // and fills nameView and symbolView.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.hk_margin_trading_table_item, parent, false);
            itemView.setPadding(cellPadding, 0, 0, 0);
            return new ItemHolder(itemView);
        } else {
            // The layout root must be a TextView. Its static TextView type selects the ItemHolder
            // constructor that sets valueView.
            TextView tv = (TextView) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.hk_margin_trading_table_item_normal, parent, false);
            tv.setPadding(0, 0, cellPadding, 0);
            return new ItemHolder(tv);
        }
    }

    @Override
    public void bindCellViewHolder(ItemHolder holder, int row, int column) {
        // Rows past the end of the list are left unbound instead of reading past it.
        if (row >= marginInfos.size()) {
            return;
        }
        MarginInfo object = marginInfos.get(row);
        if(column == getFirstColumn()) {
            holder.nameView.setText(object.getName());
            holder.symbolView.setText(object.getSymbol());
            // " 延时" is appended to the symbol only when the user is not realtime and the item is
            // delayed. Every other path writes the plain symbol, which also replaces text left
            // from a recycled row.
            if(!UserPrivilegeManager.getInstance().isRealtime()){
                if(object.isDelay()){
                    holder.symbolView.setText(String.format("%s 延时",object.getSymbol()));
                }else {
                    holder.symbolView.setText(object.getSymbol());
                }
            } else {
                holder.symbolView.setText(object.getSymbol());
            }
            int type = object.getType();
            //美股
            int drawId = 0;
            // Types that are neither US nor HK get id 0, which removes any tag left on a recycled
            // view.
            if(StockUtils.isUsStock(type)){
                drawId = R.drawable.tag_us;
            } else if(StockUtils.isHkStock(type)){
                drawId = R.drawable.tag_hk;
            }
            holder.symbolView.setCompoundDrawablesWithIntrinsicBounds(drawId, 0, 0, 0);
        } else {
            if (column == getFirstColumn()+1) {
                holder.valueView.setText(StockUtils.formatPrice(object.getTickSize(), object.getCurrent()));
            } else if (column == getFirstColumn()+2) {
                // Starting from "--" means an empty or unparsable percent string keeps that text.
                // For example, "1.5" parses to 1.5 and is formatted with two decimals.
                holder.valueView.setText("--");
                if(!TextUtils.isEmpty(object.getPercent())){
                    try{
                        double per = Double.valueOf(object.getPercent()) ;
                        holder.valueView.setText(TextFormatter.formatSignedPercent(per, 2));
                    } catch (Exception e){
                        // 解析失败时保持显示 "--"
                    }
                }
            } else if (column == getFirstColumn()+3) {
                // Margin rates print with two decimals and a percent sign, so 12.5 becomes
                // "12.50%".
                holder.valueView.setText(String.format("%.2f%%", object.getLongInitialMargin()));
            } else if (column == getFirstColumn()+4) {
                holder.valueView.setText(String.format("%.2f%%", object.getLongMaintenanceMargin()));
            } else if (column == getFirstColumn()+5) {
                holder.valueView.setText(String.format("%.2f%%", object.getOvernightMargin()));
            }

            // Price and percent take the color for the sign of getChg. A null percent string gets
            // the color for 0, and the margin columns always use the color for 0.
            if(column == getFirstColumn()+1){
                holder.valueView.setTextColor(colorHelper.resolveCode(object.getChg()));
            }else if(column == getFirstColumn()+2){
                if(object.getPercent() == null){
                    holder.valueView.setTextColor(colorHelper.resolveCode(0));
                }else {
                    holder.valueView.setTextColor(colorHelper.resolveCode(object.getChg()));
                }
            }else {
                holder.valueView.setTextColor(colorHelper.resolveCode(0));
            }
        }
    }

    @Override
    public int getColumnWidth(int row, int column) {
        // Columns with an index above 2 get the wide width, and the remaining non-first columns
        // get the narrower one.
        if (column == getFirstColumn()) {
            return columnWidths[0];
        } else if(column > 2) {
            return columnWidths[2];
        } else {
            return columnWidths[1];
        }
    }

    @Override
    public int getRowCount() {
        // A null list counts as zero rows.
        return marginInfos == null ? 0 : marginInfos.size();
    }

    @Override
    public int getColumnCount() {
        return columnTitles.length;
    }

    @Override
    public int getCellViewType(int row, int column) {
        // Header-row cells keep the base class type, so they go through the header holder methods.
        if (row == getHeaderRow()) {
            return super.getCellViewType(row, column);
        }

        if (column == getFirstColumn()) {
            return firstColumnType;
        }

        return itemType;
    }

    /**
     * Only records the state; the arrows change the next time the headers are bound.
     */
    public void setSortState(int sortColumn, String sortOrder) {
        this.sortColumn = sortColumn;
        this.sortOrder = sortOrder;
    }

    /**
     * Each holder has either nameView and symbolView (first column) or valueView (other columns),
     * and the rest stay null. A holder must therefore be bound only to the column kind it was
     * created for.
     */
    class ItemHolder extends RecyclerView.ViewHolder {
        DINTextView symbolView;
        TextView nameView;
        TextView valueView;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.item_text1);
            symbolView = itemView.findViewById(R.id.item_text2);
        }

        public ItemHolder(TextView itemView) {
            super(itemView);
            valueView = itemView;
        }
    }
}
