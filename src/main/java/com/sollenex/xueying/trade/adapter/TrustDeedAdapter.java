/*
 * Shows trust deeds under an optional title row, filtered by display status and order side.
 * setDeeds and setFilter both go through applyFilter, which rebuilds the filtered list and calls
 * notifyDataSetChanged. That call rebuilds the adapter items, the title wrapper then the filtered
 * deeds, before the base adapter is notified. The adapter also serves as the callback for the row
 * holders, supplying the selected id, the action listener and the account.
 */
package com.sollenex.xueying.trade.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollenex.gear.common.BaseGroupAdapter;
import com.sollenex.xueying.trade.R;
import com.sollenex.xueying.trade.account.model.TradeAccount;
import com.sollenex.xueying.trade.model.ResultWrapper;
import com.sollenex.xueying.trade.model.TrustDeed;

import java.util.ArrayList;
import java.util.List;

public class TrustDeedAdapter extends BaseGroupAdapter<Object> implements TradeHistoryViewHolder.TradeHistoryCallback {

    /**
     * The full source list, held by reference as given to setDeeds; filteredDeeds is rebuilt from
     * it on every filter.
     */
    private List<TrustDeed> deeds = new ArrayList<>();
    private List<TrustDeed> filteredDeeds = new ArrayList<>();

    /**
     * The id of the row last selected by a holder; "-1" until a row is selected.
     */
    private String selectedId = "-1";
    private Context context;

    /**
     * "ALL_DISPLAY" and "ALL" are the values that turn off the status filter and the side filter.
     */
    private String statusFilter = "ALL_DISPLAY";
    private String typeFilter = "ALL";

    private TradeAccount account;

    private TrustDeedListener listener;

    public TrustDeedAdapter(Context context, TradeAccount account) {
        super(context, R.layout.xy_trade_history_trust_deed_list_item);
        this.context = context;
        this.account = account;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 0) {
            // The title row is inflated anew on each call, and convertView is not reused.
            return LayoutInflater.from(context).inflate(R.layout.xy_trade_order_list_title, parent, false);
        }
        return createDeedView(position, convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (getItem(position) instanceof ResultWrapper) {
            return 0;
        } else {
            return 1;
        }
    }

    View createDeedView(int position, View convertView, ViewGroup parent) {
        TradeHistoryViewHolder holder = TradeHistoryViewHolder.create(context, convertView, parent, R.layout.xy_trade_history_trust_deed_list_item);
        TrustDeed deed = (TrustDeed) getItem(position);
        // The last flag is true only for the final adapter row.
        holder.bind(this, deed, position, position == getCount() - 1);
        return holder.itemView;
    }

    public void setDeeds(List<TrustDeed> deeds) {
        // A null list is ignored and the current deeds stay.
        if (deeds == null) {
            return;
        }
        this.deeds = deeds;
        applyFilter();
    }

    private void applyFilter() {
        filteredDeeds.clear();
        for (TrustDeed deed : deeds) {
            // A deed passes only if both filters are off or match; with status "ALL_DISPLAY" and
            // side X, only deeds whose order side equals X remain.
            if ((statusFilter.equals("ALL_DISPLAY") || deed.getDisplayStatus().equals(statusFilter)) &&
                    (typeFilter.equals("ALL") || deed.getOrderSide().equals(typeFilter))) {

                filteredDeeds.add(deed);
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        updateItems();
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        updateItems();
        super.notifyDataSetInvalidated();
    }

    private void updateItems() {
        if (filteredDeeds == null) {
            return;
        }

        ArrayList<Object> items = new ArrayList<>();
        // The title is added when deeds remain or a status filter is set. A status filter with no
        // matches shows the title alone, and no filter with no deeds shows nothing.
        if (filteredDeeds.size() != 0 || !statusFilter.equals("ALL_DISPLAY")) {
            items.add(new ResultWrapper(1));
        }

        items.addAll(filteredDeeds);

        this.items = items;
    }

    public void setFilter(String status, String type) {
        // Both filters are set before one filter pass, so the list refreshes once.
        this.typeFilter = type;
        this.statusFilter = status;

        applyFilter();
    }

    public void setListener(TrustDeedListener listener) {
        this.listener = listener;
    }

    public boolean isFilteredEmpty() {
        if (filteredDeeds != null) {
            return filteredDeeds.size() == 0;
        }
        return true;
    }

    @Override
    public void onItemSelected(String orderId) {
        // Only stores the id. No rebuild is triggered, so the change shows on the next bind.
        selectedId = orderId;
    }

    @Override
    public String getSelectedId() {
        return selectedId;
    }

    @Override
    public TrustDeedListener getActionListener() {
        return listener;
    }

    @Override
    public TradeAccount getAccount() {
        return account;
    }

    public interface TrustDeedListener {
        void onDeedClick(TrustDeed deed);

        void onDeedAction(TrustDeed deed);
    }
}
