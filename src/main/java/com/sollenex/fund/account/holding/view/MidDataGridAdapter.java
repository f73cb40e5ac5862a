/*
 * Adapts a list of styled strings to grid cells inflated from holding_data_grid_item, each cell
 * showing one string in its tv_data text view.
 */
package com.sollenex.fund.account.holding.view;

import android.content.Context;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollenex.fund.account.R;
import com.sollenex.fund.commonlib.ViewInflater;

import java.util.ArrayList;
import java.util.List;

public class MidDataGridAdapter extends BaseAdapter {
    private final Context context;
    private List<SpannableString> items = new ArrayList<>();

    public MidDataGridAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the list reference and refreshes the grid; items must not be null, since getCount
     * calls size on it.
     */
    public void setItems(List<SpannableString> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells are reused and only their text is reset; new cells are inflated without a
        // parent.
        if (convertView == null) {
            convertView = ViewInflater.inflate(R.layout.holding_data_grid_item, null);
        }

        TextView value = (TextView) convertView.findViewById(R.id.tv_data);
        value.setText(items.get(position));
        return convertView;
    }
}
