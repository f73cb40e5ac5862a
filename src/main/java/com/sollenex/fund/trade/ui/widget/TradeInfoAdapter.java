/*
 * Builds the trade groups of an adjustment result: each row has a title and a nested list of left
 * and right text pairs. getView turns the group's items into maps keyed "left" and "right" and
 * binds them through a new SimpleAdapter into the row's WrapContentListView. setTradeInfos copies
 * non-empty input into the adapter's list and refreshes it.
 */
package com.sollenex.fund.trade.ui.widget;

import com.sollenex.fund.trade.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.model.trade.GroupAdjustResult;
import com.sollenex.fund.commonlib.ui.widget.WrapContentListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TradeInfoAdapter extends BaseAdapter {

    /**
     * Owned list, refilled in place by setTradeInfos.
     */
    private List<GroupAdjustResult.TradeInfo> tradeInfos = new ArrayList<>();
    int selectedPosition = -1;

    public void setTradeInfos(List<GroupAdjustResult.TradeInfo> items) {
        // Null or empty input is ignored and the previous groups stay.
        if (items != null && items.size() > 0) {
            this.tradeInfos.clear();
            this.tradeInfos.addAll(items);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return tradeInfos.size();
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
    public View getView(int position, View view, ViewGroup parent) {
        final GroupAdjustResult.TradeInfo item = tradeInfos.get(position);
        ViewHolder viewHolder = null;
        if (view == null) {
            view = ViewInflater.inflate(R.layout.item_adjust_result_trade, parent,
                    false);
            viewHolder = new ViewHolder();
            viewHolder.titleView = view.findViewById(R.id.tv_title);
            viewHolder.tradeList = view.findViewById(R.id.lv_trade);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // The maps are rebuilt on every bind and a new SimpleAdapter replaces the old one, so a
        // recycled row never shows the previous group's pairs.
        List<Map<String, String>> infoList = new ArrayList<>();
        for (GroupAdjustResult.TradeInfo.Item_ info: item.getItems()) {
            Map<String, String> map = new HashMap<>();
            map.put("left", info.getLeft());
            map.put("right", info.getRight());
            infoList.add(map);
        }
        viewHolder.titleView.setText(item.getTitle());
        // Keys map in order to tv_left and tv_right, so an item with left "Fee" and right "1.50"
        // fills those two views in one child row.
        SimpleAdapter adapter = new SimpleAdapter(view.getContext(), infoList,
                R.layout.item_child_adjust_result_trade, new String[]{"left", "right"},
                new int[]{R.id.tv_left, R.id.tv_right});
        viewHolder.tradeList.setAdapter(adapter);
        return view;
    }

    static class ViewHolder {
        public TextView titleView;
        public WrapContentListView tradeList;
    }
}
