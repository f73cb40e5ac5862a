/*
 * Lists yield entries showing fund name, code, first-hold date and total gain rate, with the rate
 * colored by its sign. setItems replaces the whole list, and a click hands the tapped entry to an
 * optional ItemClickListener.
 */
package com.sollenex.fund.quoation.detail.group;

import com.sollenex.fund.quoation.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.model.YieldBean;
import com.sollenex.fund.djbasiclib.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

class YieldListAdapter extends BaseAdapter {
    private List<YieldBean.Item> items = new ArrayList<>();
    public YieldListAdapter()
    {
    }

    /**
     * Replaces the contents only when the new list is non-empty; a null or empty list keeps the
     * old rows on screen.
     */
    public void setItems(List<YieldBean.Item> itemList)
    {
        if (itemList != null && itemList.size() > 0)
        {
            items.clear();
            items.addAll(itemList);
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
        final YieldBean.Item item = items.get(position);
        // Only the layout is reused. The four views are looked up on every bind because no holder
        // is stored.
        if (convertView == null)
        {
            convertView = ViewInflater.inflate(R.layout.item_yield_list,null);
        }

        TextView rateView = (TextView) convertView.findViewById(R.id.tv_rate);
        TextView nameView = (TextView)convertView.findViewById(R.id.tv_name);
        TextView timeView = (TextView)convertView.findViewById(R.id.tv_time);
        TextView codeView = (TextView)convertView.findViewById(R.id.tv_code);

        nameView.setText(item.getFdName());
        codeView.setText(item.getFdCode());
        timeView.setText(DateUtils.formatMillisAsDate(item.getFirstHoldDate()));

        final Double rate = item.getTotalGainRate();
        String rateText = null;
        // Zero and positive rates get the up color and a leading plus, so 3.5 becomes "+", then
        // the formatted number, then "%". Negative rates get the down color with no plus added.
        if (rate >=0) {
            rateView.setTextColor(ResourceUtil.getColor(R.color.dj_fund_up));
            rateText = "+" + FundStringUtil.formatNumber(rate) + "%";
        } else {

            rateView.setTextColor(ResourceUtil.getColor(R.color.dj_fund_down));
            rateText = FundStringUtil.formatNumber(rate) + "%";
        }
        rateView.setText(rateText);

        // The listener field is read at click time, so setListener can be called after rows are
        // bound. With no listener set, a click does nothing.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onItemClick(item);
                }
            }
        });
        return convertView;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Optional; null means clicks are ignored.
     */
    private ItemClickListener listener;

    public interface ItemClickListener{
        public void onItemClick(YieldBean.Item item);
    }
}
