/*
 * Chooses which backend serves a history request from the product type, then passes the resulting
 * page to the view. Fund, MF and fiscal types use the trade API, PF types use the fund API, and
 * every other type uses the rank API. Each branch builds its own subscriber and hands it to the
 * view before issuing the call. Each callback drops a null page or a detached view.
 */
package com.sollenex.fund.quoation.detail.plan;

import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.ProductTypeManager;
import com.sollenex.fund.commonlib.model.NavHistoryItem;
import com.sollenex.fund.commonlib.model.OptionalPage;
import com.sollenex.fund.commonlib.model.pe.PeNavHistoryItem;

public class HistoryPresenterImpl extends HistoryContract.HistoryPresenter {

    @Override
    void loadHistory(String type, String fundCode, int page) {
        // The checks run in this order, so a type that passes one of these three tests never
        // reaches the PF branch.
        if (ProductTypeManager.isFundType(type) || ProductTypeManager.isMfType(type) || ProductTypeManager.isFiscalType(type)) {
            HttpSubscriber httpSubscriber = new HttpSubscriber() {
                @Override
                public void onNext(Object o) {
                    // The unchecked cast assumes this call delivers an OptionalPage of
                    // NavHistoryItem; any other payload fails here with a ClassCastException.
                    onNavHistoryPage((OptionalPage<NavHistoryItem>) o);
                }

                public void onNavHistoryPage(OptionalPage<NavHistoryItem> optionalPage) {
                    // The view can detach before the response arrives, so a missing view or a null
                    // page ends the callback without showing anything.
                    if (optionalPage == null || getView() == null) {
                        return;
                    }
                    getView().showNavHistory(optionalPage);
                }
            };
            // bindSubscriber runs before the request starts, and here getView() is used without a
            // null check, so loadHistory must be called while a view is attached.
            getView().bindSubscriber(httpSubscriber);
            // Asks for pages of 20 entries, with the caller's page number passed straight through.
            FundHttpManager.getInstance().getTradeApi2().getNavHistory(fundCode, 20, page, httpSubscriber);
        } else if (ProductTypeManager.isPfType(type)) {
            HttpSubscriber pfSubscriber = new HttpSubscriber() {
                @Override
                public void onNext(Object o) {
                    onPeHistoryPage((OptionalPage<PeNavHistoryItem>) o);
                }

                public void onPeHistoryPage(OptionalPage<PeNavHistoryItem> optionalPage) {
                    if (optionalPage == null || getView() == null) {
                        return;
                    }
                    getView().showPeNavHistory(optionalPage);
                }

                @Override
                public void onCompleted() {

                }
            };
            getView().bindSubscriber(pfSubscriber);
            // This path passes null for both paging arguments, so the page parameter is ignored
            // and no page size is sent. onCompleted is overridden with an empty body.
            FundHttpManager.getInstance().getFundApi().getNavHistory(fundCode, null, null, pfSubscriber);
        } else {
            HttpSubscriber httpSubscriber = new HttpSubscriber() {
                @Override
                public void onNext(Object o) {
                    onNavHistoryPage((OptionalPage<NavHistoryItem>) o);
                }

                public void onNavHistoryPage(OptionalPage<NavHistoryItem> optionalPage) {
                    if (optionalPage == null || getView() == null) {
                        return;
                    }

                    getView().showNavHistory(optionalPage);
                }
            };
            getView().bindSubscriber(httpSubscriber);
            // Uses the same page size of 20 as the trade API branch, but goes through the rank
            // API.
            FundHttpManager.getInstance().getRankApi().getNavHistory(fundCode, 20, page, httpSubscriber);
        }
    }


}
