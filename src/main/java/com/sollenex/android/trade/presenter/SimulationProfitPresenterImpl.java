/*
 * Loads a simulated account's profit detail and transactions for one stock into state the view
 * supplies, and handles deleting a transaction. loadData stores the account, the symbol and three
 * caller-owned containers, which this class fills in place, then calls refresh to start both
 * requests. Transaction pages are chained through lastId: each response sets the cursor for
 * loadMore, and loadTransactions resets it. Every callback returns early once destroy has run, so
 * a late response does not touch the view or post events.
 */
package com.sollenex.android.trade.presenter;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.trade.contract.profit.SimulationProfitPresenter;
import com.sollenex.android.trade.contract.profit.SimulationProfitView;
import com.sollenex.android.trade.model.SimulateProfitDetail;
import com.sollenex.android.trade.model.Transaction;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Loads a simulated account's profit detail for one stock and its transactions, 20 a page after
 * the "pos" cursor the previous page gave, grouped by the month they were made in ("2024年3月").
 * A first load posts 1 on the EventBus when each of the two requests succeeds (the screen waits
 * for both), 0 when it fails.
 */
public class SimulationProfitPresenterImpl implements SimulationProfitPresenter {
    /**
     * Page size requested, and also the threshold that marks a page as full.
     */
    private static final int PAGE_SIZE = 20;

    private final SimulationProfitView view;
    private String accountId;
    private String symbol;
    /**
     * These three containers belong to the caller and are changed in place, never replaced.
     * transactions is the flat list, groupNames the month keys in first-seen order, and
     * transactionsByGroup the same deals split by month.
     */
    private List<Transaction> transactions;
    private List<String> groupNames;
    private Map<String, List<Transaction>> transactionsByGroup;
    /** The cursor of the next page; "" for the first. */
    private String lastId = "";
    /**
     * Checked first in every callback, so responses that arrive after destroy are ignored.
     */
    private boolean destroyed;

    public SimulationProfitPresenterImpl(SimulationProfitView view) {
        this.view = view;
    }

    @Override
    public void start() {
    }

    @Override
    public void destroy() {
        destroyed = true;
    }

    @Override
    public void loadData(String accountId, String symbol, List<Transaction> transactions, List<String> groupNames,
                         Map<String, List<Transaction>> transactionsByGroup) {
        this.accountId = accountId;
        this.symbol = symbol;
        this.transactions = transactions;
        this.groupNames = groupNames;
        this.transactionsByGroup = transactionsByGroup;
        refresh();
    }

    @Override
    public void refresh() {
        // The two requests run independently. Neither waits for the other, and they may finish in
        // either order.
        loadProfitDetail();
        loadTransactions();
    }

    @Override
    public void loadProfitDetail() {
        ApiManager.getHttpClient().getSimulateProfitDetail(accountId, symbol, new ResponseListener<SimulateProfitDetail>() {
            @Override
            public void onResponse(SimulateProfitDetail detail) {
                if (destroyed) {
                    return;
                }
                view.showProfitDetail(detail);
                EventBus.getDefault().post(1);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                if (destroyed) {
                    return;
                }
                ToastUtils.showError(error);
                // Ends the refresh indicator on failure; a successful detail load leaves this to
                // the transaction callback.
                view.onRefreshFinished();
                EventBus.getDefault().post(0);
            }
        });
    }

    /** The first page again: what was loaded is replaced. */
    @Override
    public void loadTransactions() {
        // Resets the cursor so the request asks for the first page again.
        lastId = "";
        requestTransactions(true);
    }

    @Override
    public void loadMore() {
        // Continues from the cursor the last page left in lastId.
        requestTransactions(false);
    }

    private void requestTransactions(final boolean firstPage) {
        ApiManager.getHttpClient().getSimulateTransactions(accountId, symbol, lastId, PAGE_SIZE, new ResponseListener<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                if (destroyed) {
                    return;
                }
                List<Transaction> page = new ArrayList<>();
                // A missing or null "transactions" field counts as an empty page. An empty page is
                // short, so it ends paging.
                if (response != null && response.has("transactions") && !response.get("transactions").isJsonNull()) {
                    page = GsonHolder.getGson().fromJson(response.get("transactions"), new TypeToken<List<Transaction>>() {
                    }.getType());
                }
                // A short page is the last one, whatever cursor came with it.
                lastId = response != null && response.has("pos") && !response.get("pos").isJsonNull()
                        && page.size() >= PAGE_SIZE ? response.get("pos").getAsString() : "";
                // Old data is cleared only once the new first page has arrived, so the previous
                // list stays shown until then. For example, a full page of 20 with pos "p" sets
                // lastId to "p"; a page of 12 sets it to "".
                if (firstPage) {
                    transactions.clear();
                    groupNames.clear();
                    transactionsByGroup.clear();
                }
                for (Transaction transaction : page) {
                    addToGroup(transaction);
                }
                view.onDataLoaded(lastId);
                // Only a first-page load posts to the EventBus; loadMore results and errors post
                // nothing.
                if (firstPage) {
                    EventBus.getDefault().post(1);
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                if (destroyed) {
                    return;
                }
                ToastUtils.showError(error);
                view.onRefreshFinished();
                if (firstPage) {
                    EventBus.getDefault().post(0);
                }
            }
        });
    }

    private void addToGroup(Transaction transaction) {
        transactions.add(transaction);
        // Months follow the device's default time zone, so a deal made near midnight at a month's
        // end can fall into either month.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(transaction.getCtimestamp());
        // Calendar.MONTH counts from 0, hence the +1. For example, a timestamp in March 2024 gives
        // "2024年3月".
        String month = String.format("%d年%d月", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
        List<Transaction> group = transactionsByGroup.get(month);
        // The first deal of a month creates its group. groupNames keeps the order in which months
        // first appear in the server's data.
        if (group == null) {
            group = new ArrayList<>();
            transactionsByGroup.put(month, group);
            groupNames.add(month);
        }
        group.add(transaction);
    }

    /** Deletes it on the server, then loads the detail and the transactions again. */
    @Override
    public void deleteTransaction(Transaction transaction) {
        // The server identifies the deal by its tid.
        ApiManager.getHttpClient().deleteSimulationTransaction(accountId, transaction.getTid(), new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean deleted) {
                if (destroyed) {
                    return;
                }
                // After a delete, the whole screen reloads through refresh, which resets the
                // cursor and drops any pages loaded by loadMore.
                view.onRefreshFinished();
                refresh();
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                if (destroyed) {
                    return;
                }
                ToastUtils.showError(error);
                view.onRefreshFinished();
            }
        });
    }
}
