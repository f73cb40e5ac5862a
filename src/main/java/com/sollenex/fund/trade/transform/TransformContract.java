/*
 * Declares the fund transform view and presenter pair: the presenter loads plan convert items and
 * passes them to the view through showItems.
 */
package com.sollenex.fund.trade.transform;

import com.sollenex.fund.commonlib.basePages.mvp.BasePresenter;
import com.sollenex.fund.commonlib.basePages.mvp.BaseView2;
import com.sollenex.fund.commonlib.model.plan.PlanConvertItem;

import java.util.List;

/**
 * 基金转换契约
 */

public interface TransformContract {

    interface TransformView extends BaseView2 {
        void showItems(List<PlanConvertItem> items);
    }

    abstract class TransformPresenter extends BasePresenter<TransformView> {
        public abstract void loadItems();

    }
}
