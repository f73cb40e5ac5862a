/*
 * One column position is a table contract that a table view can use to get row and column counts,
 * per-cell sizes, view types and cell views, and to register observers for data changes.
 */
package com.sollenex.android.stockmodule.quotecenter.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface TableAdapter {
    int getRowCount();
    int getColumnCount();
    int getColumnWidth(int row, int col);
    int getRowHeight(int row);
    int getItemViewType(int col);
    int getViewTypeCount();
    View getView(int row, int col, View convertView, ViewGroup parent);
    void registerDataSetObserver(DataSetObserver observer);
    void unregisterDataSetObserver(DataSetObserver observer);
}
