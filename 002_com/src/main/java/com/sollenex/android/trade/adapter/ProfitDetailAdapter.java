package com.sollenex.android.trade.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.trade.model.Transaction;

import java.util.List;
import java.util.Map;

/**
 * The profit detail's transactions under a header per month: each row the stock and deal type,
 * the price and amount, the deal's balance and its time. It shows the lists it is given as they
 * are at each notifyDataSetChanged.
 */
public class ProfitDetailAdapter extends BaseExpandableListAdapter {
    private final List<String> groupNames;
    private final Map<String, List<Transaction>> transactionsByGroup;

    public ProfitDetailAdapter(List<String> groupNames, Map<String, List<Transaction>> transactionsByGroup) {
        this.groupNames = groupNames;
        this.transactionsByGroup = transactionsByGroup;
    }

    @Override
    public int getGroupCount() {
        return groupNames.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<Transaction> group = transactionsByGroup.get(groupNames.get(groupPosition));
        return group == null ? 0 : group.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupNames.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return transactionsByGroup.get(groupNames.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_default_section_header, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.text)).setText(groupNames.get(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.trade_position_list_item, parent, false);
        }
        Transaction transaction = (Transaction) getChild(groupPosition, childPosition);
        setText(convertView, R.id.column_1_row_1, transaction.getSname());
        setText(convertView, R.id.column_1_row_2, transaction.getTradeName());
        setText(convertView, R.id.column_2_row_1, transaction.getCprice());
        setText(convertView, R.id.column_2_row_2, transaction.getCamount());
        setText(convertView, R.id.column_3_row_1, transaction.getBusinessBalance());
        setText(convertView, R.id.column_4_row_1, transaction.getCtime());
        convertView.findViewById(R.id.divider).setVisibility(isLastChild ? View.GONE : View.VISIBLE);
        return convertView;
    }

    private static void setText(View row, int id, String text) {
        ((TextView) row.findViewById(id)).setText(text);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
