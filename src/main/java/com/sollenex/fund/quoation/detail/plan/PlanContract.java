/*
 * Declares the presenter and view roles for the paged plan detail screen. The presenter loads a
 * detail header and pages of items. The view receives the combined item list, the paging counters
 * and the request subscriptions it must manage.
 */
package com.sollenex.fund.quoation.detail.plan;

import com.sollenex.fund.commonlib.basePages.mvp.BaseView2;

import java.util.List;

import rx.Subscriber;

public interface PlanContract {

    interface Presenter extends com.sollenex.fund.commonlib.basePages.mvp.Presenter {

        void loadPage(int page,int pagereSize);

        void loadDetail();

        void insertHeader();

    }

    interface View2 extends BaseView2 {
        void showItems(List<Object> items);

        void addPageSubscription(Subscriber subscriber);

        void setCurrentPage(int currentPage);

        void setTotalItems(int totalItems);
    }

}
