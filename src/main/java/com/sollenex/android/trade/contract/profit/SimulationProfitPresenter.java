package com.sollenex.android.trade.contract.profit;

import com.sollenex.android.trade.model.Transaction;
import com.sollenex.temp.classes.Presenter;

import java.util.List;
import java.util.Map;

/**
 * Loads one stock's profit detail and its transactions (paged) for a simulated account. The
 * transactions go into the lists the screen hands over: all of them in order, the month names,
 * and per month its transactions.
 */
public interface SimulationProfitPresenter extends Presenter {

    void loadData(String accountId, String symbol, List<Transaction> transactions, List<String> groupNames,
                  Map<String, List<Transaction>> transactionsByGroup);

    void loadMore();

    /** Loads both again from the first page. */
    void refresh();

    void loadProfitDetail();

    void loadTransactions();

    void deleteTransaction(Transaction transaction);
}
