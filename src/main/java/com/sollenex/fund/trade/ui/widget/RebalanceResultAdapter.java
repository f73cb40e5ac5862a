/*
 * Shows the rows of a rebalance result as a list, each row a left and a right text with an
 * optional warning line under it. setItems replaces the held rows only when it gets a non-empty
 * list, then refreshes the list. getView recycles row views through a holder stored as the view
 * tag.
 */
package com.sollenex.fund.trade.ui.widget;

import com.sollenex.fund.trade.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.model.trade.GroupRebalanceResult;

import java.util.ArrayList;
import java.util.List;

public class RebalanceResultAdapter extends BaseAdapter {

    /**
     * The adapter keeps its own list, so entries from the caller's list are copied in rather than
     * the list itself being held.
     */
    List<GroupRebalanceResult.TradeInfo.Items> items = new ArrayList<>();

    /**
     * A null or empty list keeps the previous rows, so this method cannot clear the adapter.
     */
    public void setItems(List<GroupRebalanceResult.TradeInfo.Items> items) {
        if (items != null && items.size() > 0){
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Returns null and id 0 for every position, so row data is reached only through the items
     * list.
     */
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

        GroupRebalanceResult.TradeInfo.Items item = items.get(position);

        RebalanceViewHolder holder;
        // A new row builds its holder once. Recycled rows reuse the holder from their tag.
        if (convertView == null){
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rebalance_result, parent, false);
            holder = new RebalanceViewHolder();
            holder.leftText = (TextView) convertView.findViewById(R.id.tv_left);
            holder.rightText = (TextView) convertView.findViewById(R.id.tv_right);
            holder.warnText = (TextView) convertView.findViewById(R.id.tv_warn);
            holder.divider = convertView.findViewById(R.id.v_divider);
            convertView.setTag(holder);
        }else {
            holder = (RebalanceViewHolder) convertView.getTag();
        }

        holder.leftText.setText(item.left);
        holder.rightText.setText(item.right);

        // A non-empty desc dims both texts to level3 and shows the warning. Otherwise the level2
        // colors come back and the warning is hidden, which a recycled row needs because it keeps
        // the previous row's state.
        if(!FundStringUtil.isEmpty(item.desc)){
            holder.warnText.setText(item.desc);
            holder.leftText.setTextColor(ResourceUtil.getColor(R.color.text_level3_color));
            holder.rightText.setTextColor(ResourceUtil.getColor(R.color.text_level3_color));
            holder.warnText.setVisibility(View.VISIBLE);
        }else{
            holder.leftText.setTextColor(ResourceUtil.getColor(R.color.text_level2_color));
            holder.rightText.setTextColor(ResourceUtil.getColor(R.color.text_level2_color));
            holder.warnText.setVisibility(View.GONE);
        }

        return convertView;
    }

    static class RebalanceViewHolder {
        public TextView leftText;
        public TextView rightText;
        public TextView warnText;
        public View divider;
    }
}
