/*
 * Fills a four-column scrolling table with one NewStock per row: name and symbol, offer price or
 * price range, entry fee and subscription end date. The constructor fixes the widths once from the
 * screen width. getCellViewType, onCreateCellViewHolder and bindCellViewHolder must agree on which
 * column uses which layout, because each holder fills only the views of its own layout.
 */
package com.sollenex.android.stockmodule.quotecenter.adapter;

import android.text.TextUtils;
import android.util.TypedValue;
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
import com.sollenex.android.stockmodule.model.NewStock;
import com.sollenex.android.stockmodule.quotecenter.scrollabletable.ScrollableTableAdapter;
import com.sollenex.android.stockmodule.quotecenter.scrollabletable.ScrollableTableAdapter2.HeaderHolder;
import com.sollenex.gear.util.DateUtil;

import java.util.ArrayList;

/**
 * Four-column table of new listings. The column equal to getFirstColumn() gets its own width,
 * view type and left alignment. Every other column shares one width and is right-aligned.
 */
public class NewStockCalendarAdapter extends ScrollableTableAdapter<HeaderHolder, NewStockCalendarAdapter.NewStockViewHolder> {
    private ArrayList<NewStock> stocks;
    private final String[] columnTitles = new String[]{"名称", "招股价", "入场费", "认购截止"};
    /**
     * Index 0 is the width for the column equal to getFirstColumn(). Index 1 is shared by the
     * remaining three columns.
     */
    private final int[] columnWidths = new int[2];
    private final int horizontalPadding;
    /**
     * Type id for the first column's name-and-symbol cell; viewTypeNormal covers the three text
     * cells.
     */
    private final int viewTypeMarginTrading = 1;
    private final int viewTypeNormal = 2;

    public NewStockCalendarAdapter(ArrayList<NewStock> stocks) {
        this.stocks = stocks;
        // 表格左边距
        // 注意，单位已经是 Pixels
        horizontalPadding = (int) DisplayUtils.dipToPxFloat(16);
        int widthPadding = horizontalPadding;
        // 当前设备的表格区域总宽度
        int screenWidth = DisplayUtils.getScreenWidthCompat(AppContext.appContext);
        // 计算每一列的绝对宽度
        columnWidths[0] = (int) DisplayUtils.dipToPxFloat(130) + widthPadding;
        int remainCount = 3;
        // For example, if 130dp plus the 16dp padding comes to 438px on a 1080px screen, each of
        // the other three columns gets (1080 - 438) / 3 = 214px, so the four columns fill about
        // one screen width.
        columnWidths[1] = (int) (((screenWidth - columnWidths[0])) / remainCount);
    }

    @Override
    public HeaderHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        View headerItemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.hk_new_stock_calendar_table_head_item, parent, false);

        return new HeaderHolder(headerItemView);
    }

    @Override
    public void onBindHeaderViewHolder(HeaderHolder holder, int position) {
        if (holder.itemView instanceof TextView) {
            TextView tv = (TextView) holder.itemView;
            tv.setText(columnTitles[position]);

            // Header padding and gravity match the cells from onCreateCellViewHolder, so each
            // title lines up with its column.
            if (position == getFirstColumn()) {
                tv.setPadding(horizontalPadding, 0, 0, 0);
                tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            } else {
                tv.setPadding(0, 0, horizontalPadding, 0);
                tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            }
        }
    }

    @Override
    public int getColumnWidth(int rowPosition, int columnPosition) {
        if (columnPosition == getFirstColumn()) {
            return columnWidths[0];
        } else {
            return columnWidths[1];
        }
    }

    @Override
    public int getRowCount() {
        if (stocks == null) {
            return 0;
        }

        return stocks.size();
    }

    @Override
    public int getColumnCount() {
        return columnTitles.length;
    }

    @Override
    public int getCellViewType(int row, int column) {
        if (row == getHeaderRow()) {
            return super.getCellViewType(row, column);
        }
        if (column == getFirstColumn()) {
            return viewTypeMarginTrading;
        } else {
            return viewTypeNormal;
        }
    }

    @Override
    public NewStockViewHolder onCreateCellViewHolder(ViewGroup parent, int viewType) {
        if (viewType == viewTypeMarginTrading) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hk_margin_trading_table_item, parent, false);
            view.setPadding(horizontalPadding, 0, 0, 0);
            return new NewStockViewHolder(view);
        } else {
            // The static type of the inflated view picks the holder constructor: a plain View
            // fills nameView and symbolView, and a DINTextView fills priceView. The cast requires
            // the normal layout's root to be a DINTextView.
            DINTextView text = (DINTextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.hk_new_stock_calendar_table_item_normal, parent, false);
            text.setPadding(0, 0, horizontalPadding, 0);
            return new NewStockViewHolder(text);
        }
    }

    @Override
    public void bindCellViewHolder(NewStockViewHolder holder, int position, int column) {
        if (position > this.stocks.size()) {
            return;
        }

        NewStock stock = stocks.get(position);
        if (column == getFirstColumn()) {
            holder.nameView.setText(stock.getName());
            holder.symbolView.setText(stock.getSymbol());
            // The symbol gets the tag_hk drawable on its left on every bind.
            holder.symbolView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tag_hk, 0, 0, 0);
        } else if (column == getFirstColumn() + 1) {
            // Equality is tested on the two-decimal strings. So 3.201 and 3.204 both give "3.20"
            // and show as one 17dp price on a single line, while 3.10 and 3.50 show as "3.10" over
            // "～3.50" in 14dp on two lines. String.format uses the default locale, which decides
            // the decimal separator.
            String isspriceMin = String.format("%.2f", stock.getIsspriceMin());
            String isspriceMax = String.format("%.2f", stock.getIsspriceMax());

            if (TextUtils.equals(isspriceMin, isspriceMax)) {
                holder.priceView.setSingleLine(true);
                holder.priceView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                holder.priceView.setText(isspriceMin);
            } else {
                holder.priceView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                holder.priceView.setSingleLine(false);
                holder.priceView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                holder.priceView.setText(isspriceMin + "\n" + "～" + isspriceMax);
            }
        } else if (column == getFirstColumn() + 2) {
            double lotwinAmount = stock.getLotwinAmount();
            // Adding 0.5 before the int cast rounds a non-negative fee to the nearest whole
            // number, with halves going up: 2525.5 shows as 2526 and 2525.4 as 2525.
            holder.priceView.setText(String.valueOf((int) (lotwinAmount + 0.5)));
        } else if (column == getFirstColumn() + 3) {
            holder.priceView.setText(DateUtil.formatDate(stock.getApplyEndDate()));
        }
    }

    /**
     * Each constructor fills only its own layout's fields: priceView stays null in name holders,
     * and nameView and symbolView stay null in price holders.
     */
    class NewStockViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        DINTextView symbolView;
        DINTextView priceView;

        public NewStockViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.item_text1);
            symbolView = (DINTextView) itemView.findViewById(R.id.item_text2);
        }

        public NewStockViewHolder(DINTextView singleView) {
            super(singleView);
            this.priceView = singleView;
        }
    }
}
