package com.sollenex.android.trade.contract.profit;

import com.sollenex.android.trade.model.SimulateProfitDetail;

/**
 * The simulated account's profit detail screen for one stock, as its presenter drives it.
 */
public interface SimulationProfitView {

    /** A page of transactions was added to the shared lists; an empty lastId means the last page. */
    void onDataLoaded(String lastId);

    void showProfitDetail(SimulateProfitDetail data);

    /** A request ended without a page to show (an error or a deletion done). */
    void onRefreshFinished();
}
