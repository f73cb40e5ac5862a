/*
 * Pairs a presenter type, which adds nothing to the shared Presenter it extends, with a view that
 * receives the recommended stock list.
 */
package com.sollenex.android.common.userguide.contract;

import com.sollenex.android.community.model.RecommendStock;
import com.sollenex.temp.classes.Presenter;

import java.util.List;

public interface StockRecommendContract {

    interface Presenter extends com.sollenex.temp.classes.Presenter {
    }

    interface View2 {
        void showRecommendStocks(List<RecommendStock> recommendStockList);
    }
}
