/*
 * Backs a list of rows built from TopicsDynamicRsp.Item entries, using its own row layout, which
 * adds an annual gain field to name, code and rate. addItems appends batches and redraws. getView
 * inflates or reuses a row, keeps its child views in an HbItemHolder tag, then fills in the name,
 * gain and code, and renders the yield as formatted percent spans.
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

class HbItemAdapter extends BaseAdapter {

    private List<TopicsDynamicRsp.Item> items = new ArrayList<>();

    public HbItemAdapter() {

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
        HbItemHolder itemHolder;

        // The row is inflated only when there is nothing to reuse. The holder caches every child
        // view, including the divider, so recycled rows skip the findViewById calls.
        if (convertView == null) {
            convertView = ViewInflater.inflate(R.layout.item_hb_list_child, parent, false);
            itemHolder = new HbItemHolder();
            itemHolder.rateView = convertView.findViewById(R.id.tv_rate);
            itemHolder.nameView = convertView.findViewById(R.id.tv_name);
            itemHolder.codeView = convertView.findViewById(R.id.tv_code);
            itemHolder.gainView = convertView.findViewById(R.id.tv_gain);
            itemHolder.dividerView = convertView.findViewById(R.id.v_divider);

            convertView.setTag(itemHolder);
        } else {
            itemHolder = (HbItemHolder) convertView.getTag();
        }

        itemHolder.nameView.setText(item.fdName);
        // Concatenating with "" makes the CharSequence overload of setText apply even if
        // annualGain is numeric; an int passed directly would be read as a string resource id.
        itemHolder.gainView.setText(item.annualGain + "");
        itemHolder.codeView.setText(item.fdCode);

        // The yield goes through the span-based percent formatter with the fixed arguments 1.0f,
        // 0.6f and 4, rather than the signed formatter used by FundItemAdapter.
        FundViewUtils.setPercentSpansWithDigits(convertView.getContext(),
                itemHolder.rateView, item.yield, 1.0f, 0.6f, 4);

        return convertView;
    }

    static class HbItemHolder {
        public TextView rateView;
        public TextView nameView;
        public TextView codeView;
        public TextView gainView;
        public View dividerView;
    }
}
