/*
 * Backs a list of child-fund trade records with one paged collection: updateData merges each
 * server page into items, and getView binds a row from it and attaches a tap handler. Taps route
 * through RouteManager using controller, so setController must be called before any row is tapped.
 * A plan order opens native page 172; any other type opens the bundled trade-details HTML page
 * with its type and order id in the query.
 */
package com.sollenex.fund.account.holding;

import com.sollenex.fund.account.R;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.manager.ProductTypeManager;
import com.sollenex.fund.commonlib.model.ChildFundTradeHistoryItem;
import com.sollenex.fund.commonlib.model.trade.ORDER_STATUS;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.djbasiclib.model.PagedGroup;
import com.sollenex.fund.djbasiclib.utils.DateUtils;

/**
 * 交易记录页listview adapter
 */

public class ChildFundTradeAdapter extends BaseAdapter {
    //windowController
    WindowController controller;
    //models
    public PagedGroup<ChildFundTradeHistoryItem> items = new PagedGroup<>();

    /**
     * 设置windowController
     */
    public void setController(WindowController ct) {
        this.controller = ct;
    }

    /**
     * 更新数据源
     */
    public void updateData(PagedGroup<ChildFundTradeHistoryItem> data) {
        // A null page clears the list and redraws it, so passing null resets the adapter.
        if (data == null) {
            items.clear();
            notifyDataSetChanged();
            return;
        }
        // A page numbered above the one held is appended and becomes current; e.g. holding page 2,
        // a page 3 adds its rows after the existing ones. A page that is neither newer nor page 1
        // changes nothing, though the list is still redrawn.
        if (data.getCurrentPage() > items.getCurrentPage()) {
            items.addAll(data);
            items.setCurrentPage(data.getCurrentPage());
        }
        // Page 1 always replaces the list; if the append above also ran for it, the clear drops
        // those rows before they are added once more.
        if (data.getCurrentPage() == 1) {
            items.clear();
            items.addAll(data);
            items.setCurrentPage(data.getCurrentPage());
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.holding_fund_transaction_item, parent, false);
        }
        // The listener is set on every call because rows are recycled, so a reused view opens the
        // item at its current position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //交易详情
                ChildFundTradeHistoryItem item = (ChildFundTradeHistoryItem) getItem(position);
                // A missing type is looked up from the fund code and written back onto the item,
                // so later taps reuse it.
                if (FundStringUtil.isEmpty(item.ttype)) {
                    item.ttype = ProductTypeManager.getProductType(item.code);
                }
                if (item.ttype.equals("plan")) {//定投
                    Bundle bundle = new Bundle();
                    bundle.putString("key_order_id", item.orderId);
                    RouteManager.getInstance().openPage(controller, 172, bundle);
                } else {
                    String orderId = item.orderId;
                    String url = "file:///android_asset/djmodule/trade-details/index.html?ordertype=" + item.ttype + "&orderid=" + orderId;
                    RouteManager.getInstance().openUrlSimple(controller,url);
                }
            }
        });
        // A binding exception is logged and swallowed, so the row is still returned, possibly
        // showing text from a previous item.
        try {
            bindItem(convertView, items.get(position));
        } catch (Exception e) {
            com.logging.core.Logger.d(e);
        }
        return convertView;
    }

    private void bindItem(View convertView, ChildFundTradeHistoryItem item) {
        TextView actionTv = (TextView) convertView.findViewById(R.id.action);
        actionTv.setText(item.actionDesc);

        String moneyText = "";
        // Volume wins over amount: a nonzero volume gets the 份 suffix, otherwise a nonzero amount
        // gets 元, and with both zero the field is blanked.
        if (0 != item.volume) {
            moneyText = FundStringUtil.formatNumber(item.volume) + "份";
        } else if ( 0 != item.amount) {
            moneyText = FundStringUtil.formatNumber(item.amount) + "元";
        }
        ((TextView) convertView.findViewById(R.id.money)).setText(moneyText);

        // Case-insensitive match on four status names for orange, with the level-3 color for the
        // rest; a null status takes the level-3 color.
        if(ORDER_STATUS.REAL_CONFIRM_SUCCESS.name().equalsIgnoreCase(item.status)||ORDER_STATUS.NEW.name().equalsIgnoreCase(item.status)||ORDER_STATUS.PAY_WAIT.name().equalsIgnoreCase(item.status)||ORDER_STATUS.WAIT.name().equalsIgnoreCase(item.status)){
            ((TextView) convertView.findViewById(R.id.status)).setTextColor(ResourceUtil.getColor(R.color.orange));
        }else{
            ((TextView) convertView.findViewById(R.id.status)).setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
        }
        // Setting empty text here keeps a recycled row from showing the previous item's status.
        if(!FundStringUtil.isEmpty(item.statusDesc)){
            ((TextView) convertView.findViewById(R.id.status)).setText(item.statusDesc);
        }else{
            ((TextView) convertView.findViewById(R.id.status)).setText("");
        }

        ((TextView) convertView.findViewById(R.id.time)).setText(DateUtils.formatMillis(item.createdAt,DateUtils.dateTimePattern));
    }
}
