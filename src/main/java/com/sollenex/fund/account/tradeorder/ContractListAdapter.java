/*
 * Binds contract items into rows of the shared pe_book_item layout for the in-progress tab,
 * showing purchase amount, creation date and fund name. Any contract whose status is not new,
 * success or draft is greyed out. The owner replaces the data through setContracts, and getView
 * inflates or reuses a row and fills it through bindItemView. Row taps and delete-icon taps are
 * forwarded, with the bound item, to the one OnContractActionListener set through
 * setOnActionListener.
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
import com.sollenex.fund.commonlib.model.ContractItem;
import com.sollenex.fund.djbasiclib.utils.DateUtils;
import com.sollenex.fund.djbasiclib.utils.NumberFormatUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ContractListAdapter extends BaseAdapter {

    /**
     * Public and never reassigned here. setContracts copies the caller's items into this list
     * instead of keeping the caller's list, so later changes to that list do not reach the
     * adapter.
     */
    public List<ContractItem> contracts = new ArrayList<>();

    // 定投的点击
    private OnContractActionListener listener;
    WindowController windowController;
    boolean enabled = true;
    private String type;

    public ContractListAdapter(WindowController windowController, String type) {
        this.windowController = windowController;
        this.type = type;
    }

    /**
     * A null argument clears the rows instead of failing. In both branches notifyDataSetChanged
     * makes the list view rebuild its visible rows.
     */
    void setContracts(List<ContractItem> orders) {
        if (orders == null) {
            this.contracts.clear();
            notifyDataSetChanged();
        } else {
            this.contracts.clear();
            this.contracts.addAll(orders);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return contracts == null ? 0 : contracts.size();
    }

    @Override
    public Object getItem(int position) {
        return contracts == null ? null : contracts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a missing row is inflated. Otherwise the list view hands back a row it scrolled
        // off, still holding the values of the last contract bound to it.
        if (convertView == null) {
            convertView = ViewInflater.inflate(R.layout.pe_book_item, parent, false);
        }

        bindItemView(contracts.get(position), convertView);

        // Only the last row shows the margin view. For example, with 5 contracts position 4 gets
        // VISIBLE and positions 0 to 3 get GONE. The else branch is needed because a recycled row
        // may have been the last one before.
        if (position == contracts.size() - 1) {
            convertView.findViewById(R.id.margin).setVisibility(View.VISIBLE);
        } else {
            convertView.findViewById(R.id.margin).setVisibility(View.GONE);
        }

        return convertView;
    }

    private void bindItemView(final ContractItem item, View convertView) {
        TextView buy_amount_fraction_textView = (TextView) convertView.findViewById(R.id.buy_amount);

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
        // Contract rows always show the continue/expired label and the delete icon. The order
        // adapter's buy and sale rows hide both in the same layout.
        tv_to_finish.setVisibility(View.VISIBLE);
        iv_delete.setVisibility(View.VISIBLE);
        amount_title_textView.setText("申购金额:");
        tv_title_bank_name.setText("扣款账户:");
        licai_next_time_tips.setText("创建日期:");
        // A zero or negative amount shows "--" and is logged instead of formatted, so a row never
        // displays a non-positive purchase amount.
        if (item.amount > 0) {
            buy_amount_fraction_textView.setText(NumberFormatUtils.formatTwoDecimals(item.amount) + "元");
        } else {
            buy_amount_fraction_textView.setText("--");
            Logger.log("exception: amount" + " = " + item.amount);
        }
        licai_bank_name.setText("--");
        if (!TextUtils.isEmpty(item.fdName)) {
            productName.setText(item.fdName);
        }
        tv_status.setVisibility(View.GONE);
        licai_next_time.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
        // createdAt is read as milliseconds since the epoch, which is what java.util.Date expects.
        licai_next_time.setText(DateUtils.formatDate(new Date(item.createdAt), DateUtils.datePattern));
        // Status new, success or draft marks a contract that can still be continued; it gets the
        // orange continue label and normal text colour. Any other status is labelled expired and
        // greyed. The controller's onItemClick tests the same three values, so the two checks must
        // change together.
        if (!item.status.equals("new") && !item.status.equals("success") && !item.status.equals("draft")) {
            tv_to_finish.setText("已失效");
            tv_to_finish.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
            productName.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
            buy_amount_fraction_textView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
            licai_bank_name.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
            licai_next_time.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
        } else {
            tv_to_finish.setText("去完成");
            tv_to_finish.setTextColor(ResourceUtil.getColor(R.color.orange));
            productName.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
            buy_amount_fraction_textView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
            licai_bank_name.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
            licai_next_time.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
        }
        // Listeners are rebound on every bind, so a recycled row reports the contract it now
        // shows. The null check lets rows be tapped before any listener is set.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(item);
                }
            }
        });
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onDeleteClick(item);
                }
            }
        });
    }

    public void setOnActionListener(OnContractActionListener listener) {
        this.listener = listener;
    }

    /**
     * Implemented by the owner: onDeleteClick handles the delete icon, and onItemClick handles a
     * tap anywhere else on the row.
     */
    interface OnContractActionListener {
        void onDeleteClick(ContractItem item);

        void onItemClick(ContractItem item);
    }
}
