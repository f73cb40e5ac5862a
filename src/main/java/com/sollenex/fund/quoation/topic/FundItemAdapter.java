/*
 * Backs a list of fund rows built from TopicsDynamicRsp.Item entries. addItems appends batches and
 * triggers a redraw, and getView binds each entry's name, code and signed percent yield into a
 * row. Rows are recycled through a holder stored as the view tag, so the child views are looked up
 * by id only once per inflated row.
 */
package com.sollenex.fund.quoation.topic;

import com.sollenex.fund.quoation.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.model.topics.TopicsDynamicRsp;
import com.sollenex.fund.djbasiclib.utils.FundViewUtils;

import java.util.ArrayList;
import java.util.List;

class FundItemAdapter extends BaseAdapter {

    /**
     * Only grows here: addItems appends entries and nothing in this class removes them.
     */
    private List<TopicsDynamicRsp.Item> items = new ArrayList<>();

    public FundItemAdapter() {

    }

    public void addItems(List<TopicsDynamicRsp.Item> newItems) {
        // A null or empty batch is ignored, so it causes no redraw.
        if (newItems != null && newItems.size() > 0) {
            items.addAll(newItems);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TopicsDynamicRsp.Item item = items.get(position);
        FundItemHolder itemHolder;

        // A null convertView means there is no row to reuse, so a row is inflated and its holder
        // is attached as the tag. Later calls read the holder back instead of searching the view
        // tree again.
        if (convertView == null) {
            convertView = ViewInflater.inflate(R.layout.item_fund_list_child, parent, false);
            itemHolder = new FundItemHolder();
            itemHolder.rateView = convertView.findViewById(R.id.tv_rate);
            itemHolder.nameView = convertView.findViewById(R.id.tv_name);
            itemHolder.codeView = convertView.findViewById(R.id.tv_code);

            convertView.setTag(itemHolder);
        } else {
            itemHolder = (FundItemHolder) convertView.getTag();
        }

        itemHolder.nameView.setText(item.fdName);
        itemHolder.codeView.setText(item.fdCode);
        // The yield is shown through FundViewUtils' signed percent formatter, using the row's
        // context for any resources it needs.
        FundViewUtils.setSignedPercentText(convertView.getContext(), itemHolder.rateView, item.yield);

        return convertView;
    }

    static class FundItemHolder {
        public TextView rateView;
        public TextView nameView;
        public TextView codeView;
    }
}
