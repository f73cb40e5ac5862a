/*
 * Pairs a presenter that loads one page of history for a product type and fund code with a view
 * that shows either ordinary or PE history pages and holds the subscriber for that request.
 */
package com.sollenex.fund.quoation.detail.plan;

import com.sollenex.fund.commonlib.basePages.mvp.BasePresenter;
import com.sollenex.fund.commonlib.basePages.mvp.BaseView2;
import com.sollenex.fund.commonlib.model.NavHistoryItem;
import com.sollenex.fund.commonlib.model.OptionalPage;
import com.sollenex.fund.commonlib.model.pe.PeNavHistoryItem;

import rx.Subscriber;

interface HistoryContract {

    abstract class HistoryPresenter extends BasePresenter<HistoryView> {
        abstract void loadHistory(String type, String fundCode, int page);
    }

    interface HistoryView extends BaseView2 {
        void showNavHistory(OptionalPage<NavHistoryItem> navHistoryItemOptionalPage);

        void bindSubscriber(Subscriber subscriber);

        void showPeNavHistory(OptionalPage<PeNavHistoryItem> optionalPage);
    }
}
