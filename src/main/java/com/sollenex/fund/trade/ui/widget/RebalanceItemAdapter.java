/*
 * Lists the fund switches in a rebalance: each row shows the source fund, an arrow, the target
 * fund and the volume. Rows whose item carries a description are greyed out and show that
 * description. Tapping the description opens a dialog with fixed explanatory text and a confirm
 * button. setItems fills the list, and getView recycles rows through a holder kept in the view
 * tag.
 */
package com.sollenex.fund.trade.ui.widget;

import com.sollenex.fund.trade.R;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundwindow.ActivityHandler;
import com.sollenex.fund.commonlib.model.trade.ConfigGroupAdjustData;

import java.util.ArrayList;
import java.util.List;

public class RebalanceItemAdapter extends BaseAdapter {

    /**
     * Row data; setItems replaces its contents in place.
     */
    List<ConfigGroupAdjustData.Info.RebalanceItem> items = new ArrayList<>();

    @Override
    public int getCount() {
        return items.size();
    }

    public void setItems(List<ConfigGroupAdjustData.Info.RebalanceItem> items) {
        // Null or empty input is ignored and the previous rows stay.
        if (items != null && items.size() > 0) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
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
        ConfigGroupAdjustData.Info.RebalanceItem item = items.get(position);
        ViewHolder viewHolder = null;
        if (view == null) {
            // Inflates with the parent's own context; passing false for attachToRoot leaves
            // attaching the row to the list.
            view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_adjust_rebalance, parent,
                    false);
            viewHolder = new ViewHolder();
            viewHolder.nameView = view.findViewById(R.id.tv_name);
            viewHolder.amountView = view.findViewById(R.id.tv_amount);
            viewHolder.divider = view.findViewById(R.id.v_divider);
            viewHolder.descView = view.findViewById(R.id.tv_desc);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.nameView.setText(item.fdName + " → " + item.targetFdName);
        // Appending an empty string turns the volume into its text form.
        viewHolder.amountView.setText(item.volume + "");
        // A non-empty desc greys out name, amount and desc and shows the desc. Otherwise the
        // level-1 colors are restored and desc is hidden, because a recycled row may have been
        // greyed out.
        if (item.desc != null && item.desc.length() > 0) {
            viewHolder.nameView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
            viewHolder.descView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
            viewHolder.amountView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
            viewHolder.descView.setText(item.desc);
            viewHolder.descView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.nameView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level1_color));
            viewHolder.amountView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level1_color));
            viewHolder.descView.setVisibility(View.GONE);
        }

        // A listener is attached on every bind, but it can only be tapped while descView is
        // visible. The dialog is built on the activity returned by ActivityHandler, not on the
        // parent's context.
        viewHolder.descView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityHandler.getInstance().getHostActivity());
                builder.setTitle("暂不发起交易原因").setMessage("• 因触发基金交易限制规则，以上调仓的订单，不会为您发起；\n• 转出基金的份额，需要符合基金的最低赎回份额要求限制，转出后需要符合基金最低保留持仓份额的要求限制；\n• 为了保障转出后的资金能够顺利转入其他基金中，根据转出资金量10%的上下振幅，来评估是否符合转入基金的申购金额限制。")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
        return view;
    }

    /**
     * Caches the child views of one inflated row and is reused through the view tag.
     */
    static class ViewHolder {
        public TextView nameView;
        public TextView amountView;
        public TextView descView;
        public View divider;
    }
}
