package com.sollenex.android.stockmodule.quotecenter.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Source of a table's cells: a table asks for the view of each cell by group (row) and child
 * (column) and watches the source for data changes.
 */
public interface TableAdapterSource {

    void registerObserver(DataSetObserver observer);

    void unregisterObserver(DataSetObserver observer);

    View getChildView(int groupPosition, int childPosition, View convertView, ViewGroup parent);
}
