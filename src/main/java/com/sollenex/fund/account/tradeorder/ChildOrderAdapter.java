/*
 * A list adapter that turns each child order into a row with its title and a stack of label/value
 * status lines. setOrders replaces the backing list and triggers a redraw. getView builds each row
 * from scratch and appends at most four status lines, in a fixed order: the current status, the
 * value, the confirmed value and the arrival time.
 */
package com.sollenex.fund.account.tradeorder;

import com.sollenex.fund.account.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.model.trade.ChildOrder;
import com.sollenex.fund.commonlib.model.trade.ORDER_STATUS;

import java.util.ArrayList;
import java.util.List;

class ChildOrderAdapter extends BaseAdapter {
    private List<ChildOrder> orders = new ArrayList<>();
    private final Context context;

    public ChildOrderAdapter(Context context) {
        this.context = context;
    }

    /**
     * The given list is stored as it is and not copied, so later changes by the caller show up on
     * the next redraw. Passing null would make getCount fail.
     */
    public void setOrders(List<ChildOrder> orders) {
        this.orders = orders;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored. Because of this the
        // status container always starts empty, and the addStatusItem calls below never stack on
        // top of lines from an earlier row.
        convertView = LayoutInflater.from(context).inflate(R.layout.item_group_child_order, parent, false);
        ChildOrder order = orders.get(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(order.title);
        LinearLayout container = (LinearLayout) convertView.findViewById(R.id.ll_status_container);
        if (!FundStringUtil.isEmpty(order.statusDesc)) {
            // These states are shown highlighted
            boolean ff = order.status.equalsIgnoreCase(ORDER_STATUS.REAL_CONFIRM_SUCCESS.name()) ||
                    order.status.equalsIgnoreCase(ORDER_STATUS.NEW.name()) ||
                    order.status.equalsIgnoreCase(ORDER_STATUS.FAILED.name()) ||
                    order.status.equalsIgnoreCase(ORDER_STATUS.WAIT.name());
            addStatusItem(container, "当前交易状态", order.statusDesc, ff);
        }
        // A value line is added only when both its label and its text are present; a label without
        // a value, or a value without a label, is left out.
        if (!FundStringUtil.isEmpty(order.valueText) && !FundStringUtil.isEmpty(order.valueDesc)) {
            addStatusItem(container, order.valueText, order.valueDesc, false);
        }
        if (!FundStringUtil.isEmpty(order.confirmValueText) && !FundStringUtil.isEmpty(order.confirmValueDesc)) {
            addStatusItem(container, order.confirmValueText, order.confirmValueDesc, false);
        }
        if (!FundStringUtil.isEmpty(order.saleQueryDateDesc)) {
            addStatusItem(container, "到账时间", order.saleQueryDateDesc, false);
        }
        return convertView;
    }

    private void addStatusItem(LinearLayout linearLayout, String title, String value, boolean highlight) {
        // Returns only when both the title and the value are empty. The callers already check
        // their own fields, so in practice this guard does not trigger for them.
        if (FundStringUtil.isEmpty(title) && FundStringUtil.isEmpty(value)) {
            return;
        }
        View v = LayoutInflater.from(linearLayout.getContext()).inflate(R.layout.layout_trade_status_item, null);
        TextView tvLeft = v.findViewById(R.id.tv_left);
        TextView tvRight = v.findViewById(R.id.tv_right);
        tvLeft.setText(title);
        tvRight.setText(value);
        if (highlight) {
            // Only the value text is recolored; the label keeps its layout color.
            tvRight.setTextColor(ResourceUtil.getColor(R.color.orange));
        }
        linearLayout.addView(v);
    }
}
