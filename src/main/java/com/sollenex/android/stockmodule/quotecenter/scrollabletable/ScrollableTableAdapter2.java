package com.sollenex.android.stockmodule.quotecenter.scrollabletable;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Feeds a ScrollableTable: a header row and rows of cells, column 0 fixed at the left and the
 * other columns scrolled sideways together. Row getHeaderRow() stands for the header, so
 * getCellViewType(getHeaderRow(), column) gives the header cell's type.
 */
public abstract class ScrollableTableAdapter2<H extends RecyclerView.ViewHolder, V extends RecyclerView.ViewHolder> {

    private ScrollableTable table;

    /** a cell holder that is no more than its view */
    public static class HeaderHolder extends RecyclerView.ViewHolder {
        public HeaderHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public abstract H onCreateHeaderViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindHeaderViewHolder(H holder, int column);

    public abstract V onCreateCellViewHolder(ViewGroup parent, int viewType);

    public abstract void bindCellViewHolder(V holder, int row, int column);

    public abstract int getColumnWidth(int row, int column);

    public abstract int getRowCount();

    public abstract int getColumnCount();

    public int getCellViewType(int row, int column) {
        return 0;
    }

    /** the row number that stands for the header */
    public int getHeaderRow() {
        return -1;
    }

    /** the column that stays at the left */
    public int getFirstColumn() {
        return 0;
    }

    /** the index of the first column, which stays at the left */
    public int getFixedColumnCount() {
        return 0;
    }

    /** sets the background of a whole row after its cells are bound */
    public void applyItemBackground(View rowView, int row) {
    }

    /** lets a row whose quote just changed flash, after applyItemBackground */
    public void flashChangedItem(View rowView, int row) {
    }

    void attach(ScrollableTable table) {
        this.table = table;
    }

    public void notifyDataSetChanged() {
        if (table != null) {
            table.notifyDataChanged();
        }
    }
}
