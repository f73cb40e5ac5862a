/*
 * Shows each item as a card built from a pair of F10 tables. The first table's title becomes the
 * card title, and both tables are rendered as SNBTableView instances stacked in the data
 * container. getView inflates a new row for every position and ignores convertView, so each bind
 * builds new table views.
 */
package com.sollenex.android.stock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.gear.common.BaseGroupAdapter;
import com.sollenex.android.common.widget.SNBTableView;
import com.sollenex.android.stock.model.F10Table;

import java.util.ArrayList;

public class LHBListAdapter extends BaseGroupAdapter<ArrayList<F10Table>> {

    class TableHolder {
        TextView titleText;
        ViewGroup dataContainer;

        /**
         * Builds and returns a new holder instead of filling this one, so the holder it is called
         * on is only used to reach this method.
         */
        public TableHolder bindViews(View view) {
            TableHolder holder = new TableHolder();
            holder.titleText = (TextView)view.findViewById(R.id.table_title);
            holder.dataContainer = (ViewGroup)view.findViewById(R.id.table_data_container);
            return holder;
        }

        public void bindTables(ArrayList<F10Table> tables, int position) {
           // Only items with exactly two tables are drawn. Any other count leaves the title and
           // the container as the layout inflated them.
           if (tables.size() == 2) {
                F10Table table1 = tables.get(0);
                F10Table table2 = tables.get(1);
                titleText.setText(table1.getTitle());
                // Tables are added only to an empty container, so a view bound twice does not show
                // them twice.
                if (dataContainer.getChildCount() == 0) {
                    addTable(table1);
                    addTable(table2);
                }
            }
        }

        public void addTable(F10Table table) {
            SNBTableView tableView = new SNBTableView(LHBListAdapter.this.getContext());
            dataContainer.addView(tableView);
            // Null row data is replaced on the F10Table itself with an empty array before it is
            // handed to the table view.
            if (table.getRowdata() == null) {
                table.setRowdata(new String[0][]);
            }

            tableView.setColumnsWidth(table.getWidth());
            tableView.setHeadNames(table.getHeader());
            tableView.setData(table.getRowdata());
            tableView.setFontSize(14);
            tableView.setColumnsAlign(table.getAlign());
            // The column widths, headers, rows, font size and alignment are all set first, and
            // then refresh draws the table.
            tableView.refresh();
        }
    }

    private LayoutInflater inflater;

    private Context context;

    public LHBListAdapter(Context context) {
        super(context);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated every time, which gives each item an empty container to fill.
        convertView = inflater.inflate(R.layout.lhb_table_view, parent, false);
        TableHolder holder = new TableHolder().bindViews(convertView);
        holder.bindTables((ArrayList<F10Table>) getItem(position), position);
        return convertView;
    }
}
