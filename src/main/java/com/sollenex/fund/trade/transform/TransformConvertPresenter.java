/*
 * Presenter that requests the convertible items for one plan code and passes the returned list to
 * the attached view.
 */
package com.sollenex.fund.trade.transform;

import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.model.OptionalPage;
import com.sollenex.fund.commonlib.model.plan.PlanConvertItem;
import com.sollenex.fund.commonlib.manager.FundHttpManager;

/**
 * 转换服务的实现， 从计划选定的基金的数据
 */

public class TransformConvertPresenter extends TransformContract.TransformPresenter {

    private String planCode;

    public TransformConvertPresenter(String planCode) {
        this.planCode = planCode;
    }

    @Override
    public void loadItems() {
        HttpSubscriber httpSubscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object o) {
                // The subscriber receives an untyped result, so it is cast to OptionalPage before
                // display.
                showPage((OptionalPage) o);
            }

            public void showPage(OptionalPage<PlanConvertItem> page) {
                // Skips the update when the view has detached or the page carries no items, so the
                // view keeps its current content.
                if (getView() != null && page.items.isPresent()) {
                    getView().showItems(page.items.get());
                }
            }
        };
        FundHttpManager.getInstance().getRankApi().getConvertList(planCode,httpSubscriber);


    }
}
