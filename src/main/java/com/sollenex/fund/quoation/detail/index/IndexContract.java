/*
 * Declares the MVP contract for an index detail screen: the presenter fetches detail, valuation,
 * growth and trace data by index id, and the view receives each result through its matching show
 * method.
 */
package com.sollenex.fund.quoation.detail.index;

import com.sollenex.fund.commonlib.basePages.mvp.BasePresenter;
import com.sollenex.fund.commonlib.basePages.mvp.BaseView2;
import com.sollenex.fund.commonlib.model.fund.EvaHoldingRsp;
import com.sollenex.fund.commonlib.model.fund.IndexDetail;
import com.sollenex.fund.commonlib.model.fund.IndexTraces;
import com.sollenex.fund.commonlib.model.growth.Growth;

public interface IndexContract {

    abstract class IndexPresenter extends BasePresenter<IndexView> {

        public abstract void loadIndexDetail(String indexId);

        public abstract void loadEvaHolding(String indexId);

        /**
         * The key is passed to the growth request and also keys the presenter's growth cache.
         */
        public abstract void loadGrowth(String indexId, String key);

        public abstract void loadTraces(String indexId);
    }

    interface IndexView extends BaseView2 {

        void showIndexDetail(IndexDetail indexDetail);

        void showEvaHolding(EvaHoldingRsp evaDetail);

        void showGrowth(Growth growth);

        void showTraces(IndexTraces traces);
    }
}
