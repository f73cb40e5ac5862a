/*
 * Adapts a PagedGroup of trade orders to a ListView, one row per item. mergePage updates the group
 * page by page and notifies the list. getView reuses or inflates a row, binds the order's status,
 * quantity, name, action and time, and wires a tap to mListener. Status text and action badge
 * colors follow the item's status and action code. The group's current page is the paging cursor
 * that callers read to request the next page.
 */
package com.sollenex.fund.account.tradeorder;

import com.sollenex.fund.account.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.model.Action;
import com.sollenex.fund.commonlib.model.TradeDetailItem;
import com.sollenex.fund.commonlib.model.trade.ORDER_STATUS;
import com.sollenex.fund.djbasiclib.model.PagedGroup;
import com.sollenex.fund.djbasiclib.utils.DateUtils;

public class TradeOrderAdapter extends BaseAdapter {

    public interface OnOrderClickListener{
        void onItemClick(final TradeDetailItem detailItem);
    }

    /**
     * Holds both the rows and the paging cursor; mergePage is the only method here that changes
     * them.
     */
    public PagedGroup<TradeDetailItem> items = new PagedGroup<>();
    public OnOrderClickListener mListener;

    // A later page is appended; the first page replaces all items.
    public void mergePage(PagedGroup<TradeDetailItem> newItems) {
        // Null clears the list. A higher page number appends rows and moves the cursor, and page 1
        // replaces everything. Any other page number changes nothing but still notifies the list.
        if(newItems == null){
            items.clear();
            notifyDataSetChanged();
            return;
        }
        if(newItems.getCurrentPage() > items.getCurrentPage()){
            items.addAll(newItems);
            items.setCurrentPage(newItems.getCurrentPage());
        }
        if(newItems.getCurrentPage() == 1){
            items.clear();
            items.addAll(newItems);
            items.setCurrentPage(newItems.getCurrentPage());
        }

        notifyDataSetChanged();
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
        // The position doubles as the id, so ids are not stable across merges.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are, so every field below must be set on each bind or
        // it keeps the previous order's value.
        if(convertView == null){
            convertView = ViewInflater.inflate(R.layout.trade_detail_item,parent,false);
        }

        final TradeDetailItem tradeDetailItem = items.get(position);
        bindItemView(tradeDetailItem, convertView);

        // A new listener per bind captures this row's item; mListener is checked at click time.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.onItemClick(tradeDetailItem);
            }
        });

        return convertView;
    }

    private void bindItemView(final TradeDetailItem item, View itemView) {
        // Views are looked up on every bind; no holder caches them.
        TextView tradeAction= (TextView) itemView.findViewById(R.id.trade_action);
        TextView fundMoney= (TextView) itemView.findViewById(R.id.fund_money);
        TextView fundStatus= (TextView) itemView.findViewById(R.id.fund_status);
        TextView fundName= (TextView) itemView.findViewById(R.id.fund_name);
        TextView date = (TextView) itemView.findViewById(R.id.date);

        // A null item returns after the lookups and leaves a recycled row showing its old content.
        if (item == null)
            return;
        fundStatus.setText(item.status_desc);
        // Only SUCCESS and UNDO, compared case-insensitively, use the muted level-3 color; every
        // other status is orange. A null status throws here.
        if (item.status.equalsIgnoreCase(ORDER_STATUS.SUCCESS.name())||item.status.equalsIgnoreCase(ORDER_STATUS.UNDO.name()))
            fundStatus.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
        else
            fundStatus.setTextColor(ResourceUtil.getColor(R.color.orange));

        String moneyString="";
        // A non-zero volume wins and gets the 份 suffix. With volume 0 and amount 100, the amount
        // branch runs with 元. When both are zero the text stays empty.
        if(0.0!=item.volume){
            moneyString=FundStringUtil.formatNumber(item.volume)+"份";
        }else if(0.0!=item.amount){
            moneyString=FundStringUtil.formatNumber(item.amount)+"元";
        }
        fundMoney.setText(moneyString);

        fundName.setText(item.title);

        tradeAction.setText(item.action_desc);

        date.setText(DateUtils.formatMillis(item.created_at,DateUtils.dateTimePattern));

        // Checks run top to bottom, and the first match sets both the text color and the border.
        if(Action.isBuyWithoutShare(item.action)){
            tradeAction.setTextColor(ResourceUtil.getColor(R.color.common_main_color));
            tradeAction.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_border_main_color_trans));
        }  else if("024".equals(item.action)){
            tradeAction.setTextColor(ResourceUtil.getColor(R.color.common_support_color));
            tradeAction.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_border_support_color_trans));
        }else  if(Action.isTransform(item.action)){
            // Transform codes other than these three set no style, so the row keeps whatever style
            // the recycled view had.
            if("036".equalsIgnoreCase(item.action)){
                tradeAction.setTextColor(ResourceUtil.getColor(R.color.common_support_color));
                tradeAction.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_border_support_color_trans));
            }else if("037".equalsIgnoreCase(item.action)){
                tradeAction.setTextColor(ResourceUtil.getColor(R.color.common_main_color));
                tradeAction.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_border_main_color_trans));
            }else if("038".equalsIgnoreCase(item.action)){
                tradeAction.setTextColor(ResourceUtil.getColor(R.color.common_support_color));
                tradeAction.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_border_support_color_trans));
            }
        }else{
            // Any action not matched above gets the up color and the red border.
            tradeAction.setTextColor(ResourceUtil.getColor(R.color.dj_fund_up));
            tradeAction.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_border_red_color_trans));
        }
    }
}
