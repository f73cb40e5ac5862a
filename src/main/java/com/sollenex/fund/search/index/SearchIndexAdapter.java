/*
 * Feeds a ListView with index search items, each row showing a name and a symbol with the first
 * occurrence of the current keyword colored orange. updateItems replaces the list and the keyword
 * together, and each bound row forwards taps to the single registered ItemClickListener.
 */
package com.sollenex.fund.search.index;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.model.search.SearchIndexRsp;
import com.sollenex.fund.search.R;

import java.util.ArrayList;
import java.util.List;

public class SearchIndexAdapter extends BaseAdapter {

    public List<SearchIndexRsp.Item> items = new ArrayList<>();
    boolean highlightEnabled = false;

    ItemClickListener listener;
    private String keyword;


    /**
     * Clears and refills the adapter's own list rather than keeping the caller's list, so later
     * changes to the argument don't reach the adapter; null just empties it. The keyword is stored
     * before notifying, so redrawn rows use the new highlight.
     */
    public void updateItems(List<SearchIndexRsp.Item> items, String keyword) {
        this.keyword = keyword;
        if (items == null) {
            this.items.clear();
            notifyDataSetChanged();
        } else {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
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
        // Rows are recycled: a row is inflated only when the ListView has none to reuse, and
        // bindItem resets both texts and the click listener each time.
        if (convertView == null) {
            convertView = ViewInflater.inflate(R.layout.dj_search_index_item, parent, false);
        }
        SearchIndexRsp.Item item = items.get(position);
        bindItem(item, convertView);
        return convertView;
    }

    private void bindItem(final SearchIndexRsp.Item item, View convertView) {
        TextView titleText = (TextView) convertView.findViewById(R.id.title);
        String title = item.name;
        // Matching is case-sensitive and only the first match is colored; e.g. name "CSI 300
        // Index" with keyword "300" gets start 4 and end 7, coloring the range [4, 7).
        if (!FundStringUtil.isEmpty(keyword) && title.contains(keyword)) {
            int start = title.indexOf(keyword);
            CharSequence titleSpannable = com.sollenex.fund.djbasiclib.utils.FundViewUtils.createColoredText(convertView.getContext(), title, start, start + keyword.length(), R.color.orange);
            titleText.setText(titleSpannable);
        } else {
            titleText.setText(title);
        }


        TextView codeView = (TextView) convertView.findViewById(R.id.code);
        String code = item.symbol;
        if (!FundStringUtil.isEmpty(keyword) && code.contains(keyword)) {
            int start = code.indexOf(keyword);
            CharSequence codeSpannable = com.sollenex.fund.djbasiclib.utils.FundViewUtils.createColoredText(convertView.getContext(), code, start, start + keyword.length(), R.color.orange);
            codeView.setText(codeSpannable);
        } else {
            codeView.setText(code);
        }


        // The listener field is read at tap time, so a listener set after rows are bound still
        // takes effect.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(item);
                }
            }
        });
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    interface ItemClickListener {
        void onItemClick(SearchIndexRsp.Item item);
    }
}
