/*
 * Each list item is a pair of F10Table objects shown as one card. getView inflates a new card
 * every time, takes the title from the first table and adds one SNBTableView per table to the
 * card's data container.
 */
package com.sollenex.android.stockmodule.stockdetail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.gear.common.BaseGroupAdapter;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.F10Table;
import com.sollenex.android.stockmodule.stockdetail.view.SNBTableView;

import java.util.ArrayList;

public class LHBListAdapter extends BaseGroupAdapter<ArrayList<F10Table>> {
    private Context context;
    private LayoutInflater inflater;

    public LHBListAdapter(Context context) {
        super(context);

        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused, so every call starts from an empty container and new table
        // views.
        View tableView = inflater.inflate(R.layout.lhb_table_view, parent, false);
        // bindView fills and returns a different holder from the one it is called on; that
        // returned holder is the one used for binding.
        final TableViewHolder holder = new TableViewHolder().bindView(tableView);
        holder.bindTables((ArrayList<F10Table>) getItem(position), position);

        return tableView;
    }

    class TableViewHolder {
        TextView titleView;
        ViewGroup dataContainer;

        public TableViewHolder bindView(View itemView) {
            TableViewHolder holder = new TableViewHolder();
            holder.titleView = (TextView) itemView.findViewById(R.id.table_title);
            holder.dataContainer = (ViewGroup) itemView.findViewById(R.id.table_data_container);

            return holder;
        }

        public void bindTables(ArrayList<F10Table> tables, int position) {
            // Any list without exactly two tables leaves the card as inflated, with no title and
            // no tables.
            if (tables.size() != 2) {
                return;
            }
            // 2张表
            F10Table table1 = tables.get(0);
            F10Table table2 = tables.get(1);

            titleView.setText(table1.getTitle());

            // Tables are added only to an empty container, which keeps a second bind of the same
            // card from adding duplicates.
            if (dataContainer.getChildCount() == 0) {
                addTable(table1);
                addTable(table2);
            }
        }

        public void addTable(F10Table table) {
            // getContext resolves to the enclosing adapter, since this holder is an inner class.
            SNBTableView snbView = new SNBTableView(getContext());
            dataContainer.addView(snbView);
            // A null body is replaced in the table object itself with an empty array, so the view
            // gets no rows instead of null.
            if (table.getRowdata() == null) {
                table.setRowdata(new String[][]{});
            }
            snbView.setColumnsWidth(table.getWidth());
            snbView.setHeadNames(table.getHeader());
            snbView.setData(table.getRowdata());
            // Font size is fixed at 14 for every table, whatever the table data holds.
            snbView.setFontSize(14);
            snbView.setColumnsAlign(table.getAlign());
            snbView.refresh();
        }
    }
}
