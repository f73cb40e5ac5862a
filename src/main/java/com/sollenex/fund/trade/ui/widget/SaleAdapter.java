/*
 * Lists trading elements for a ListView as rows of name, code and percentage. It uses the same
 * replace-on-update and row recycling as the buy-side adapter, but has no click handling or status
 * styling. Rows come from the item_adjust_sale layout through ViewInflater, with their child views
 * cached in a holder on the row's tag.
 */
package com.sollenex.fund.trade.ui.widget;

import com.sollenex.fund.trade.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.model.trade.AIPGroupAdjustData;

import java.util.ArrayList;
import java.util.List;

public class SaleAdapter extends BaseAdapter {

    static class SaleViewHolder {
        public TextView rateView;
        public TextView nameView;
        public TextView codeView;
        public View dividerView;
    }

    /**
     * Created once and never replaced; updateElements copies into it.
     */
    private List<AIPGroupAdjustData.Info.TradingElement> elements;

    public SaleAdapter() {
        elements = new ArrayList<>();
    }

    /**
     * Null or empty input keeps the current rows and skips the redraw. Otherwise the list is
     * copied and the view is notified.
     */
    public void updateElements(List<AIPGroupAdjustData.Info.TradingElement> elements) {
        if (elements != null && elements.size() > 0){
            this.elements.clear();
            this.elements.addAll(elements);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return elements.size();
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
        AIPGroupAdjustData.Info.TradingElement element = elements.get(position);

        SaleViewHolder viewHolder = null;
        // Inflates only when there is no row to reuse; otherwise the holder is taken back from the
        // tag.
        if (convertView == null) {
            convertView = ViewInflater.inflate(R.layout.item_adjust_sale,
                    parent, false);
            viewHolder = new SaleViewHolder();
            viewHolder.rateView = convertView.findViewById(R.id.tv_rate);
            viewHolder.nameView = convertView.findViewById(R.id.tv_name);
            viewHolder.codeView = convertView.findViewById(R.id.tv_code);
            viewHolder.dividerView = convertView.findViewById(R.id.v_divider);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SaleViewHolder)convertView.getTag();
        }

        viewHolder.nameView.setText(element.getFdName());
        viewHolder.codeView.setText(element.getFdCode());
        // The divider is hidden only for the first row and is set on every bind, because recycled
        // rows keep their old visibility.
        if (position == 0) {
            viewHolder.dividerView.setVisibility(View.GONE);
        } else {
            viewHolder.dividerView.setVisibility(View.VISIBLE);
        }

        // The portion is multiplied by 100 and passed with 2, so 0.5 is passed as 50.0.
        String rateStr = FundStringUtil.formatPercent(element.getPortion() * 100, 2);
        viewHolder.rateView.setText(rateStr);
        return convertView;
    }
}
