package com.sollenex.android.commonui.widget.tablefixheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Stand-in for the TableFixHeaders table widget, which no registry serves: it lays the adapter's
 * cells out as rows (the header row -1 first, then rows 0..getRowCount()-1; in each row the fixed
 * column -1 first) at the adapter's widths and heights, builds them again when the adapter's data
 * changes, and reports a tap on a data row. It does not scroll its cells on its own.
 */
public class TableFixHeaders extends FrameLayout {

    public interface OnRowItemClickListener {
        void onRowItemClick(TableFixHeaders parent, int row);
    }

    /** Told whether the table sits at its bottom after a scroll (this stand-in does not scroll, so never). */
    public interface OnTableScrollListener {
        void onScrollChanged(boolean bottom);
    }

    private final LinearLayout rows;
    private SampleTableAdapter adapter;
    private OnRowItemClickListener rowItemClickListener;
    private OnTableScrollListener tableScrollListener;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            buildRows();
        }
    };

    public TableFixHeaders(Context context) {
        this(context, null);
    }

    public TableFixHeaders(Context context, AttributeSet attrs) {
        super(context, attrs);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** Clears the table so an adapter can be set. */
    public void initialize() {
        rows.removeAllViews();
        scrollTo(0, 0);
    }

    public void setAdapter(SampleTableAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        buildRows();
    }

    public void setOnRowItemClickListener(OnRowItemClickListener listener) {
        this.rowItemClickListener = listener;
    }

    public void setOnScrollChangeListener(OnTableScrollListener listener) {
        this.tableScrollListener = listener;
    }

    public int getActualScrollX() {
        return getScrollX();
    }

    public int getActualScrollY() {
        return getScrollY();
    }

    private void buildRows() {
        rows.removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int row = -1; row < adapter.getRowCount(); row++) {
            LinearLayout line = new LinearLayout(getContext());
            line.setOrientation(LinearLayout.HORIZONTAL);
            for (int column = -1; column < adapter.getColumnCount(); column++) {
                View cell = adapter.getView(row, column, null, line);
                line.addView(cell, new LinearLayout.LayoutParams(adapter.getWidth(column), adapter.getHeight(row)));
            }
            if (row >= 0) {
                final int clickedRow = row;
                line.setOnClickListener(v -> {
                    if (rowItemClickListener != null) {
                        rowItemClickListener.onRowItemClick(this, clickedRow);
                    }
                });
            }
            rows.addView(line);
        }
    }
}
