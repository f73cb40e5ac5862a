/*
 * Groups the interfaces of the plan detail screen. PlanPageActions is what a host page such as
 * AbstractPlanPage exposes to its child binders. The other interfaces are PageBinder variants
 * bound to those actions with PlanInfo as their data.
 */
package com.sollenex.fund.quoation.detail.group;

import android.os.Bundle;
import android.view.View;

import com.sollenex.fund.commonlib.basePages.PageBinder;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.model.growth.Growth;
import com.sollenex.fund.commonlib.model.plan.PlanInfo;

import rx.Subscriber;

public class PlanDetailContract {

    /**
     * Callbacks a child view uses to reach its host page for navigation, sharing, charts, loading
     * state and subscriptions.
     */
    public static interface PlanPageActions {
        void navigateTo(int pageId);

        void navigateToWithArgs(int pageId, Bundle args);

        void openUrl(String url);

        WindowController getWindowController();

        void subscribeTo(Subscriber subscriber);

        void setLoading(boolean loading);

        void openPlanDetail();

        void showToast(String toast);

        void goBack();

        void showPlanInfoDialog();

        void openBigChart();

        void openBigXQChart();

        void openArticle();

        void onPageRefresh();

        void reloadData();

        void refreshView();
    }

    public static interface PlanHeaderView extends PageBinder<PlanPageActions, PlanInfo> {

        void setAlpha(int i);

        void setSearchCallback(SearchCallback searchCallback);

        View getView();
    }

    public static interface SearchCallback {
        void onSearch(View v);
    }
    public static interface PlanGrowthView extends PageBinder<PlanPageActions, PlanInfo> {
        void setGrowthData(Growth growth);

        String getDay();
    }

    /**
     * Children implementing this receive setPlanData, with the fromCache flag, instead of setData
     * in AbstractPlanPage.updatePlanData.
     */
    public static interface PlanDataView extends PageBinder<PlanPageActions, PlanInfo> {
        void setPlanData(PlanInfo planInfo, boolean fromCache);
    }
}
