/*
 * Lists the sub-order groups of a group order, one row per GroupOrderDetail.SubOrderList, and each
 * row holds a title and a nested list of child orders. getView inflates a row with a
 * GroupOrderHolder kept in the view's tag. The holder's bind gives the nested list a new
 * ChildOrderAdapter and a click handler that tracks event 10411 and opens a local trade-details
 * HTML page for the tapped child. setSubOrders replaces the whole list and refreshes.
 */
package com.sollenex.fund.account.tradeorder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.fund.account.R;
import com.sollenex.fund.commonlib.fundutils.EventUtils;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.model.trade.ChildOrder;
import com.sollenex.fund.commonlib.model.trade.GroupOrderDetail;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.commonlib.ui.widget.WrapContentListView;

import java.util.ArrayList;
import java.util.List;

public class GroupOrderAdapter extends BaseAdapter {

    /**
     * Starts empty so getCount works before setSubOrders. setSubOrders stores the caller's list
     * reference rather than a copy.
     */
    private List<GroupOrderDetail.SubOrderList> subOrders = new ArrayList<>();
    /**
     * Holds only the holder from the latest getView call; each row's own holder lives in its view
     * tag.
     */
    GroupOrderAdapter.GroupOrderHolder holder;

    private final WindowController windowController;

    public GroupOrderAdapter(WindowController controller) {
        windowController = controller;
    }

    public void setSubOrders(List<GroupOrderDetail.SubOrderList> subOrders) {
        this.subOrders = subOrders;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return subOrders.size();
    }

    @Override
    public Object getItem(int position) {
        return subOrders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // On first use a row view gets a holder stored in its tag, and recycled views take it back
        // from the tag, so views are looked up once per row view.
        if (view == null) {
            view = LayoutInflater.from(windowController.getHostActivity()).inflate(R.layout.item_group_order, parent, false);
            holder = new GroupOrderAdapter.GroupOrderHolder(view);
            view.setTag(holder);
        } else {
            holder = (GroupOrderAdapter.GroupOrderHolder) view.getTag();
        }
        holder.bind((GroupOrderDetail.SubOrderList) getItem(position),windowController);
        return view;
    }

    /**
     * Extends RecyclerView.ViewHolder to keep the item view, but it is used here inside a
     * BaseAdapter.
     */
    private static class GroupOrderHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        WrapContentListView childOrderList;
        private final View rootView;

        GroupOrderHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            childOrderList = (WrapContentListView) itemView.findViewById(R.id.wclv_child_order_list);
        }

        public void bind(GroupOrderDetail.SubOrderList subOrderList,WindowController windowController) {
            titleView.setText(subOrderList.actionText);
            // A new child adapter is made on every bind, so a recycled row shows only the current
            // group's orders.
            ChildOrderAdapter childOrderAdapter = new ChildOrderAdapter(rootView.getContext());
            childOrderList.setAdapter(childOrderAdapter);
            childOrderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The clicked position indexes subOrderList.orders directly, which is the same
                    // list handed to the child adapter below.
                    ChildOrder item = subOrderList.orders.get(position);
                    EventUtils.trackEvent(10411,1);
                    // The query passes the child's type as ordertype and its orderId as orderid.
                    RouteManager.getInstance().openUrlSimple(windowController, "file:///android_asset/djmodule/trade-details/index.html?ordertype="
                            + item.type
                            + "&orderid=" + item.orderId);
                }
            });
            childOrderAdapter.setOrders(subOrderList.orders);
        }
    }
}
