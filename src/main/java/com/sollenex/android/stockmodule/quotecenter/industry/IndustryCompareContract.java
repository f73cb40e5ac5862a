/*
 * A presenter-view contract for comparing a stock with its industry peers. The presenter can load
 * from a full StockQuote or from a symbol and industry code. The view receives a list of peer
 * rows, one separate row typed like the peers, and either an F10IndustryCompareBean or an industry
 * name.
 */
package com.sollenex.android.stockmodule.quotecenter.industry;

import com.sollenex.android.stockmodule.model.F10IndustryCompareBean;
import com.sollenex.android.stockmodule.model.IndustryComparisonStock;
import com.sollenex.temp.classes.Presenter;
import com.sollenex.temp.stock.StockQuote;

import java.util.List;

public interface IndustryCompareContract {

    interface IndustryComparePresenter extends Presenter {

        void loadNewIndustryCompare(StockQuote quote);

        void loadIndustryCompare(String symbol, String industryCode);

    }

    interface IndustryCompareView {

        void showNewIndustryCompare(List<IndustryComparisonStock> peItems, IndustryComparisonStock myStock, F10IndustryCompareBean bean);

        /**
         * The industry list request gives the industry name in place of the comparison bean.
         */
        void showIndustryCompare(List<IndustryComparisonStock> peItems, IndustryComparisonStock myStock, String industryName);
    }
}
