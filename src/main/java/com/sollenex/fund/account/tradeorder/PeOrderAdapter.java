/*
 * Binds reserved buy or sale orders into rows of the pe_book_item layout. The type string given at
 * construction picks the labels and the quantity shown: the amount in yuan for "buy", the share
 * volume for "sale". The owner replaces the data through setOrders, and getView inflates or reuses
 * a row and delegates to bindItemView. bindItemView fills the payment account, plan name, status
 * badge and next execution date. A tap on a row passes its PeOrder to the one
 * OnPeOrderClickListener.
 */
package com.sollenex.fund.account.tradeorder;

import com.sollenex.fund.account.R;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.logging.core.Logger;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.model.PayChannel;
import com.sollenex.fund.commonlib.model.trade.PeOrder;
import com.sollenex.fund.djbasiclib.utils.DateUtils;
import com.sollenex.fund.djbasiclib.utils.NumberFormatUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PeOrderAdapter extends BaseAdapter {

    public List<PeOrder> orders = new ArrayList<>();

    //点击事件
    private OnPeOrderClickListener listener;
    WindowController windowController;
    boolean enabled = true;
    private String type;

    public PeOrderAdapter(WindowController windowController, String type) {
        this.windowController = windowController;
        this.type = type;
    }

    /**
     * Null clears all rows. Otherwise the orders are copied into the adapter's own list, so the
     * caller may reuse or drop its list afterwards.
     */
    void setOrders(List<PeOrder> orders) {
        if (orders == null) {
            this.orders.clear();
            notifyDataSetChanged();
        } else {
            this.orders.clear();
            this.orders.addAll(orders);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return orders == null ? 0 : orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders == null ? null : orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = ViewInflater.inflate(R.layout.pe_book_item, parent, false);
        }

        bindItemView(orders.get(position), convertView);

        // The margin view is shown only under the last row and is hidden on every other row,
        // because rows are recycled between positions.
        if (position == orders.size() - 1) {
            convertView.findViewById(R.id.margin).setVisibility(View.VISIBLE);
        } else {
            convertView.findViewById(R.id.margin).setVisibility(View.GONE);
        }

        return convertView;
    }

    private void bindItemView(final PeOrder item, View convertView) {
        final TextView buy_amount_fraction_textView = (TextView) convertView.findViewById(R.id.buy_amount);
        TextView amount_title_textView = (TextView) convertView.findViewById(R.id.tv_amount);
        TextView licai_next_time = (TextView) convertView.findViewById(R.id.licai_next_time);
        TextView licai_next_time_tips = (TextView) convertView.findViewById(R.id.tv_data);
        TextView tv_title_bank_name = (TextView) convertView.findViewById(R.id.tv_title_bank_name);
        TextView licai_bank_name = (TextView) convertView.findViewById(R.id.licai_bank_name);
        TextView productName = (TextView) convertView.findViewById(R.id.name);
        TextView warning_text = (TextView) convertView.findViewById(R.id.warning_text);
        TextView tv_status = (TextView) convertView.findViewById(R.id.tv_status);
        ImageView iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
        TextView tv_to_finish = (TextView) convertView.findViewById(R.id.tv_to_finish);
        // Copies channelView into channel on the model itself, so the change is seen by anything
        // holding the same PeOrder, including the click handler that receives it.
        item.channel = item.channelView;
        // Buy and sale rows hide the continue label and delete icon, which the contract adapter
        // shows in the same layout. For any other type, the labels keep whatever the layout or a
        // previous bind left.
        if ("buy".equals(type)) {
            tv_to_finish.setVisibility(View.GONE);
            iv_delete.setVisibility(View.GONE);
            amount_title_textView.setText("申购金额:");
            tv_title_bank_name.setText("扣款账户:");
            licai_next_time_tips.setText("扣款日期:");
            if (item.amount > 0) {
                buy_amount_fraction_textView.setText(NumberFormatUtils.formatTwoDecimals(item.amount) + "元");
            } else {
                Logger.log("exception: amount" + " = " + item.amount);
            }
        } else if ("sale".equals(type)) {
            tv_to_finish.setVisibility(View.GONE);
            iv_delete.setVisibility(View.GONE);
            amount_title_textView.setText("赎回份额:");
            tv_title_bank_name.setText("回款账户:");
            licai_next_time_tips.setText("赎回日期:");
            // Sale rows show the share volume with the 份 unit instead of a money amount. A volume
            // of zero or less leaves the text unchanged and is only logged.
            if (item.volume > 0) {
                buy_amount_fraction_textView.setText(NumberFormatUtils.formatTwoDecimals(item.volume) + "份");
            } else {
                Logger.log("exception: amount" + " = " + item.amount);
            }
        }

        // Cash channels show the bank name alone. Card channels show the name followed by the last
        // four characters of the card number: a number ending in 4321 gives "name(4321)". When no
        // card number is present, the default resource text takes the place of the digits. An
        // empty bank name shows "--".
        if (PayChannel.isCashChannel(item.channelView)) {
            licai_bank_name.setText(item.bankName);
        } else {
            String lastNumber = ResourceUtil.getString(R.string.aip_bank_last_number_default);
            if (!TextUtils.isEmpty(item.bankCardNo)) {
                lastNumber = item.bankCardNo.subSequence(item.bankCardNo.length() - 4, item.bankCardNo.length()).toString();
            }
            if (TextUtils.isEmpty(item.bankName)) {
                licai_bank_name.setText("--");
            } else {
                licai_bank_name.setText(item.bankName + "(" + lastNumber + ")");
            }
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOrderClick(item);
                }
            }
        });

        if (!TextUtils.isEmpty(item.planName)) {
            productName.setText(item.planName);
        }

        // Only "new" (shown as 预约中) and "complete" (shown as 已完成) get a status badge and normal
        // text colour. Every other status hides the badge and greys the row's text.
        if (item.status.equals("new") || "complete".equals(item.status)) {
            tv_status.setVisibility(View.VISIBLE);
            if (item.status.equals("new")) {
                tv_status.setText("预约中");
            } else {
                tv_status.setText("已完成");
            }
            productName.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
            buy_amount_fraction_textView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
            licai_bank_name.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
            licai_next_time.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
        } else {
            tv_status.setVisibility(View.GONE);
            productName.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
            buy_amount_fraction_textView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
            licai_bank_name.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
            licai_next_time.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
        }
        Logger.log("channel_view:" + item.channelView);
        // nextExecuteDateTs is taken as epoch milliseconds and formatted with the shared date
        // pattern, under the date label set above.
        licai_next_time.setText(DateUtils.formatDate(new Date(item.nextExecuteDateTs), DateUtils.datePattern));
    }

    public void setOnItemClickListener(OnPeOrderClickListener listener) {
        this.listener = listener;
    }

    /**
     * Only whole-row taps are reported. Rows built by this adapter have no delete action.
     */
    interface OnPeOrderClickListener {
        void onOrderClick(PeOrder peOrder);
    }
}
