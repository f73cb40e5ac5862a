/*
 * Drives a scrollable table of shareholder figures made of a fixed title column, whose text comes
 * from titles, followed by one value column per entry of each tableData row. setData stores the
 * rows, titles and a data-type mode and recomputes column widths, so it must run before the table
 * asks for counts or cells. getCellViewType picks between a title layout and a value text view,
 * createCellHolder builds the matching ColumnHolder, and bindCell fills it. When dataType is 2,
 * bindCell also colours row 2 by sign. Header cells are bare empty views.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.adapter;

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
import com.sollenex.android.stockmodule.quotecenter.scrollabletable.ScrollableTableAdapter;
import com.sollenex.android.stockmodule.quotecenter.scrollabletable.ScrollableTableAdapter2;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.util.PrivilegeConfig;

public class F10CNShareHolderAdapter extends ScrollableTableAdapter {
    private int screenWidth;
    private CharSequence[][] tableData;
    /**
     * Widths in pixels: index 0 for the title column, index 1 shared by every value column.
     */
    private final int[] columnWidths = new int[2]; // 分别为两列的宽度
    private String[] titles;
    private int dataType;
    private final int headerRowIndex = 1;
    private final int titleColumnIndex = 2;
    private final int horizontalPadding;
    private PrivilegeConfig colorResolver;

    public F10CNShareHolderAdapter() {
        screenWidth = DisplayUtils.getScreenWidthCompat(AppContext.INSTANCE);
        colorResolver = PrivilegeConfig.getInstance();
        horizontalPadding = (int) DisplayUtils.dipToPxFloat(16);
        columnWidths[0] = (int) DisplayUtils.dipToPxFloat(150) + horizontalPadding;
        // Example: on a 1080 px screen at density 3 the padding is 48 px, column 0 is 450 + 48 =
        // 498 px and each value column is (1080 - 498) / 2 = 291 px.
        columnWidths[1] = (screenWidth - columnWidths[0]) / 2;
    }

    public void setData(CharSequence[][] tableData, String[] titles, int dataType) {
        this.tableData = tableData;
        this.titles = titles;
        this.dataType = dataType;
        // Widths are recomputed only when the first row has at least one value; otherwise the
        // previous widths stay. With the numbers above, a single value column gets 1080 - 498 =
        // 582 px.
        if (tableData != null && tableData.length > 0 && tableData[0].length > 0) {
            // 只有一列数据时占满剩余宽度，否则两列平分
            if (tableData[0].length == 1) {
                columnWidths[0] = (int) DisplayUtils.dipToPxFloat(150) + horizontalPadding;
                columnWidths[1] = (screenWidth - columnWidths[0]);
            } else {
                columnWidths[0] = (int) DisplayUtils.dipToPxFloat(150) + horizontalPadding;
                columnWidths[1] = (screenWidth - columnWidths[0]) / 2;
            }
        }
    }

    public void bindHeaderRow(ScrollableTableAdapter2.HeaderHolder holder, int column) {
        // 什么也不做
    }

    public ScrollableTableAdapter2.HeaderHolder createColumnHolder(ViewGroup parent, int viewType) {
        // The header cells stay empty: bindHeaderRow fills nothing.
        ScrollableTableAdapter2.HeaderHolder holder = new ScrollableTableAdapter2.HeaderHolder(new View(parent.getContext()));
        return holder;
    }

    /**
     * viewType 1 is what getCellViewType returns for the title column, which is padded on the
     * left, while value cells are padded on the right.
     */
    public ColumnHolder createCellHolder(ViewGroup parent, int viewType) {
        if(viewType == 1) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.f10_cn_share_holder_change_item_column_header, parent, false);
            itemView.setPadding(horizontalPadding, 0, 0, 0);
            return new ColumnHolder(itemView);
        } else {
            DINTextView dinTextView = (DINTextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.f10_cn_share_holder_change_item_column_normal, parent, false);
            dinTextView.setPadding(0, 0, horizontalPadding, 0);
            // The static DINTextView type selects the second constructor, which sets only
            // valueText; the title branch passes a View and gets only titleText. bindCell must
            // therefore not read the other field.
            return new ColumnHolder(dinTextView);
        }
    }

    public void bindCell(ColumnHolder holder, int row, int column) {
        if  (row > tableData.length) {
            return;
        }
        // Value column c maps to tableData entry c - 1, since getColumnCount adds one column for
        // the titles.
        if (column == getFirstColumn()) {
            holder.titleText.setText(titles[row]);
        } else {
            TextView dinTextView = holder.valueText;

            // dataType 1 shows the text unchanged and dataType 2 formats row 2 as a percentage;
            // any other value sets no text.
            if(dataType == 1) {
                dinTextView.setText(tableData[row][column - 1]);
            } else if(dataType == 2) {
                // 涨跌幅需要添加上涨跌幅的颜色。
                if (row == 2) {
                    if (tableData[row][column - 1].toString().equals("--")) {
                        dinTextView.setText("--");
                    } else {
                        // Row 2 holds a number string: "1.5" is parsed to 1.5, coloured by its
                        // sign through resolveCode and passed with precision 2 to
                        // formatSignedPercentZero.
                        dinTextView.setTextColor(colorResolver.resolveCode(Double.valueOf(tableData[row][column - 1].toString())));
                        dinTextView.setText(TextFormatter.formatSignedPercentZero(Double.valueOf(tableData[row][column - 1].toString()), 2));
                    }
                } else {
                    // Other rows take the colour resolveCode gives for zero, which also replaces a
                    // sign colour left on a recycled view.
                    dinTextView.setTextColor(colorResolver.resolveCode(0));
                    dinTextView.setText(tableData[row][column-1]);
                }
            }
        }
    }

    @Override
    public int getColumnWidth(int row, int column) {
        if (column == getFirstColumn()) {
            return columnWidths[0];
        }
        return columnWidths[1];
    }

    @Override
    public int getRowCount() {
        return titles.length;
    }

    @Override
    public int getColumnCount() {
        // 需要额外显示一列，所以需要加一
        if (tableData != null && tableData.length > 0 && tableData[0].length > 0) {
            // Example: rows with two values give three columns, the title column plus two value
            // columns. No data gives zero columns, so no cells are bound.
            return tableData[0].length + 1;
        }
        return 0;
    }

    @Override
    public int getCellViewType(int row, int column) {
        // The header row keeps the base class type; elsewhere the first column gets 1 and every
        // other column 2, matching the two branches of createCellHolder.
        if (row == getHeaderRow()) {
            return super.getCellViewType(row, column);
        } else {
            if (column == getFirstColumn()) {
                return 1;
            }
        }
        return 2;
    }

    class ColumnHolder extends RecyclerView.ViewHolder {
        DINTextView titleText;
        DINTextView valueText;

        ColumnHolder(@NonNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.item_text2);
        }

        ColumnHolder(DINTextView dinTextView) {
            super(dinTextView);
            valueText = dinTextView;
        }
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int column) {
        bindHeaderRow((ScrollableTableAdapter2.HeaderHolder) holder, column);
    }

    @Override
    public void bindCellViewHolder(RecyclerView.ViewHolder holder, int row, int column) {
        bindCell((ColumnHolder) holder, row, column);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        return createColumnHolder(parent, viewType);
    }

    @Override
    public RecyclerView.ViewHolder onCreateCellViewHolder(ViewGroup parent, int viewType) {
        return createCellHolder(parent, viewType);
    }

}
