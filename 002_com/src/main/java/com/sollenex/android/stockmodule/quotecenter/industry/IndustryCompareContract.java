package com.sollenex.android.stockmodule.quotecenter.industry;

import com.sollenex.android.stockmodule.model.F10IndustryCompareBean;
import com.sollenex.android.stockmodule.model.IndustryComparisonStock;
import com.sollenex.temp.classes.Presenter;
import com.sollenex.temp.stock.StockQuote;

import java.util.List;

public interface IndustryCompareContract {

    interface IndustryComparePresenter extends Presenter {

        void onQuoteClick(StockQuote quote);

        void onPairClick(String v1, String v2);

    }

    interface IndustryCompareView {

        void onIndustryDataLoaded(List<IndustryComparisonStock> peItems, IndustryComparisonStock myStock, F10IndustryCompareBean bean);

        /**
         * On error the view still gets both stock arguments, but a key string takes the place of
         * the comparison bean.
         */
        void onIndustryError(List<IndustryComparisonStock> peItems, IndustryComparisonStock myStock, String key);
    }
}
