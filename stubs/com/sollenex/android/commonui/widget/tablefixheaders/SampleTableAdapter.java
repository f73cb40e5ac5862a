package com.sollenex.android.commonui.widget.tablefixheaders;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for the adapter of the TableFixHeaders table widget (a table with a fixed header row
 * and a fixed first column), which no registry serves. Row -1 is the header row and column -1
 * the fixed column. Each cell is inflated from getLayoutResource, its android.R.id.text1 gets
 * getCellString and bindView finishes it.
 */
public abstract class SampleTableAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    private final DataSetObservable observable = new DataSetObservable();

    public SampleTableAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public Context getContext() {
        return context;
    }

    public abstract CharSequence getCellString(int row, int column);

    public abstract int getRowCount();

    public abstract int getColumnCount();

    public abstract int getWidth(int column);

    public abstract int getHeight(int row);

    public abstract int getItemViewType(int row, int column);

    public abstract int getViewTypeCount();

    public abstract int getLayoutResource(int row, int column);

    public abstract void bindView(View convertView, int row, int column);

    public View getView(int row, int column, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(getLayoutResource(row, column), parent, false);
        }
        TextView text = convertView.findViewById(android.R.id.text1);
        if (text != null) {
            text.setText(getCellString(row, column));
        }
        bindView(convertView, row, column);
        return convertView;
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    public void notifyDataSetChanged() {
        observable.notifyChanged();
    }
}
