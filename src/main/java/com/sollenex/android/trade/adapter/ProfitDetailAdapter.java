package com.sollenex.android.trade.adapter;

import com.sollenex.android.trade.model.Transaction;

import java.util.List;
import java.util.Map;

/**
 * The profit detail's transactions under a header per month, drawn as the transaction history
 * draws them. It shows the lists it is given as they are at each notifyDataSetChanged.
 */
public class ProfitDetailAdapter extends TransactionHistoryAdapter {
    private final List<String> groupNames;
    private final Map<String, List<Transaction>> transactionsByGroup;

    public ProfitDetailAdapter(List<String> groupNames, Map<String, List<Transaction>> transactionsByGroup) {
        super(true);
        this.groupNames = groupNames;
        this.transactionsByGroup = transactionsByGroup;
    }

    @Override
    public void notifyDataSetChanged() {
        clear();
        getGroupKeys().addAll(groupNames);
        getChildrenMap().putAll(transactionsByGroup);
        super.notifyDataSetChanged();
    }
}
