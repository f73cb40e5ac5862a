/*
 * ListView adapter that shows large-order entries as rows with time, side label and colour, price,
 * and volume with unit. Rows appear only after both setStock and setEntries have received non-null
 * values, because getCount reports 0 until then. setEntries triggers a redraw but setStock does
 * not. getView reuses row views by keeping a LargeOrderViewHolder in each view's tag, and the
 * holder formats every field from the current entry using the stock's time zone, tick size and
 * type.
 */
package com.sollenex.android.stockchart.view.stockpankou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollenex.android.stockchart.R;
import com.sollenex.android.stockchart.model.ChartStock;
import com.sollenex.android.stockchart.model.LargeOrderModel;
import com.sollenex.android.stockchart.util.ChartUtils;
import com.sollenex.util.PrivilegeConfig;

import java.util.List;

//大单
public class LargeOrderAdapter extends BaseAdapter {
    /**
     * Stored exactly as passed to setEntries; getView indexes into it by row position.
     */
    private List<LargeOrderModel.EntryData> entries;
    private Context context;
    private ChartStock stock;

    public LargeOrderAdapter(Context context) {
        this.context = context;
    }


    /**
     * Does not call notifyDataSetChanged, so a stock set after the entries shows only on the next
     * refresh.
     */
    public void setStock(ChartStock stock) {
        this.stock = stock;
    }

    public void setEntries(List<LargeOrderModel.EntryData> entries) {
        this.entries = entries;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Returning 0 until both are set keeps getView and bind from reading a null list or a null
        // stock.
        if (stock == null || entries == null) return 0;
        return entries.size();
    }

    @Override
    public Object getItem(int i) {
        // getItem returns null and getItemId returns 0, so entries cannot be read back through the
        // adapter API.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        LargeOrderViewHolder orderViewHolder;
        // A new row is inflated and its holder stored in the tag only when no recycled view is
        // given; otherwise the holder comes back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.stock_large_order_item, viewGroup, false);
            orderViewHolder = new LargeOrderViewHolder(convertView);
            convertView.setTag(orderViewHolder);
        } else {
            orderViewHolder = (LargeOrderViewHolder) convertView.getTag();
        }

        // bind rewrites the time, state text, price and volume each time, so a recycled row does
        // not keep the previous entry's text.
        orderViewHolder.bind(position, entries.get(position));
        return convertView;
    }

    public class LargeOrderViewHolder {
        private TextView timeView;
        private TextView stateView;
        private TextView priceView;
        private TextView numberView;

        public LargeOrderViewHolder(View view) {
            timeView = view.findViewById(R.id.tv_time);
            stateView = view.findViewById(R.id.tv_market_state);
            priceView = view.findViewById(R.id.tv_market_price);
            numberView = view.findViewById(R.id.tv_market_number);
        }

        public void bind(int position, LargeOrderModel.EntryData entryData) {
            long timestamp = entryData.getTimestamp();
            // The time is formatted in the stock's own time zone, not the device's.
            timeView.setText(ChartUtils.formatTime(stock.getTimeZone(), timestamp));

            // Sides 1 and 2 are buys coloured with resolveCode(1); 3 and 4 are sells coloured with
            // resolveCode(-1). Any other value clears the state text.
            if (entryData.getOrderSide() == 1) {
                stateView.setText("主买");
                stateView.setTextColor(PrivilegeConfig.getInstance().resolveCode(1));
            } else if (entryData.getOrderSide() == 2) {
                stateView.setText("被买");
                stateView.setTextColor(PrivilegeConfig.getInstance().resolveCode(1));
            } else if (entryData.getOrderSide() == 3) {
                stateView.setText("主卖");
                stateView.setTextColor(PrivilegeConfig.getInstance().resolveCode(-1));
            } else if (entryData.getOrderSide() == 4) {
                stateView.setText("被卖");
                stateView.setTextColor(PrivilegeConfig.getInstance().resolveCode(-1));
            } else {
                stateView.setText("");
            }
            // The price is formatted according to the stock's tick size.
            priceView.setText(ChartUtils.formatPrice(stock.getTickSize(), entryData.getPrice()));

            // The unit depends only on the stock type and is appended straight after the formatted
            // volume.
            String volume = ChartUtils.formatVolume(stock, entryData.getVolume());
            String unit = ChartUtils.formatUnit(stock.getType());
            numberView.setText(volume + unit);


        }
    }
}
